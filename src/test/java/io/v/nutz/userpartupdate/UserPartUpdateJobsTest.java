/*
 * Runs each action of the user-part update controller over HTTP as a signed-in user and checks its
 * JSON answer, its effect on the database or its download. The actions covered are listing
 * filtered people, building and extending groups, listing groups by role, paging a group's members
 * with joined names, removing members, counting rows, exporting a workbook and rebuilding
 * dictionary nodes. Counts are checked against the test's own T rows or as differences, since
 * other rows may exist. renewUserState is called on the service bean directly, and its dictionary
 * rows are removed in a finally block because removeRows leaves sys_dict alone.
 */
package io.v.nutz.userpartupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import io.v.nutz.sys.models.Sys_dict;
import io.v.nutz.userpartupdate.service.UserPatUpService;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.lang.util.NutMap;

/** One test a job of /platform/user/part/update, through the running webapp. */
public class UserPartUpdateJobsTest extends TestWebapp {

    @Test
    public void userPartDataPagesTheFilteredPeople() throws Exception {
        signIn();
        user("a", NONE, "unionid", T, "personType", "教师");
        user("b", NONE, "unionid", T, "personType", "教师");
        user("c", NONE, "unionid", T, "personType", "职工");
        // pageSize 1 with loginname descending leaves only T + b on the page, while recordCount
        // still counts both 教师 rows.
        Map<?, ?> page = (Map<?, ?>) call(admin, "userPartData", "unionId", T, "personTypes", "教师",
                "pageSize", "1", "pageOrderName", "u.loginname", "pageOrderBy", "descending");
        assertEquals(List.of(T + "b"), ids(page));
        assertEquals(2, ((Map<?, ?>) page.get("pager")).get("recordCount"));

        // Without unionId, reverseSelection should list people who are not 教师; the large pageSize
        // is meant to bring T + c onto the page among all other rows.
        List<Object> reversed = ids(call(admin, "userPartData", "personTypes", "教师", "reverseSelection", "true", "pageSize", "10000"));
        assertTrue(reversed.contains(T + "c"));
        assertFalse(reversed.contains(T + "a"));

        // Passing age must give an error answer, with a non-zero code and a message, as
        // Result.error builds.
        Map<?, ?> error = (Map<?, ?>) call(admin, "userPartData", "unionId", T, "age", "30");
        assertNotEquals(0, ((Number) error.get("code")).intValue());
        assertNotNull(error.get("msg"));
    }

    @Test
    public void doSetUpUserSavesTheFilteredPeopleIntoAGroup() throws Exception {
        signIn();
        user("a", NONE, "unionid", T);
        user("b", NONE, "unionid", T);
        user("c", NONE, "unionid", T + "x");
        // coalesce gives 0 on an empty table, so the first group ever made would be 1.
        int max = count("select coalesce(max(groupId), 0) from user_part");
        int made = ((Number) call(admin, "doSetUpUser", "unionId", T, "setGroupType", "2", "setGroupName", "新组")).intValue();
        assertEquals(max + 1, made);
        // Only a and b have unionid T; c's T + "x" keeps it out.
        assertEquals(2, count("select count(*) from user_part where groupId = @v0 and groupName = '新组' and creator = @v1", made, admin));

        // setGroupType 1 adds people to the existing group setGroupId; the answer is that same id,
        // and the new row takes the group's name 新组.
        assertEquals(made, ((Number) call(admin, "doSetUpUser", "unionId", T + "x", "setGroupType", "1", "setGroupId", "" + made)).intValue());
        assertEquals(1, count("select count(*) from user_part where userId = @v0 and groupId = @v1 and groupName = '新组'", T + "c", made));
    }

    @Test
    public void getUserPartShowsH04OnlyTheirOwnGroups() throws Exception {
        signIn();
        // h04 holds role H04 and has created group + 1; admin must see both groups and h04 only
        // its own.
        user("h04", new String[]{"H04"});
        part("a", group, "admin");
        part("a", group + 1, "h04");
        assertTrue(column(call(admin, "getUserPart"), "groupId").containsAll(List.of(group, group + 1)));
        List<Object> own = column(call(T + "h04", "getUserPart"), "groupId");
        assertTrue(own.contains(group + 1));
        assertFalse(own.contains(group));
    }

    @Test
    public void pageDataPagesAGroupsMembers() throws Exception {
        signIn();
        user("plain", NONE);
        // The union and unit rows link the members' unit to the union 区工会, which pageData reports
        // as activityUnionName.
        dao().insert("activity_basic_union", Chain.make("id", T + "union").add("unionname", "区工会"));
        dao().insert("activity_basic_unit", Chain.make("id", T + "unit").add("unionid", T + "union"));
        // a's own unionname column comes back as unionName, apart from the union's name.
        user("a", NONE, "unitid", T + "unit", "unionname", "工会一");
        user("b", NONE, "unitid", T + "unit");
        user("c", NONE, "unitid", T + "unit");
        part("a", group, "admin");
        part("b", group, "admin");
        part("c", group, "plain");
        // recordCount counts all three members, while pageSize 2 with loginname ascending returns
        // a then b; userName comes from username.
        Map<?, ?> page = (Map<?, ?>) call(admin, "pageData", "groupId", "" + group, "activityUnionId", T + "union",
                "pageSize", "2", "pageOrderName", "u.loginname", "pageOrderBy", "ascending");
        assertEquals(3, ((Map<?, ?>) page.get("pager")).get("recordCount"));
        List<?> list = (List<?>) page.get("list");
        assertEquals(2, list.size());
        Map<?, ?> first = (Map<?, ?>) list.get(0);
        assertEquals("a", first.get("userName"));
        assertEquals("工会一", first.get("unionName"));
        assertEquals("区工会", first.get("activityUnionName"));

        // plain holds no role and sees only the member row it created, c's.
        Map<?, ?> own = (Map<?, ?>) call(T + "plain", "pageData", "groupId", "" + group);
        assertEquals(List.of(T + "c" + group + "plain"), ids(own));
    }

    @Test
    public void cleanPartRemovesByIdOrByFilters() throws Exception {
        signIn();
        user("a", NONE, "personType", "教师");
        user("b", NONE, "personType", "职工");
        part("a", group, "admin");
        part("b", group, "admin");
        part("b", group + 1, "admin");
        // Removing by id deletes a's only row.
        call(admin, "cleanPart", "id", T + "a" + group + "admin");
        assertEquals(0, count("select count(*) from user_part where userId = @v0", T + "a"));

        part("a", group, "admin");
        // With groupId and personType 职工, only b's row in this group goes; b's row in group + 1
        // and a's re-added row stay.
        call(admin, "cleanPart", "groupId", "" + group, "personType", "职工");
        List<NutMap> left = rows("select userId, groupId from user_part where userId like @v0 order by userId, groupId", T + "%");
        assertEquals(List.of(T + "a", T + "b"), List.of(left.get(0).get("userId"), left.get(1).get("userId")));
        assertEquals(List.of(group, group + 1), List.of(left.get(0).get("groupId"), left.get(1).get("groupId")));
        assertEquals(2, left.size());

        // c's unit belongs to union T + union, so filtering by activityUnionId removes c alone.
        dao().insert("activity_basic_unit", Chain.make("id", T + "unit").add("unionid", T + "union"));
        user("c", NONE, "unitid", T + "unit");
        part("c", group, "admin");
        call(admin, "cleanPart", "groupId", "" + group, "activityUnionId", T + "union");
        assertEquals(List.of(T + "a", T + "b"), column(rows("select userId from user_part where userId like @v0 order by userId", T + "%"), "userId"));
    }

    @Test
    public void getPartCountAnswersTheNumberOfRows() throws Exception {
        signIn();
        // Measured as a difference, since other rows may already exist.
        int before = ((Number) call(admin, "getPartCount")).intValue();
        part("a", group, "admin");
        part("b", group, "admin");
        assertEquals(before + 2, ((Number) call(admin, "getPartCount")).intValue());
    }

    @Test
    public void doExportUserSendsTheFilteredPeopleAsAWorkbook() throws Exception {
        signIn();
        user("a", NONE, "unionid", T);
        user("b", NONE, "unionid", T);
        // props maps field names to column headers in order; the workbook puts a 序号 column first.
        HttpResponse<byte[]> response = send(admin, "doExportUser", "unionId", T,
                "props", "{\"loginName\":\"登录名\",\"userName\":\"姓名\"}");
        // The header carries the file name URL-encoded, so the check compares against the encoded
        // form.
        assertTrue(response.headers().firstValue("Content-Disposition").get()
                .endsWith(URLEncoder.encode("人员名单.xls", StandardCharsets.UTF_8)));
        Sheet sheet = WorkbookFactory.create(new ByteArrayInputStream(response.body())).getSheetAt(0);
        Row header = sheet.getRow(0);
        assertEquals(List.of("序号", "登录名", "姓名"), List.of(header.getCell(0).getStringCellValue(),
                header.getCell(1).getStringCellValue(), header.getCell(2).getStringCellValue()));
        // getLastRowNum is zero-based: header row 0, then rows 1 and 2 for a and b.
        assertEquals(2, sheet.getLastRowNum());
        assertTrue(sheet.getRow(1).getCell(1).getStringCellValue().startsWith(T));
    }

    @Test
    public void renewUserStateRebuildsTheDictionaryNodes() throws Exception {
        // b's empty personType must not become a node.
        user("a", NONE, "userState", "在职", "personType", "教师");
        user("b", NONE, "userState", "退休", "personType", "");
        List<Long> made = new ArrayList<>();
        UserPatUpService service = ioc().getByType(UserPatUpService.class);
        try {
            // An existing UserState node is reused, and a new one is noted in made for removal in
            // the finally block.
            Sys_dict state = node("UserState", made);
            // An old child 旧 that must be gone after the rebuild.
            dao().insert("sys_dict", Chain.make("parentId", state.getId()).add("name", "旧"));
            // This branch runs only when the database has no UserType node yet.
            if (dao().count(Sys_dict.class, Cnd.where("code", "=", "UserType")) == 0) {
                // Without a UserType node the rebuild fails and leaves UserState's children as they were.
                int children = dao().count(Sys_dict.class, Cnd.where("parentId", "=", state.getId()));
                assertThrows(Throwable.class, service::renewUserState);
                assertEquals(children, dao().count(Sys_dict.class, Cnd.where("parentId", "=", state.getId())));
            }
            Sys_dict type = node("UserType", made);
            service.renewUserState();
            assertChildren(state, "userState", "在职", "退休");
            assertChildren(type, "personType", "教师");
        } finally {
            for (Long id : made) {
                // Removes each node made here together with its children.
                dao().clear(Sys_dict.class, Cnd.where("id", "=", id).or("parentId", "=", id));
            }
        }
    }

    /** The first dictionary row of code, made and noted in made where there is none. */
    Sys_dict node(String code, List<Long> made) throws Exception {
        // A node is made only when no row has this code; otherwise the first existing one is
        // returned.
        if (dao().count(Sys_dict.class, Cnd.where("code", "=", code)) == 0) {
            Sys_dict node = new Sys_dict();
            node.setCode(code);
            // With path 0009, its children are expected at 00090001, 00090002 and so on.
            node.setPath("0009");
            made.add(dao().insert(node).getId());
        }
        return dao().query(Sys_dict.class, Cnd.where("code", "=", code)).get(0);
    }

    void assertChildren(Sys_dict parent, String column, String... values) throws Exception {
        List<NutMap> children = rows("select name, code, path from sys_dict where parentId = @v0 order by path", parent.getId());
        // One child is expected for each distinct non-empty value of the column across the whole
        // user table.
        assertEquals(count("select count(distinct " + column + ") from `user` where " + column + " != ''"), children.size());
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < children.size(); i++) {
            // Children are numbered from 1 in path order: the first child of 0009 is 00090001.
            assertEquals(parent.getPath() + String.format("%04d", i + 1), children.get(i).get("path"));
            // Each child's name and code hold the same user value.
            assertEquals(children.get(i).get("name"), children.get(i).get("code"));
            names.add(children.get(i).get("name"));
        }
        assertTrue(names.containsAll(List.of(values)));
        assertFalse(names.contains("旧"));
    }
}
