/*
 * Stand-in for the game's server, which is not rebuilt here: a plain HTTP server on loopback that
 * answers the calls of net/UserService and net/ConfigService from what the app sends, with the
 * app's own models. Users live in memory (a few seeded from stubs/game-server.json), a login issues
 * a token that the `token` header names, SMS codes are printed on the console as an SMS gateway
 * would send them, and uploaded images are served back under the config's imageUrl.
 * Start it with GameServer.start(): once per JVM, on the port of the lotus.host system property.
 */
package com.peldadex.lotus.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.peldadex.lotus.config.Constant;
import com.peldadex.lotus.model.AppConfig;
import com.peldadex.lotus.model.Data;
import com.peldadex.lotus.model.GameOrder;
import com.peldadex.lotus.model.OrderResult;
import com.peldadex.lotus.model.ParamLogin;
import com.peldadex.lotus.model.ParamUpdateUser;
import com.peldadex.lotus.model.UserInfo;
import com.peldadex.lotus.net.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class GameServer {
    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    private static boolean started;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final String base;
    private final JsonObject config;
    private final long newUserBalance;
    private final Map<Integer, Account> accounts = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private int nextId = 20001;

    private static class Account {
        int id;
        String phone;
        String password;
        String googleUid;
        UserInfo info = new UserInfo();
        int daySave;
        String saveDay = today();
        List<GameOrder> orders = new ArrayList<>();
    }

    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        URI host = URI.create(System.getProperty("lotus.host", "http://127.0.0.1:18765/"));
        GameServer server = new GameServer(host.toString(), new File("stubs"));
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", host.getPort()), 0);
            http.createContext("/", server::handle);
            http.start();
        } catch (BindException e) {
            // Another class loader of this JVM already serves the port.
        }
        started = true;
    }

    GameServer(String base, File folder) throws IOException {
        this.base = base.endsWith("/") ? base : base + "/";
        JsonObject data = gson.fromJson(new String(Files.readAllBytes(new File(folder, "game-server.json").toPath()), StandardCharsets.UTF_8), JsonObject.class);
        config = data.getAsJsonObject("config");
        for (String key : new String[]{"apkUrl", "bannerImageUrl", "bannerUrl", "bannerAdUrl"}) {
            config.addProperty(key, this.base + config.get(key).getAsString());
        }
        config.addProperty("imageUrl", this.base + "images/");
        newUserBalance = data.get("newUserBalance").getAsLong();
        images.put("banner.png", Files.readAllBytes(new File(folder, "banner.png").toPath()));
        data.getAsJsonArray("users").forEach(element -> {
            Account account = gson.fromJson(element, Account.class);
            account.info.id = account.id;
            accounts.put(account.id, account);
        });
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/images/") && images.containsKey(path.substring(8))) {
                send(exchange, 200, "image/png", images.get(path.substring(8)));
                return;
            }
            Object answer;
            synchronized (this) {
                answer = answer(exchange, path, body);
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=UTF-8", (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(HttpExchange exchange, String path, byte[] body) {
        String json = new String(body, StandardCharsets.UTF_8);
        if (path.equals("/appConfig")) {
            return gson.fromJson(config, AppConfig.class);
        } else if (path.equals("/user/sms")) {
            return sms(query(exchange, "phone"));
        } else if (path.equals("/user/login")) {
            return login(gson.fromJson(json, ParamLogin.class));
        }
        if (!path.startsWith("/user/") && !path.startsWith("/upload/")) {
            return null;
        }
        Account account = account(exchange.getRequestHeaders().getFirst("token"));
        if (account == null) {
            return new Data<>(6, "登录已失效，请重新登录");
        }
        switch (path) {
            case "/user/update":
                return update(account, gson.fromJson(json, ParamUpdateUser.class));
            case "/user/logout":
                tokens.remove(exchange.getRequestHeaders().getFirst("token"));
                return new Data<>(Constant.CODE_SUCCESS, "已退出登录");
            case "/upload/image":
                return upload(account, exchange.getRequestHeaders().getFirst("Content-Type"), body);
            case "/user/feedback":
                feedback.add(account.id + ": " + query(exchange, "feedback"));
                return new Data<>(Constant.CODE_SUCCESS, "感谢您的反馈");
            case "/user/orderList":
                Data<List<GameOrder>> orders = new Data<>(Constant.CODE_SUCCESS, "");
                orders.data = account.orders;
                return orders;
            case "/user/consumeAsync":
                return consume(account, gson.fromJson(json, GameOrder.class));
            default:
                return null;
        }
    }

    private Data<String> sms(String phone) {
        if (phone == null || !phone.matches("\\d{11}")) {
            return new Data<>(Constant.CODE_FAILED, "手机号不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[SMS] " + phone + " 验证码: " + code);
        return new Data<>(Constant.CODE_SUCCESS, "验证码已发送");
    }

    private Data<User> login(ParamLogin param) {
        Account account = null;
        if (param.type == Constant.TYPE_LOGIN_SMS) {
            String code = smsCodes.get(param.phone);
            if (code == null || !code.equals(param.authCode)) {
                return new Data<>(Constant.CODE_FAILED, "验证码错误");
            }
            smsCodes.remove(param.phone);
            account = byPhone(param.phone);
            if (account == null) {
                account = newAccount(param.phone, "玩家" + param.phone.substring(7));
                Account inviter = accounts.get(param.inviteId);
                if (inviter != null && inviter != account) {
                    inviter.info.invite++;
                }
            }
        } else if (param.type == Constant.TYPE_LOGIN_PASSWORD) {
            account = byPhone(param.phone);
            if (account == null || account.password == null || !account.password.equals(param.password)) {
                return new Data<>(Constant.CODE_FAILED, "手机号或密码错误");
            }
        } else if (param.type == Constant.TYPE_LOGIN_TOKEN) {
            account = account(param.token);
            if (account == null) {
                return new Data<>(Constant.CODE_FAILED, "登录已过期，请重新登录");
            }
        } else if (param.type == Constant.TYPE_LOGIN_GOOGLE && param.googleInfo != null && param.googleInfo.uid != null) {
            for (Account known : accounts.values()) {
                if (param.googleInfo.uid.equals(known.googleUid)) {
                    account = known;
                }
            }
            if (account == null) {
                account = newAccount(null, param.googleInfo.displayName);
                account.googleUid = param.googleInfo.uid;
            }
        } else {
            return new Data<>(Constant.CODE_FAILED, "登录方式不正确");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.id);
        Data<User> data = new Data<>(Constant.CODE_SUCCESS, "登录成功");
        data.data = user(account, token);
        return data;
    }

    private Data<String> update(Account account, ParamUpdateUser param) {
        UserInfo info = account.info;
        switch (param.type) {
            case Constant.TYPE_UPDATE_AVATAR:
                images.remove(param.oldAvatar);
                info.avatar = param.avatar;
                break;
            case Constant.TYPE_UPDATE_NICKNAME:
                info.nickname = param.nickName;
                break;
            case Constant.TYPE_UPDATE_BIRTHDAY:
                info.birthday = param.birthday;
                break;
            case Constant.TYPE_UPDATE_GENDER:
                info.gender = param.gender;
                break;
            case Constant.TYPE_UPDATE_PASSWORD:
                account.password = param.password;
                break;
            case Constant.TYPE_UPDATE_BALANCE:
                if ("gameSave".equals(param.balanceReason)) {
                    if (!today().equals(account.saveDay)) {
                        account.saveDay = today();
                        account.daySave = 0;
                    }
                    if (account.daySave >= config.get("gameSaveMax").getAsInt()) {
                        return new Data<>(Constant.CODE_FAILED, "今日救济金已领完");
                    }
                    account.daySave++;
                    info.saveTimes = param.someTimes;
                    info.balance = param.balance;
                    return new Data<>(Constant.CODE_SUCCESS, "救济金已到账");
                }
                info.balance = param.balance;
                info.profit += param.profit;
                info.flow += param.flow;
                info.betTimes = param.someTimes;
                break;
            case Constant.TYPE_UPDATE_CASINO:
                info.casino = param.casino;
                break;
            case Constant.TYPE_UPDATE_INFO_REWARD:
                if (info.infoReward != null) {
                    return new Data<>(Constant.CODE_FAILED, "资料奖励已领取");
                }
                info.infoReward = param.infoReward;
                info.balance = param.balance;
                break;
            case Constant.TYPE_UPDATE_INVITE_REWARD:
                info.balance += info.invite * 2000000L;
                info.invite = 0;
                Data<String> data = new Data<>(Constant.CODE_SUCCESS, "领取成功");
                data.data = String.valueOf(info.balance);
                return data;
            default:
                return new Data<>(Constant.CODE_FAILED, "未知的修改类型");
        }
        return new Data<>(Constant.CODE_SUCCESS, "修改成功");
    }

    private Data<String> upload(Account account, String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int headerEnd = text.indexOf("\r\n\r\n", text.indexOf("filename="));
        int end = text.indexOf("\r\n" + boundary, headerEnd);
        if (headerEnd < 0 || end < 0) {
            return new Data<>(Constant.CODE_FAILED, "没有文件");
        }
        String name = "avatar_" + account.id + "_" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
        images.put(name, text.substring(headerEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1));
        Data<String> data = new Data<>(Constant.CODE_SUCCESS, "上传成功");
        data.data = name;
        return data;
    }

    private Data<OrderResult> consume(Account account, GameOrder order) {
        boolean known = false;
        for (Account any : accounts.values()) {
            for (GameOrder kept : any.orders) {
                known |= kept.orderId != null && kept.orderId.equals(order.orderId);
            }
        }
        long now = System.currentTimeMillis();
        order.createTime = now;
        order.updateTime = now;
        Data<OrderResult> data = new Data<>(Constant.CODE_SUCCESS, "订单已处理");
        if (!known) {
            account.orders.add(order);
            if (order.purchaseState != null && order.purchaseState == 0) {
                credit(account.info, order.productId, now);
                data.msg = "购买成功";
            }
        } else {
            data.msg = "订单已处理过";
        }
        OrderResult result = new OrderResult();
        result.balance = account.info.balance;
        result.vipExpirationTime = account.info.vipExpirationTime;
        result.orderId = order.orderId;
        result.productId = order.productId;
        data.data = result;
        return data;
    }

    private static void credit(UserInfo info, String productId, long now) {
        long days = 0;
        switch (String.valueOf(productId)) {
            case "100w":
                info.balance += 1000000L;
                break;
            case "1000w":
                info.balance += 10000000L;
                break;
            case "1e":
                info.balance += 100000000L;
                break;
            case "1month":
                days = 30;
                break;
            case "3month":
                days = 90;
                break;
            case "1year":
                days = 365;
                break;
        }
        if (days > 0) {
            info.vipExpirationTime = Math.max(now, info.vipExpirationTime) + days * DAY;
            info.isVip = true;
        }
    }

    private Account newAccount(String phone, String nickname) {
        Account account = new Account();
        account.id = nextId++;
        account.phone = phone;
        account.info.id = account.id;
        account.info.nickname = nickname;
        account.info.balance = newUserBalance;
        accounts.put(account.id, account);
        return account;
    }

    private User user(Account account, String token) {
        User user = new User();
        user.id = account.id;
        user.phone = account.phone;
        user.password = account.password == null ? null : "******";
        user.token = token;
        user.info = gson.toJson(account.info);
        user.daySave = today().equals(account.saveDay) ? account.daySave : 0;
        return user;
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private Account account(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : accounts.get(id);
    }

    private Account byPhone(String phone) {
        for (Account account : accounts.values()) {
            if (account.phone != null && account.phone.equals(phone)) {
                return account;
            }
        }
        return null;
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                try {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
