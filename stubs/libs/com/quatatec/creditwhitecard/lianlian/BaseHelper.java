package com.quatatec.creditwhitecard.lianlian;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the LianLian pay SDK's helper (not served here).
 */
public class BaseHelper {

    /**
     * The string as a JSONObject; an empty one when it is not JSON.
     */
    public static JSONObject string2JSON(String str) {
        try {
            return new JSONObject(str);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }
}
