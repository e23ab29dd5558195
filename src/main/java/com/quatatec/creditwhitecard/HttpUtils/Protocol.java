package com.quatatec.creditwhitecard.HttpUtils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quatatec.creditwhitecard.models.AgreementList;
import com.quatatec.creditwhitecard.models.AuthInfo;
import com.quatatec.creditwhitecard.models.AuthPaymentSign;
import com.quatatec.creditwhitecard.models.AuthUrl;
import com.quatatec.creditwhitecard.models.BankCard;
import com.quatatec.creditwhitecard.models.BankCardCode;
import com.quatatec.creditwhitecard.models.BankList;
import com.quatatec.creditwhitecard.models.CreditCards;
import com.quatatec.creditwhitecard.models.GlobalInfo;
import com.quatatec.creditwhitecard.models.Info;
import com.quatatec.creditwhitecard.models.OcrIdCard;
import com.quatatec.creditwhitecard.models.OrderDetail;
import com.quatatec.creditwhitecard.models.OrderList;
import com.quatatec.creditwhitecard.models.PayBank;
import com.quatatec.creditwhitecard.models.Update;
import com.quatatec.creditwhitecard.models.UserInfo;
import com.quatatec.creditwhitecard.models.Verify;
import com.quatatec.creditwhitecard.models.VerifyIdCard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One method for each call the screens make. Each posts a form to API.BASE_URL + its path (a path
 * that is a full address is used as it stands), parses "properties" into the model the caller reads
 * and answers on the main thread: onSuccess(model, path) for code "0000", else onError(path, message).
 */
public class Protocol {
    private static final Protocol INSTANCE = new Protocol();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    public static Protocol getInstance() {
        return INSTANCE;
    }

    public void getUpdate(HttpOK ok) {
        post(ok, API.Version, Update.class);
    }

    public void checkCellphone(HttpOK ok, String cellPhone) {
        post(ok, API.CHECKCELLPHONE, Object.class, "cellPhone", cellPhone);
    }

    public void login(HttpOK ok, String cellPhone, String password) {
        post(ok, API.LOGIN, Object.class, "cellPhone", cellPhone, "password", password);
    }

    public void signUp(HttpOK ok, String password, String token) {
        post(ok, API.SIGNUP, Object.class, "password", password, "token", token);
    }

    public void verifyGraphicCode(HttpOK ok, String cellPhone, String graphicCode) {
        post(ok, API.VERIFYGRAPHICCODE, Verify.class, "cellPhone", cellPhone, "graphicCode", graphicCode);
    }

    public void sendCode(HttpOK ok, String cellPhone, int type, String token) {
        post(ok, API.SEND, Object.class, "cellPhone", cellPhone, "type", String.valueOf(type), "token", token);
    }

    public void verifyCode(HttpOK ok, String cellPhone, String code, int type) {
        post(ok, API.VERIFYCODE, Verify.class, "cellPhone", cellPhone, "code", code, "type", String.valueOf(type));
    }

    public void resetLoginPassword(HttpOK ok, String password, String token) {
        post(ok, API.RESETLOGINPASSWORD, Object.class, "password", password, "token", token);
    }

    public void getUserInfo(HttpOK ok) {
        post(ok, API.USERINFO, UserInfo.class);
    }

    public void info(HttpOK ok) {
        post(ok, API.INFO, Info.class);
    }

    public void signOut(HttpOK ok) {
        post(ok, API.SIGNOUT, Object.class);
    }

    public void overViewGlobalInfo(HttpOK ok) {
        post(ok, API.OVERVIEWGLOBALINFO, GlobalInfo.class);
    }

    public void getOrderList(HttpOK ok, int page, int type) {
        post(ok, API.ORDERLIST, OrderList.class, "page", String.valueOf(page), "type", String.valueOf(type));
    }

    public void getOrderDetail(HttpOK ok, String orderNo) {
        post(ok, API.ORDERDETAIL, OrderDetail.class, "orderNo", orderNo);
    }

    public void queryBankCards(HttpOK ok) {
        post(ok, API.QUERYBANKCARDS, PayBank.class);
    }

    public void recharge(HttpOK ok, String amount, String suffixBankCardNo, String prefixBankCardNo, String bankName,
                         String type, String orderNo, String paySource) {
        post(ok, API.RECHARGE, Object.class, "amount", amount, "suffixBankCardNo", suffixBankCardNo,
                "prefixBankCardNo", prefixBankCardNo, "bankName", bankName, "type", type, "orderNo", orderNo,
                "paySource", paySource);
    }

    public void otherRecharge(HttpOK ok, String amount, String suffixBankCardNo, String bankName, String type,
                              String orderNo, String paySource) {
        post(ok, API.RECHARGE, AuthPaymentSign.class, "amount", amount, "suffixBankCardNo", suffixBankCardNo,
                "bankName", bankName, "type", type, "orderNo", orderNo, "paySource", paySource);
    }

    /**
     * Posts the payment gateway's result to the notify address that came with the payment request.
     */
    public void payCard(HttpOK ok, String notifyURL, String result) {
        post(ok, notifyURL, Object.class, "result", result);
    }

    public void getBankCards(HttpOK ok) {
        post(ok, API.BANKCARDS, BankCard.class);
    }

    public void setDefaultBankCard(HttpOK ok, String suffixBankCardNo, String bankName) {
        post(ok, API.setDefault, Object.class, "suffixBankCardNo", suffixBankCardNo, "bankName", bankName);
    }

    public void authInfo(HttpOK ok) {
        post(ok, API.AUTHINFO, AuthInfo.class);
    }

    public void getAuthUrl(HttpOK ok) {
        post(ok, API.GETZHIMAAUTHURL, AuthUrl.class);
    }

    /**
     * Hands the query parameters of the Zhima callback address on to the server.
     */
    public void getZhiMaParamsPost(HttpOK ok, String url) {
        post(ok, API.ZHIMAPARAMSPOST, Object.class, queryOf(url));
    }

    public void ocrIdCard(HttpOK ok, String frontImage, String backImage, String headImage) {
        post(ok, API.OCRIDCARD, OcrIdCard.class, "frontImage", frontImage, "backImage", backImage, "headImage", headImage);
    }

    public void verifyIdCard(HttpOK ok, String faceImage) {
        post(ok, API.VERIFYIDCARD, VerifyIdCard.class, "faceImage", faceImage);
    }

    public void InfoByFace(HttpOK ok) {
        post(ok, API.USERINFOBYFACE, Info.class);
    }

    public void signUpPayment(HttpOK ok, String bankCardNo, String credentialNo, String realName, int paySource) {
        post(ok, API.SIGNUPPAYMENT, BankCardCode.class, "bankCardNo", bankCardNo, "credentialNo", credentialNo,
                "realName", realName, "paySource", String.valueOf(paySource));
    }

    public void resend(HttpOK ok, String bankCardNo, String credentialNo, String realName) {
        post(ok, API.RESEND, BankCardCode.class, "bankCardNo", bankCardNo, "credentialNo", credentialNo,
                "realName", realName);
    }

    public void confirm(HttpOK ok, String bankCardNo, String credentialNo, String realName, String code, String email) {
        post(ok, API.CONFIRM, Object.class, "bankCardNo", bankCardNo, "credentialNo", credentialNo,
                "realName", realName, "code", code, "email", email);
    }

    public void addNewBankCard(HttpOK ok, String bankCardNo, String credentialNo, String realName) {
        post(ok, API.ADDNEWBANKCARD, Object.class, "bankCardNo", bankCardNo, "credentialNo", credentialNo,
                "realName", realName);
    }

    public void creditCards(HttpOK ok) {
        post(ok, API.CREDITCARDS, CreditCards.class);
    }

    public void verifyCreditCard(HttpOK ok, String cardNo) {
        post(ok, API.VERIFYCREDITCARD, Object.class, "cardNo", cardNo);
    }

    public void theCardBankList(HttpOK ok) {
        post(ok, API.THECARDBANKLIST, BankList.class);
    }

    public void uploadPhoneBook(HttpOK ok, String phoneBook) {
        post(ok, API.UPLOADPHONEBOOK, Object.class, "phoneBook", phoneBook);
    }

    /**
     * Hands the query parameters of the operator box's callback address on to the server.
     */
    public void tongdunCallback(HttpOK ok, String url) {
        post(ok, API.TONGDUNCALLBACK, Object.class, queryOf(url));
    }

    /**
     * Answers onSuccess(null, whole reply body): the caller cuts the agreements out of it.
     */
    public void agreementList(HttpOK ok) {
        post(ok, API.AGREEMENTLIST, null);
    }

    public void agreementDetail(HttpOK ok, String agreementType) {
        post(ok, API.AGREEMENTDETAIL, AgreementList.class, "agreementType", agreementType);
    }

    public void repay(HttpOK ok, String amount, String memorySize, String suffixBankCardNo, String bankName,
                      String days, String address, String time, String location) {
        post(ok, API.REPAY, Object.class, "amount", amount, "memorySize", memorySize,
                "suffixBankCardNo", suffixBankCardNo, "bankName", bankName, "days", days, "address", address,
                "time", time, "location", location);
    }

    private static String[] queryOf(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        List<String> pairs = new ArrayList<>();
        for (int i = 0; httpUrl != null && i < httpUrl.querySize(); i++) {
            pairs.add(httpUrl.queryParameterName(i));
            pairs.add(httpUrl.queryParameterValue(i));
        }
        return pairs.toArray(new String[0]);
    }

    /**
     * Posts the name/value pairs (a null value is left out) and answers ok on the main thread with
     * the reply parsed into model, or with the whole body when model is null.
     */
    private void post(final HttpOK ok, final String path, final Class<?> model, String... pairs) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                form.add(pairs[i], pairs[i + 1]);
            }
        }
        String url = path.startsWith("http") ? path : API.BASE_URL + path;
        Request request = new Request.Builder().url(url).header(API.HEADER, API.HEADER_VALUE).post(form.build()).build();
        OkManager.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(ok, path, null, String.valueOf(e.getMessage()), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                    String message = json.has("message") ? json.get("message").getAsString() : "";
                    if (!API.HTTP_OK.equals(json.get("code").getAsString())) {
                        answer(ok, path, null, message, null);
                    } else if (model == null) {
                        answer(ok, path, null, null, body);
                    } else {
                        BaseModel baseModel = new BaseModel();
                        baseModel.setCode(API.HTTP_OK);
                        baseModel.setMessage(message);
                        List<Object> properties = new ArrayList<>();
                        if (json.has("properties") && json.get("properties").isJsonArray()) {
                            for (JsonElement element : json.getAsJsonArray("properties")) {
                                properties.add(gson.fromJson(element, model));
                            }
                        }
                        baseModel.setProperties(properties);
                        answer(ok, path, baseModel, null, null);
                    }
                } catch (RuntimeException e) {
                    answer(ok, path, null, "HTTP " + response.code() + ": " + e.getMessage(), null);
                }
            }
        });
    }

    private void answer(final HttpOK ok, final String path, final BaseModel model, final String error,
                        final String body) {
        mainHandler.post(() -> {
            if (error != null) {
                ok.onError(path, error);
            } else {
                ok.onSuccess(model, body != null ? body : path);
            }
        });
    }
}
