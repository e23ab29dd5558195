package com.quatatec.creditwhitecard.HttpUtils;

import java.io.Serializable;
import java.util.List;

/**
 * The server's reply: a code (API.HTTP_OK "0000" is success), a message, and the model objects of
 * the call, parsed from "properties" into the class Protocol asks for.
 */
public class BaseModel implements Serializable {
    private String code;
    private String message;
    private List properties;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List getProperties() {
        return properties;
    }

    public void setProperties(List properties) {
        this.properties = properties;
    }
}
