/*
 * Holds the name and ID number read from an ID card as two plain strings. Either one is null until
 * it is set.
 */
package com.quatatec.creditwhitecard.models;

import java.io.Serializable;

/**
 * 身份证识别结果
 */
public class OcrIdCard implements Serializable {
    private String name;//姓名
    private String id_card_number;//身份证号

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId_card_number() {
        return id_card_number;
    }

    public void setId_card_number(String id_card_number) {
        this.id_card_number = id_card_number;
    }
}
