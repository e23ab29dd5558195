/*
 * Pairs a payment request, held as string key–value pairs, with the address that receives the
 * payment result. Both fields stay null until they are set.
 */
package com.quatatec.creditwhitecard.models;

import java.io.Serializable;
import java.util.Map;

/**
 * 支付请求及其回调地址
 */
public class AuthPaymentSign implements Serializable {
    private Map<String, String> sign;//交给支付SDK的支付请求
    private String notifyURL;//支付结果回调地址

    public Map<String, String> getSign() {
        return sign;
    }

    public void setSign(Map<String, String> sign) {
        this.sign = sign;
    }

    public String getNotifyURL() {
        return notifyURL;
    }

    public void setNotifyURL(String notifyURL) {
        this.notifyURL = notifyURL;
    }
}
