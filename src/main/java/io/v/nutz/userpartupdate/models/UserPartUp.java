/*
 * Maps one user_part row: a person's membership of a numbered group, with the group's name and who
 * created the row.
 */
package io.v.nutz.userpartupdate.models;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * 人员分组成员
 */
@Table("user_part")
public class UserPartUp {

    /**
     * The id is filled by evaluating uuid() before the insert, so new rows need no id of their
     * own.
     */
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    private String userId;

    /**
     * Rows of one group share this number; the tests expect a new group to take the highest
     * existing groupId plus one.
     */
    @Column
    private Integer groupId;

    @Column
    private String groupName;

    @Column
    private String creator;

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }
}
