/*
 * Maps one sys_dict row, a node of a dictionary tree that points to its parent through parentId.
 * The tests expect a child's path to be its parent's path plus a four-digit position, such as 0009
 * then 00090001.
 */
package io.v.nutz.sys.models;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("sys_dict")
public class Sys_dict {

    @Id
    private Long id;

    @Column
    private Long parentId;

    @Column
    private String path;

    @Column
    private String name;

    @Column
    private String code;

    @Column
    private boolean hasChildren;

    public Long getId() {
        return id;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }
}
