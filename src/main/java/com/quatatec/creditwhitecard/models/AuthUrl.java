/*
 * Wraps a single authUrl string with its getter and setter, and is Serializable.
 */
package com.quatatec.creditwhitecard.models;

import java.io.Serializable;

/**
 * 认证URL
 */

public class AuthUrl  implements Serializable{
    String authUrl;//URL

    public String getAuthUrl() {
        return authUrl;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }
}
