/*
 * A bound credit card that carries only one thing: whether it is the default card.
 */
package com.quatatec.creditwhitecard.models;

import java.io.Serializable;

/**
 * 已绑定的信用卡
 */
public class CreditCards implements Serializable {
    private boolean isDefault;//是否默认卡

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
