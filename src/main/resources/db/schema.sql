CREATE TABLE IF NOT EXISTS `user` (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  loginname VARCHAR(64),
  username VARCHAR(100),
  sex VARCHAR(10),
  birthday DATE,
  mobile VARCHAR(32),
  personType VARCHAR(64),
  userState VARCHAR(64),
  unitid VARCHAR(64),
  unitname VARCHAR(200),
  unionid VARCHAR(64),
  unionname VARCHAR(200),
  member INT,
  welfareMember INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS user_part (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  userId VARCHAR(64),
  groupId INT,
  groupName VARCHAR(200),
  creator VARCHAR(64)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS sys_user_role (
  userid VARCHAR(64),
  roleid VARCHAR(64),
  jdhid VARCHAR(64)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS sys_club_user (
  userid VARCHAR(64),
  clubid VARCHAR(64)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS sick_fund_member (
  loginname VARCHAR(64)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS activity_basic_unit (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  unionid VARCHAR(64)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS activity_basic_union (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  unionname VARCHAR(200)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS sys_dict (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  parentId BIGINT,
  path VARCHAR(200),
  name VARCHAR(200),
  code VARCHAR(200),
  hasChildren TINYINT(1)
) DEFAULT CHARSET = utf8mb4;
