/*
 * Carries home-screen and app-wide settings in one Serializable bean: contact details, loan and
 * extension days, extension and overdue yields, partner codes, news ticker text and link, a yield
 * list, payment and fee values, and feature flags. Each field has a getter and setter and no other
 * logic, but two setters take a narrower type than their field.
 */
package com.quatatec.creditwhitecard.models;

import java.io.Serializable;
import java.util.List;

/**
 首页接口
 */

public class GlobalInfo implements Serializable {
    /**
     * lendDays is a String while extendDays is an int, so the two cannot be compared without
     * converting lendDays.
     */
    private String lendDays;//可借天数
    private int extendDays;//可续期天数
    private String telephone;//公司电话
    private String openTime;//公司上班时间
    private double extendYield;//续期利息
    private double overdueYield;//逾期利息
    /**
     * The partner codes and key are plain strings passed through unchanged; nothing here checks
     * them.
     */
    private String wxPartnerCode;
    private String aliPartnerCode;
    private String taoBaoPartnerkey;
    private String taoBaoPartnerCode;
    private String explainRevoke;//撤件说明
    private String explainRenew;//续期说明
    private String rollNewsContent;
    private String rollNewsUrl;
    /**
     * LendYield here is a type of this package, not the inner CreditInfo.LendYield, which would
     * need a qualified name.
     */
    private List<LendYield> lendYield;
    /**
     * Held as a String here, whereas CreditInfo keeps singleLendAmountMax as a double.
     */
    private String singleLendAmountMax;
    private int zhifuPaySource;
    private boolean enable;
    private String homePageImg; //远程首页图片
    /**
     * isKan and extFunAavailable are Strings, not booleans, so any check on them compares text.
     */
    private String isKan;
    /**
     * yield is an int, separate from the double fields extendYield and overdueYield.
     */
    private int yield;
    private String extFunAavailable;
    /**
     * aliFee and wxFee are doubles; any rounding for display is left to callers.
     */
    private double aliFee;
    private double wxFee;

    public double getWxFee() {
        return wxFee;
    }

    public void setWxFee(double wxFee) {
        this.wxFee = wxFee;
    }

    public double getAliFee() {
        return aliFee;
    }

    public void setAliFee(double aliFee) {
        this.aliFee = aliFee;
    }

    public String getExtFunAavailable() {
        return extFunAavailable;
    }

    public void setExtFunAavailable(String extFunAavailable) {
        this.extFunAavailable = extFunAavailable;
    }

    public int getYield() {
        return yield;
    }

    public void setYield(int yield) {
        this.yield = yield;
    }

    public String getIsKan() {
        return isKan;
    }

    public void setIsKan(String isKan) {
        this.isKan = isKan;
    }

    public String getHomePageImg() {
        return homePageImg;
    }

    public void setHomePageImg(String homePageImg) {
        this.homePageImg = homePageImg;
    }

    public String getSingleLendAmountMax() {
        return singleLendAmountMax;
    }

    public void setSingleLendAmountMax(String singleLendAmountMax) {
        this.singleLendAmountMax = singleLendAmountMax;
    }

    public int getZhifuPaySource() {
        return zhifuPaySource;
    }

    public void setZhifuPaySource(int zhifuPaySource) {
        this.zhifuPaySource = zhifuPaySource;
    }

    public String getRollNewsContent() {
        return rollNewsContent;
    }

    public void setRollNewsContent(String rollNewsContent) {
        this.rollNewsContent = rollNewsContent;
    }

    public String getRollNewsUrl() {
        return rollNewsUrl;
    }

    public void setRollNewsUrl(String rollNewsUrl) {
        this.rollNewsUrl = rollNewsUrl;
    }

    public List<LendYield> getLendYield() {
        return lendYield;
    }

    public void setLendYield(List<LendYield> lendYield) {
        this.lendYield = lendYield;
    }

    public String getAliPartnerCode() {
        return aliPartnerCode;
    }

    public void setAliPartnerCode(String aliPartnerCode) {
        this.aliPartnerCode = aliPartnerCode;
    }

    public String getWxPartnerCode() {
        return wxPartnerCode;
    }

    public void setWxPartnerCode(String wxPartnerCode) {
        this.wxPartnerCode = wxPartnerCode;
    }

    public String getTaoBaoPartnerkey() {
        return taoBaoPartnerkey;
    }

    public void setTaoBaoPartnerkey(String taoBaoPartnerkey) {
        this.taoBaoPartnerkey = taoBaoPartnerkey;
    }

    public String getTaoBaoPartnerCode() {
        return taoBaoPartnerCode;
    }

    public void setTaoBaoPartnerCode(String taoBaoPartnerCode) {
        this.taoBaoPartnerCode = taoBaoPartnerCode;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getExplainRevoke() {
        return explainRevoke;
    }

    public void setExplainRevoke(String explainRevoke) {
        this.explainRevoke = explainRevoke;
    }

    public String getExplainRenew() {
        return explainRenew;
    }

    public void setExplainRenew(String explainRenew) {
        this.explainRenew = explainRenew;
    }

    public double getExtendYield() {
        return extendYield;
    }

    /**
     * Takes an int and widens it into the double field, so 3 is stored as 3.0; a value such as 0.5
     * cannot be set through this method.
     */
    public void setExtendYield(int extendYield) {
        this.extendYield = extendYield;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getLendDays() {
        return lendDays;
    }

    public void setLendDays(String lendDays) {
        this.lendDays = lendDays;
    }

    public double getOverdueYield() {
        return overdueYield;
    }

    /**
     * Uses the same int-to-double widening as setExtendYield: setOverdueYield(2) makes
     * getOverdueYield() return 2.0.
     */
    public void setOverdueYield(int overdueYield) {
        this.overdueYield = overdueYield;
    }

    public int getExtendDays() {
        return extendDays;
    }

    public void setExtendDays(int extendDays) {
        this.extendDays = extendDays;
    }

    /**
     * Returns false until setEnable(true) is called, since a boolean field defaults to false.
     */
    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
