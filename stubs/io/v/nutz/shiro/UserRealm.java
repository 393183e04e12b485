/*
 * Sign-in stand-in: signs in any row of `user` by its loginname without checking the password,
 * hands on that User as the principal and grants the roleid values of its sys_user_role rows.
 */
package io.v.nutz.shiro;

import io.v.nutz.sys.models.User;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.mvc.Mvcs;

public class UserRealm extends AuthorizingRealm {

    private Dao dao() {
        return Mvcs.ctx().getDefaultIoc().get(Dao.class, "dao");
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
        UsernamePasswordToken upToken = (UsernamePasswordToken) token;
        User user = dao().fetch(User.class, Cnd.where("loginname", "=", upToken.getUsername()));
        if (user == null) {
            throw new UnknownAccountException(upToken.getUsername());
        }
        return new SimpleAuthenticationInfo(user, upToken.getPassword(), getName());
    }

    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        User user = (User) principals.getPrimaryPrincipal();
        Sql sql = Sqls.create("select roleid from sys_user_role where userid = @userid").setParam("userid", user.getId());
        sql.setCallback(Sqls.callback.strList());
        dao().execute(sql);
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        info.addRoles(sql.getList(String.class));
        return info;
    }
}
