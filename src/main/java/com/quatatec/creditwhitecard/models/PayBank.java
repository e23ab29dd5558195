/*
 * Wraps the list of BankList entries that can be used for repayment. The list is null until it is
 * set.
 */
package com.quatatec.creditwhitecard.models;

import java.io.Serializable;
import java.util.List;

/**
 * 可用于还款的银行卡
 */
public class PayBank implements Serializable {
    private List<BankList> bankList;

    public List<BankList> getBankList() {
        return bankList;
    }

    public void setBankList(List<BankList> bankList) {
        this.bankList = bankList;
    }
}
