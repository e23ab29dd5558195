/*
 * Carries one order's summary: identifiers, whole-number money fields, status, lending days, date
 * strings, and the credit card's suffix and bank name. Fields are public and also have plain
 * accessors, so values can be changed either way without any checks.
 */
package com.quatatec.creditwhitecard.models;

import java.io.Serializable;

public class ListData implements Serializable{
    public String orderNo;
    /**
     * amount, fee and overdueAmount are int while refundAmount is a String, so refundAmount must
     * be parsed before it can be summed with them. OrderDetail stores the same amounts as double.
     */
    public int amount;
    public int fee;
    public String refundAmount;
    public int overdueAmount;
    /**
     * orderStatus is a raw int with no range check. Like the other int fields, it defaults to 0
     * when never set.
     */
    public int orderStatus;
    public int lendDays;
    /**
     * Dates are held as unparsed strings with no format enforced, so any ordering or arithmetic on
     * them needs parsing by the caller.
     */
    public String scheduleRefundDate;
    public String realRefundDate;
    public String orderTime;
    public String creditSuffixBankCardNo;
    public String creditBankName;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
    }

    public int getOverdueAmount() {
        return overdueAmount;
    }

    public void setOverdueAmount(int overdueAmount) {
        this.overdueAmount = overdueAmount;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getLendDays() {
        return lendDays;
    }

    public void setLendDays(int lendDays) {
        this.lendDays = lendDays;
    }

    public String getScheduleRefundDate() {
        return scheduleRefundDate;
    }

    public void setScheduleRefundDate(String scheduleRefundDate) {
        this.scheduleRefundDate = scheduleRefundDate;
    }

    public String getRealRefundDate() {
        return realRefundDate;
    }

    public void setRealRefundDate(String realRefundDate) {
        this.realRefundDate = realRefundDate;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getCreditSuffixBankCardNo() {
        return creditSuffixBankCardNo;
    }

    public void setCreditSuffixBankCardNo(String creditSuffixBankCardNo) {
        this.creditSuffixBankCardNo = creditSuffixBankCardNo;
    }

    public String getCreditBankName() {
        return creditBankName;
    }

    public void setCreditBankName(String creditBankName) {
        this.creditBankName = creditBankName;
    }
}
