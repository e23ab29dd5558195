/*
 * Describes one bound bank card by its bank name and the last four digits of its number, plus
 * whether it is the default card. No full card number is held.
 */
package com.quatatec.creditwhitecard.models;

import java.io.Serializable;

/**
 * 已绑定的银行卡
 */
public class BankCard implements Serializable {
    private String bankName;//银行名
    private String suffixBankCardNo;//卡号后四位
    /**
     * The getter and setter are isDefault and setDefault, the JavaBean form for a boolean
     * property.
     */
    private boolean isDefault;//是否默认卡

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getSuffixBankCardNo() {
        return suffixBankCardNo;
    }

    public void setSuffixBankCardNo(String suffixBankCardNo) {
        this.suffixBankCardNo = suffixBankCardNo;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
