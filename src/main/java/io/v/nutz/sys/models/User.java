/*
 * Maps the user table for reading only. The sign-in realm fetches a User by loginname and keeps it
 * as the Shiro principal, whose properties ShiroUtil.getPrincipalProperty reads by name.
 */
package io.v.nutz.sys.models;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

@Table("user")
public class User {

    @Name
    private String id;

    @Column
    private String loginname;

    @Column
    private String username;

    @Column
    private String unionid;

    @Column
    private String unitid;

    @Column
    private String personType;

    @Column
    private String userState;

    public String getId() {
        return id;
    }

    public String getLoginname() {
        return loginname;
    }

    public String getUsername() {
        return username;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getUnitid() {
        return unitid;
    }

    public String getPersonType() {
        return personType;
    }

    public String getUserState() {
        return userState;
    }
}
