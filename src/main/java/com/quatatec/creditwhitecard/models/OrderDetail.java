/*
 * Holds the full detail of one lending order: amounts, fees and overdue figures as doubles, day
 * counts, yields and dates as strings, and the borrower and lender names. Every field is private
 * and reached only through a getter and setter pair that store and return values unchanged. There
 * are no cross-field checks, such as amount against fee. The class is Serializable with no
 * declared serialVersionUID, so its serialized form uses the default identifier computed from its
 * fields. Adding, removing or retyping a field therefore stops earlier serialized instances from
 * being read.
 */
package com.quatatec.creditwhitecard.models;

import java.io.Serializable;

public class OrderDetail implements Serializable{

    /**
     * Money uses double, so decimal amounts are stored as binary approximations. For example,
     * adding 0.1 and 0.2 yields 0.30000000000000004, so round before display or comparison.
     */
    private double amount;
    private double cancelAmount;
    private String creditBankName;
    private String creditSuffixBankCardNo;
    private double durationAmount;
    private double extendAmount;
    private double fee;
    private int lendDays;
    private String lendOutPeopleName;
    private String lendYield;
    private String orderNo;
    private int orderStatus;
    private String orderTime;
    /**
     * overdueAmount and overDueFee are two separate fields. The latter's accessors are
     * getOverDueFee and setOverDueFee with a capital D, unlike getOverdueAmount.
     */
    private double overdueAmount;
    private String realName;
    /**
     * refundAmount is a String while the other amounts are double. Arithmetic with it needs
     * parsing first, and an unset value is null rather than 0.
     */
    private String refundAmount;
    private String scheduleRefundDate;
    private String overdueYield;
    /**
     * overdueDays is a long while lendDays is an int, so arithmetic mixing the two promotes the
     * result to long.
     */
    private long overdueDays;
    private double overDueFee;
    /**
     * extFunAavailable is text, not a boolean, so any flag check on it is a string comparison, and
     * it is null when never set.
     */
    private String extFunAavailable;

    public String getExtFunAavailable() {
        return extFunAavailable;
    }

    public void setExtFunAavailable(String extFunAavailable) {
        this.extFunAavailable = extFunAavailable;
    }

    public double getOverDueFee() {
        return overDueFee;
    }

    public void setOverDueFee(double overDueFee) {
        this.overDueFee = overDueFee;
    }

    public double getDurationAmount() {
        return durationAmount;
    }

    public void setDurationAmount(double durationAmount) {
        this.durationAmount = durationAmount;
    }

    public double getExtendAmount() {
        return extendAmount;
    }

    public void setExtendAmount(double extendAmount) {
        this.extendAmount = extendAmount;
    }

    public double getCancelAmount() {
        return cancelAmount;
    }

    public void setCancelAmount(double cancelAmount) {
        this.cancelAmount = cancelAmount;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
    }

    public String getOverdueYield() {
        return overdueYield;
    }

    public void setOverdueYield(String overdueYield) {
        this.overdueYield = overdueYield;
    }

    public String getLendYield() {
        return lendYield;
    }

    public void setLendYield(String lendYield) {
        this.lendYield = lendYield;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public double getOverdueAmount() {
        return overdueAmount;
    }

    public void setOverdueAmount(double overdueAmount) {
        this.overdueAmount = overdueAmount;
    }

    public long getOverdueDays() {
        return overdueDays;
    }

    public void setOverdueDays(long overdueDays) {
        this.overdueDays = overdueDays;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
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

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getLendOutPeopleName() {
        return lendOutPeopleName;
    }

    public void setLendOutPeopleName(String lendOutPeopleName) {
        this.lendOutPeopleName = lendOutPeopleName;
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
