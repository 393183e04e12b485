/*
 * Implements ViService on Nutz's EntityService, which supplies query and clear for T through the
 * Dao passed to the constructor. Each Sql helper sets a callback on the given Sql, executes it on
 * that Dao and reads the callback's result. list counts first, then attaches a pager and runs
 * listMap, so the same Sql object is changed and reused across those calls.
 */
package io.v.nutz.service.impl;

import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.ViService;

import java.util.List;

import org.nutz.dao.Dao;
import org.nutz.dao.QueryResult;
import org.nutz.dao.Sqls;
import org.nutz.dao.pager.Pager;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.Daos;
import org.nutz.lang.util.NutMap;
import org.nutz.service.EntityService;

public class ViServiceImpl<T> extends EntityService<T> implements ViService<T> {

    public ViServiceImpl(Dao dao) {
        super(dao);
    }

    @Override
    public List<T> insert(List<T> list) {
        return dao().insert(list);
    }

    @Override
    public QueryResult list(PageForm pageForm, Sql sql) {
        Pager pager = dao().createPager(pageForm.getPageNumber(), pageForm.getPageSize());
        // Counted before the pager is attached, so recordCount covers every page; for example, 23
        // rows with page size 10 make 3 pages.
        pager.setRecordCount((int) Daos.queryCount(dao(), sql));
        sql.setPager(pager);
        return new QueryResult(listMap(sql), pager);
    }

    @Override
    public List<NutMap> listMap(Sql sql) {
        sql.setCallback(Sqls.callback.maps());
        dao().execute(sql);
        return sql.getList(NutMap.class);
    }

    @Override
    public NutMap fetch(Sql sql) {
        sql.setCallback(Sqls.callback.map());
        dao().execute(sql);
        return sql.getObject(NutMap.class);
    }

    @Override
    public int count(Sql sql) {
        sql.setCallback(Sqls.callback.integer());
        dao().execute(sql);
        return sql.getInt(0);
    }
}
