/*
 * Describes a borrower's credit state: single-loan limits, quota, a status code, server time and a
 * deduction amount, plus an OrderInfo for the current order and a list of LendYield entries.
 * LendYield groups YeildList name-and-rate pairs under a day count. OrderInfo carries the order's
 * amounts, dates and bank card as strings. The nested classes are inner, not static, so each
 * instance is bound to an enclosing instance, and serializing one also writes out that enclosing
 * object.
 */
package com.quatatec.creditwhitecard.models;

import java.io.Serializable;
import java.util.List;

/**
 *其他数据信息
 */
public class CreditInfo implements Serializable{
    /**
     * The limits are doubles, unlike OrderInfo, whose amounts are Strings that must be parsed
     * before any arithmetic.
     */
    double singleLendAmountMax;//单笔借款最大金额
    double singleLendAmountMin;//单笔借款最小金额
    double quotaAmount;//借款金额额度
    /**
     * status and serverTime are kept raw; their codes and format are not interpreted in this
     * class.
     */
    int status;//借款状态
    String serverTime;//服务器时间
    /**
     * This double is separate from OrderInfo's String tryDeductFee of the same name; neither is
     * copied into the other here.
     */
    double tryDeductFee;//提前多还多少金额
    /**
     * Either reference may be null if never set; the getters return the stored references, not
     * copies.
     */
    OrderInfo orderInfo;
    List<LendYield> lendYield;

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public List<LendYield> getLendYield() {
        return lendYield;
    }

    public void setLendYield(List<LendYield> lendYield) {
        this.lendYield = lendYield;
    }

    public double getTryDeductFee() {
        return tryDeductFee;
    }

    public void setTryDeductFee(double tryDeductFee) {
        this.tryDeductFee = tryDeductFee;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public double getSingleLendAmountMax() {
        return singleLendAmountMax;
    }

    public void setSingleLendAmountMax(double singleLendAmountMax) {
        this.singleLendAmountMax = singleLendAmountMax;
    }

    public double getSingleLendAmountMin() {
        return singleLendAmountMin;
    }

    public void setSingleLendAmountMin(double singleLendAmountMin) {
        this.singleLendAmountMin = singleLendAmountMin;
    }

    public double getQuotaAmount() {
        return quotaAmount;
    }

    public void setQuotaAmount(double quotaAmount) {
        this.quotaAmount = quotaAmount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Each LendYield pairs one int day count with its list of named float rates.
     */
    public class LendYield implements Serializable {
        int day;
        List<YeildList> yeildList;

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
        /**
         * Nested two levels deep, so a YeildList is tied to a LendYield, which is in turn tied to
         * a CreditInfo.
         */
        public class YeildList implements Serializable {
            String name;
            /**
             * Stored as float, with less precision than the double amounts in the outer class.
             */
            float yeild;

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
    }

    /**
     * All money fields here are Strings and diffDate is the only int, so callers must convert
     * before comparing or adding amounts.
     */
    public class OrderInfo implements Serializable {
        String orderNo;//订单编号
        String amount;//借款金额
        String overAmount;//逾期金额
        String fee;//提前还款违约金
        String scheduleRefundDate;//应还款日期
        String refunAmount;//合计还款金额
        int diffDate;//逾期天数
        String bankCardName;//银行卡名称
        String tryDeductFee;//全部现金可抵扣
        String bankCardNo;//银行卡编号
        /**
         * days is a String, while day in LendYield is an int.
         */
        String days;//借用天数

        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getRefunAmount() {
            return refunAmount;
        }

        public void setRefunAmount(String refunAmount) {
            this.refunAmount = refunAmount;
        }

        public String getOverAmount() {
            return overAmount;
        }

        public void setOverAmount(String overAmount) {
            this.overAmount = overAmount;
        }

        public String getFee() {
            return fee;
        }

        public void setFee(String fee) {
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

        public String getDays() {
            return days;
        }

        public void setDays(String days) {
            this.days = days;
        }
    }
}
