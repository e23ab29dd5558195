/*
 * Carries a single token string and nothing else. The token is null until it is set.
 */
package com.quatatec.creditwhitecard.models;

import java.io.Serializable;

/**
 * 验证码校验通过后的凭证
 */
public class Verify implements Serializable {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
