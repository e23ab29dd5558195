/*
 * Holds one account's profile and bank-card details as plain strings, each field paired with a
 * getter and setter that store and return the value unchanged. Nothing validates, converts or
 * links the fields, so flags, counts and times hold whatever text a caller sets, and they stay
 * null until set. Unlike the other models in this package, it does not implement Serializable.
 */
package com.quatatec.creditwhitecard.models;

public class Info{

    /**
     * Fields have package access, so other classes in this package can read or write them directly
     * without going through the setters.
     */
    String cellPhone;
    String bankCardNo;
    String suffixBankCardNo;
    /**
     * bankCardsCount is text, not a number, so callers must parse it and handle null or
     * non-numeric values themselves.
     */
    String bankCardsCount;
    String bankName;
    String paySource;
    /**
     * cellphone and cellPhone are two separate fields with separate accessors (getCellphone and
     * getCellPhone), so setting one leaves the other null. Callers must read back the same
     * spelling they wrote.
     */
    String cellphone;
    String credential;
    String credentialNo;
    /**
     * The has..., verified and verifing flags are strings here, while UserInfo holds the same
     * names as boolean or int, so converting between the two classes needs explicit parsing.
     */
    String hasDefaultBankCard;
    String hasSetPaymentPassword;
    String loginName;
    String realName;
    String signUpTime;
    String verified;
    String serverTime;
    String identityAuditStatus;
    String hasMerchantInfo;
    String hasUserAddressBook;
    String verifing;

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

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

    public String getPaySource() {
        return paySource;
    }

    public void setPaySource(String paySource) {
        this.paySource = paySource;
    }

    /**
     * The bean property name for this pair is cellphone, which is distinct from the cellPhone
     * property exposed by getCellPhone above.
     */
    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getCredential() {
        return credential;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    public String getCredentialNo() {
        return credentialNo;
    }

    public void setCredentialNo(String credentialNo) {
        this.credentialNo = credentialNo;
    }

    public String getHasDefaultBankCard() {
        return hasDefaultBankCard;
    }

    public void setHasDefaultBankCard(String hasDefaultBankCard) {
        this.hasDefaultBankCard = hasDefaultBankCard;
    }

    public String getHasSetPaymentPassword() {
        return hasSetPaymentPassword;
    }

    public void setHasSetPaymentPassword(String hasSetPaymentPassword) {
        this.hasSetPaymentPassword = hasSetPaymentPassword;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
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

    public String getVerified() {
        return verified;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getIdentityAuditStatus() {
        return identityAuditStatus;
    }

    public void setIdentityAuditStatus(String identityAuditStatus) {
        this.identityAuditStatus = identityAuditStatus;
    }

    public String getHasMerchantInfo() {
        return hasMerchantInfo;
    }

    public void setHasMerchantInfo(String hasMerchantInfo) {
        this.hasMerchantInfo = hasMerchantInfo;
    }

    public String getHasUserAddressBook() {
        return hasUserAddressBook;
    }

    public void setHasUserAddressBook(String hasUserAddressBook) {
        this.hasUserAddressBook = hasUserAddressBook;
    }

    public String getVerifing() {
        return verifing;
    }

    public void setVerifing(String verifing) {
        this.verifing = verifing;
    }
}
