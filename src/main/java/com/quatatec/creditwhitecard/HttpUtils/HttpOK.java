package com.quatatec.creditwhitecard.HttpUtils;

/**
 * Request result callback. Both methods receive the API path of the call (e.g. "balance/recharge"):
 * onSuccess as its second argument, onError as its first, followed by the server's message. The one
 * exception is agreementList, whose onSuccess receives the reply body instead, with a null model.
 */
public interface HttpOK {
    void onSuccess(BaseModel baseModel, String path);
    void onError(String path, String message);
}
