/*
 * Serves the user-grouping endpoints: it filters users, saves the chosen users as a numbered group
 * in the user_part table, and lists, counts, clears and exports those groups. userPartData,
 * doSetUpUser and doExportUser all build their condition through getCnd, so the same request
 * parameters pick the same users for the on-screen list, the saved group and the Excel file. Each
 * query is a SQL template whose $condition placeholder is filled from a Cnd. Results go out as
 * JSON, except the export, which writes a workbook straight to the response. ShiroUtil role checks
 * limit some listings to rows the current user created.
 */
package io.v.nutz.userpartupdate.controller;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.afterturn.easypoi.excel.entity.params.ExcelExportEntity;
import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.base.Result;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.service.BaseService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.sys.models.User;
import io.v.nutz.userpartupdate.models.UserPartUp;
import io.v.nutz.userpartupdate.service.UserPatUpService;
import io.v.nutz.web.commons.utils.ShiroUtil;
import io.v.nutz.util.ViTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.lang.Lang;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.POST;
import org.nutz.mvc.annotation.Param;

@At("/platform/user/part/update")
@Ok("json:full")
@IocBean
public class UserPartUpdateController {

    @Inject
    private Dao dao;

    @Inject
    private BaseService baseService;

    @Inject
    private UserPatUpService userPartUpService;

    /**
     * Accepts a bare identifier or one alias-qualified identifier. For example, "u.username"
     * passes, while "u.name desc" and "a.b.c" fail.
     */
    private static final Pattern COLUMN_NAME = Pattern.compile("^[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?$");

    /**
     * Gate for client-supplied search and order names, which are placed into SQL as column names
     * rather than as bound values. Null is rejected.
     */
    private static boolean isColumnName(String name) {
        return name != null && COLUMN_NAME.matcher(name).matches();
    }


    /**
     * 带参条件查询筛选人员数据
     */
    @At
    @ViReturn
    @POST
    public Object userPartData(PageForm pageForm,
                               @Param(value = "unionId", required = false) String unionId,
                               @Param(value = "unitId", required = false) String unitId,
                               @Param(value = "personTypes", required = false) String[] personTypes,
                               @Param(value = "userStates", required = false) String[] userStates,
                               @Param(value = "memberTypes", required = false) String[] memberTypes,
                               @Param(value = "sexTypes", required = false) String[] sexTypes,
                               @Param(value = "age", required = false) String[] age,
                               @Param(value = "teacherMeetingId", required = false) String teacherMeetingId,
                               @Param(value = "roleIds", required = false) String[] roleIds,
                               @Param(value = "userId", required = false) String[] userId,
                               @Param(value = "clubId", required = false) String clubId,
                               @Param("reverseSelection") boolean reverseSelection,
                               @Param(value = "activityGroupId", required = false) Integer activityGroupId,
                               @Param(value = "activityUserCnd", required = false) String activityUserCndStr
    ) {
        // DISTINCT is needed because the LEFT JOINs to roles and clubs give one row per role or
        // club, so without it a user would appear several times. Age is computed in whole years,
        // to match the age filter in getCnd.
        Sql sql = Sqls.create("SELECT\n" +
                "    DISTINCT(u.id) as id,\n" +
                "\tu.loginname AS loginName,\n" +
                "\tu.username AS userName,\n" +
                "\tu.sex,\n" +
                "\tu.birthday,\n" +
                "\tu.mobile,\n" +
                "\tu.personType,\n" +
                "\tu.userState,\n" +
                "\tu.unitname AS unitName,\n" +
                "\tu.unionname AS unionName,\n" +
                "\tTIMESTAMPDIFF(YEAR, u.birthday, CURDATE()) AS age\n" +
                "FROM\n" +
                "\t`user` u\n" +
                "LEFT JOIN sys_user_role sur on sur.userid = u.id\n" +
                "LEFT JOIN sys_club_user clubuser ON clubuser.userid=u.id\n" +
                "$condition\n");

        try {
            // Filter building and listing share one try, so a failure in either becomes a
            // Result.error instead of an exception thrown to the framework.
            Cnd cnd = this.getCnd(pageForm, unionId, unitId, personTypes, userStates, memberTypes, sexTypes, age, teacherMeetingId, roleIds, userId, clubId, reverseSelection,
                    activityGroupId, activityUserCndStr);
            sql.setCondition(cnd);
            return userPartUpService.list(pageForm, sql);
        } catch (NumberFormatException e) {
            // A NumberFormatException raised anywhere in the try gets a hint asking for a numeric
            // value after its message.
            return Result.error(e.getMessage() + "请输入数字类型的值");
        } catch (Exception e) {
            return Result.error(e.getMessage());
        }
    }

    /**
     * 人员抽取分页数据
     */
    @At
    @ViReturn
    @POST
    public Object pageData(PageForm pageForm,
                           @Param(value = "unionId", required = false) String unionId,
                           @Param(value = "unitId", required = false) String unitId,
                           @Param(value = "personType", required = false) String personType,
                           @Param(value = "userState", required = false) String userState,
                           @Param(value = "groupId", required = false) Integer groupId,
                           @Param(value = "activityUnionId",required = false) String activityUnionId,
                           @Param(value = "activityUnitId",required = false) String activityUnitId
    ) {
        // Lists saved group members. aus.id is the user_part row id, not the user id, so cleanPart
        // can delete a single membership row with it. The activity union name comes through the
        // unit the user belongs to.
        Sql sql = Sqls.create("SELECT\n" +
                "\taus.id,\n" +
                "\tu.username AS userName,\n" +
                "\tu.loginname AS loginName,\n" +
                "\tu.sex,\n" +
                "\tu.birthday,\n" +
                "\tu.mobile,\n" +
                "\tu.personType,\n" +
                "\tu.userState,\n" +
                "\tu.unitname AS unitName,\n" +
                "\tu.unionname AS unionName,\n" +
                "\taus.groupId,\n" +
                " \taus.groupName,\n" +
                " \tactun.unionname AS activityUnionName\n" +
                "FROM\n" +
                "\tuser_part aus\n" +
                "\tLEFT JOIN `user` u ON u.id = aus.userId\n" +
                "\tLEFT JOIN activity_basic_unit actit ON actit.id=u.unitid\n" +
                "    LEFT JOIN activity_basic_union actun ON actit.unionid=actun.id\n" +
                "$condition\n");
        Cnd cnd = Cnd.NEW();
        // The keyword search runs only when both name and keyword are present and the name passes
        // isColumnName. Otherwise the search is ignored silently rather than rejected.
        if ((StrUtil.isNotBlank(pageForm.getSearchName()) && StrUtil.isNotBlank(pageForm.getSearchKeyword()))
                && isColumnName(pageForm.getSearchName())) {
            cnd.and(Cnd.likeEX(pageForm.getSearchName(), pageForm.getSearchKeyword()));
        }

        // Each andEX is dropped when its value is null or empty, so every filter here is optional
        // and any filters that are present are combined with AND.
        cnd.andEX("actit.unionid","=",activityUnionId);
        cnd.andEX("actit.id","=",activityUnitId);
        cnd.andEX("aus.groupId", "=", groupId);
        cnd.andEX("u.unionid", "=", unionId);
        cnd.andEX("u.unitid", "=", unitId);
        cnd.andEX("u.personType", "=", personType);
        cnd.andEX("u.userState", "=", userState);

        // Callers who fail the hasAnyRoles check for sysadmin/A06 see only the rows they created
        // themselves.
        if (!ShiroUtil.hasAnyRoles("sysadmin,A06")) {
            cnd.andEX("aus.creator", "=", ShiroUtil.getPrincipalProperty("id"));
        }
        sql.setCondition(cnd);
        return userPartUpService.list(pageForm, sql);
    }


    /**
     * 根据筛选参数构建人员查询条件，reverseSelection 为真时取反
     */
    private Cnd getCnd(PageForm pageForm,
                       String unionId, String unitId, String[] personTypes,
                       String[] userStates, String[] memberTypes, String[] sexTypes, String[] age,
                       String teacherMeetingId, String[] roleIds, String[] userId, String clubId, boolean reverseSelection, Integer activityGroupId, String activityUserCndStr) {
        // With reverseSelection every set and equality test below is flipped, so the result is the
        // users who fail each filter, with the flipped filters still joined by AND.
        String IN_OR_NIN_OP = reverseSelection ? "NOT IN" : "IN";
        String EQ_OR_NEQ_OP = reverseSelection ? "!=" : "=";
        Cnd cnd = Cnd.NEW();
        // Ordering applies only when the column name passes isColumnName. For example,
        // pageOrderName "u.loginname" with pageOrderBy "Ascending" gives ORDER BY u.loginname ASC;
        // any other non-blank direction gives DESC.
        if (StrUtil.isNotBlank(pageForm.getPageOrderName()) && StrUtil.isNotBlank(pageForm.getPageOrderBy())
                && isColumnName(pageForm.getPageOrderName())) {
            cnd.orderBy(pageForm.getPageOrderName(), pageForm.getPageOrderBy().equalsIgnoreCase("ascending") ? "ASC" : "DESC");
        }

        if(activityGroupId != null){
            // Subquery of users who are already members of the given group.
            Sql groupSql = Sqls.createf("SELECT userId FROM user_part where groupId = '%s'",activityGroupId);
            // The operator runs opposite to IN_OR_NIN_OP. A normal selection leaves out people
            // already in activityGroupId, and a reversed selection keeps only those people.
            cnd.and("u.id", reverseSelection?"IN":"NOT IN", groupSql);
        }
        // Explicit user ids are included, or excluded when reversed. andEX skips the condition
        // when the array is null or empty.
        cnd.andEX("u.id", IN_OR_NIN_OP, userId);

        // Each of the three recognised labels adds its own test, and several labels are ANDed. For
        // example, choosing the first two requires both flags to be 1, or both to differ from 1
        // when reversed. Unrecognised labels are ignored.
        if (Lang.isNotEmpty(memberTypes)) {
            if (ArrayUtils.contains(memberTypes, "工会会员")) {
                cnd.and("u.member", EQ_OR_NEQ_OP, 1);
            }
            if (ArrayUtils.contains(memberTypes, "福利会员")) {
                cnd.and("u.welfareMember", EQ_OR_NEQ_OP, 1);
            }
            if (ArrayUtils.contains(memberTypes, "基金会员")) {
                // Static inserts a raw fragment, so the operator is written into the text. It
                // tests loginname membership in the sick_fund_member table.
                cnd.and(new Static(" u.loginname " + IN_OR_NIN_OP +" (select loginname from sick_fund_member)"));
            }

        }
        // age is read as [low, high], and a high bound of "0" turns the age filter off. For
        // example, ["20","35"] keeps users aged 20 to 35 inclusive, and when reversed it keeps
        // everyone outside that range.
        if (!Lang.isEmptyArray(age) && !age[1].equals("0")) {
            if (reverseSelection) {
                cnd.andNot("TIMESTAMPDIFF(YEAR, u.birthday, CURDATE())", "between", age);
            } else {
                cnd.and("TIMESTAMPDIFF(YEAR, u.birthday, CURDATE())", "between", age);
            }
        }
        // Any failure while adding these conditions is rethrown unchecked. userPartData and
        // doExportUser therefore see a RuntimeException wrapping the cause, not the original type.
        try {
            cnd.andEX("u.unionid", EQ_OR_NEQ_OP, unionId);
            cnd.andEX("u.unitid", EQ_OR_NEQ_OP, unitId);
            cnd.andEX("u.personType", IN_OR_NIN_OP, personTypes);
            cnd.andEX("u.userState", IN_OR_NIN_OP, userStates);
            cnd.andEX("u.sex", IN_OR_NIN_OP, sexTypes);
            // The teacher-meeting and role filters test sys_user_role rows and the club filter
            // tests sys_club_user rows, which is why the callers' queries carry those LEFT JOINs.
            cnd.andEX("sur.jdhid", EQ_OR_NEQ_OP, teacherMeetingId);
            cnd.andEX("sur.roleid", IN_OR_NIN_OP, roleIds);
            cnd.andEX("clubuser.clubid", EQ_OR_NEQ_OP, clubId);
            return cnd;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes user_part rows: one row when id is given, otherwise the memberships of every user
     * who passes the filters, limited to groupId when it is given. It returns null on every path.
     */
    @At
    @ViReturn
    public Object cleanPart(@Param(value = "id", required = false) String id,
                            @Param(value = "groupId", required = false) Integer groupId,
                            @Param(value = "searchKeyword", required = false) String searchKeyword,
                            @Param(value = "searchName", required = false) String searchName,
                            @Param(value = "unionId", required = false) String unionId,
                            @Param(value = "unitId", required = false) String unitId,
                            @Param(value = "activityUnionId", required = false) String activityUnionId,
                            @Param(value = "activityUnitId", required = false) String activityUnitId,
                            @Param(value = "personType", required = false) String personType,
                            @Param(value = "userState", required = false) String userState
    ) {
        Cnd cnd = Cnd.NEW();
        if (StrUtil.isNotBlank(id)) {
            cnd.and("id", "=", id);
            userPartUpService.dao().clear(UserPartUp.class,cnd);
        }else{
            // Without an id, every user is loaded and the filters are applied in memory, one
            // stream pass per filter given.
            List<User> users = userPartUpService.dao().query(User.class,Cnd.NEW());
            // searchName only has to be non-blank. The keyword must equal the login name or the
            // user name exactly, with no partial match as pageData has.
            if (StrUtil.isNotBlank(searchKeyword) && StrUtil.isNotBlank(searchName)) {
                users = users.stream()
                        .filter(v -> v.getLoginname().equals(searchKeyword) || v.getUsername().equals(searchKeyword))
                        .collect(Collectors.toList());
            }
            if (StrUtil.isNotBlank(unionId)) {
                users = users.stream()
                        .filter(v -> StrUtil.isNotBlank(v.getUnionid()) && v.getUnionid().equals(unionId))
                        .collect(Collectors.toList());
            }
            if (StrUtil.isNotBlank(unitId)) {
                users = users.stream()
                        .filter(v -> StrUtil.isNotBlank(v.getUnitid()) && v.getUnitid().equals(unitId))
                        .collect(Collectors.toList());
            }
            // The activity union and unit filters are resolved to a list of unit ids from
            // activity_basic_unit, and then users are kept only if their unitid is in that list.
            // If only one of the two is given, the other is skipped by andEX.
            if (StrUtil.isNotBlank(activityUnionId) || StrUtil.isNotBlank(activityUnitId)) {
                Cnd unitCnd = Cnd.NEW();
                unitCnd.andEX("unionid", "=", activityUnionId);
                unitCnd.andEX("id", "=", activityUnitId);
                List<String> unitIds = userPartUpService.dao().query("activity_basic_unit", unitCnd).stream()
                        .map(v -> v.getString("id")).collect(Collectors.toList());
                users = users.stream()
                        .filter(v -> unitIds.contains(v.getUnitid()))
                        .collect(Collectors.toList());
            }
            if (StrUtil.isNotBlank(personType)) {
                users = users.stream()
                        .filter(v -> StrUtil.isNotBlank(v.getPersonType()) && v.getPersonType().equals(personType))
                        .collect(Collectors.toList());
            }
            if (StrUtil.isNotBlank(userState)) {
                users = users.stream()
                        .filter(v -> StrUtil.isNotBlank(v.getUserState()) && v.getUserState().equals(userState))
                        .collect(Collectors.toList());
            }

            // Ids of the users that survive every filter are the only ones whose membership rows
            // may be deleted.
            List<String> ids = users.stream().map(User::getId).collect(Collectors.toList());
            cnd.andEX("userId", "in", ids);
            cnd.andEX("groupId", "=", groupId);
            // andEX would drop an empty "in" list, leaving the delete limited only by groupId, or
            // by nothing at all. Returning here means no user matched and nothing is deleted.
            if(Lang.isEmpty(ids)){
                return null;
            }
            userPartUpService.dao().clear(UserPartUp.class, cnd);
        }
        return null;
    }

    /**
     * Returns the total number of user_part rows across all groups and creators.
     */
    @At
    @ViReturn
    public Object getPartCount(){
        return dao.count(UserPartUp.class);
    }


    /**
     *  保存抽取到的数据
     */
    @At
    @ViReturn
    @POST
    public Object doSetUpUser(PageForm pageForm,
                              @Param(value = "unionId", required = false) String unionId,
                              @Param(value = "unitId", required = false) String unitId,
                              @Param(value = "personTypes", required = false) String[] personTypes,
                              @Param(value = "userStates", required = false) String[] userStates,
                              @Param(value = "memberTypes", required = false) String[] memberTypes,
                              @Param(value = "sexTypes", required = false) String[] sexTypes,
                              @Param(value = "age", required = false) String[] age,
                              @Param(value = "activityGroupId", required = false) Integer activityGroupId,
                              @Param(value = "setGroupType", required = false) Integer setGroupType,
                              @Param(value = "setGroupId", required = false) Integer setGroupId,
                              @Param(value = "setGroupName", required = false) String setGroupName,
                              @Param(value = "teacherMeetingId", required = false) String teacherMeetingId,
                              @Param(value = "roleIds", required = false) String[] roleIds,
                              @Param(value = "userId", required = false) String[] userId,
                              @Param(value = "clubId", required = false) String clubId,
                              @Param("reverseSelection") boolean reverseSelection,
                              @Param(value = "activityUserCnd", required = false) String activityUserCndStr
    ) {
            // Selects only the user id and login name. These are mapped onto UserPartUp, whose
            // group fields are filled in below.
            Sql sql = Sqls.create("SELECT DISTINCT\n" +
                "\t( u.id ) AS userId,\n" +
                "\tu.loginname\n" +
                "FROM\n" +
                "\t`user` u\n" +
                "\tLEFT JOIN sys_user_role sur ON sur.userid = u.id\n" +
                "\tLEFT JOIN sys_club_user clubuser ON clubuser.userid=u.id\n"+
                "$condition\n");
        // The same filters as userPartData, so what is saved matches the list the user last saw.
        Cnd cnd = getCnd(pageForm, unionId, unitId, personTypes, userStates, memberTypes, sexTypes, age, teacherMeetingId, roleIds, userId, clubId, reverseSelection,
                activityGroupId, activityUserCndStr);
        sql.setCondition(cnd);
        // The entities callback maps each result row to UserPartUp through its table mapping, so
        // userId and loginname land on the matching fields.
        sql.setCallback(Sqls.callback.entities());
        sql.setEntity(dao.getEntity(UserPartUp.class));
        dao.execute(sql);
        List<UserPartUp> list = sql.getList(UserPartUp.class);
        NutMap groupMap = null;
        int maxCount = 0;
        // setGroupType 1 adds the users to the existing group setGroupId and reuses its stored
        // name. setGroupType 2 creates a new group.
        if(setGroupType == 1){
            groupMap = userPartUpService.fetch(Sqls.create("select groupName from user_part where groupId = @groupId").setParam("groupId",setGroupId));
        } else if(setGroupType ==2){
            // A new group's id is the current maximum groupId plus one. For example, a maximum of
            // 7 makes the new group 8.
            maxCount = userPartUpService.count(Sqls.create("select max(groupId) from user_part"));
        }
        for (UserPartUp userPart : list) {
            if(setGroupType == 1){
                userPart.setGroupId(setGroupId);
                userPart.setGroupName(groupMap.getString("groupName"));
            }else if(setGroupType ==2){
                userPart.setGroupId(maxCount+1);
                userPart.setGroupName(setGroupName);
            }
            // Every saved row records the current user as creator, which pageData and getUserPart
            // use to limit what other users see.
            userPart.setCreator((String) ShiroUtil.getPrincipalProperty("id"));
        }
        // Fewer than 500 rows are inserted in one dao.insert call, and larger lists go through the
        // service's largeDataInsert. Both paths return the group id that was used.
        if (list.size() < 500) {
            dao.insert(list);
            return setGroupType == 1 ? setGroupId : maxCount+1;
        } else {
            userPartUpService.largeDataInsert(list);
            return setGroupType == 1 ? setGroupId : maxCount+1;
        }
    }


    /**
     * 获取该有人员分组
     */
    @At
    @ViReturn
    public Object getUserPart() {
        // Lists the distinct saved groups. GROUP BY groupId gives one row per group, and rows
        // without an id or name are left out.
        Sql sql = Sqls.create("SELECT\n" +
                "\tgroupId,\n" +
                "\tgroupName\n" +
                "FROM\n" +
                "\tuser_part\n" +
                "$condition\n");
        Cnd cnd = Cnd.NEW();
        // Only users who hold H04 or club01 and none of sysadmin, H06 or H10 are limited to the
        // groups they created. Everyone else sees all groups.
        if (!ShiroUtil.hasAnyRoles("sysadmin,H06,H10")
                && ShiroUtil.hasAnyRoles(new String[]{"H04","club01"})) {
            cnd.and("creator", "=", ShiroUtil.getPrincipalProperty("id"));
        }
        cnd.and("groupId", "IS NOT", null);
        cnd.and("groupName", "IS NOT", null);
        cnd.groupBy("groupId");
        sql.setCondition(cnd);
        return userPartUpService.listMap(sql);
    }


    /**
     * Exports the users chosen by getCnd as an xls file. props decides which columns appear and
     * their headers.
     */
    @At
    @ViReturn
    @Ok("void")
    public void doExportUser(PageForm pageForm,
                             @Param(value = "props", required = false) String props,
                             @Param(value = "unionId", required = false) String unionId,
                             @Param(value = "unitId", required = false) String unitId,
                             @Param(value = "personTypes", required = false) String[] personTypes,
                             @Param(value = "userStates", required = false) String[] userStates,
                             @Param(value = "memberTypes", required = false) String[] memberTypes,
                             @Param(value = "sexTypes", required = false) String[] sexTypes,
                             @Param(value = "age", required = false) String[] age,
                             @Param(value = "teacherMeetingId", required = false) String teacherMeetingId,
                             @Param(value = "roleIds", required = false) String[] roleIds,
                             @Param(value = "userId", required = false) String[] userId,
                             @Param(value = "clubId", required = false) String clubId,
                             @Param("reverseSelection") boolean reverseSelection,
                             @Param(value = "activityGroupId", required = false) Integer activityGroupId,
                             @Param(value = "activityUserCnd", required = false) String activityUserCndStr,
                             HttpServletResponse response

    ) {
        // The same selection and aliases as userPartData. The props keys must match these aliases,
        // such as loginName or age, to pick out values.
        Sql sql = Sqls.create("SELECT\n" +
                "     DISTINCT(u.id) as id,\n" +
                " \tu.loginname AS loginName,\n" +
                " \tu.username AS userName,\n" +
                " \tu.sex,\n" +
                " \tu.birthday,\n" +
                " \tu.mobile,\n" +
                " \tu.personType,\n" +
                " \tu.userState,\n" +
                " \tu.unitname AS unitName,\n" +
                " \tu.unionname AS unionName,\n" +
                " \tTIMESTAMPDIFF(YEAR, u.birthday, CURDATE()) AS age\n" +
                " FROM\n" +
                " \t`user` u\n" +
                " LEFT JOIN sys_user_role sur on sur.userid = u.id\n" +
                " LEFT JOIN sys_club_user clubuser ON clubuser.userid=u.id\n"+
                " $condition\n");
        try {
            Cnd cnd = this.getCnd(pageForm, unionId, unitId, personTypes, userStates, memberTypes, sexTypes, age, teacherMeetingId, roleIds, userId, clubId, reverseSelection,
                    activityGroupId, activityUserCndStr);
            sql.setCondition(cnd);
            List<NutMap> rows = userPartUpService.listMap(sql);
            List<ExcelExportEntity> entityList = new ArrayList<>();

            // The leading column has no data field. The isAddIndex format makes easypoi fill it
            // with row numbers.
            ExcelExportEntity no = new ExcelExportEntity("序号", "no", 10);
            no.setFormat("isAddIndex");
            entityList.add(no);
            // props is a JSON object that maps a row key to a header. For example,
            // {"loginName":"Login","mobile":"Phone"} adds two 40-wide columns in the order the
            // parsed map returns them.
            Map<String, String> propMap = Json.fromJson(Map.class, props);
            propMap.forEach((k, v) -> entityList.add(new ExcelExportEntity(v, k, 40)));
            // The response is prepared with the file name before the workbook bytes are written to
            // its output stream.
            ViTool.excelResponse(response, "人员名单.xls");
            Workbook workbook = ExcelExportUtil.exportExcel(new ExportParams(), entityList, rows);
            workbook.write(response.getOutputStream());
        } catch (IOException e) {
            // Write failures are rethrown unchecked. The catch covers only IOException, so other
            // exceptions pass through unchanged.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
