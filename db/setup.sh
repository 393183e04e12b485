#!/usr/bin/env bash
# Installs Debian's MariaDB where it is missing, starts it, creates the database and user named in
# src/main/resources/db.properties and loads the schema. Running it again does no harm.
set -euo pipefail
cd "$(dirname "$0")/.."
prop() { sed -n "s/^$1=//p" src/main/resources/db.properties; }
if ! command -v mariadbd >/dev/null && ! command -v mysqld >/dev/null; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mysqladmin ping >/dev/null 2>&1; then
  service mariadb start
fi
db=$(prop db.url | sed 's#?.*##; s#.*/##')
user=$(prop db.username)
pass=$(prop db.password)
mysql <<SQL
CREATE DATABASE IF NOT EXISTS \`$db\` DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$user'@'localhost' IDENTIFIED BY '$pass';
GRANT ALL ON \`$db\`.* TO '$user'@'localhost';
SQL
mysql "$db" < src/main/resources/db/schema.sql
