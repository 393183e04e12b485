/*
 * Checks, through the running webapp and the service bean, the rules that the group jobs depend
 * on: how member-type and group filters narrow userPartData, that doSetUpUser keeps every row of a
 * large set, and that largeDataInsert either saves all rows or none and gives back its
 * connections.
 */
package io.v.nutz.userpartupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import io.v.nutz.userpartupdate.models.UserPartUp;
import io.v.nutz.userpartupdate.service.UserPatUpService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.nutz.dao.Chain;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;

/** The rules that the jobs rest on: filters, group exclusion and batched inserts. */
public class UserPartRulesTest extends TestWebapp {

    @Test
    public void memberTypeFiltersPickTheirMembers() throws Exception {
        signIn();
        // Each user meets exactly one filter: union by member 1, welfare by welfareMember 1, and
        // fund by a sick_fund_member row with its loginname.
        user("union", NONE, "unionid", T, "member", 1, "welfareMember", 0);
        user("welfare", NONE, "unionid", T, "member", 0, "welfareMember", 1);
        user("fund", NONE, "unionid", T, "member", 0, "welfareMember", 0);
        dao().insert("sick_fund_member", Chain.make("loginname", T + "fund"));
        assertEquals(List.of(T + "union"), ids(call(admin, "userPartData", "unionId", T, "memberTypes", "工会会员")));
        assertEquals(List.of(T + "welfare"), ids(call(admin, "userPartData", "unionId", T, "memberTypes", "福利会员")));
        assertEquals(List.of(T + "fund"), ids(call(admin, "userPartData", "unionId", T, "memberTypes", "基金会员")));
    }

    @Test
    public void activityGroupIdLeavesOutTheGroupsMembers() throws Exception {
        signIn();
        user("in", NONE, "unionid", T);
        user("out", NONE, "unionid", T);
        part("in", group, "admin");
        // Both users share the union, so leaving out the group's members must drop in and keep
        // out.
        assertEquals(List.of(T + "out"), ids(call(admin, "userPartData", "unionId", T, "activityGroupId", "" + group)));
    }

    @Test
    public void doSetUpUserSavesEveryRowFromFiveHundredOn() throws Exception {
        signIn();
        Sql sql = Sqls.create("insert into `user`(id, loginname, unionid) values(@id, @id, @unionid)");
        // 1200 users, more than two batches of 500, so a loss of any row past the 500th shows in
        // the count.
        for (int i = 0; i < 1200; i++) {
            sql.params().set("id", T + i).set("unionid", T);
            sql.addBatch();
        }
        dao().execute(sql);
        // setGroupType 2 makes a new group named 大组, and the answer is its groupId.
        int made = ((Number) call(admin, "doSetUpUser", "unionId", T, "setGroupType", "2", "setGroupName", "大组")).intValue();
        assertEquals(1200, count("select count(*) from user_part where groupId = @v0", made));
    }

    @Test
    public void largeDataInsertLeavesNoRowWhenOneBatchFails() throws Exception {
        List<UserPartUp> rows = new ArrayList<>();
        for (int i = 0; i < 1200; i++) {
            UserPartUp row = new UserPartUp();
            row.setGroupId(group);
            // Row 1100 carries a 300-character group name so that its insert fails after earlier
            // rows have been sent.
            row.setGroupName(i == 1100 ? "组".repeat(300) : "组");
            row.setCreator(T + "x");
            rows.add(row);
        }
        UserPatUpService service = ioc().getByType(UserPatUpService.class);
        // Counts the open connections of this database user before and after, so a connection left
        // open by the failed insert would show.
        String connections = "select count(*) from information_schema.processlist where user = substring_index(user(), '@', 1)";
        int open = count(connections);
        assertThrows(RuntimeException.class, () -> service.largeDataInsert(rows));
        // No row may remain, not even those before row 1100.
        assertEquals(0, count("select count(*) from user_part where groupId = @v0", group));
        assertEquals(open, count(connections));
    }
}
