/*
 * Records which verification checks a user has finished, with one boolean per check, plus the int
 * step for the next one. It has only plain getters and setters, and the boolean getters use the
 * isHas prefix.
 */
package com.quatatec.creditwhitecard.models;

import java.io.Serializable;

/**
 * 验证状态
 */

public class AuthInfo implements Serializable {
    private boolean hasZhimaAuth;//是否做过芝麻信用
    private boolean hasBankAuth;//是否做过银行卡认证
    private boolean hasOperAuth;//是否做过运营商认证
    private boolean hasUserAddressBook;//是否做过通讯录共享
    private boolean hasFaceAuth;//是否做过人脸认证
    /**
     * Booleans default to false and step to 0 when a field is never set.
     */
    private int step;//认证下一步
    public boolean isHasZhimaAuth() {
        return hasZhimaAuth;
    }

    public void setHasZhimaAuth(boolean hasZhimaAuth) {
        this.hasZhimaAuth = hasZhimaAuth;
    }

    public boolean isHasBankAuth() {
        return hasBankAuth;
    }

    public void setHasBankAuth(boolean hasBankAuth) {
        this.hasBankAuth = hasBankAuth;
    }

    public boolean isHasOperAuth() {
        return hasOperAuth;
    }

    public void setHasOperAuth(boolean hasOperAuth) {
        this.hasOperAuth = hasOperAuth;
    }

    public boolean isHasUserAddressBook() {
        return hasUserAddressBook;
    }

    public void setHasUserAddressBook(boolean hasUserAddressBook) {
        this.hasUserAddressBook = hasUserAddressBook;
    }

    public boolean isHasFaceAuth() {
        return hasFaceAuth;
    }

    public void setHasFaceAuth(boolean hasFaceAuth) {
        this.hasFaceAuth = hasFaceAuth;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
