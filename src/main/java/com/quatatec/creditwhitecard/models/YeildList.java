/*
 * One term and its rate. yeild is a float, so a value such as 0.1 is stored only approximately.
 */
package com.quatatec.creditwhitecard.models;

import java.io.Serializable;

/**
 * 各期限的利率
 */
public class YeildList implements Serializable {
    private String name;
    private float yeild;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getYeild() {
        return yeild;
    }

    public void setYeild(float yeild) {
        this.yeild = yeild;
    }
}
