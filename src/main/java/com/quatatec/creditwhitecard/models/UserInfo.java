/*
 * Holds a user's account profile with typed values: booleans for verification and setup flags,
 * ints for credential, audit status and the has... states, and strings for names, numbers and
 * times. It mirrors most of Info's fields, but primitive fields default to false or 0. An unset
 * flag here therefore reads the same as an explicit false or 0, whereas Info's string fields stay
 * null. The accessors store and return values unchanged and enforce no range.
 */
package com.quatatec.creditwhitecard.models;

import java.io.Serializable;

public class UserInfo implements Serializable{
    String cellphone;
    /**
     * credential is an int here but a String in Info, so copying between the two classes needs
     * conversion in both directions.
     */
    int credential;
    String credentialNo;
    boolean hasDefaultBankCard;
    String loginName;
    boolean hasSetPaymentPassword;
    String realName;
    String signUpTime;
    boolean verified;
    boolean verifing;
    String serverTime;
    int identityAuditStatus;
    int hasMerchantInfo;
    int hasUserAddressBook;
    String bankName;
    /**
     * bankCardsCount remains a String here, even though identityAuditStatus and the has... states
     * are int.
     */
    String bankCardsCount;
    String suffixBankCardNo;

    public String getSuffixBankCardNo() {
        return suffixBankCardNo;
    }

    public void setSuffixBankCardNo(String suffixBankCardNo) {
        this.suffixBankCardNo = suffixBankCardNo;
    }

    public String getBankCardsCount() {
        return bankCardsCount;
    }

    public void setBankCardsCount(String bankCardsCount) {
        this.bankCardsCount = bankCardsCount;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public int getCredential() {
        return credential;
    }

    public void setCredential(int credential) {
        this.credential = credential;
    }

    public String getCredentialNo() {
        return credentialNo;
    }

    public void setCredentialNo(String credentialNo) {
        this.credentialNo = credentialNo;
    }

    /**
     * Boolean accessors use the is prefix, so the bean property name is hasDefaultBankCard.
     */
    public boolean isHasDefaultBankCard() {
        return hasDefaultBankCard;
    }

    public void setHasDefaultBankCard(boolean hasDefaultBankCard) {
        this.hasDefaultBankCard = hasDefaultBankCard;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public boolean isHasSetPaymentPassword() {
        return hasSetPaymentPassword;
    }

    public void setHasSetPaymentPassword(boolean hasSetPaymentPassword) {
        this.hasSetPaymentPassword = hasSetPaymentPassword;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getSignUpTime() {
        return signUpTime;
    }

    public void setSignUpTime(String signUpTime) {
        this.signUpTime = signUpTime;
    }

    /**
     * verified uses getVerified rather than isVerified. JavaBeans introspection reads both forms
     * as a boolean property, but code that calls the method by name must use this one.
     */
    public boolean getVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public int getIdentityAuditStatus() {
        return identityAuditStatus;
    }

    public void setIdentityAuditStatus(int identityAuditStatus) {
        this.identityAuditStatus = identityAuditStatus;
    }

    public int getHasMerchantInfo() {
        return hasMerchantInfo;
    }

    public void setHasMerchantInfo(int hasMerchantInfo) {
        this.hasMerchantInfo = hasMerchantInfo;
    }

    public int getHasUserAddressBook() {
        return hasUserAddressBook;
    }

    public void setHasUserAddressBook(int hasUserAddressBook) {
        this.hasUserAddressBook = hasUserAddressBook;
    }

    public boolean isVerifing() {
        return verifing;
    }

    public void setVerifing(boolean verifing) {
        this.verifing = verifing;
    }
}
