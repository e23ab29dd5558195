/*
 * Holds the two strings returned from an SMS check, a result code and an order number, with plain
 * getters and setters; the field names keep their underscores.
 */
package com.quatatec.creditwhitecard.models;

import java.io.Serializable;

/**
 *短信验证返回的数据
 */

public class BankCardCode implements Serializable {
    private String result_pay;//返回订单状态码
    private String no_order;//协议编码

    public String getResult_pay() {
        return result_pay;
    }

    public void setResult_pay(String result_pay) {
        this.result_pay = result_pay;
    }

    public String getNo_order() {
        return no_order;
    }

    public void setNo_order(String no_order) {
        this.no_order = no_order;
    }
}
