/*
 * Ioc bean of the Nutz Service base, with its dao field injected.
 */
package io.v.nutz.base.service;

import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.service.Service;

@IocBean(fields = "dao")
public class BaseService extends Service {
}
