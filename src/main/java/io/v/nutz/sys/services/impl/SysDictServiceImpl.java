/*
 * Ioc bean for the Sys_dict service; the container passes the bean named dao to the constructor,
 * which hands it on to EntityService.
 */
package io.v.nutz.sys.services.impl;

import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sys.models.Sys_dict;
import io.v.nutz.sys.services.SysDictService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class SysDictServiceImpl extends ViServiceImpl<Sys_dict> implements SysDictService {

    public SysDictServiceImpl(Dao dao) {
        super(dao);
    }
}
