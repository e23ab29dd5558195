// Stand-in for the lender's server (test support only, not shipped in the app). It keeps users,
// sessions, codes, cards and orders in memory and answers every call the app makes: a form posted to
// /apple-trade-base/<path>, answered {"code":"0000","message":"...","properties":[...]}; a code other
// than "0000" is an error whose message the app shows. SMS and picture codes are printed to System.out
// and can be read through lastSmsCode(phone) and lastGraphicCode().
package lender;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class LenderServer {
    // Reply codes; each message is given where the code is answered.
    public static final String OK = "0000", UNAUTHORIZED = "1001", BAD_REQUEST = "1002", USER_EXISTS = "1003",
            NO_USER = "1004", WRONG_PASSWORD = "1005", WRONG_PICTURE_CODE = "1006", BAD_TOKEN = "1007",
            WRONG_CODE = "1008", BAD_IMAGE = "1009", BAD_IDENTITY = "1010", NOT_CERTIFIED = "1011",
            NO_CREDIT_CARD = "1012", OPEN_ORDER = "1013", NO_CARD = "1014", ORDER_CLOSED = "1016",
            BANK_UNSUPPORTED = "10047", REPAY_FAILED = "10048", NO_CODE_SENT = "10049", ALREADY_PAID = "51005",
            NO_RECORD = "550", NOT_FOUND = "404", DOWN = "500";
    public static final int LEND_DAYS = 14, EXTEND_DAYS = 7, AMOUNT_MAX = 1000;
    public static final int YIELD = 20, EXTEND_YIELD = 10, OVERDUE_YIELD = 1; // percent
    public static final int PAGE_SIZE = 5;
    private static final String BASE = "/apple-trade-base/";
    private static final String BANK_LIST = "/mhbk/staticfiles/banklist-2017.json";
    private static final String PARTNER = "201800000000001", PARTNER_KEY = "lender-stand-in-key";
    private static final Set<Integer> OPEN = Set.of(20, 22, 29, 30);
    private static final Set<Integer> IN_PROGRESS = Set.of(9, 12, 20, 22, 29, 30);
    private static final Set<Integer> HISTORY = Set.of(13, 51);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Random RANDOM = new Random();

    private record Bank(String prefix, String name, boolean credit) {
    }

    private static final List<Bank> BANKS = List.of(
            new Bank("6222", "中国工商银行", false), new Bank("6228", "中国农业银行", false),
            new Bank("6217", "中国建设银行", false), new Bank("6225", "招商银行", false),
            new Bank("6216", "中国银行", false), new Bank("4367", "中国建设银行", true),
            new Bank("6258", "招商银行", true), new Bank("5187", "中国银行", true));

    // ---- in-memory state (guarded by LenderServer.class) ----

    private record Card(String number, String bankName) {
        String suffix() {
            return number.substring(number.length() - 4);
        }
    }

    private record Token(String phone, String purpose) {
    }

    private record Payment(String orderNo, String type, long cents) {
    }

    private static final class User {
        final String phone;
        String password, realName, credentialNo, zhimaToken, bindCardNo, bindCode;
        boolean faceAuth, operAuth, zhimaAuth, addressBook;
        final List<Card> debitCards = new ArrayList<>(), creditCards = new ArrayList<>();
        Card defaultDebit, defaultCredit;

        User(String phone, String password) {
            this.phone = phone;
            this.password = password;
        }

        boolean bankAuth() {
            return !debitCards.isEmpty();
        }
    }

    private static final class Order {
        final String no = nextNo("LD"), phone;
        final int amount;
        final long feeCents;
        final boolean feeWithheld = "1".equals(isKan); // the fee is taken at pay-out when isKan is "1"
        final LocalDateTime orderTime;
        LocalDate due;
        int status;
        String bankName, suffix;

        Order(String phone, int amount, int lendDays, LocalDateTime orderTime) {
            this.phone = phone;
            this.amount = amount;
            this.orderTime = orderTime;
            this.feeCents = (long) amount * YIELD; // amount * yield / 100, in cents
            this.due = orderTime.toLocalDate().plusDays(lendDays - 1);
            state.orders.put(no, this); // every order is kept from its creation
        }
    }

    private static final class State {
        final Map<String, User> users = new HashMap<>();
        final Map<String, String> sessions = new HashMap<>(); // session id -> phone
        final Set<String> pictureCodes = new HashSet<>();
        String lastPictureCode;
        final Map<String, Token> tokens = new HashMap<>();
        final Map<String, String> smsCodes = new HashMap<>(); // phone + "/" + type -> code
        final Map<String, String> lastSms = new HashMap<>();
        final Map<String, Order> orders = new LinkedHashMap<>();
        final Map<String, Payment> payments = new HashMap<>();
        final Set<String> down = new HashSet<>(); // paths answered with DOWN
        long sequence;
    }

    private static State state = new State();
    private static int zhifuPaySource = 30;
    private static String isKan = "0";
    private static String releaseVersion, releaseUrl;
    private static Clock clock = Clock.systemDefaultZone();
    private static HttpServer server;

    private LenderServer() {
    }

    // ---- start-up and test hooks ----

    /** Starts on 127.0.0.1 (port 0 = any free port) and answers "http://127.0.0.1:PORT"; when it is
     * already running, answers the running server's address. */
    public static synchronized String start(int port) {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/", LenderServer::exchange);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "lender-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Clears all users, sessions, codes, cards, orders and payments and restores the settings. */
    public static synchronized void reset() {
        state = new State();
        zhifuPaySource = 30;
        isKan = "0";
        releaseVersion = null;
        releaseUrl = null;
        clock = Clock.systemDefaultZone();
    }

    public static synchronized void setZhifuPaySource(int paySource) {
        zhifuPaySource = paySource;
    }

    public static synchronized void setIsKan(String value) {
        isKan = value;
    }

    /** Publishes a release (version like "1.0.1"); a null version withdraws it. */
    public static synchronized void publishVersion(String version, String downloadUrl) {
        releaseVersion = version;
        releaseUrl = downloadUrl;
    }

    public static synchronized void setClock(Clock newClock) {
        clock = newClock;
    }

    /** Answers every later call of the path (like "agreement/list") with an error, as a service that is down. */
    public static synchronized void takeDown(String path) {
        state.down.add(path);
    }

    /** The last SMS code sent to the phone (sign-up, password reset or card binding), or null. */
    public static synchronized String lastSmsCode(String phone) {
        return state.lastSms.get(phone);
    }

    /** The payments submitted and not paid yet, each as "no_order orderNo type amount". */
    public static synchronized List<String> pendingPayments() {
        List<String> list = new ArrayList<>();
        state.payments.forEach((no, p) -> list.add(no + " " + p.orderNo() + " " + p.type() + " " + money(p.cents())));
        return list;
    }

    /** The last picture code drawn, or null. */
    public static synchronized String lastGraphicCode() {
        return state.lastPictureCode;
    }

    public static synchronized void addUser(String phone, String password) {
        state.users.put(phone, new User(phone, password));
    }

    /** Completes all four certification steps of a registered user: an identity (derived from the
     * phone), face, operator, Zhima and address book, one debit card 6222+phone+0001 (default) and
     * one credit card 4367+phone+0002. */
    public static synchronized void certify(String phone) {
        User u = state.users.get(phone);
        if (u.credentialNo == null) {
            String[] id = LenderPictures.identityOf(phone.getBytes(UTF_8));
            u.realName = id[0];
            u.credentialNo = id[1];
        }
        u.faceAuth = u.operAuth = u.zhimaAuth = u.addressBook = true;
        if (u.debitCards.isEmpty()) {
            bindDebit(u, "6222" + phone + "0001");
        }
        if (u.creditCards.isEmpty()) {
            bindCredit(u, "4367" + phone + "0002");
        }
    }

    /** Adds an order of a registered user placed on orderDate (at the clock's time of day), paid
     * out to the user's default debit card; answers its orderNo. */
    public static synchronized String addOrder(String phone, int status, int amount, LocalDate orderDate) {
        User u = state.users.get(phone);
        Order o = new Order(phone, amount, LEND_DAYS, LocalDateTime.of(orderDate, now().toLocalTime()));
        o.status = status;
        if (u.defaultDebit != null) {
            o.bankName = u.defaultDebit.bankName();
            o.suffix = u.defaultDebit.suffix();
        }
        return o.no;
    }

    // ---- HTTP plumbing ----

    /** A failed call: answered as {"code":code,"message":message,"properties":[]}. */
    private static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its path below BASE, its fields (query and form), the Host it was sent to. */
    private static final class Call {
        final HttpExchange exchange;
        final String path, host;
        final Map<String, String> params = new HashMap<>();

        Call(HttpExchange ex) throws IOException {
            exchange = ex;
            String p = ex.getRequestURI().getPath();
            path = p.startsWith(BASE) ? p.substring(BASE.length()) : p;
            host = ex.getRequestHeaders().getFirst("Host");
            parseForm(ex.getRequestURI().getRawQuery());
            parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8));
        }

        private void parseForm(String raw) {
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
                }
            }
        }

        String param(String name) {
            return params.get(name);
        }

        String required(String name) {
            String v = params.get(name);
            if (v == null || v.isBlank()) {
                throw new Fail(BAD_REQUEST, "缺少参数" + name);
            }
            return v;
        }

        int intParam(String name) {
            return Integer.parseInt(required(name).trim());
        }

        String session() {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            for (String pair : cookie == null ? new String[0] : cookie.split(";")) {
                if (pair.trim().startsWith("SESSION=")) {
                    return pair.trim().substring("SESSION=".length());
                }
            }
            return null;
        }

        /** The signed-in user; fails with 未授权 without a valid session. */
        User user() {
            User u = state.users.get(state.sessions.get(session()));
            if (u == null) {
                throw new Fail(UNAUTHORIZED, "未授权，请先登录");
            }
            return u;
        }
    }

    private static void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] body;
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        synchronized (LenderServer.class) {
            try {
                Call c = new Call(ex);
                if (state.down.contains(c.path)) {
                    throw new Fail(DOWN, "服务暂不可用");
                }
                if (c.path.equals("veriCodes/sendGraphic")) {
                    ex.getResponseHeaders().set("Content-Type", "image/png");
                    body = pictureCode();
                } else if (c.path.equals("users/zhimaAuthorize")) {
                    // The stand-in authorization page agrees at once and sends the browser to the callback.
                    ex.getResponseHeaders().set("Location", c.required("callback"));
                    status = 302;
                    body = new byte[0];
                } else {
                    body = json(OK, "成功", route(c));
                }
            } catch (Fail f) {
                body = json(f.code, f.getMessage(), List.of());
            } catch (RuntimeException e) {
                e.printStackTrace(); // shows the stand-in's own faults, which would read as a bad request
                body = json(BAD_REQUEST, "请求格式错误", List.of());
            }
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static byte[] json(String code, String message, List<?> properties) {
        return GSON.toJson(map("code", code, "message", message, "properties", properties)).getBytes(UTF_8);
    }

    private static List<?> route(Call c) {
        return switch (c.path) {
            case "users/checkCellphone" -> checkCellphone(c);
            case "veriCodes/verifyGraphicCode" -> verifyGraphicCode(c);
            case "veriCodes/send" -> sendCode(c);
            case "veriCodes/verifyCode" -> verifyCode(c);
            case "users/signUp" -> signUp(c);
            case "users/signIn" -> signIn(c);
            case "users/resetLoginPassword" -> resetLoginPassword(c);
            case "users/signOut" -> signOut(c);
            case "usersInfo/Info" -> info(c);
            case "overview/globalInfo" -> List.of(globalInfo());
            case "appver/version" -> version(c);
            case "agreement/list" -> List.of(agreements());
            case "agreement/detail" -> agreementDetail(c);
            case "usersInfo/authInfo" -> authInfo(c);
            case "face/ocrIdcard" -> ocrIdcard(c);
            case "face/verifyIdcard" -> verifyIdcard(c);
            case "users/userInfoByFace" -> userInfoByFace(c);
            case "users/auth/signUpPayment" -> signUpPayment(c);
            case "yibao/resend" -> resend(c);
            case "yibao/confirm" -> confirm(c);
            case "users/auth/addNewBankCard" -> addNewBankCard(c);
            case "users/auth/setDefaultBankCard" -> setDefaultBankCard(c);
            case "usersInfo/BankCards" -> cards(c, false);
            case "bindBankCard/yibao/queryBankCards" -> queryBankCards(c);
            case "users/auth/verifyCreditCard" -> verifyCreditCard(c);
            case "usersInfo/creditCards" -> cards(c, true);
            case BANK_LIST -> bankList(c);
            case "users/auth/getZhimaAuthUrl" -> zhimaAuthUrl(c);
            case "users/zhimaParamsPost" -> zhimaParamsPost(c);
            case "tongdun/callback" -> tongdunCallback(c);
            case "users/auth/uploadPhoneBook" -> uploadPhoneBook(c);
            case "orders/create" -> createOrder(c);
            case "ordersInfo/getOrderList" -> orderList(c);
            case "ordersInfo/getOrderDetail" -> orderDetail(c);
            case "balance/recharge" -> recharge(c);
            case "balance/notify" -> payNotify(c);
            default -> throw new Fail(NOT_FOUND, "接口不存在");
        };
    }

    // ---- small helpers ----

    private static LocalDateTime now() {
        return LocalDateTime.now(clock).withNano(0);
    }

    private static LocalDate today() {
        return LocalDate.now(clock);
    }

    private static String randomHex() {
        return String.format("%016x%016x", RANDOM.nextLong(), RANDOM.nextLong());
    }

    private static String digits(int count) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count; i++) {
            s.append(RANDOM.nextInt(10));
        }
        return s.toString();
    }

    private static String nextNo(String prefix) {
        return prefix + now().format(STAMP) + String.format("%04d", ++state.sequence % 10000);
    }

    private static void sms(String phone, String code) {
        state.lastSms.put(phone, code);
        System.out.println("[lender] SMS to " + phone + ": " + code);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    /** Uses up a token given for purpose; answers the phone it was given for. */
    private static String takeToken(Call c, String purpose) {
        Token t = state.tokens.remove(c.required("token"));
        if (t == null || !t.purpose().equals(purpose)) {
            throw new Fail(BAD_TOKEN, "验证已失效，请重新获取验证码");
        }
        return t.phone();
    }

    private static String newToken(String phone, String purpose) {
        String token = randomHex();
        state.tokens.put(token, new Token(phone, purpose));
        return token;
    }

    private static double yuan(long cents) {
        return cents / 100.0;
    }

    private static int wholeYuan(long cents) {
        return (int) Math.round(cents / 100.0);
    }

    private static String money(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    private static long cents(String amount) {
        return new BigDecimal(amount.trim()).movePointRight(2).longValueExact();
    }

    // ---- accounts ----

    private static List<?> checkCellphone(Call c) {
        boolean known = state.users.containsKey(c.required("cellPhone").trim());
        throw known ? new Fail(USER_EXISTS, "此用户存在") : new Fail(NO_USER, "此用户不存在");
    }

    private static byte[] pictureCode() {
        String code = digits(4);
        state.pictureCodes.add(code);
        state.lastPictureCode = code;
        System.out.println("[lender] picture code: " + code);
        return LenderPictures.pictureCode(code, RANDOM);
    }

    private static List<?> verifyGraphicCode(Call c) {
        String phone = c.required("cellPhone").trim();
        if (!state.pictureCodes.remove(c.required("graphicCode").trim())) {
            throw new Fail(WRONG_PICTURE_CODE, "图形验证码错误");
        }
        return List.of(map("token", newToken(phone, "sms")));
    }

    /** Type 2 sends a sign-up code to a new number, type 3 a password reset code to a known one. */
    private static List<?> sendCode(Call c) {
        String phone = c.required("cellPhone").trim(), type = c.required("type").trim(), token = c.required("token");
        if (!new Token(phone, "sms").equals(state.tokens.get(token))) {
            throw new Fail(BAD_TOKEN, "图形验证已失效，请重新获取图形验证码");
        }
        boolean registered = state.users.containsKey(phone);
        if (type.equals("2") == registered) {
            throw registered ? new Fail(USER_EXISTS, "该手机号已注册") : new Fail(NO_USER, "此用户不存在");
        }
        state.tokens.remove(token);
        String code = digits(6);
        state.smsCodes.put(phone + "/" + type, code);
        sms(phone, code);
        return List.of();
    }

    private static List<?> verifyCode(Call c) {
        String phone = c.required("cellPhone").trim(), type = c.required("type").trim();
        if (!c.required("code").trim().equals(state.smsCodes.get(phone + "/" + type))) {
            throw new Fail(WRONG_CODE, "短信验证码错误");
        }
        state.smsCodes.remove(phone + "/" + type);
        return List.of(map("token", newToken(phone, type.equals("2") ? "signUp" : "reset")));
    }

    private static List<?> signUp(Call c) {
        String password = c.required("password");
        String phone = takeToken(c, "signUp");
        if (state.users.containsKey(phone)) {
            throw new Fail(USER_EXISTS, "该手机号已注册");
        }
        state.users.put(phone, new User(phone, password));
        return List.of();
    }

    private static List<?> signIn(Call c) {
        String phone = c.required("cellPhone").trim();
        String password = c.required("password");
        User u = state.users.get(phone);
        if (u == null) {
            throw new Fail(NO_USER, "此用户不存在");
        }
        if (!u.password.equals(password)) {
            throw new Fail(WRONG_PASSWORD, "密码错误");
        }
        String session = randomHex();
        state.sessions.put(session, phone);
        c.exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/; HttpOnly");
        return List.of();
    }

    private static List<?> resetLoginPassword(Call c) {
        String password = c.required("password");
        state.users.get(takeToken(c, "reset")).password = password;
        return List.of();
    }

    private static List<?> signOut(Call c) {
        state.sessions.remove(c.session());
        return List.of();
    }

    /** Serves both UserInfo and Info, with the one field the app reads (Info's cellphone). */
    private static List<?> info(Call c) {
        return List.of(map("cellphone", c.user().phone));
    }

    // ---- settings ----

    private static Map<String, Object> globalInfo() {
        return map("lendDays", String.valueOf(LEND_DAYS), "extendDays", EXTEND_DAYS,
                "singleLendAmountMax", String.valueOf(AMOUNT_MAX), "yield", YIELD, "isKan", isKan,
                "zhifuPaySource", zhifuPaySource, "wxFee", 0.6, "aliFee", 0.6, "extendYield", EXTEND_YIELD,
                "telephone", "400-800-0000", "openTime", "9:00-18:00");
    }

    private static List<?> version(Call c) {
        return List.of(releaseVersion == null ? map("isUpdate", false)
                : map("isUpdate", true, "version", releaseVersion, "dowurl", releaseUrl));
    }

    /** The agreements, written from the current lending terms. */
    private static List<Map<String, Object>> agreements() {
        String fee = "1".equals(isKan) ? "服务费在放款时从借款金额中扣除" : "服务费于到期日与本金一并归还";
        return List.of(
                agreement(1, "借款协议", "<h3>借款协议</h3><p>借款期限" + LEND_DAYS + "天（含放款当日），单笔最高"
                        + AMOUNT_MAX + "元。服务费为借款金额的" + YIELD + "%，" + fee + "。</p><p>逾期后每日按借款金额的"
                        + OVERDUE_YIELD + "%收取逾期费，直至结清。</p>"),
                agreement(2, "展期服务协议", "<h3>展期服务协议</h3><p>到期前或逾期后可申请展期，每次展期" + EXTEND_DAYS
                        + "天，展期费为借款金额的" + EXTEND_YIELD + "%；逾期后展期须同时结清逾期费，展期自申请当日起算。</p>"),
                agreement(3, "隐私政策", "<h3>隐私政策</h3><p>我们仅为审核借款收集您的身份、银行卡、运营商及通讯录信息，"
                        + "不会向第三方出售。</p>"));
    }

    private static Map<String, Object> agreement(int type, String title, String content) {
        return map("agreementTitle", title, "agreementType", type, "agreementContent", content);
    }

    private static List<?> agreementDetail(Call c) {
        int type = c.intParam("agreementType");
        for (Map<String, Object> a : agreements()) {
            if (a.get("agreementType").equals(type)) {
                return List.of(a);
            }
        }
        throw new Fail(BAD_REQUEST, "协议不存在");
    }

    // ---- certification ----

    private static List<?> authInfo(Call c) {
        User u = c.user();
        return List.of(map("hasZhimaAuth", u.zhimaAuth, "hasBankAuth", u.bankAuth(), "hasOperAuth", u.operAuth,
                "hasUserAddressBook", u.addressBook, "hasFaceAuth", u.faceAuth));
    }

    private static byte[] image(Call c, String name) {
        byte[] bytes = LenderPictures.readImage(c.param(name));
        if (bytes == null) {
            throw new Fail(BAD_IMAGE, "图片无法识别");
        }
        return bytes;
    }

    private static List<?> ocrIdcard(Call c) {
        User u = c.user();
        byte[] front = image(c, "frontImage");
        image(c, "backImage");
        image(c, "headImage");
        String[] identity = LenderPictures.identityOf(front);
        u.realName = identity[0];
        u.credentialNo = identity[1];
        return List.of(map("name", identity[0], "id_card_number", identity[1]));
    }

    private static List<?> verifyIdcard(Call c) {
        User u = c.user();
        image(c, "faceImage");
        if (u.credentialNo == null) {
            throw new Fail(BAD_IDENTITY, "请先完成身份证识别");
        }
        u.faceAuth = true;
        return List.of();
    }

    private static List<?> userInfoByFace(Call c) {
        User u = c.user();
        return List.of(map("cellPhone", u.phone, "realName", u.realName, "credentialNo", u.credentialNo));
    }

    // ---- bank cards ----

    private static String cardNo(Call c, String name) {
        return c.required(name).replaceAll("\\s", "");
    }

    /** The bank of a card number by its prefix; refuses unknown prefixes and cards of the wrong kind. */
    private static String bankName(String cardNo, boolean credit) {
        for (Bank b : BANKS) {
            if (cardNo.startsWith(b.prefix())) {
                if (b.credit() != credit) {
                    throw new Fail(BANK_UNSUPPORTED, credit ? "该卡不是信用卡" : "该卡不是储蓄卡");
                }
                return b.name();
            }
        }
        throw new Fail(BANK_UNSUPPORTED, "该银行卡暂不支持");
    }

    /** Binds a debit card as the default one; the user then has bank auth. */
    private static void bindDebit(User u, String cardNo) {
        Card card = new Card(cardNo, bankName(cardNo, false));
        u.debitCards.add(card);
        u.defaultDebit = card;
    }

    private static void bindCredit(User u, String cardNo) {
        Card card = new Card(cardNo, bankName(cardNo, true));
        u.creditCards.add(card);
        if (u.defaultCredit == null) {
            u.defaultCredit = card;
        }
    }

    /** Pay source 20 binds the card at once; other sources send an SMS code for yibao/confirm. */
    private static List<?> signUpPayment(Call c) {
        User u = c.user();
        String cardNo = cardNo(c, "bankCardNo");
        int paySource = c.intParam("paySource");
        bankName(cardNo, false);
        if (paySource == 20) {
            bindDebit(u, cardNo);
            return List.of(map("result_pay", "SUCCESS"));
        }
        return List.of(sendBindCode(u, cardNo));
    }

    private static List<?> resend(Call c) {
        User u = c.user();
        String cardNo = cardNo(c, "bankCardNo");
        bankName(cardNo, false);
        return List.of(sendBindCode(u, cardNo));
    }

    private static Map<String, Object> sendBindCode(User u, String cardNo) {
        u.bindCardNo = cardNo;
        u.bindCode = digits(6);
        sms(u.phone, u.bindCode);
        return map("result_pay", "TO_VALIDATE");
    }

    private static List<?> confirm(Call c) {
        User u = c.user();
        String cardNo = cardNo(c, "bankCardNo");
        if (!cardNo.equals(u.bindCardNo)) {
            throw new Fail(NO_CODE_SENT, "请先发送验证码");
        }
        if (!u.bindCode.equals(c.required("code").trim())) {
            throw new Fail(WRONG_CODE, "验证码错误");
        }
        bindDebit(u, cardNo);
        u.bindCardNo = u.bindCode = null;
        return List.of();
    }

    private static List<?> addNewBankCard(Call c) {
        bindDebit(c.user(), cardNo(c, "bankCardNo"));
        return List.of();
    }

    private static List<?> setDefaultBankCard(Call c) {
        User u = c.user();
        String suffix = c.required("suffixBankCardNo").trim();
        String bankName = c.param("bankName");
        for (Card card : u.debitCards) {
            if (card.suffix().equals(suffix) && (bankName == null || bankName.isBlank() || card.bankName().equals(bankName))) {
                u.defaultDebit = card;
                return List.of();
            }
        }
        throw new Fail(NO_CARD, "银行卡不存在");
    }

    /** The cards with the default one first. */
    private static List<Card> defaultFirst(List<Card> cards, Card def) {
        List<Card> sorted = new ArrayList<>(cards);
        sorted.sort(Comparator.comparing(card -> card != def));
        return sorted;
    }

    /** The debit (or credit) cards, as usersInfo/BankCards (or usersInfo/creditCards) lists them. */
    private static List<?> cards(Call c, boolean credit) {
        User u = c.user();
        Card def = credit ? u.defaultCredit : u.defaultDebit;
        List<Object> list = new ArrayList<>();
        for (Card card : defaultFirst(credit ? u.creditCards : u.debitCards, def)) {
            list.add(map("bankName", card.bankName(), "suffixBankCardNo", card.suffix(), "isDefault", card == def));
        }
        return list;
    }

    private static List<?> queryBankCards(Call c) {
        User u = c.user();
        List<Object> list = new ArrayList<>();
        for (Card card : defaultFirst(u.debitCards, u.defaultDebit)) {
            list.add(map("cardname", card.bankName(), "cardtop", card.number().substring(0, 6), "cardlast", card.suffix()));
        }
        return List.of(map("bankList", list));
    }

    private static List<?> verifyCreditCard(Call c) {
        bindCredit(c.user(), cardNo(c, "cardNo"));
        return List.of();
    }

    private static List<?> bankList(Call c) {
        List<Object> list = new ArrayList<>();
        for (Bank b : BANKS) {
            list.add(map("cardname", b.name(), "cardtop", b.prefix()));
        }
        return list;
    }

    // ---- Zhima, operator and address book ----

    private static List<?> zhimaAuthUrl(Call c) {
        User u = c.user();
        u.zhimaToken = randomHex();
        String callback = "http://" + c.host + BASE + "users/zhimaParamsPost?params=" + u.zhimaToken;
        return List.of(map("authUrl", "http://" + c.host + BASE + "users/zhimaAuthorize?callback="
                + URLEncoder.encode(callback, UTF_8)));
    }

    private static List<?> zhimaParamsPost(Call c) {
        User u = c.user();
        if (!c.required("params").equals(u.zhimaToken)) {
            throw new Fail(BAD_REQUEST, "芝麻授权无效，请重新授权");
        }
        u.zhimaToken = null;
        u.zhimaAuth = true;
        return List.of();
    }

    private static List<?> tongdunCallback(Call c) {
        User u = c.user();
        if (c.params.values().stream().allMatch(String::isBlank)) {
            throw new Fail(BAD_REQUEST, "运营商认证参数缺失");
        }
        u.operAuth = true;
        return List.of();
    }

    private static List<?> uploadPhoneBook(Call c) {
        User u = c.user();
        if (!JsonParser.parseString(c.required("phoneBook")).isJsonArray()) {
            throw new Fail(BAD_REQUEST, "通讯录格式错误");
        }
        u.addressBook = true;
        return List.of();
    }

    // ---- orders ----

    /** Days past the due date of an open order (0 when not open or not due yet). */
    private static long overdueDays(Order o) {
        return OPEN.contains(o.status) ? Math.max(0, ChronoUnit.DAYS.between(o.due, today())) : 0;
    }

    /** The status as it reads today: an open order past its due date is overdue (29, or 30 beyond 15 days). */
    private static int status(Order o) {
        long days = overdueDays(o);
        return days == 0 ? o.status : days <= 15 ? 29 : 30;
    }

    private static long overdueFeeCents(Order o) {
        return (long) o.amount * OVERDUE_YIELD * overdueDays(o);
    }

    private static long durationCents(Order o) {
        return (long) o.amount * EXTEND_YIELD;
    }

    /** What paying the order off costs now. */
    private static long cancelCents(Order o) {
        return OPEN.contains(o.status) ? o.amount * 100L + (o.feeWithheld ? 0 : o.feeCents) + overdueFeeCents(o) : 0;
    }

    /** What extending the order costs now. */
    private static long extendCents(Order o) {
        return OPEN.contains(o.status) ? durationCents(o) + overdueFeeCents(o) : 0;
    }

    private static String dueText(Order o) {
        return o.due.atTime(23, 59, 59).format(TIME);
    }

    /** Needs the four steps and a credit card, and no other order in progress; pays out at once. */
    private static List<?> createOrder(Call c) {
        User u = c.user();
        if (!u.bankAuth() || !u.faceAuth || !u.operAuth || !u.zhimaAuth) {
            throw new Fail(NOT_CERTIFIED, "请先完成认证");
        }
        if (u.creditCards.isEmpty()) {
            throw new Fail(NO_CREDIT_CARD, "请先绑定信用卡");
        }
        for (Order o : state.orders.values()) {
            if (o.phone.equals(u.phone) && IN_PROGRESS.contains(status(o))) {
                throw new Fail(OPEN_ORDER, "您有未完成的订单");
            }
        }
        int amount = c.intParam("amount");
        if (amount <= 0 || amount > AMOUNT_MAX) {
            throw new Fail(BAD_REQUEST, "借款金额须在1-" + AMOUNT_MAX + "元之间");
        }
        String days = c.param("days");
        Order o = new Order(u.phone, amount, days == null || days.isBlank() ? LEND_DAYS : c.intParam("days"), now());
        o.status = 20;
        String suffix = c.param("suffixBankCardNo");
        boolean posted = suffix != null && !suffix.isBlank();
        o.suffix = posted ? suffix : u.defaultDebit.suffix();
        o.bankName = posted ? c.param("bankName") : u.defaultDebit.bankName();
        return List.of();
    }

    /** Type 1 lists the orders in progress, type 2 the history, newest first, PAGE_SIZE a page. */
    private static List<?> orderList(Call c) {
        User u = c.user();
        int page = c.intParam("page");
        Set<Integer> wanted = c.intParam("type") == 1 ? IN_PROGRESS : HISTORY;
        List<Order> mine = new ArrayList<>();
        for (Order o : state.orders.values()) {
            if (o.phone.equals(u.phone) && wanted.contains(status(o))) {
                mine.add(0, o); // the later placed first among orders of the same time
            }
        }
        mine.sort(Comparator.comparing((Order o) -> o.orderTime).reversed());
        List<Object> listData = new ArrayList<>();
        for (Order o : mine.subList(Math.min(mine.size(), (page - 1) * PAGE_SIZE), Math.min(mine.size(), page * PAGE_SIZE))) {
            listData.add(map("orderNo", o.no, "amount", o.amount, "fee", wholeYuan(o.feeCents),
                    "orderStatus", status(o), "scheduleRefundDate", dueText(o), "orderTime", o.orderTime.format(TIME),
                    "creditSuffixBankCardNo", o.suffix, "creditBankName", o.bankName));
        }
        return List.of(map("listData", listData, "pageCount", (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE));
    }

    private static Order ownOrder(User u, String orderNo) {
        Order o = state.orders.get(orderNo.trim());
        if (o == null || !o.phone.equals(u.phone)) {
            throw new Fail(NO_RECORD, "没有当前订单");
        }
        return o;
    }

    private static List<?> orderDetail(Call c) {
        User u = c.user();
        Order o = ownOrder(u, c.required("orderNo"));
        int status = status(o);
        long overdueFee = overdueFeeCents(o);
        return List.of(map("orderNo", o.no, "orderStatus", status, "amount", (double) o.amount,
                "fee", yuan(o.feeCents), "orderTime", o.orderTime.format(TIME), "scheduleRefundDate", dueText(o),
                "creditBankName", o.bankName, "creditSuffixBankCardNo", o.suffix,
                "overdueDays", overdueDays(o), "overDueFee", yuan(overdueFee), "overdueAmount", yuan(overdueFee),
                "cancelAmount", yuan(cancelCents(o)), "durationAmount", yuan(durationCents(o)),
                "extendAmount", yuan(extendCents(o)), "extFunAavailable", OPEN.contains(status) ? "1" : "0"));
    }

    /** Pays an open order off (type "0") or extends it (type "1"). */
    private static void apply(Order o, String type) {
        if (type.equals("0")) {
            o.status = 51;
        } else {
            o.due = (overdueDays(o) > 0 ? today() : o.due).plusDays(EXTEND_DAYS);
            o.status = 22;
        }
    }

    private static void checkOpen(Order o) {
        if (o.status == 51) {
            throw new Fail(ALREADY_PAID, "该订单已结清");
        }
        if (!OPEN.contains(o.status)) {
            throw new Fail(ORDER_CLOSED, "该订单当前不可还款");
        }
    }

    /** Submits a payment that pays off (type 0) or extends (type 1) an order from a debit card. It stays
     * unpaid until a "0000" result for it reaches the notify address: pay source 20 answers the signed
     * request the payment SDK reports with; pay source 30 (a direct card debit) answers nothing, as no
     * card debit can be had here. */
    private static List<?> recharge(Call c) {
        User u = c.user();
        Order o = ownOrder(u, c.required("orderNo"));
        String type = c.required("type").trim();
        checkOpen(o);
        String suffix = c.required("suffixBankCardNo").trim();
        String prefix = c.param("prefixBankCardNo");
        Card card = null;
        for (Card d : u.debitCards) {
            if (d.suffix().equals(suffix) && (prefix == null || prefix.isBlank() || d.number().startsWith(prefix.trim()))) {
                card = d;
                break;
            }
        }
        if (card == null) {
            throw new Fail(NO_CARD, "银行卡不存在");
        }
        long due = type.equals("0") ? cancelCents(o) : extendCents(o);
        long paid = cents(c.required("amount"));
        if (paid != due) {
            throw new Fail(REPAY_FAILED, "还款金额与应还金额" + money(due) + "元不符");
        }
        String paySource = c.required("paySource").trim();
        if (!paySource.equals("20") && !paySource.equals("30")) {
            throw new Fail(BAD_REQUEST, "不支持的支付方式");
        }
        String noOrder = nextNo("PAY");
        state.payments.put(noOrder, new Payment(o.no, type, paid));
        if (paySource.equals("30")) {
            return List.of();
        }
        String notifyUrl = "http://" + c.host + BASE + "balance/notify";
        Map<String, Object> sign = new TreeMap<>(map("oid_partner", PARTNER, "busi_partner", "101001",
                "no_order", noOrder, "dt_order", now().format(STAMP), "money_order", money(paid),
                "name_goods", type.equals("0") ? "借款还款" : "借款展期", "info_order", o.no, "user_id", u.phone,
                "card_no", card.number(), "acct_name", u.realName == null ? "" : u.realName,
                "id_no", u.credentialNo == null ? "" : u.credentialNo, "notify_url", notifyUrl, "sign_type", "MD5"));
        StringBuilder signed = new StringBuilder();
        sign.forEach((k, v) -> signed.append(k).append('=').append(v).append('&'));
        sign.put("sign", md5(signed.append("key=").append(PARTNER_KEY).toString()));
        return List.of(map("sign", sign, "notifyURL", notifyUrl));
    }

    private static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The gateway's result for a pending payment: applied only when ret_code is "0000". */
    private static List<?> payNotify(Call c) {
        JsonObject result = JsonParser.parseString(c.required("result")).getAsJsonObject();
        String noOrder = result.get("no_order").getAsString();
        Payment p = state.payments.get(noOrder);
        if (p == null) {
            throw new Fail(NO_RECORD, "支付单不存在");
        }
        if (!"0000".equals(result.get("ret_code").getAsString())) {
            return List.of(); // acknowledged; the payment stays pending
        }
        if (result.has("money_order") && cents(result.get("money_order").getAsString()) != p.cents()) {
            throw new Fail(REPAY_FAILED, "支付金额不符");
        }
        state.payments.remove(noOrder);
        Order o = state.orders.get(p.orderNo());
        checkOpen(o);
        apply(o, p.type());
        return List.of();
    }
}
