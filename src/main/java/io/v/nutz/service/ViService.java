/*
 * Declares what each entity service offers: EntityService-style query and clear for T, a list
 * insert, and helpers that run a prepared Sql and read its rows as NutMap, a single map or an
 * integer.
 */
package io.v.nutz.service;

import io.v.nutz.modules.models.PageForm;

import java.util.List;

import org.nutz.dao.Condition;
import org.nutz.dao.Dao;
import org.nutz.dao.QueryResult;
import org.nutz.dao.sql.Sql;
import org.nutz.lang.util.NutMap;

/**
 * 实体服务：实体的查询、清除、插入，以及自定义 SQL 的分页、列表、单行与计数
 */
public interface ViService<T> {

    Dao dao();

    List<T> query(Condition cnd);

    int clear(Condition cnd);

    List<T> insert(List<T> list);

    /**
     * 一页行（NutMap），pager 的 recordCount 为整条 SQL 的行数
     */
    QueryResult list(PageForm pageForm, Sql sql);

    List<NutMap> listMap(Sql sql);

    NutMap fetch(Sql sql);

    /**
     * 首行首列的整数，为 NULL 时是 0
     */
    int count(Sql sql);
}
