/*
 * Pairs a day count with a list of YeildList entries. The setter keeps the caller's list
 * reference, so later changes to that list show here too.
 */
package com.quatatec.creditwhitecard.models;

import java.io.Serializable;
import java.util.List;

public class LendYield implements Serializable{

    private int day;

    private List<YeildList> yeildList;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public List<YeildList> getYeildList() {
        return yeildList;
    }

    public void setYeildList(List<YeildList> yeildList) {
        this.yeildList = yeildList;
    }

}
