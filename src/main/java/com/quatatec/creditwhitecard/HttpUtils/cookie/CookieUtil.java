package com.quatatec.creditwhitecard.HttpUtils.cookie;

import com.quatatec.creditwhitecard.utils.SPUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

/**
 * Keeps the server's session cookies in SPUtil, so the session outlives a restart.
 */
public class CookieUtil {
    private static final String KEY = "cookie";

    /**
     * The saved cookies as a Cookie header value, e.g. "SESSION=ab12"; "" when there are none.
     */
    public static String getCookie() {
        return SPUtil.getString(KEY);
    }

    public static void saveCookies(List<Cookie> cookies) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : getCookie().split("; ")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        for (Cookie cookie : cookies) {
            values.put(cookie.name(), cookie.value());
        }
        StringBuilder header = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (header.length() > 0) {
                header.append("; ");
            }
            header.append(entry.getKey()).append('=').append(entry.getValue());
        }
        SPUtil.saveString(KEY, header.toString());
    }

    public static void clear() {
        SPUtil.saveString(KEY, "");
    }
}
