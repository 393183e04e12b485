/*
 * Role checks and principal property lookups for the Shiro subject of the current thread; both
 * reach it through SecurityUtils.getSubject().
 */
package io.v.nutz.web.commons.utils;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.nutz.lang.Mirror;

public class ShiroUtil {

    /**
     * 当前用户是否有其中任一角色，角色名以逗号分隔
     */
    public static boolean hasAnyRoles(String roleNames) {
        return hasAnyRoles(roleNames.split(","));
    }

    public static boolean hasAnyRoles(String[] roleNames) {
        Subject subject = SecurityUtils.getSubject();
        for (String role : roleNames) {
            // Names are trimmed, so "a, b" checks a and b; the loop stops at the first role held.
            if (subject.hasRole(role.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 当前用户（principal）的属性值
     */
    public static Object getPrincipalProperty(String property) {
        Object principal = SecurityUtils.getSubject().getPrincipal();
        // Reads the property by reflection through Nutz Mirror; with no signed-in principal the
        // answer is null.
        return principal == null ? null : Mirror.me(principal).getValue(principal, property);
    }
}
