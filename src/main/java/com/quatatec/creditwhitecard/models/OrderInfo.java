/*
 * Holds one order's amounts and fees, a scheduled refund date, a day difference, bank card
 * details, shipping name and number, an icloudNo, a password string and a status. Fields are
 * private, and each has a getter and setter that store and return the value as given. Some fields
 * are declared after the methods that use them. Java permits this, so declaration order in the
 * file does not affect behavior.
 */
package com.quatatec.creditwhitecard.models;

import java.io.Serializable;

public class OrderInfo implements Serializable{
    private double amount;
    /**
     * refunAmount is a double here, unlike the String refundAmount in OrderDetail and ListData.
     * Its accessors keep this spelling: getRefunAmount and setRefunAmount.
     */
    private double refunAmount;
    private String scheduleRefundDate;
    /**
     * diffDate and days are int and default to 0 when never set, so 0 cannot be told apart from a
     * missing value.
     */
    private int diffDate;
    private String bankCardNo;
    private String bankCardName;
    private String icloudNo;
    private String password;
    /**
     * tryDeductFee is a String while fee and overFee are double, so combining them needs parsing
     * first.
     */
    private String tryDeductFee;
    /**
     * overAmount and overFee are separate doubles, and setting one does not change the other.
     */
    private double overAmount;
    private int days;
    private double fee;
    private String expressName;

    public double getOverFee() {
        return overFee;
    }

    public void setOverFee(double overFee) {
        this.overFee = overFee;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    private String orderNo;
    private double overFee;
    private String expressNo;

    public double getOverAmount() {
        return overAmount;
    }

    public void setOverAmount(double overAmount) {
        this.overAmount = overAmount;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getRefunAmount() {
        return refunAmount;
    }

    public void setRefunAmount(double refunAmount) {
        this.refunAmount = refunAmount;
    }

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public String getScheduleRefundDate() {
        return scheduleRefundDate;
    }

    public void setScheduleRefundDate(String scheduleRefundDate) {
        this.scheduleRefundDate = scheduleRefundDate;
    }

    public int getDiffDate() {
        return diffDate;
    }

    public void setDiffDate(int diffDate) {
        this.diffDate = diffDate;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public String getBankCardName() {
        return bankCardName;
    }

    public void setBankCardName(String bankCardName) {
        this.bankCardName = bankCardName;
    }

    public String getTryDeductFee() {
        return tryDeductFee;
    }

    public void setTryDeductFee(String tryDeductFee) {
        this.tryDeductFee = tryDeductFee;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * status is an int that defaults to 0. Its getter and setter are declared above it.
     */
    private int status;

    public String getExpressName() {
        return expressName;
    }

    public void setExpressName(String expressName) {
        this.expressName = expressName;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public void setExpressNo(String expressNo) {
        this.expressNo = expressNo;
    }

    public String getIcloudNo() {
        return icloudNo;
    }

    public void setIcloudNo(String icloudNo) {
        this.icloudNo = icloudNo;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
