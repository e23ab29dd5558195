package com.quatatec.creditwhitecard.HttpUtils;

/**
 * Request result callback. Both methods receive the API path of the call (e.g. "balance/recharge"):
 * onSuccess as its second argument, onError as its first, followed by the server's message.
 */
public interface HttpOK {
    void onSuccess(BaseModel baseModel, String msg);
    void onError(String code, String message);
}
