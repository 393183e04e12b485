/*
 * Carries the paging, ordering and search values of a list request; ViServiceImpl.list reads the
 * page number and size to build its pager.
 */
package io.v.nutz.modules.models;

/**
 * 分页、排序与搜索参数，由请求字段填入
 */
public class PageForm {

    /**
     * Paging starts at page 1 with 10 rows unless the request sets other values.
     */
    private int pageNumber = 1;

    private int pageSize = 10;

    private String pageOrderName;

    private String pageOrderBy;

    private String searchName;

    private String searchKeyword;

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getPageOrderName() {
        return pageOrderName;
    }

    public String getPageOrderBy() {
        return pageOrderBy;
    }

    public String getSearchName() {
        return searchName;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }
}
