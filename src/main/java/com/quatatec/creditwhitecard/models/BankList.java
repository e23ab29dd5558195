/*
 * One bank entry: its name, plus the leading and trailing digits of a card number.
 * TheCardBankActivity shows only cardname and returns it as "cardName". PayBank holds a list of
 * these entries.
 */
package com.quatatec.creditwhitecard.models;

import java.io.Serializable;

/**
 * 银行卡（卡号前几位、后四位和银行名）
 */
public class BankList implements Serializable {
    private String cardname;//银行名
    private String cardtop;//卡号前几位
    private String cardlast;//卡号后四位

    public String getCardname() {
        return cardname;
    }

    public void setCardname(String cardname) {
        this.cardname = cardname;
    }

    public String getCardtop() {
        return cardtop;
    }

    public void setCardtop(String cardtop) {
        this.cardtop = cardtop;
    }

    public String getCardlast() {
        return cardlast;
    }

    public void setCardlast(String cardlast) {
        this.cardlast = cardlast;
    }
}
