package com.quatatec.creditwhitecard.HttpUtils;

import com.quatatec.creditwhitecard.HttpUtils.cookie.CookieUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The app's one OkHttp client. Its cookie jar keeps the server's session cookie through CookieUtil.
 * When the system property "lender.server" is set (e.g. http://127.0.0.1:8080), every request goes
 * to that scheme, host and port instead, with path and query kept.
 */
public class OkManager {
    public static final String SERVER_SETTING = "lender.server";
    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .cookieJar(new CookieJar() {
                        @Override
                        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                            CookieUtil.saveCookies(cookies);
                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl url) {
                            List<Cookie> cookies = new ArrayList<>();
                            for (String pair : CookieUtil.getCookie().split("; ")) {
                                Cookie cookie = Cookie.parse(url, pair);
                                if (cookie != null) {
                                    cookies.add(cookie);
                                }
                            }
                            return cookies;
                        }
                    })
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .url(address(chain.request().url().toString())).build()))
                    .build();
        }
        return client;
    }

    /**
     * The address a request for url really goes to, following the "lender.server" setting.
     */
    public static String address(String url) {
        String server = System.getProperty(SERVER_SETTING);
        HttpUrl target = server == null ? null : HttpUrl.parse(server);
        if (target == null) {
            return url;
        }
        return HttpUrl.parse(url).newBuilder()
                .scheme(target.scheme()).host(target.host()).port(target.port())
                .build().toString();
    }

    public static void cleanCookie() {
        CookieUtil.clear();
    }
}
