// Stand-in for the app's API server, which can't be had here: a small HTTP server on the JDK's own
// com.sun.net.httpserver. Its state lives in memory, loaded at start from a data file (data.txt
// beside this file); every answer is computed from that state and the request. Its SMS is its
// console: it prints each captcha it issues. Payment is not rebuilt: the payment page answers
// unpaid. Start: java stubs/server/com/evdalin/stub/ApiServer.java PORT [DATA_FILE]
package com.evdalin.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ApiServer {

    static final String OK = "0", FAIL = "1", TOKEN_FAIL = "1006";

    /** A request's fields; a file part keeps its bytes. */
    static class Form extends HashMap<String, List<byte[]>> {
        String get(String name) {
            List<byte[]> values = super.get(name);
            return values == null ? null : new String(values.get(0), StandardCharsets.UTF_8);
        }
    }

    /** An error answer. */
    static class Failure extends RuntimeException {
        final String code;

        Failure(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class User {
        String id, mobile, password, nick, funds, avatar;
    }

    static class Address {
        String id, userId, contact, mobile, city, region, address;
    }

    static class Order {
        String id, userId, orderNo, kind, status, price, contactName, contactPhone, description, content;
        long deadline;
        List<String> images = new ArrayList<>();
    }

    private final PrintStream sms;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final List<Address> addresses = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> tags = new LinkedHashMap<>();
    private final Map<String, String> districts = new LinkedHashMap<>();
    private String cityId, cityName, version, versionContent;

    public ApiServer(int port, String dataFile, PrintStream sms) throws IOException {
        this.sms = sms;
        load(Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api", this::handle);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(Integer.parseInt(args[0]),
                args.length > 1 ? args[1] : "stubs/server/data.txt", System.out);
        server.start();
        System.out.println("API stand-in on http://127.0.0.1:" + server.port() + "/api");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** One record a line, fields split by |; deadlines are hours from the start. */
    private void load(List<String> lines) {
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "tag":
                    tags.put(f[1], f[2]);
                    break;
                case "city":
                    cityId = f[1];
                    cityName = f[2];
                    break;
                case "district":
                    districts.put(f[1], f[2]);
                    break;
                case "version":
                    version = f[1];
                    versionContent = f[2];
                    break;
                case "user":
                    addUser(f[1], f[2], f[3], f[4], f[5]);
                    break;
                case "address":
                    addAddress(f[1], f[2], f[3], f[4], f[5], f[6]);
                    break;
                case "order":
                    addOrder(f[1], f[2], f[3], f[4], Long.parseLong(f[5]), f[6], f[7], f[8], f[9]);
                    break;
                default:
                    throw new IllegalArgumentException("unknown record: " + line);
            }
        }
    }

    private Address addAddress(String userId, String contact, String mobile, String city, String region,
                               String text) {
        Address address = new Address();
        address.id = String.valueOf(addresses.size() + 1);
        address.userId = userId;
        address.contact = contact;
        address.mobile = mobile;
        address.city = city;
        address.region = region;
        address.address = text;
        addresses.add(address);
        return address;
    }

    private Order addOrder(String userId, String orderNo, String kind, String status, long hours, String price,
                           String contactName, String contactPhone, String description) {
        Order order = new Order();
        order.id = String.valueOf(orders.size() + 1);
        order.userId = userId;
        order.orderNo = orderNo;
        order.kind = kind;
        order.status = status;
        order.deadline = System.currentTimeMillis() + hours * 3600 * 1000;
        order.price = price;
        order.contactName = contactName;
        order.contactPhone = contactPhone;
        order.description = description;
        orders.add(order);
        return order;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api".length());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api";
        byte[] body;
        String type = "application/json;charset=UTF-8";
        try {
            Form form = parse(exchange);
            if (path.startsWith("/files/")) {
                body = files.get(path.substring("/files/".length()));
                type = "image/jpeg";
            } else if (path.equals("/version/app.apk")) {
                body = archive();
                type = "application/vnd.android.package-archive";
            } else if (path.equals("/orders/page") || path.equals("/pay")) {
                body = (path.equals("/pay") ? payPage(form) : orderHtml(base, form)).getBytes(StandardCharsets.UTF_8);
                type = "text/html;charset=UTF-8";
            } else {
                body = answer(OK, "", route(path, form, base));
            }
        } catch (Failure e) {
            body = answer(e.code, e.getMessage(), null);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private Object route(String path, Form form, String base) {
        switch (path) {
            case "/auth/captcha":
                return captcha(form.get("mobile"), form.get("type"));
            case "/auth/register":
                return register(form);
            case "/auth/login":
                return login(form.get("mobile"), form.get("password"));
            case "/auth/reset":
                return reset(form);
            case "/auth/password":
                return changePassword(form);
            case "/auth/logout":
                user(form);
                tokens.remove(form.get("token"));
                return null;
            case "/user/info":
                return userJson(user(form), base);
            case "/user/nick":
                return changeNick(form);
            case "/user/avatar":
                return avatar(form, base);
            case "/user/fund":
                return fund(form, base);
            case "/orders":
                return orderList(form, null, base);
            case "/orders/deadline":
                return orderList(form, form.get("kind"), base);
            case "/addresses":
                return addressList(user(form));
            case "/addresses/add":
                return saveAddress(form, null);
            case "/addresses/change":
                return saveAddress(form, form.get("id"));
            case "/regions/shanghai":
                return regions();
            case "/tags":
                List<Object> list = new ArrayList<>();
                tags.forEach((id, tag) -> list.add(map("id", id, "tag", tag)));
                return list;
            case "/repairs/add":
                return repair(form, base);
            case "/version":
                user(form);
                return map("version", map("version", version, "content", versionContent,
                        "url", base + "/version/app.apk"));
            default:
                throw new Failure(FAIL, "no such call: " + path);
        }
    }

    // ---------------------------------------------------------------- accounts

    private User byMobile(String mobile) {
        for (User user : users.values()) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    /** The user of the request's token, or the token failure. */
    private User user(Form form) {
        String id = tokens.get(String.valueOf(form.get("token")));
        if (id == null) {
            throw new Failure(TOKEN_FAIL, "登录已失效，请重新登录");
        }
        return users.get(id);
    }

    private Object captcha(String mobile, String type) {
        require(mobile, "请输入手机号");
        boolean known = byMobile(mobile) != null;
        if ("1".equals(type) && known) {
            throw new Failure(FAIL, "该手机号已注册");
        }
        if ("2".equals(type) && !known) {
            throw new Failure(FAIL, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(mobile + "|" + type, code);
        sms.println("SMS to " + mobile + ": captcha " + code + " (type " + type + ")");
        return null;
    }

    /** Uses up the captcha issued for that phone and type, or fails. */
    private void checkCaptcha(String mobile, String type, String code) {
        if (code == null || !code.equals(captchas.get(mobile + "|" + type))) {
            throw new Failure(FAIL, "验证码错误");
        }
        captchas.remove(mobile + "|" + type);
    }

    private Object register(Form form) {
        String mobile = form.get("mobile");
        require(form.get("password"), "请输入密码");
        if (byMobile(mobile) != null) {
            throw new Failure(FAIL, "该手机号已注册");
        }
        checkCaptcha(mobile, "1", form.get("captcha"));
        addUser("u" + (users.size() + 1), mobile, form.get("password"), "", "0.00");
        return null;
    }

    private void addUser(String id, String mobile, String password, String nick, String funds) {
        User user = new User();
        user.id = id;
        user.mobile = mobile;
        user.password = password;
        user.nick = nick;
        user.funds = funds;
        users.put(id, user);
    }

    private Object login(String mobile, String password) {
        User user = byMobile(mobile);
        if (user == null || !user.password.equals(password)) {
            throw new Failure(FAIL, "手机号或密码错误");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.id);
        return map("id", user.id, "token", token);
    }

    private Object reset(Form form) {
        User user = byMobile(form.get("mobile"));
        if (user == null) {
            throw new Failure(FAIL, "该手机号未注册");
        }
        require(form.get("password"), "请输入密码");
        checkCaptcha(user.mobile, "2", form.get("captcha"));
        user.password = form.get("password");
        tokens.values().removeIf(user.id::equals);
        return null;
    }

    private Object changePassword(Form form) {
        User user = user(form);
        if (!user.password.equals(form.get("old_password"))) {
            throw new Failure(FAIL, "原密码错误");
        }
        require(form.get("new_password"), "请输入新密码");
        user.password = form.get("new_password");
        return null;
    }

    private Object changeNick(Form form) {
        User user = user(form);
        if (!user.id.equals(form.get("id"))) {
            throw new Failure(FAIL, "不能修改他人的信息");
        }
        user.nick = require(form.get("nick"), "昵称不能为空");
        return null;
    }

    private Object userJson(User user, String base) {
        String pic = user.avatar == null ? "" : base + "/files/" + user.avatar;
        return map("id", user.id, "nick", user.nick, "total_funds", user.funds,
                "pic_o", pic, "pic_b", pic, "pic_m", pic);
    }

    private Object avatar(Form form, String base) {
        User user = user(form);
        List<byte[]> picture = form.remove("avatar");
        if (picture == null) {
            throw new Failure(FAIL, "请选择头像");
        }
        user.avatar = "avatar-" + user.id + "-" + files.size() + ".jpg";
        files.put(user.avatar, picture.get(0));
        return userJson(user, base);
    }

    private Object fund(Form form, String base) {
        User user = user(form);
        String money = require(form.get("money"), "请输入充值金额");
        return map("url", base + "/pay?user=" + user.id + "&money=" + money);
    }

    private String payPage(Form form) {
        return "<html><body><h3>充值 " + escape(form.get("money")) + " 元</h3><p>未支付</p></body></html>";
    }

    // ---------------------------------------------------------------- orders

    /** A page of the user's orders of that status; with a kind, only those, nearest deadline first. */
    private Object orderList(Form form, String kind, String base) {
        User user = user(form);
        List<Order> mine = new ArrayList<>();
        for (Order order : orders) {
            if (order.userId.equals(user.id) && order.status.equals(form.get("status"))
                    && (kind == null || order.kind.equals(kind))) {
                mine.add(order);
            }
        }
        if (kind != null) {
            mine.sort(Comparator.comparingLong(order -> order.deadline));
        }
        int size = Integer.parseInt(form.get("size"));
        int from = Math.min((Integer.parseInt(form.get("page")) - 1) * size, mine.size());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Object> list = new ArrayList<>();
        for (Order order : mine.subList(from, Math.min(from + size, mine.size()))) {
            list.add(map("order_no", order.orderNo, "kind", order.kind, "price", order.price,
                    "contact_name", order.contactName, "contact_phone", order.contactPhone,
                    "deadline", format.format(new Date(order.deadline)), "description", order.description,
                    "detail_url", base + "/orders/page?id=" + order.id));
        }
        return map("list", list);
    }

    private String orderHtml(String base, Form form) {
        for (Order order : orders) {
            if (order.id.equals(form.get("id"))) {
                StringBuilder page = new StringBuilder("<html><body><h3>订单号 " + escape(order.orderNo)
                        + "</h3><p>" + escape(order.description) + "</p><p>" + escape(order.content)
                        + "</p><p>￥" + escape(order.price) + "</p><p><a href=\"tel:" + escape(order.contactPhone)
                        + "\">" + escape(order.contactName) + " " + escape(order.contactPhone) + "</a></p>");
                for (String image : order.images) {
                    page.append("<img src=\"").append(base).append("/files/").append(image).append("\"/>");
                }
                return page.append("</body></html>").toString();
            }
        }
        return null;
    }

    private Object repair(Form form, String base) {
        User user = user(form);
        Address address = address(user, form.get("address_id"));
        StringBuilder picked = new StringBuilder();
        List<String> names = new ArrayList<>(tags.values());
        for (String position : require(form.get("tags"), "请选择报修项目").split(",")) {
            int index = Integer.parseInt(position.trim()) - 1;
            if (index < 0 || index >= names.size()) {
                throw new Failure(FAIL, "没有这个报修项目");
            }
            picked.append(picked.length() == 0 ? "" : "、").append(names.get(index));
        }
        Order order = addOrder(user.id, "R" + System.currentTimeMillis() % 100000000 + orders.size(), "3", "0",
                72, "0.00", address.contact, address.mobile, picked.toString());
        order.content = form.get("content");
        for (byte[] image : form.getOrDefault("images", List.of())) {
            String name = "repair-" + order.id + "-" + order.images.size() + ".jpg";
            files.put(name, image);
            order.images.add(name);
        }
        return map("id", order.id);
    }

    // ---------------------------------------------------------------- addresses

    private Address address(User user, String id) {
        for (Address address : addresses) {
            if (address.id.equals(id) && address.userId.equals(user.id)) {
                return address;
            }
        }
        throw new Failure(FAIL, "地址不存在");
    }

    private Object addressList(User user) {
        List<Object> list = new ArrayList<>();
        for (Address address : addresses) {
            if (address.userId.equals(user.id)) {
                list.add(map("id", address.id, "contact", address.contact, "mobile", address.mobile,
                        "city", address.city == null ? "" : cityName, "region", districts.get(address.region),
                        "address", address.address));
            }
        }
        return map("list", list);
    }

    /** Adds an address (id null) or changes one; a city or region not sent keeps the stored one. */
    private Object saveAddress(Form form, String id) {
        User user = user(form);
        String city = form.get("city"), region = form.get("region");
        if (city != null && !city.equals(cityId) || region != null && !districts.containsKey(region)) {
            throw new Failure(FAIL, "请选择区域");
        }
        String contact = require(form.get("contact"), "请输入联系人");
        String mobile = require(form.get("mobile"), "请输入手机号");
        String text = require(form.get("address"), "请输入详细地址");
        Address address = id == null ? addAddress(user.id, contact, mobile, city, region, text) : address(user, id);
        address.contact = contact;
        address.mobile = mobile;
        address.address = text;
        address.city = city == null ? address.city : city;
        address.region = region == null ? address.region : region;
        return null;
    }

    private Object regions() {
        List<Object> children = new ArrayList<>();
        districts.forEach((id, name) -> children.add(map("id", id, "region_name", name)));
        return List.of(map("id", cityId, "region_name", cityName, "children", children));
    }

    // ---------------------------------------------------------------- plumbing

    private static String require(String value, String message) {
        if (value == null || value.isEmpty()) {
            throw new Failure(FAIL, message);
        }
        return value;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /** An archive that is not signed like the app. */
    private byte[] archive() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("README"));
            zip.write(("version " + version).getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static byte[] answer(String code, String message, Object data) {
        StringBuilder json = new StringBuilder();
        json(map("code", code, "message", message, "data", data), json);
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void json(Object value, StringBuilder out) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(sep);
                json(entry.getKey(), out);
                out.append(':');
                json(entry.getValue(), out);
                sep = ",";
            }
            out.append(sep.equals("{") ? "{}" : "}");
        } else if (value instanceof List) {
            String sep = "[";
            for (Object item : (List<?>) value) {
                out.append(sep);
                json(item, out);
                sep = ",";
            }
            out.append(sep.equals("[") ? "[]" : "]");
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
    }

    /** The query string and the body: a URL-encoded form or multipart/form-data. */
    private static Form parse(HttpExchange exchange) throws IOException {
        Form form = new Form();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String query = exchange.getRequestURI().getRawQuery();
        if (contentType.startsWith("multipart/form-data")) {
            byte[] boundary = ("--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"))
                    .getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, boundary, 0);
            while (at >= 0) {
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
                int next = indexOf(body, boundary, headerEnd);
                if (headerEnd < 0 || next < 0) {
                    break;
                }
                String headers = new String(body, at, headerEnd - at, StandardCharsets.UTF_8);
                String name = headers.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
                form.computeIfAbsent(name, k -> new ArrayList<>())
                        .add(Arrays.copyOfRange(body, headerEnd + 4, next - 2));
                at = next;
            }
        } else {
            String text = new String(body, StandardCharsets.UTF_8);
            query = query == null ? text : query + "&" + text;
        }
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.computeIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            k -> new ArrayList<>()).add(URLDecoder.decode(pair.substring(eq + 1),
                            StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
