package io.v.nutz.modules.models;

/**
 * 分页、排序与搜索参数，由请求字段填入
 */
public class PageForm {

    private int pageNumber = 1;

    private int pageSize = 10;

    private String pageOrderName;

    private String pageOrderBy;

    private String searchName;

    private String searchKeyword;

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getPageOrderName() {
        return pageOrderName;
    }

    public void setPageOrderName(String pageOrderName) {
        this.pageOrderName = pageOrderName;
    }

    public String getPageOrderBy() {
        return pageOrderBy;
    }

    public void setPageOrderBy(String pageOrderBy) {
        this.pageOrderBy = pageOrderBy;
    }

    public String getSearchName() {
        return searchName;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }
}
