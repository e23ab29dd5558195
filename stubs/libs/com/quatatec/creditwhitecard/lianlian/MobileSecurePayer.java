package com.quatatec.creditwhitecard.lianlian;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the LianLian pay SDK's payment gateway (not served here). No payment can be made
 * through it: it answers every payment request as unpaid, sending handler a message `what` whose
 * obj is the JSON result, with a ret_code other than "0000" and the request's order number.
 */
public class MobileSecurePayer {
    public static final String RET_CODE_UNPAID = "1004";

    public boolean payAuth(String content, Handler handler, int what, Activity activity, boolean isTestServer) {
        JSONObject request = BaseHelper.string2JSON(content);
        JSONObject result = new JSONObject();
        try {
            result.put("ret_code", RET_CODE_UNPAID);
            result.put("ret_msg", "支付通道不可用，订单未支付");
            result.put("result_pay", "FAILURE");
            result.put("no_order", request.optString("no_order"));
            result.put("money_order", request.optString("money_order"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.sendMessage(handler.obtainMessage(what, result.toString()));
        return false;
    }
}
