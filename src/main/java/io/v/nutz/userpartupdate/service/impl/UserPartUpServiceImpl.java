/*
 * Writes large lists of UserPartUp rows and rebuilds two branches of the system dictionary from
 * data in the user table. largeDataInsert splits the input into 500-row batches and runs them one
 * after another on a single-thread pool, all through one NutTxDao transaction, which is not safe to
 * share between threads. It commits only when the row counts returned add up to the input size, and
 * rolls back otherwise. renewUserState reads the distinct userState and personType values from user,
 * then, in one transaction, replaces the children of the UserState and UserType dictionary nodes
 * with one entry per value.
 */
package io.v.nutz.userpartupdate.service.impl;

import cn.hutool.core.collection.CollectionUtil;

import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sys.models.Sys_dict;
import io.v.nutz.sys.services.SysDictService;
import io.v.nutz.userpartupdate.models.UserPartUp;
import io.v.nutz.userpartupdate.service.UserPatUpService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.nutz.aop.interceptor.ioc.TransAop;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.impl.NutTxDao;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@IocBean(args = { "refer:dao"})
public class UserPartUpServiceImpl extends ViServiceImpl<UserPartUp> implements UserPatUpService {
    private static final Logger log = LoggerFactory.getLogger(UserPartUpServiceImpl.class);

    // Injected by the IoC container and used only by renewUserState, for its raw SQL reads and for
    // its dictionary clears and inserts.
    @Inject
    private SysDictService sysDictService;

    // The Dao comes from the IocBean args reference to the bean named dao.
    public UserPartUpServiceImpl(Dao dao) {
        super(dao);
    }

    @Override
    public void largeDataInsert(List<UserPartUp> insertList) {
        log.info("开始时间"+DateUtil.getDateTime());
        // For example, 1200 rows become batches of 500, 500 and 200.
        List<List<UserPartUp>> batches = CollectionUtil.split(insertList, 500);

        NutTxDao txDao = new NutTxDao(this.dao());
        txDao.setDebug(true);
        // Every batch task shares this one read-committed transaction, so one commit or rollback
        // covers all batches.
        txDao.beginRC();
        ExecutorService pool = Executors.newSingleThreadExecutor();
        List<Callable<Object>> tasks = new ArrayList<>();
        for (List<UserPartUp> batch : batches){
            // Each task reports how many rows its insert returned, and those counts feed the total
            // checked below.
            tasks.add(() -> txDao.insert(batch).size());
        }
        AtomicInteger insertedCount = new AtomicInteger();
        try {
            // invokeAll blocks until every task ends; get rethrows a task's failure, which the
            // catch below turns into a rollback.
            List<Future<Object>> futures = pool.invokeAll(tasks);
            for (Future<Object> objectFuture : futures) {
                insertedCount.getAndAdd((Integer)objectFuture.get());
            }
            // A total below or above the input size is treated as failure and reaches the rollback
            // path.
            if (insertedCount.get()!=insertList.size()){
                throw new RuntimeException("插入数据与期望数据条数不符");
            }else {
                txDao.commit();
            }
        }catch (Exception e){
            txDao.rollback();
            throw new RuntimeException(e);
        }finally {
            pool.shutdown();
            txDao.close();
        }
        log.info("结束时间"+DateUtil.getDateTime());
    }

    @Override
    @Aop(TransAop.READ_COMMITTED)
    public void renewUserState() {
        try {
            // i and n number the new UserState and UserType children from 1.
            int i=1;
            int n=1;
            Cnd condition = Cnd.where("code","=","UserState");
            Sql sql = Sqls.create("select userState from `user` where userState is not null and userState !='' group by userState");
            // Returns one row per distinct non-empty userState value.
            List<NutMap> maps = sysDictService.listMap(sql);
            List<Sys_dict> sys_dictList =  sysDictService.query(condition);
            Sys_dict sys_dict = sys_dictList.stream().findFirst().orElse(null);
            assert sys_dict != null;
            // Only the first dictionary row with code UserState is used as the parent, and all of
            // its existing children are deleted.
            sysDictService.clear(Cnd.where("parentId","=",sys_dict.getId()));
            List<Sys_dict> sys_dictAddList = new ArrayList<>();
            for (NutMap v : maps){
                Sys_dict sys_dictTemp = new Sys_dict();
                sys_dictTemp.setParentId(sys_dict.getId());
                sys_dictTemp.setName(v.getString("userState"));
                sys_dictTemp.setCode(v.getString("userState"));
                sys_dictTemp.setHasChildren(false);
                // The child path is the parent path with a four-digit position added, so the third
                // child gets the parent path followed by 0003.
                sys_dictTemp.setPath(sys_dict.getPath()+ String.format("%04d", i));
                sys_dictAddList.add(sys_dictTemp);
                i++;
            }
            // This repeats the same rebuild for personType values under the UserType node.
            Sql sqlType = Sqls.create("select personType from `user` where personType is not null and personType !='' group by personType");
            List<NutMap> maps2 = sysDictService.listMap(sqlType);

            List<Sys_dict> sys_dictList2 = sysDictService.query(Cnd.where("code", "=", "UserType"));
            Sys_dict sys_dict2 = sys_dictList2.stream().findFirst().orElse(null);
            assert sys_dict2 != null;
            sysDictService.clear(Cnd.where("parentId","=",sys_dict2.getId()));
            List<Sys_dict> sys_dictAddList2 = new ArrayList<>();
            for (NutMap map2 : maps2){
                Sys_dict sys_dictTemp2 = new Sys_dict();
                sys_dictTemp2.setParentId(sys_dict2.getId());
                sys_dictTemp2.setName(map2.getString("personType"));
                sys_dictTemp2.setCode(map2.getString("personType"));
                sys_dictTemp2.setHasChildren(false);
                sys_dictTemp2.setPath(sys_dict2.getPath()+ String.format("%04d", n));
                sys_dictAddList2.add(sys_dictTemp2);
                n++;
            }
            // Both inserts run only after both clears; any exception is printed and rethrown, so that
            // the transaction rolls back the clears.
            sysDictService.insert(sys_dictAddList);
            sysDictService.insert(sys_dictAddList2);
        }catch (Exception e){
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
