package com.quatatec.creditwhitecard.HttpUtils;

/**
 * Relative paths pair with BASE_URL or BASE_URL2; entries starting with https are complete
 * addresses and are used as they stand.
 */
public interface API {
    String BASE_URL = "https://api.lender.example/apple-trade-base/";//基础平台地址
    String BASE_URL2 = "https://api.lender.example/apple-trade-service/";//基础平台地址
    /**
     * Success is the string "0000", while the int constants here are numeric error codes, so the
     * two are compared as different types.
     */
    String HTTP_OK = "0000";//服务器返回为0000执行正确
    String HEADER = "Content-Type";//请求头
    String HEADER_VALUE = "application/x-www-form-urlencoded";//请求头
    String LoanPlatform="https://www.lender.example/xjhsH5/#/creditcard"; //立即借款
    String TaobaoCertification="https://www.lender.example/xjhsH5/#/mentioning"; //淘宝认证
    String ALiPay="https://www.lender.example/xjhsH5/#/repayment"; //支付宝还款
    String WeChatPay="https://www.lender.example/xjhsH5/#/wechat"; //微信还款
    String SendingDevice="https://www.lender.example/xjhsH5/#/send"; //寄送设备说明
    String QUERYBANKCARDS = "bindBankCard/yibao/queryBankCards";//获取银行卡
    /**
     * Holds the same path as TONGDUNCALLBACK; either constant names one endpoint.
     */
    String SHIELDNEXT = "tongdun/callback";
    String FQA="https://www.lender.example/newapp/xjhs/faq.html";//常见问题跳转h5 帮助中心
    String EXTENSION="https://www.lender.example/newapp/xjhs/protocol.html";//扩展版信息介绍
    String RECONCILIATION="https://www.lender.example/newapp/xjhs/dispute.html";//争议处理
    String SIGNUP = "users/signUp";//注册
    String LOGIN = "users/signIn";//登陆
    String AUTHINFO = "usersInfo/authInfo";//实名认证信息
    /**
     * Holds the same path as USERINFO.
     */
    String INFO = "usersInfo/Info";//实名认证信息
    String VERIFYCODE = "veriCodes/verifyCode";//信用卡短信验证码验证
    String VERIFYCREDITCARD = "users/auth/verifyCreditCard";//信用卡短信验证码输入
    String CHECKCELLPHONE = "users/checkCellphone";
    String SEND = "veriCodes/send";//发送验证码（登陆、注册、找回密码）
    String RECHARGE = "balance/recharge";//充值
    String RESETLOGINPASSWORD = "users/resetLoginPassword";//忘记账户密码
    String SIGNUPPAYMENT = "users/auth/signUpPayment";//注册后设置密码
    String ZHIMACERTIFICATION = "zhimaCertification/certification";//身份核验服务
    String ZHIMAPARAMSPOST = "users/zhimaParamsPost";//身份核验服务回调
    String GETZHIMAAUTHURL = "users/auth/getZhimaAuthUrl";
    String SIGNOUT = "users/signOut";
    /**
     * Differs from SETDEFAULTBANKCARD by the auth/ segment; the two name distinct endpoints.
     */
    String setDefault = "users/auth/setDefaultBankCard";//已绑定银行卡
    public static final int SETPAYMENTFIRST = 10015;//请先设置支付
    public static final int DATABASEADDERROR = 600;//数据库插入异常
    public static final int NORECORD = 550;//没有当前订单
    public static final int ERRORCODE = 10034;
    public static final int RESETPAYMENT = 10033;//支付密码已失效，请重新设置支付密码
// App注册、登录 & 绑卡  API
    String REPAY = "orders/create";
    /**
     * Ends in "?v=", so a value must be concatenated after it and no further path segment can
     * follow.
     */
    String SENDGRAPHIC = "veriCodes/sendGraphic?v=";//发送图形验证码
    String VERIFYGRAPHICCODE = "veriCodes/verifyGraphicCode";//图形验证码校验
    String ADDNEWBANKCARD = "users/auth/addNewBankCard";//添加且设置默认新银行卡
    String SETDEFAULTBANKCARD = "users/setDefaultBankCard";//设置已绑定(验证过)银行卡为默认卡
    public static final int BANKCODEERROR = 10047;//该银行卡暂不支持，支持的CODE
    public static final int NOTCODESENT = 10049;//请先发送验证码
    String GETSHIELD = "tongdun/getShield";
    String ORDERLIST = "ordersInfo/getOrderList";//订单列表
    String AGREEMENTLIST = "agreement/list";//协议列表
    String AGREEMENTDETAIL = "agreement/detail";//协议详情
    String ORDERDETAIL = "ordersInfo/getOrderDetail";//订单详情
    public static final int REPAYMENTFAILURE = 10048;//还款失败
    /**
     * Shares its comment with REPAYMENTFAILURE, but 10048 and 51005 are separate codes and need
     * separate checks.
     */
    public static final int REPAYMENTFAILURE_REPEAT = 51005;//还款失败
    public static final int REPAYMENTFAILURE_EXCEEDED = 51013;//还款金额超限额
    String OCRIDCARD = "face/ocrIdcard";
    String VERIFYIDCARD = "face/verifyIdcard";
    String USERINFOBYFACE = "users/userInfoByFace";
    String CHECKCARDNO = "user/auth/checkCardNo";
    String UPLOADPHONEBOOK = "users/auth/uploadPhoneBook";//上传通讯录
    /**
     * A complete address, not relative to either base.
     */
    String THECARDBANKLIST = "https://www.lender.example/mhbk/staticfiles/banklist-2017.json";
    String RESEND ="yibao/resend"; //绑卡短信
    String CONFIRM ="yibao/confirm"; //验证卡短信
    String OVERVIEWGLOBALINFO ="overview/globalInfo";//主页面借款额度，笔数和利息等
    String ASSETINFO ="usersInfo/AssetInfo";//资产信息
    String BANKCARDS ="usersInfo/BankCards";//绑卡信息
    String HOMEPAGE ="usersInfo/homePage";//首页信息
    String CREDITCARDS="usersInfo/creditCards";//绑定信用卡信息
    String USERINFO ="usersInfo/Info";
    String Version = "appver/version";
    String CREDITINFO="usersInfo/creditInfo";//认证信息
    String TONGDUNCALLBACK="tongdun/callback";//同盾回调
    String ABOUT = "https://www.lender.example/xjhsH5/#/aboutus";
    String PRIVACY = "https://www.lender.example/newapp/sdbk/privacy.html";//隐私政策
    String INTERCEPTREPAY = "orders/interceptRepay";//立即还款
    String SHUJUMOHE="https://open.shujumohe.com/box/yys";//数据魔盒

    String RepaymentSuccess="https://www.lender.example/xjhsH5/#/success"; //跳转还款成功
}
