package com.quatatec.creditwhitecard.HttpUtils;

/**
 * Request result callback; error codes arrive as strings, like HTTP_OK.
 */
public interface HttpOK {
    void onSuccess(BaseModel baseModel, String msg);
    void onError(String code, String message);
}
