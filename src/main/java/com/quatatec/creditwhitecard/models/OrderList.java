/*
 * One page of orders: that page's entries plus the total page count. A caller can compare the
 * count with the page it is on to tell whether more pages remain.
 */
package com.quatatec.creditwhitecard.models;

import java.io.Serializable;
import java.util.List;

/**
 * 订单列表的一页
 */
public class OrderList implements Serializable {
    private List<ListData> listData;
    private int pageCount;//总页数

    public List<ListData> getListData() {
        return listData;
    }

    public void setListData(List<ListData> listData) {
        this.listData = listData;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
