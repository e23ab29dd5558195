/*
 * Holds one agreement's title, content and type code as a Serializable bean with a getter and
 * setter per field and no other logic.
 */
package com.quatatec.creditwhitecard.models;

import java.io.Serializable;

/**
 * 协议列表
 */

public class AgreementList implements Serializable {
    String agreementContent;//协议内容
    String agreementTitle;//协议标题
    /**
     * The type is an int code whose values are not defined in this class.
     */
    int agreementType;//协议类型

    public String getAgreementContent() {
        return agreementContent;
    }

    public void setAgreementContent(String agreementContent) {
        this.agreementContent = agreementContent;
    }

    public String getAgreementTitle() {
        return agreementTitle;
    }

    public void setAgreementTitle(String agreementTitle) {
        this.agreementTitle = agreementTitle;
    }

    public int getAgreementType() {
        return agreementType;
    }

    public void setAgreementType(int agreementType) {
        this.agreementType = agreementType;
    }
}
