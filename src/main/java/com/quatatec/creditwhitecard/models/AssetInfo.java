/*
 * Carries a user's asset figures, all held as double: balance, frozen amount, interest already
 * received and still to come (each split into ordinary and extra) and the amount currently
 * invested. Each field has a plain getter and setter. The class is Serializable, so an instance
 * can pass through Java serialization as a whole.
 */
package com.quatatec.creditwhitecard.models;

import java.io.Serializable;

/**
 * 用户资产信息
 */

public class AssetInfo  implements Serializable {
    /**
     * Amounts are binary doubles, so adding values such as 0.1 and 0.2 does not give an exact
     * result.
     */
    private double balance;//余额
    private double freezeAmount;//冻结金额
    private double futureInterest;//未来利息
    private double futureExtraInterest;//待收额外利息
    private double gotInterest;//已收利息
    private double gotExtraInterest;//已收额外利息
    private double investingAmount;//在投金额

    public double getGotInterest() {
        return gotInterest;
    }

    public void setGotInterest(double gotInterest) {
        this.gotInterest = gotInterest;
    }

    public double getGotExtraInterest() {
        return gotExtraInterest;
    }

    public void setGotExtraInterest(double gotExtraInterest) {
        this.gotExtraInterest = gotExtraInterest;
    }

    public double getInvestingAmount() {
        return investingAmount;
    }

    public void setInvestingAmount(double investingAmount) {
        this.investingAmount = investingAmount;
    }

    public double getFutureInterest() {
        return futureInterest;
    }

    public void setFutureInterest(double futureInterest) {
        this.futureInterest = futureInterest;
    }

    public double getFutureExtraInterest() {
        return futureExtraInterest;
    }

    public void setFutureExtraInterest(double futureExtraInterest) {
        this.futureExtraInterest = futureExtraInterest;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getFreezeAmount() {
        return freezeAmount;
    }

    public void setFreezeAmount(double freezeAmount) {
        this.freezeAmount = freezeAmount;
    }
}
