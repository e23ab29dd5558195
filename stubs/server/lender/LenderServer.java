// Stand-in for the lender's server (test support only, not shipped in the app). A small working
// replacement built from the app's own callers (HttpUtils/Protocol.java and the screens): it keeps
// users, sessions, codes, cards and orders in memory and answers every call the app makes.
//
// Every call is a POST of a form to /apple-trade-base/<path> (GET is also taken for the picture
// code, the bank list and the Zhima authorize page). Every JSON reply has the shape
// {"code":"0000","message":"...","properties":[...]}; a code other than "0000" is an error whose
// message the app shows. The SMS gateway and picture codes are stand-ins too: each code is printed
// to System.out and can be read by tests through lastSmsCode(phone) and lastGraphicCode().
package lender;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class LenderServer {
    // Reply codes. "0000" is success; the five-digit and 550 ones are those the app's API names.
    public static final String OK = "0000";
    public static final String UNAUTHORIZED = "1001";      // 未授权，请先登录
    public static final String BAD_REQUEST = "1002";       // missing or malformed field
    public static final String USER_EXISTS = "1003";       // 此用户存在 / 该手机号已注册
    public static final String NO_USER = "1004";           // 此用户不存在
    public static final String WRONG_PASSWORD = "1005";    // 密码错误
    public static final String WRONG_PICTURE_CODE = "1006"; // 图形验证码错误
    public static final String BAD_TOKEN = "1007";         // picture/SMS token missing, used or expired
    public static final String WRONG_CODE = "1008";        // 短信验证码错误 / 验证码错误
    public static final String BAD_IMAGE = "1009";         // 图片无法识别
    public static final String BAD_IDENTITY = "1010";      // no identity yet, or card holder differs
    public static final String NOT_CERTIFIED = "1011";     // 请先完成认证
    public static final String NO_CREDIT_CARD = "1012";    // 请先绑定信用卡
    public static final String OPEN_ORDER = "1013";        // 您有未完成的订单
    public static final String NO_CARD = "1014";           // card not among the user's cards
    public static final String CARD_BOUND = "1015";        // 该银行卡已绑定
    public static final String ORDER_CLOSED = "1016";      // order not open for payment
    public static final String BANK_UNSUPPORTED = "10047"; // API.BANKCODEERROR
    public static final String REPAY_FAILED = "10048";     // API.REPAYMENTFAILURE (amount differs)
    public static final String NO_CODE_SENT = "10049";     // API.NOTCODESENT
    public static final String ALREADY_PAID = "51005";     // API.REPAYMENTFAILURE_REPEAT
    public static final String NO_RECORD = "550";          // API.NORECORD (unknown order/payment)
    public static final String NOT_FOUND = "404";
    public static final String BAD_METHOD = "405";
    public static final String SERVER_ERROR = "500";

    // Fixed lending terms served by overview/globalInfo.
    public static final int LEND_DAYS = 14, EXTEND_DAYS = 7, AMOUNT_MAX = 1000;
    public static final int YIELD = 20, EXTEND_YIELD = 10, OVERDUE_YIELD = 1; // percent
    public static final int PAGE_SIZE = 5;
    private static final double WX_FEE = 0.6, ALI_FEE = 0.6;
    private static final Duration CODE_LIFE = Duration.ofMinutes(5), TOKEN_LIFE = Duration.ofMinutes(10);
    private static final String BASE = "/apple-trade-base/";
    private static final String BANK_LIST = "/mhbk/staticfiles/banklist-2017.json";
    private static final String PARTNER = "201800000000001", PARTNER_KEY = "lender-stand-in-key";
    private static final Set<Integer> OPEN = Set.of(20, 22, 29, 30);
    private static final Set<Integer> IN_PROGRESS = Set.of(9, 12, 20, 22, 29, 30);
    private static final Set<Integer> HISTORY = Set.of(13, 51);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Card prefixes the stand-in knows; any other prefix is refused. */
    private record Bank(String prefix, String name, boolean credit) {
    }

    private static final List<Bank> BANKS = List.of(
            new Bank("6222", "中国工商银行", false), new Bank("6228", "中国农业银行", false),
            new Bank("6217", "中国建设银行", false), new Bank("6225", "招商银行", false),
            new Bank("6216", "中国银行", false), new Bank("4367", "中国建设银行", true),
            new Bank("6258", "招商银行", true), new Bank("5187", "中国银行", true));

    // ---- in-memory state (guarded by LenderServer.class) ----

    private record Card(String number, String bankName, boolean credit) {
        String suffix() {
            return number.substring(number.length() - 4);
        }
    }

    private record Token(String phone, String purpose, Instant expires) {
    }

    private record Code(String code, Instant expires) {
    }

    private record PendingBind(String cardNo, String code, Instant expires) {
    }

    private record Payment(String orderNo, String type, long cents) {
    }

    private static final class User {
        final String phone;
        final LocalDateTime signUpTime;
        String salt, passwordHash, realName, credentialNo, email, zhimaToken;
        boolean faceAuth, operAuth, zhimaAuth, addressBook;
        final List<Card> debitCards = new ArrayList<>(), creditCards = new ArrayList<>();
        Card defaultDebit, defaultCredit;
        PendingBind pendingBind;
        List<Map<String, String>> phoneBook = List.of();
        Map<String, String> operatorParams = Map.of();

        User(String phone, String password, LocalDateTime signUpTime) {
            this.phone = phone;
            this.signUpTime = signUpTime;
            setPassword(password);
        }

        void setPassword(String password) {
            salt = LenderPictures.hex(LenderPictures.sha256(randomHex(8)), 8);
            passwordHash = LenderPictures.hex(LenderPictures.sha256(salt + password), 32);
        }

        boolean checkPassword(String password) {
            byte[] given = LenderPictures.hex(LenderPictures.sha256(salt + password), 32).getBytes(UTF_8);
            return MessageDigest.isEqual(given, passwordHash.getBytes(UTF_8));
        }

        boolean bankAuth() {
            return !debitCards.isEmpty();
        }
    }

    private static final class Order {
        final String no, phone;
        final int amount, lendDays;
        final long feeCents, seq;
        final boolean feeWithheld;
        final LocalDateTime orderTime;
        LocalDate due;
        int status;
        String bankName, suffix, memorySize, address, time, location;
        LocalDateTime refundTime;
        Long refundCents;

        Order(String no, String phone, int amount, int lendDays, LocalDateTime orderTime, long seq) {
            this.no = no;
            this.phone = phone;
            this.amount = amount;
            this.lendDays = lendDays;
            this.orderTime = orderTime;
            this.seq = seq;
            this.feeCents = (long) amount * YIELD;          // amount * yield / 100, in cents
            this.feeWithheld = "1".equals(isKan);           // fee taken at pay-out when isKan is "1"
            this.due = orderTime.toLocalDate().plusDays(lendDays - 1);
        }
    }

    private static final class State {
        final Map<String, User> users = new HashMap<>();
        final Map<String, String> sessions = new HashMap<>();
        final Map<String, Instant> pictureCodes = new LinkedHashMap<>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Instant> eldest) {
                return size() > 200;
            }
        };
        String lastPictureCode;
        final Map<String, Token> tokens = new HashMap<>();
        final Map<String, Code> smsCodes = new HashMap<>(); // key: phone + "/" + type
        final Map<String, String> lastSms = new HashMap<>();
        final Map<String, Order> orders = new LinkedHashMap<>();
        final Map<String, Payment> payments = new HashMap<>();
        long sequence;
    }

    private static State state = new State();
    private static int zhifuPaySource = 30;
    private static String isKan = "0";
    private static String releaseVersion, releaseUrl;
    private static Clock clock = Clock.systemDefaultZone();
    private static HttpServer server;
    private static ExecutorService executor;

    private LenderServer() {
    }

    // ---- start-up and test hooks ----

    /** Starts on 127.0.0.1 (port 0 = any free port) and answers "http://127.0.0.1:PORT"; when it is
     * already running, answers the running server's address. */
    public static synchronized String start(int port) {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            } catch (IOException e) {
                throw new IllegalStateException("cannot listen on port " + port, e);
            }
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "lender-server");
                t.setDaemon(true);
                return t;
            });
            server.createContext("/", LenderServer::exchange);
            server.setExecutor(executor);
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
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
        if (version != null && !version.matches("\\d+(\\.\\d+)*")) {
            throw new IllegalArgumentException("version must be digits and dots: " + version);
        }
        releaseVersion = version;
        releaseUrl = version == null ? null : downloadUrl;
    }

    public static synchronized void setClock(Clock newClock) {
        clock = java.util.Objects.requireNonNull(newClock);
    }

    /** The last SMS code sent to the phone (sign-up, password reset or card binding), or null. */
    public static synchronized String lastSmsCode(String phone) {
        return state.lastSms.get(phone);
    }

    /** The last picture code drawn, or null. */
    public static synchronized String lastGraphicCode() {
        return state.lastPictureCode;
    }

    /** Registers a user directly. */
    public static synchronized void addUser(String phone, String password) {
        if (state.users.containsKey(phone)) {
            throw new IllegalStateException("user exists: " + phone);
        }
        state.users.put(phone, new User(phone, password, now()));
    }

    /** Completes all four certification steps of a registered user: an identity (derived from the
     * phone), face, operator, Zhima and address book, one debit card 6222+phone+0001 (default) and
     * one credit card 4367+phone+0002. */
    public static synchronized void certify(String phone) {
        User u = existingUser(phone);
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
        User u = existingUser(phone);
        Order o = newOrder(u, amount, LEND_DAYS, LocalDateTime.of(orderDate, now().toLocalTime()));
        o.status = status;
        if (u.defaultDebit != null) {
            o.bankName = u.defaultDebit.bankName();
            o.suffix = u.defaultDebit.suffix();
        }
        return o.no;
    }

    /** Runs on the port of the system property lender.port (default 8080) until killed. */
    public static void main(String[] args) throws InterruptedException {
        String address = start(Integer.getInteger("lender.port", 8080));
        System.out.println("[lender] listening on " + address);
        Thread.currentThread().join();
    }

    private static User existingUser(String phone) {
        User u = state.users.get(phone);
        if (u == null) {
            throw new IllegalStateException("no such user: " + phone);
        }
        return u;
    }

    // ---- HTTP plumbing ----

    /** A failed call: answered as {"code":code,"message":message,"properties":[]}. */
    private static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    private record Reply(int status, String type, byte[] body, String location) {
        static Reply json(String code, String message, List<?> properties) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", code);
            m.put("message", message);
            m.put("properties", properties);
            return new Reply(200, "application/json;charset=UTF-8", GSON.toJson(m).getBytes(UTF_8), null);
        }
    }

    private interface Route {
        List<?> run(Call c);
    }

    /** One request: its fields (query, then form), the Host it was sent to and its session. */
    private static final class Call {
        final Map<String, String> params = new LinkedHashMap<>();
        final HttpExchange exchange;
        final String host;

        Call(HttpExchange exchange, byte[] body) {
            this.exchange = exchange;
            String h = exchange.getRequestHeaders().getFirst("Host");
            this.host = h != null && !h.isBlank() ? h : "127.0.0.1:" + exchange.getLocalAddress().getPort();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equals(exchange.getRequestMethod())) {
                parseForm(new String(body, UTF_8), params);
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
            try {
                return Integer.parseInt(required(name).trim());
            } catch (NumberFormatException e) {
                throw new Fail(BAD_REQUEST, "参数格式错误：" + name);
            }
        }

        String phone(String name) {
            String phone = required(name).trim();
            if (!phone.matches("1\\d{10}")) {
                throw new Fail(BAD_REQUEST, "手机号格式错误");
            }
            return phone;
        }

        String sessionId() {
            List<String> headers = exchange.getRequestHeaders().get("Cookie");
            for (String header : headers == null ? List.<String>of() : headers) {
                for (String pair : header.split(";")) {
                    String p = pair.trim();
                    if (p.startsWith("SESSION=")) {
                        return p.substring("SESSION=".length());
                    }
                }
            }
            return null;
        }

        /** The signed-in user; fails with 未授权 without a valid session. */
        User user() {
            String id = sessionId();
            String phone = id == null ? null : state.sessions.get(id);
            User u = phone == null ? null : state.users.get(phone);
            if (u == null) {
                throw new Fail(UNAUTHORIZED, "未授权，请先登录");
            }
            return u;
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
                into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
    }

    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static final Set<String> GET_ALLOWED = Set.of("veriCodes/sendGraphic", "users/zhimaAuthorize", BANK_LIST);

    static {
        ROUTES.put("users/checkCellphone", LenderServer::checkCellphone);
        ROUTES.put("veriCodes/verifyGraphicCode", LenderServer::verifyGraphicCode);
        ROUTES.put("veriCodes/send", LenderServer::sendCode);
        ROUTES.put("veriCodes/verifyCode", LenderServer::verifyCode);
        ROUTES.put("users/signUp", LenderServer::signUp);
        ROUTES.put("users/signIn", LenderServer::signIn);
        ROUTES.put("users/resetLoginPassword", LenderServer::resetLoginPassword);
        ROUTES.put("users/signOut", LenderServer::signOut);
        ROUTES.put("usersInfo/Info", LenderServer::info);
        ROUTES.put("overview/globalInfo", c -> List.of(globalInfo()));
        ROUTES.put("appver/version", LenderServer::version);
        ROUTES.put("agreement/list", c -> List.of(agreements()));
        ROUTES.put("agreement/detail", LenderServer::agreementDetail);
        ROUTES.put("usersInfo/authInfo", LenderServer::authInfo);
        ROUTES.put("face/ocrIdcard", LenderServer::ocrIdcard);
        ROUTES.put("face/verifyIdcard", LenderServer::verifyIdcard);
        ROUTES.put("users/userInfoByFace", LenderServer::userInfoByFace);
        ROUTES.put("users/auth/signUpPayment", LenderServer::signUpPayment);
        ROUTES.put("yibao/resend", LenderServer::resend);
        ROUTES.put("yibao/confirm", LenderServer::confirm);
        ROUTES.put("users/auth/addNewBankCard", LenderServer::addNewBankCard);
        ROUTES.put("users/auth/setDefaultBankCard", LenderServer::setDefaultBankCard);
        ROUTES.put("usersInfo/BankCards", LenderServer::bankCards);
        ROUTES.put("bindBankCard/yibao/queryBankCards", LenderServer::queryBankCards);
        ROUTES.put("users/auth/verifyCreditCard", LenderServer::verifyCreditCard);
        ROUTES.put("usersInfo/creditCards", LenderServer::creditCards);
        ROUTES.put(BANK_LIST, LenderServer::bankList);
        ROUTES.put("users/auth/getZhimaAuthUrl", LenderServer::zhimaAuthUrl);
        ROUTES.put("users/zhimaParamsPost", LenderServer::zhimaParamsPost);
        ROUTES.put("tongdun/callback", LenderServer::tongdunCallback);
        ROUTES.put("users/auth/uploadPhoneBook", LenderServer::uploadPhoneBook);
        ROUTES.put("orders/create", LenderServer::createOrder);
        ROUTES.put("ordersInfo/getOrderList", LenderServer::orderList);
        ROUTES.put("ordersInfo/getOrderDetail", LenderServer::orderDetail);
        ROUTES.put("balance/recharge", LenderServer::recharge);
        ROUTES.put("balance/notify", LenderServer::payNotify);
    }

    private static void exchange(HttpExchange ex) {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Reply reply;
            synchronized (LenderServer.class) {
                reply = answer(ex, body);
            }
            ex.getResponseHeaders().set("Content-Type", reply.type());
            if (reply.location() != null) {
                ex.getResponseHeaders().set("Location", reply.location());
            }
            ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            ex.getResponseBody().write(reply.body());
        } catch (IOException e) {
            System.out.println("[lender] connection failed: " + e);
        } finally {
            ex.close();
        }
    }

    private static Reply answer(HttpExchange ex, byte[] body) {
        String path = ex.getRequestURI().getPath();
        String name = path.startsWith(BASE) ? path.substring(BASE.length()) : path;
        String method = ex.getRequestMethod();
        if (!name.equals("veriCodes/sendGraphic") && !name.equals("users/zhimaAuthorize") && !ROUTES.containsKey(name)) {
            Reply r = Reply.json(NOT_FOUND, "接口不存在", List.of());
            return new Reply(404, r.type(), r.body(), null);
        }
        if (!"POST".equals(method) && !("GET".equals(method) && GET_ALLOWED.contains(name))) {
            return Reply.json(BAD_METHOD, "请求方式不支持", List.of());
        }
        try {
            Call c = new Call(ex, body);
            if (name.equals("veriCodes/sendGraphic")) {
                return pictureCode();
            }
            if (name.equals("users/zhimaAuthorize")) {
                return zhimaAuthorize(c);
            }
            return Reply.json(OK, "成功", ROUTES.get(name).run(c));
        } catch (Fail f) {
            return Reply.json(f.code, f.getMessage(), List.of());
        } catch (IllegalArgumentException e) {
            return Reply.json(BAD_REQUEST, "请求格式错误", List.of());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Reply.json(SERVER_ERROR, "服务器内部错误", List.of());
        }
    }

    // ---- small helpers ----

    private static LocalDateTime now() {
        return LocalDateTime.now(clock).withNano(0);
    }

    private static LocalDate today() {
        return LocalDate.now(clock);
    }

    private static Instant instant() {
        return clock.instant();
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return LenderPictures.hex(b, bytes);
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

    private static String newToken(String phone, String purpose) {
        state.tokens.values().removeIf(t -> t.expires().isBefore(instant()));
        String token = randomHex(16);
        state.tokens.put(token, new Token(phone, purpose, instant().plus(TOKEN_LIFE)));
        return token;
    }

    /** Uses up a token of that purpose (and phone, when given); fails when it is not live. */
    private static Token takeToken(String token, String purpose, String phone) {
        Token t = state.tokens.get(token);
        if (t == null || !t.purpose().equals(purpose) || t.expires().isBefore(instant())
                || (phone != null && !phone.equals(t.phone()))) {
            throw new Fail(BAD_TOKEN, "验证已失效，请重新获取验证码");
        }
        state.tokens.remove(token);
        return t;
    }

    private static String password(Call c) {
        String password = c.required("password");
        if (password.length() < 6 || password.length() > 20) {
            throw new Fail(BAD_REQUEST, "密码长度须为6-20位");
        }
        return password;
    }

    private static double yuan(long cents) {
        return cents / 100.0;
    }

    private static int wholeYuan(long cents) {
        return BigDecimal.valueOf(cents, 2).setScale(0, java.math.RoundingMode.HALF_UP).intValueExact();
    }

    private static String money(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    private static long cents(String amount) {
        try {
            return new BigDecimal(amount.trim()).movePointRight(2).longValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            throw new Fail(BAD_REQUEST, "金额格式错误");
        }
    }

    // ---- accounts ----

    private static List<?> checkCellphone(Call c) {
        String phone = c.phone("cellPhone");
        throw state.users.containsKey(phone) ? new Fail(USER_EXISTS, "此用户存在") : new Fail(NO_USER, "此用户不存在");
    }

    private static Reply pictureCode() {
        String code = digits(4);
        state.pictureCodes.remove(code);
        state.pictureCodes.put(code, instant().plus(CODE_LIFE));
        state.lastPictureCode = code;
        System.out.println("[lender] picture code: " + code);
        return new Reply(200, "image/png", LenderPictures.pictureCode(code, RANDOM), null);
    }

    private static List<?> verifyGraphicCode(Call c) {
        String phone = c.phone("cellPhone");
        Instant expires = state.pictureCodes.remove(c.required("graphicCode").trim());
        if (expires == null || expires.isBefore(instant())) {
            throw new Fail(WRONG_PICTURE_CODE, "图形验证码错误");
        }
        return List.of(map("token", newToken(phone, "sms")));
    }

    private static List<?> sendCode(Call c) {
        String phone = c.phone("cellPhone");
        String type = c.required("type").trim();
        String token = c.required("token");
        Token t = state.tokens.get(token);
        if (t == null || !t.purpose().equals("sms") || !t.phone().equals(phone) || t.expires().isBefore(instant())) {
            throw new Fail(BAD_TOKEN, "图形验证已失效，请重新获取图形验证码");
        }
        boolean registered = state.users.containsKey(phone);
        if (type.equals("2") && registered) {
            throw new Fail(USER_EXISTS, "该手机号已注册");
        } else if (type.equals("3") && !registered) {
            throw new Fail(NO_USER, "此用户不存在");
        } else if (!type.equals("2") && !type.equals("3")) {
            throw new Fail(BAD_REQUEST, "验证码类型错误");
        }
        state.tokens.remove(token);
        String code = digits(6);
        state.smsCodes.put(phone + "/" + type, new Code(code, instant().plus(CODE_LIFE)));
        sms(phone, code);
        return List.of();
    }

    private static List<?> verifyCode(Call c) {
        String phone = c.phone("cellPhone");
        String type = c.required("type").trim();
        if (!type.equals("2") && !type.equals("3")) {
            throw new Fail(BAD_REQUEST, "验证码类型错误");
        }
        Code code = state.smsCodes.get(phone + "/" + type);
        if (code == null || code.expires().isBefore(instant()) || !code.code().equals(c.required("code").trim())) {
            throw new Fail(WRONG_CODE, "短信验证码错误");
        }
        state.smsCodes.remove(phone + "/" + type);
        return List.of(map("token", newToken(phone, type.equals("2") ? "signUp" : "reset")));
    }

    private static List<?> signUp(Call c) {
        String password = password(c);
        Token t = takeToken(c.required("token"), "signUp", null);
        if (state.users.containsKey(t.phone())) {
            throw new Fail(USER_EXISTS, "该手机号已注册");
        }
        state.users.put(t.phone(), new User(t.phone(), password, now()));
        return List.of();
    }

    private static List<?> signIn(Call c) {
        String phone = c.required("cellPhone").trim();
        String password = c.required("password");
        User u = state.users.get(phone);
        if (u == null) {
            throw new Fail(NO_USER, "此用户不存在");
        }
        if (!u.checkPassword(password)) {
            throw new Fail(WRONG_PASSWORD, "密码错误");
        }
        String session = randomHex(16);
        state.sessions.put(session, phone);
        c.exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/; HttpOnly");
        return List.of();
    }

    private static List<?> resetLoginPassword(Call c) {
        String password = password(c);
        Token t = takeToken(c.required("token"), "reset", null);
        User u = state.users.get(t.phone());
        if (u == null) {
            throw new Fail(NO_USER, "此用户不存在");
        }
        u.setPassword(password);
        state.sessions.values().removeIf(t.phone()::equals); // a new password ends the old sessions
        return List.of();
    }

    private static List<?> signOut(Call c) {
        String session = c.sessionId();
        if (session != null) {
            state.sessions.remove(session);
        }
        return List.of();
    }

    /** Serves both UserInfo and Info: the flags are JSON booleans/numbers, which Info reads as text. */
    private static List<?> info(Call c) {
        User u = c.user();
        Card card = u.defaultDebit;
        return List.of(map("cellPhone", u.phone, "cellphone", u.phone, "loginName", u.phone,
                "realName", u.realName, "credentialNo", u.credentialNo,
                "bankName", card == null ? null : card.bankName(), "suffixBankCardNo", card == null ? null : card.suffix(),
                "bankCardsCount", String.valueOf(u.debitCards.size()), "hasDefaultBankCard", card != null,
                "hasSetPaymentPassword", false, "verified", u.faceAuth, "verifing", false,
                "hasUserAddressBook", u.addressBook ? 1 : 0, "paySource", String.valueOf(zhifuPaySource),
                "signUpTime", u.signUpTime.format(TIME), "serverTime", now().format(TIME)));
    }

    // ---- settings ----

    private static Map<String, Object> globalInfo() {
        return map("lendDays", String.valueOf(LEND_DAYS), "extendDays", EXTEND_DAYS,
                "singleLendAmountMax", String.valueOf(AMOUNT_MAX), "yield", YIELD, "isKan", isKan,
                "zhifuPaySource", zhifuPaySource, "wxFee", WX_FEE, "aliFee", ALI_FEE, "extendYield", EXTEND_YIELD,
                "overdueYield", OVERDUE_YIELD, "telephone", "400-800-0000", "openTime", "9:00-18:00", "enable", true);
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

    /** step is the next step to do: 1 bank card, 2 face, 3 operator, 4 Zhima, 5 all done (the order
     * the app's certification screen enforces). */
    private static List<?> authInfo(Call c) {
        User u = c.user();
        int step = !u.bankAuth() ? 1 : !u.faceAuth ? 2 : !u.operAuth ? 3 : !u.zhimaAuth ? 4 : 5;
        return List.of(map("hasZhimaAuth", u.zhimaAuth, "hasBankAuth", u.bankAuth(), "hasOperAuth", u.operAuth,
                "hasUserAddressBook", u.addressBook, "hasFaceAuth", u.faceAuth, "step", step));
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
        long started = System.nanoTime();
        User u = c.user();
        byte[] face = image(c, "faceImage");
        if (u.credentialNo == null) {
            throw new Fail(BAD_IDENTITY, "请先完成身份证识别");
        }
        u.faceAuth = true;
        String requestId = instant().toEpochMilli() + "," + LenderPictures.hex(LenderPictures.sha256(face), 8);
        return List.of(map("request_id", requestId, "result_faceid", LenderPictures.faceConfidence(face),
                "faces", "1", "time_used", String.valueOf((System.nanoTime() - started) / 1_000_000)));
    }

    private static List<?> userInfoByFace(Call c) {
        User u = c.user();
        return List.of(map("cellPhone", u.phone, "cellphone", u.phone, "realName", u.realName,
                "credentialNo", u.credentialNo));
    }

    // ---- bank cards ----

    private static String cardNo(Call c, String name) {
        String no = c.required(name).replaceAll("\\s", "");
        if (!no.matches("\\d{12,19}")) {
            throw new Fail(BAD_REQUEST, "银行卡号格式错误");
        }
        return no;
    }

    /** The bank of a card number by prefix; refuses unknown prefixes and cards of the wrong kind,
     * and cards bound already (by anyone). */
    private static Bank bankFor(String cardNo, boolean credit) {
        for (Bank b : BANKS) {
            if (cardNo.startsWith(b.prefix())) {
                if (b.credit() != credit) {
                    throw new Fail(BANK_UNSUPPORTED, credit ? "该卡不是信用卡" : "该卡不是储蓄卡");
                }
                for (User other : state.users.values()) {
                    for (Card card : credit ? other.creditCards : other.debitCards) {
                        if (card.number().equals(cardNo)) {
                            throw new Fail(CARD_BOUND, "该银行卡已绑定");
                        }
                    }
                }
                return b;
            }
        }
        throw new Fail(BANK_UNSUPPORTED, "该银行卡暂不支持");
    }

    /** The posted card holder must be the user's identity when the user has one. */
    private static void checkHolder(User u, Call c) {
        String name = c.param("realName"), id = c.param("credentialNo");
        if ((u.realName != null && name != null && !name.isBlank() && !name.trim().equals(u.realName))
                || (u.credentialNo != null && id != null && !id.isBlank() && !id.trim().equalsIgnoreCase(u.credentialNo))) {
            throw new Fail(BAD_IDENTITY, "持卡人信息与实名信息不一致");
        }
    }

    /** Binds a debit card as the default one; the user then has bank auth. */
    private static void bindDebit(User u, String cardNo) {
        Card card = new Card(cardNo, bankFor(cardNo, false).name(), false);
        u.debitCards.add(card);
        u.defaultDebit = card;
    }

    private static void bindCredit(User u, String cardNo) {
        Card card = new Card(cardNo, bankFor(cardNo, true).name(), true);
        u.creditCards.add(card);
        if (u.defaultCredit == null) {
            u.defaultCredit = card;
        }
    }

    private static List<?> signUpPayment(Call c) {
        User u = c.user();
        String cardNo = cardNo(c, "bankCardNo");
        int paySource = c.intParam("paySource");
        checkHolder(u, c);
        bankFor(cardNo, false);
        if (paySource == 20) {
            bindDebit(u, cardNo);
            return List.of(map("result_pay", "SUCCESS"));
        }
        return List.of(sendBindCode(u, cardNo));
    }

    private static List<?> resend(Call c) {
        User u = c.user();
        String cardNo = cardNo(c, "bankCardNo");
        checkHolder(u, c);
        bankFor(cardNo, false);
        return List.of(sendBindCode(u, cardNo));
    }

    private static Map<String, Object> sendBindCode(User u, String cardNo) {
        String code = digits(6);
        u.pendingBind = new PendingBind(cardNo, code, instant().plus(CODE_LIFE));
        sms(u.phone, code);
        return map("result_pay", "TO_VALIDATE", "no_order", nextNo("BIND"));
    }

    private static List<?> confirm(Call c) {
        User u = c.user();
        String cardNo = cardNo(c, "bankCardNo");
        PendingBind pending = u.pendingBind;
        if (pending == null || !pending.cardNo().equals(cardNo)) {
            throw new Fail(NO_CODE_SENT, "请先发送验证码");
        }
        if (pending.expires().isBefore(instant()) || !pending.code().equals(c.required("code").trim())) {
            throw new Fail(WRONG_CODE, "验证码错误");
        }
        checkHolder(u, c);
        bindDebit(u, cardNo);
        u.pendingBind = null;
        u.email = c.param("email");
        return List.of();
    }

    private static List<?> addNewBankCard(Call c) {
        User u = c.user();
        String cardNo = cardNo(c, "bankCardNo");
        checkHolder(u, c);
        bindDebit(u, cardNo);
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

    private static List<?> bankCards(Call c) {
        User u = c.user();
        List<Object> list = new ArrayList<>();
        for (Card card : defaultFirst(u.debitCards, u.defaultDebit)) {
            list.add(map("bankName", card.bankName(), "suffixBankCardNo", card.suffix(), "isDefault", card == u.defaultDebit));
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
        User u = c.user();
        bindCredit(u, cardNo(c, "cardNo"));
        return List.of();
    }

    private static List<?> creditCards(Call c) {
        User u = c.user();
        List<Object> list = new ArrayList<>();
        for (Card card : defaultFirst(u.creditCards, u.defaultCredit)) {
            list.add(map("bankName", card.bankName(), "suffixBankCardNo", card.suffix(), "isDefault", card == u.defaultCredit));
        }
        return list;
    }

    private static List<?> bankList(Call c) {
        List<Object> list = new ArrayList<>();
        for (Bank b : BANKS) {
            list.add(map("cardname", b.name(), "cardtop", b.prefix()));
        }
        return list;
    }

    // ---- Zhima, operator and address book ----

    private static String zhimaCallbackPrefix(Call c) {
        return "http://" + c.host + BASE + "users/zhimaParamsPost?params=";
    }

    private static List<?> zhimaAuthUrl(Call c) {
        User u = c.user();
        u.zhimaToken = randomHex(16);
        String callback = zhimaCallbackPrefix(c) + u.zhimaToken;
        return List.of(map("authUrl", "http://" + c.host + BASE + "users/zhimaAuthorize?callback="
                + URLEncoder.encode(callback, UTF_8)));
    }

    /** The stand-in authorization page: agrees at once and sends the browser on to the callback. */
    private static Reply zhimaAuthorize(Call c) {
        String callback = c.required("callback");
        String prefix = zhimaCallbackPrefix(c);
        String token = callback.startsWith(prefix) ? callback.substring(prefix.length()) : null;
        boolean known = token != null && state.users.values().stream().anyMatch(u -> token.equals(u.zhimaToken));
        if (!known) {
            throw new Fail(BAD_REQUEST, "授权地址无效");
        }
        return new Reply(302, "text/plain;charset=UTF-8", new byte[0], callback);
    }

    private static List<?> zhimaParamsPost(Call c) {
        User u = c.user();
        String params = c.required("params");
        if (u.zhimaToken == null || !u.zhimaToken.equals(params)) {
            throw new Fail(BAD_REQUEST, "芝麻授权无效，请重新授权");
        }
        u.zhimaToken = null;
        u.zhimaAuth = true;
        return List.of();
    }

    private static List<?> tongdunCallback(Call c) {
        User u = c.user();
        Map<String, String> given = new LinkedHashMap<>();
        c.params.forEach((k, v) -> {
            if (!v.isBlank()) {
                given.put(k, v);
            }
        });
        if (given.isEmpty()) {
            throw new Fail(BAD_REQUEST, "运营商认证参数缺失");
        }
        u.operatorParams = given;
        u.operAuth = true;
        return List.of();
    }

    private static List<?> uploadPhoneBook(Call c) {
        User u = c.user();
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(c.required("phoneBook"));
        } catch (JsonParseException e) {
            parsed = null;
        }
        if (parsed == null || !parsed.isJsonArray()) {
            throw new Fail(BAD_REQUEST, "通讯录格式错误");
        }
        List<Map<String, String>> book = new ArrayList<>();
        for (JsonElement e : parsed.getAsJsonArray()) {
            JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : null;
            if (o == null || !isText(o, "name") || !isText(o, "phone")) {
                throw new Fail(BAD_REQUEST, "通讯录格式错误");
            }
            book.add(Map.of("name", o.get("name").getAsString(), "phone", o.get("phone").getAsString()));
        }
        u.phoneBook = book;
        u.addressBook = true;
        return List.of();
    }

    private static boolean isText(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() && o.get(key).getAsJsonPrimitive().isString();
    }

    // ---- orders ----

    private static Order newOrder(User u, int amount, int lendDays, LocalDateTime orderTime) {
        Order o = new Order(nextNo("LD"), u.phone, amount, lendDays, orderTime, state.sequence);
        state.orders.put(o.no, o);
        return o;
    }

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
        String daysText = c.param("days");
        int days = LEND_DAYS;
        if (daysText != null && !daysText.isBlank()) {
            days = c.intParam("days");
            if (days < 1 || days > 365) {
                throw new Fail(BAD_REQUEST, "借款期限错误");
            }
        }
        Order o = newOrder(u, amount, days, now());
        o.status = 20; // the stand-in pays out at once
        String suffix = c.param("suffixBankCardNo"), bankName = c.param("bankName");
        boolean posted = suffix != null && !suffix.isBlank();
        o.suffix = posted ? suffix : u.defaultDebit.suffix();
        o.bankName = posted ? bankName : u.defaultDebit.bankName();
        o.memorySize = c.param("memorySize");
        o.address = c.param("address");
        o.time = c.param("time");
        o.location = c.param("location");
        return List.of();
    }

    private static List<?> orderList(Call c) {
        User u = c.user();
        int page = c.intParam("page");
        int type = c.intParam("type");
        if (page < 1 || (type != 1 && type != 2)) {
            throw new Fail(BAD_REQUEST, "参数错误");
        }
        Set<Integer> wanted = type == 1 ? IN_PROGRESS : HISTORY;
        List<Order> mine = new ArrayList<>();
        for (Order o : state.orders.values()) {
            if (o.phone.equals(u.phone) && wanted.contains(status(o))) {
                mine.add(o);
            }
        }
        mine.sort(Comparator.comparing((Order o) -> o.orderTime).thenComparingLong(o -> o.seq).reversed());
        List<Object> listData = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(mine.size(), page * PAGE_SIZE); i++) {
            Order o = mine.get(i);
            listData.add(map("orderNo", o.no, "amount", o.amount, "fee", wholeYuan(o.feeCents),
                    "refundAmount", o.refundCents == null ? null : money(o.refundCents),
                    "overdueAmount", wholeYuan(overdueFeeCents(o)), "orderStatus", status(o), "lendDays", o.lendDays,
                    "scheduleRefundDate", dueText(o), "realRefundDate", o.refundTime == null ? null : o.refundTime.format(TIME),
                    "orderTime", o.orderTime.format(TIME), "creditSuffixBankCardNo", o.suffix, "creditBankName", o.bankName));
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
                "realRefundDate", o.refundTime == null ? null : o.refundTime.format(TIME),
                "refundAmount", o.refundCents == null ? null : money(o.refundCents),
                "creditBankName", o.bankName, "creditSuffixBankCardNo", o.suffix,
                "overdueDays", overdueDays(o), "overDueFee", yuan(overdueFee), "overdueAmount", yuan(overdueFee),
                "cancelAmount", yuan(cancelCents(o)), "durationAmount", yuan(durationCents(o)),
                "extendAmount", yuan(extendCents(o)), "extFunAavailable", OPEN.contains(status) ? "1" : "0",
                "lendDays", o.lendDays, "lendYield", String.valueOf(YIELD), "overdueYield", String.valueOf(OVERDUE_YIELD),
                "realName", u.realName));
    }

    /** Pays an open order off (type "0") or extends it (type "1"). */
    private static void apply(Order o, String type, long paidCents) {
        if (type.equals("0")) {
            o.status = 51;
            o.refundTime = now();
            o.refundCents = paidCents;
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

    private static List<?> recharge(Call c) {
        User u = c.user();
        Order o = ownOrder(u, c.required("orderNo"));
        String type = c.required("type").trim();
        if (!type.equals("0") && !type.equals("1")) {
            throw new Fail(BAD_REQUEST, "还款类型错误");
        }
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
        if (paySource.equals("30")) {
            apply(o, type, paid);
            return List.of();
        }
        if (!paySource.equals("20")) {
            throw new Fail(BAD_REQUEST, "不支持的支付方式");
        }
        // Paid through the payment SDK: kept pending until the gateway's result reaches balance/notify.
        String noOrder = nextNo("PAY");
        state.payments.put(noOrder, new Payment(o.no, type, paid));
        String notifyUrl = "http://" + c.host + BASE + "balance/notify";
        Map<String, String> sign = new java.util.TreeMap<>();
        sign.put("oid_partner", PARTNER);
        sign.put("busi_partner", "101001");
        sign.put("no_order", noOrder);
        sign.put("dt_order", now().format(STAMP));
        sign.put("money_order", money(paid));
        sign.put("name_goods", type.equals("0") ? "借款还款" : "借款展期");
        sign.put("info_order", o.no);
        sign.put("user_id", u.phone);
        sign.put("card_no", card.number());
        sign.put("acct_name", u.realName == null ? "" : u.realName);
        sign.put("id_no", u.credentialNo == null ? "" : u.credentialNo);
        sign.put("notify_url", notifyUrl);
        sign.put("sign_type", "MD5");
        StringBuilder signed = new StringBuilder();
        sign.forEach((k, v) -> signed.append(k).append('=').append(v).append('&'));
        sign.put("sign", md5(signed.append("key=").append(PARTNER_KEY).toString()));
        return List.of(map("sign", sign, "notifyURL", notifyUrl));
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8));
            return LenderPictures.hex(d, d.length);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The gateway's result for a pending payment: applied only when ret_code is "0000". */
    private static List<?> payNotify(Call c) {
        JsonObject result;
        try {
            JsonElement parsed = JsonParser.parseString(c.required("result"));
            result = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            result = null;
        }
        if (result == null || !isText(result, "no_order") || !result.has("ret_code")) {
            throw new Fail(BAD_REQUEST, "支付结果格式错误");
        }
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
        apply(o, p.type(), p.cents());
        return List.of();
    }
}
