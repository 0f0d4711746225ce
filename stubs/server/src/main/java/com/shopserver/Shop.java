// Stand-in for the shop's back-end server: the in-memory state and the rules of every endpoint.
package com.shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

final class Shop {
    static final int OK = 200, NO_STORE = 1001, CART_PROBLEM = 1002, BAD_SIGN = 1003, NO_USER = 1004, BAD_PARAM = 1005,
            NOT_FOUND = 1006, STORE_CLOSED = 1007, STORE_UNUSABLE = 1008, STATE = 1009, STOCK = 1010, BAD_CODE = 1011,
            ERROR = 500;
    static final String TOKEN = "YOUR_SIGN_TOKEN";
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    /** Fields each request builder of UrlUtil signs besides client and timestamp; "?" = only when non-empty. */
    static final Map<String, String[]> SIGNED = new HashMap<>();
    static {
        String[][] t = {{"VersionCheck"}, {"HotSearch"}, {"AddressList"}, {"SendAuthCode", "mobileno", "type"},
                {"Logon", "mobileno", "code"}, {"NearStore", "x", "y"}, {"ProductHomeList", "id"},
                {"AdvertisementList", "storeid"}, {"CategoryList", "pid"},
                {"ProductSearch", "sorttype", "page", "limit", "kw?", "cid?", "storeId?"}, {"CartCheck", "storeId?", "items?"},
                {"OrderCreate", "fromId", "payType", "addressId", "items", "remark?"}, {"OrderRepurchase", "orderId", "payType"},
                {"OrderList", "page", "limit", "type"}, {"MessageList", "page", "limit", "type"},
                {"OrderCancel", "orderId", "reason"}, {"orderDetail", "orderId"}, {"orderDelete", "orderId"},
                {"StoreList", "page", "limit"}, {"StoreSearch", "x", "y", "page", "limit"}, {"StoreDelete", "ids"},
                {"StoreCreate", "storeId"}, {"AddressSubmit", "id", "cityId", "mapArea", "latitude", "longitude", "gender",
                "contactPerson", "phone", "detailAddress"}, {"DeleteAddress", "id"}, {"CityList", "provinceId?"},
                {"ArceList", "cityId"}, {"FeedBack", "title", "content"},
                {"LogSubmit", "mobileModel", "mobileBrand", "deviceIMEI", "content"}};
        for (String[] r : t) SIGNED.put(r[0], Arrays.copyOfRange(r, 1, r.length));
    }

    // The state; public fields are filled from the data file by name.
    public static final class Data { public int payMinutes; public JSONObject pay, version; public List<Store> stores;
        public List<Category> categories; public List<Product> products; public List<Place> cities;
        public List<String> banners, hot; public List<Message> messages; public List<User> users; }
    public static final class Store { public String id, name, address, open, close; public double lat, lng;
        public int radius; public Map<String, String[]> goods; final Map<String, Stock> stock = new LinkedHashMap<>(); }
    static final class Stock { BigDecimal price; int left; }
    public static final class Category { public String id, name, pid = "0"; public List<Category> children = new ArrayList<>(); }
    public static final class Product { public String id, name, spec, cid, desc; public BigDecimal price;
        public boolean bogo, choice; public int sales; }
    public static final class Place { public String id, name, province, city; public double lat, lng;
        public List<Place> districts = new ArrayList<>(); }
    public static final class User { public String id, mobile; public List<Address> addresses = new ArrayList<>();
        public List<String> favourites = new ArrayList<>(); public List<Seed> orders = new ArrayList<>();
        final List<Message> messages = new ArrayList<>(); final Set<String> read = new HashSet<>(); }
    public static final class Seed { public String store, status; public Map<String, Integer> items; public long minutesAgo; }
    public static final class Address { public String id, cityId, district, mapArea, detail, person, phone, gender;
        public double lat, lng; long updated; }
    public static final class Message { public String id, type = "2", title, message, date; }
    static final class Line { String productId; int qty; JSONObject json; }
    static final class Order { String id, number, takenCode, userId, storeId, payType, status, remark, reason;
        long created, deadline; JSONObject address; final List<Line> lines = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO; int quantity; boolean deleted; }
    static final class Bad extends RuntimeException { private static final long serialVersionUID = 1L; final int code;
        Bad(int code, String msg) { super(msg); this.code = code; } }

    final String base;
    final Data data;
    long clockOffset;
    final Map<String, Store> stores = new LinkedHashMap<>();
    final Map<String, Category> categories = new LinkedHashMap<>();
    final Map<String, Product> products = new LinkedHashMap<>();
    final Map<String, Place> cities = new LinkedHashMap<>(), districts = new LinkedHashMap<>();
    final Map<String, Integer> hot = new LinkedHashMap<>();           // hot category -> searches seen
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String[]> codes = new HashMap<>();              // mobile -> {code, expiry millis}
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Map<String, String>> feedback = new ArrayList<>(), crashReports = new ArrayList<>();
    final Random random = new SecureRandom();
    int nextUser = 10001, nextAddress = 1, nextOrder = 5001, nextMessage = 1000, orderSeq;
    private static KeyPair rsa;

    Shop(String json, String base) {
        this.base = base;
        data = JSON.parseObject(json, Data.class);
        for (Store s : data.stores) {
            stores.put(s.id, s);
            for (Map.Entry<String, String[]> g : s.goods.entrySet()) {
                Stock st = new Stock();
                st.price = new BigDecimal(g.getValue()[0]);
                st.left = Integer.parseInt(g.getValue()[1]);
                s.stock.put(g.getKey(), st);
            }
        }
        for (Category c : data.categories) {
            categories.put(c.id, c);
            for (Category child : c.children) {
                child.pid = c.id;
                categories.put(child.id, child);
            }
        }
        for (Product p : data.products) products.put(p.id, p);
        for (Place c : data.cities) {
            cities.put(c.id, c);
            for (Place d : c.districts) {
                d.city = c.id;
                districts.put(d.id, d);
            }
        }
        for (String id : data.hot) hot.put(id, 0);
        for (Message m : data.messages) m.id = "" + nextMessage++;
        for (User u : data.users) {
            u.id = "" + nextUser++;
            users.put(u.id, u);
            for (Address a : u.addresses) a.id = "" + nextAddress++;
            for (Seed o : u.orders)
                newOrder(u, stores.get(o.store), u.addresses.get(0), o.items, "1", "", now() - o.minutesAgo * 60000).status = o.status;
        }
    }

    long now() { return System.currentTimeMillis() + clockOffset; }

    String date(long millis) { return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(Instant.ofEpochMilli(millis).atZone(ZONE)); }

    // ---- dispatch and envelope ----

    JSONObject call(String key, Map<String, String> p) {
        try {
            if (!SIGNED.containsKey(key)) throw new Bad(NOT_FOUND, "未知接口");
            if (!sign(key, p).equals(p.get("sign"))) throw new Bad(BAD_SIGN, "签名错误");
            expireOrders();
            switch (key) {
                case "SendAuthCode": return sendAuthCode(p);
                case "Logon": return logon(p);
                case "NearStore": return nearStore(p);
                case "StoreSearch": return storeSearch(p);
                case "StoreCreate": return storeCreate(p);
                case "StoreList": return storeList(p);
                case "StoreDelete": return storeDelete(p);
                case "ProductHomeList": return homeList(p);
                case "AdvertisementList": return banners(p);
                case "CategoryList": return categoryList(p);
                case "ProductSearch": return productSearch(p);
                case "HotSearch": return hotSearch();
                case "CartCheck": return cartCheck(p);
                case "OrderCreate": return orderCreate(p);
                case "OrderRepurchase": return orderResume(p);
                case "OrderList": return orderList(p);
                case "orderDetail": return ok().fluentPut("data", orderJson(order(p), true));
                case "OrderCancel": return orderCancel(p);
                case "orderDelete": return orderDelete(p);
                case "AddressList": return addressList(p);
                case "AddressSubmit": return addressSubmit(p);
                case "DeleteAddress": return deleteAddress(p);
                case "CityList": return cityList(p);
                case "ArceList": return areaList(p);
                case "MessageList": return messageList(p);
                case "FeedBack": return feedBack(p);
                case "VersionCheck": return versionCheck(p);
                default: return logSubmit(p);      // LogSubmit
            }
        } catch (Bad b) {
            return reply(b.code, b.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return reply(ERROR, "服务器错误");
        }
    }

    /** The sign exactly as UrlUtil.getSignNo makes it for this key's request builder. */
    static String sign(String key, Map<String, String> p) {
        List<String> parts = new ArrayList<>(Arrays.asList("client" + str(p, "client"), "timestamp" + str(p, "timestamp")));
        for (String f : SIGNED.get(key)) {
            String name = f.replace("?", ""), v = str(p, name);
            if (!f.endsWith("?") || !v.isEmpty()) parts.add(name + v);
        }
        Collections.sort(parts);
        return md5(TOKEN + String.join("", parts) + TOKEN).toUpperCase();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String str(Map<String, String> p, String name) { String v = p.get(name); return v == null ? "" : v; }

    static String need(Map<String, String> p, String name) {
        String v = str(p, name).trim();
        if (v.isEmpty()) throw new Bad(BAD_PARAM, "缺少参数" + name);
        return v;
    }

    static int integer(Map<String, String> p, String name) {
        try {
            return Integer.parseInt(need(p, name));
        } catch (NumberFormatException e) {
            throw new Bad(BAD_PARAM, "参数错误" + name);
        }
    }

    /** An ordered JSON object from name, value pairs. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject reply(int code, String message) { return obj("code", code, "message", message); }

    static JSONObject ok() { return reply(OK, "success"); }

    static JSONObject done(String message, Object... data) { return reply(OK, message).fluentPut("data", obj(data)); }

    /** One page of rows with the pagination block the list screens read. */
    static JSONObject page(List<?> rows, Map<String, String> p) {
        int page = Math.max(1, integer(p, "page")), limit = Math.max(1, integer(p, "limit"));
        int from = Math.min(rows.size(), (page - 1) * limit), to = Math.min(rows.size(), from + limit);
        return ok().fluentPut("list", new ArrayList<>(rows.subList(from, to)))
                .fluentPut("pagination", obj("curPage", page, "hasMore", to < rows.size()));
    }

    // ---- login ----

    User loggedIn(Map<String, String> p) {
        User u = users.get(str(p, "u"));
        if (u == null) throw new Bad(NO_USER, "请先登录");
        return u;
    }

    static String mobile(Map<String, String> p) {
        String m = str(p, "mobileno");
        if (!m.matches("1[3-9]\\d{9}")) throw new Bad(BAD_PARAM, "手机号码格式不正确");
        return m;
    }

    JSONObject sendAuthCode(Map<String, String> p) {
        String mobile = mobile(p), code = String.format("%06d", random.nextInt(1000000));
        if (!"1".equals(str(p, "type"))) throw new Bad(BAD_PARAM, "验证码类型错误");
        codes.put(mobile, new String[]{code, "" + (now() + 5 * 60000)});
        // The code is only printed to the server's standard output for whoever runs it to read. No
        // message reaches the phone, though the reply says the code was sent.
        System.out.println("[ShopServer] login code for " + mobile + ": " + code);
        return done("验证码已发送");
    }

    /** The code last sent to the mobile, once and within 5 minutes; a new mobile becomes a new user. */
    JSONObject logon(Map<String, String> p) {
        String mobile = mobile(p);
        String[] c = codes.get(mobile);
        if (c == null || !c[0].equals(str(p, "code")) || now() > Long.parseLong(c[1])) throw new Bad(BAD_CODE, "验证码错误或已过期");
        codes.remove(mobile);
        User u = null;
        for (User x : users.values()) if (x.mobile.equals(mobile)) u = x;
        if (u == null) {
            u = new User();
            u.id = "" + nextUser++;
            u.mobile = mobile;
            users.put(u.id, u);
        }
        return done("登录成功", "userId", u.id, "mobile", u.mobile);
    }

    // ---- stores ----

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
                + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** The point x (latitude), y (longitude) the app sends, or null when it sends none. */
    static double[] point(Map<String, String> p) {
        try {
            return new double[]{Double.parseDouble(str(p, "x")), Double.parseDouble(str(p, "y"))};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static int minutes(String hhmm) { String[] t = hhmm.split(":"); return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]); }

    boolean isOpen(Store s) {
        ZonedDateTime t = Instant.ofEpochMilli(now()).atZone(ZONE);
        int m = t.getHour() * 60 + t.getMinute(), open = minutes(s.open), close = minutes(s.close);
        return open <= close ? m >= open && m < close : m >= open || m < close;
    }

    JSONObject storeJson(Store s, double[] at, User u) {
        double d = at == null ? -1 : distance(at[0], at[1], s.lat, s.lng);
        return obj("id", s.id, "showName", s.name, "bhOpen", s.open, "bhClose", s.close, "bhTimes", s.open + "-" + s.close,
                "detailAddress", s.address, "distance", d < 0 ? "" : "" + Math.round(d),
                "distanceKm", d < 0 ? "" : String.format("%.2fkm", d / 1000), "hasCollected", u != null && u.favourites.contains(s.id));
    }

    /** The nearest store whose service radius takes in the point. */
    JSONObject nearStore(Map<String, String> p) {
        double[] at = point(p);
        Store best = null;
        for (Store s : at == null ? Collections.<Store>emptyList() : stores.values())
            if (distance(at[0], at[1], s.lat, s.lng) <= s.radius
                    && (best == null || distance(at[0], at[1], s.lat, s.lng) < distance(at[0], at[1], best.lat, best.lng))) best = s;
        if (best == null) throw new Bad(NO_STORE, "当前位置暂未开通服务");
        return ok().fluentPut("data", storeJson(best, at, null));
    }

    JSONObject storeSearch(Map<String, String> p) {
        double[] at = point(p);
        List<Store> list = new ArrayList<>(stores.values());
        if (at != null) list.sort(Comparator.comparingDouble(s -> distance(at[0], at[1], s.lat, s.lng)));
        List<JSONObject> rows = new ArrayList<>();
        for (Store s : list) rows.add(storeJson(s, at, users.get(str(p, "u"))));
        return page(rows, p);
    }

    JSONObject storeCreate(Map<String, String> p) {
        User u = loggedIn(p);
        Store s = stores.get(str(p, "storeId"));
        if (s == null) throw new Bad(NOT_FOUND, "门店不存在");
        if (!u.favourites.contains(s.id)) u.favourites.add(0, s.id);
        return done("收藏成功");
    }

    JSONObject storeList(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<>();
        for (String id : loggedIn(p).favourites) {
            Store s = stores.get(id);
            rows.add(obj("id", s.id, "showName", s.name, "detailAddress", s.address, "bhOpen", s.open, "bhClose", s.close,
                    "bhTimes", s.open + "-" + s.close, "latitude", "" + s.lat, "longitude", "" + s.lng));
        }
        return page(rows, p);
    }

    JSONObject storeDelete(Map<String, String> p) {
        User u = loggedIn(p);
        for (String id : need(p, "ids").split(",")) u.favourites.remove(id.trim());
        return done("已删除");
    }

    // ---- catalogue ----

    /** A product as the store sells it (its price and stock), or at the list price when the store has none. */
    JSONObject productJson(Product p, Stock s) {
        return obj("id", p.id, "name", p.name, "imgUrl", base + "/img/product/" + p.id + ".png", "specification", p.spec,
                "actualPrice", (s == null ? p.price : s.price).toPlainString(), "originalPrice", p.price.toPlainString(),
                "stockOnHand", s == null ? 0 : s.left, "isCanBuy", s != null && s.left > 0, "isBogo", p.bogo,
                "isChoice", p.choice, "productDetail", base + "/product/" + p.id + ".html");
    }

    boolean under(String cid, String top) {
        for (Category c = categories.get(cid); c != null; c = categories.get(c.pid)) if (c.id.equals(top)) return true;
        return false;
    }

    /** One section per top category the store sells: featured first, then best sellers, six at most. */
    JSONObject homeList(Map<String, String> p) {
        Store s = stores.get(str(p, "id"));
        List<JSONObject> sections = new ArrayList<>();
        for (Category top : s == null ? Collections.<Category>emptyList() : data.categories) {
            List<Product> list = new ArrayList<>();
            for (String id : s.stock.keySet()) if (under(products.get(id).cid, top.id)) list.add(products.get(id));
            list.sort(Comparator.comparing((Product x) -> !x.choice).thenComparing(x -> -x.sales));
            JSONArray items = new JSONArray();
            for (Product x : list.subList(0, Math.min(6, list.size()))) items.add(productJson(x, s.stock.get(x.id)));
            if (!items.isEmpty()) sections.add(obj("id", top.id, "name", top.name, "cid", top.id, "cname", top.name, "products", items));
        }
        return ok().fluentPut("list", sections);
    }

    JSONObject banners(Map<String, String> p) {
        Store s = stores.get(str(p, "storeid"));
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; s != null && i < data.banners.size(); i++) {
            String id = data.banners.get(i);
            if (s.stock.containsKey(id))
                rows.add(productJson(products.get(id), s.stock.get(id)).fluentPut("adveimg", base + "/img/banner/" + (i + 1) + ".png"));
        }
        return ok().fluentPut("list", rows);
    }

    JSONObject categoryList(Map<String, String> p) {
        String pid = need(p, "pid");
        List<JSONObject> rows = new ArrayList<>();
        for (Category c : categories.values())
            if (c.pid.equals(pid)) rows.add(obj("id", c.id, "name", c.name, "cid", c.id, "cname", c.name));
        return ok().fluentPut("list", rows);
    }

    /** The store's goods in the category (and those under it) matching the keyword; sorted by sales or price. */
    JSONObject productSearch(Map<String, String> p) {
        Store s = stores.get(str(p, "storeId"));
        String cid = str(p, "cid"), kw = str(p, "kw").trim().toLowerCase(Locale.ROOT);
        int sort = integer(p, "sorttype");
        boolean all = cid.isEmpty() || cid.equals("0");
        if (hot.containsKey(cid)) hot.put(cid, hot.get(cid) + 1);
        List<Product> list = new ArrayList<>();
        for (String id : s == null ? Collections.<String>emptySet() : s.stock.keySet()) {
            Product x = products.get(id);
            if ((all || under(x.cid, cid)) && (x.name + " " + x.spec).toLowerCase(Locale.ROOT).contains(kw)) list.add(x);
        }
        Comparator<Product> byPrice = Comparator.comparing(x -> s.stock.get(x.id).price);
        list.sort(sort == 1 ? byPrice : sort == 2 ? byPrice.reversed() : Comparator.comparingInt((Product x) -> -x.sales));
        List<JSONObject> rows = new ArrayList<>();
        for (Product x : list) rows.add(productJson(x, s.stock.get(x.id)));
        return page(rows, p);
    }

    /** The hot categories, the most searched first. */
    JSONObject hotSearch() {
        List<String> ids = new ArrayList<>(hot.keySet());
        ids.sort(Comparator.comparingInt(id -> -hot.get(id)));
        List<JSONObject> rows = new ArrayList<>();
        for (String id : ids) rows.add(obj("id", id, "name", categories.get(id).name));
        return ok().fluentPut("list", rows);
    }

    /** Items as the app sends them: [{"productId":..,"quantity":..(,"unitPrice":..)}], quantities merged per product. */
    static Map<String, JSONObject> items(String text) {
        Map<String, JSONObject> map = new LinkedHashMap<>();
        try {
            for (Object o : JSON.parseArray(text)) {
                JSONObject j = (JSONObject) o, prev = map.get(j.getString("productId"));
                int q = Integer.parseInt(j.getString("quantity")) + (prev == null ? 0 : prev.getIntValue("quantity"));
                if (j.getString("productId") == null || q < 1) throw new IllegalArgumentException();
                if (j.get("unitPrice") != null) j.put("unitPrice", new BigDecimal(j.getString("unitPrice")));
                map.put(j.getString("productId"), j.fluentPut("quantity", q));
            }
        } catch (RuntimeException e) {
            throw new Bad(BAD_PARAM, "商品参数错误");
        }
        return map;
    }

    /** One row per cart item with the store's price and stock; the code says whether the cart can be ordered. */
    JSONObject cartCheck(Map<String, String> p) {
        Store s = stores.get(str(p, "storeId"));
        JSONArray rows = new JSONArray();
        boolean problem = false;
        for (Map.Entry<String, JSONObject> e : items(str(p, "items")).entrySet()) {
            Product x = products.get(e.getKey());
            int q = e.getValue().getIntValue("quantity");
            Stock st = s == null ? null : s.stock.get(e.getKey());
            JSONObject row = x != null ? productJson(x, st) : obj("id", e.getKey(), "name", "商品已下架", "actualPrice", "0.00",
                    "originalPrice", "0.00", "stockOnHand", 0, "imgUrl", base + "/img/product/" + e.getKey() + ".png");
            boolean has = st != null && st.left >= q;
            rows.add(row.fluentPut("quantity", "" + q).fluentPut("isHasStock", has).fluentPut("hasStock", has)
                    .fluentPut("isOfStore", st != null).fluentPut("ofStore", st != null));
            problem |= !has;
        }
        JSONObject r = s == null ? reply(STORE_UNUSABLE, "当前位置暂无门店服务") : !isOpen(s) ? reply(STORE_CLOSED, "门店已打烊")
                : problem ? reply(CART_PROBLEM, "部分商品库存不足或不在本店销售") : ok();
        return r.fluentPut("list", rows);
    }

    // ---- orders ----

    static String statusDesc(String status) {
        int i = Arrays.asList("1", "2", "3", "4", "10").indexOf(status);
        return i < 0 ? "已取消" : new String[]{"待支付", "已支付", "备货中", "配送中", "已完成"}[i];
    }

    Order newOrder(User u, Store s, Address a, Map<String, Integer> items, String payType, String remark, long at) {
        Order o = new Order();
        o.id = "" + nextOrder++;
        o.number = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(Instant.ofEpochMilli(at).atZone(ZONE))
                + String.format("%04d", ++orderSeq % 10000);
        o.takenCode = String.format("%06d", random.nextInt(1000000));
        o.userId = u.id; o.storeId = s.id; o.payType = payType; o.remark = remark; o.status = "1";
        o.created = at; o.deadline = at + data.payMinutes * 60000L;
        o.address = addressJson(a);
        for (Map.Entry<String, Integer> e : items.entrySet()) {
            Line l = new Line();
            l.productId = e.getKey(); l.qty = e.getValue();
            Stock st = s.stock.get(l.productId);
            l.json = productJson(products.get(l.productId), st).fluentPut("quantity", "" + l.qty);
            l.json.remove("stockOnHand");          // a snapshot of the line, not of the store's shelf
            l.json.remove("isCanBuy");
            o.lines.add(l);
            o.total = o.total.add(st.price.multiply(BigDecimal.valueOf(l.qty)));
            o.quantity += l.qty;
        }
        orders.put(o.id, o);
        return o;
    }

    void addMessage(String userId, String title, String text) {
        Message m = new Message();
        m.id = "" + nextMessage++; m.type = "1"; m.title = title; m.message = text; m.date = date(now());
        users.get(userId).messages.add(m);
    }

    /** An unpaid order past its pay deadline is cancelled and its stock goes back to the store. */
    void expireOrders() {
        for (Order o : orders.values())
            if (o.status.equals("1") && now() >= o.deadline) {
                cancel(o, "timeout");
                addMessage(o.userId, "订单已关闭", "订单" + o.number + "超时未支付，已自动取消");
            }
    }

    void cancel(Order o, String reason) {
        o.status = "-2";
        o.reason = reason;
        for (Line l : o.lines) stores.get(o.storeId).stock.get(l.productId).left += l.qty;
    }

    static String payType(Map<String, String> p) {
        String t = str(p, "payType");
        if (t.equals("3")) throw new Bad(BAD_PARAM, "暂不支持银联支付");
        if (!t.equals("1") && !t.equals("2")) throw new Bad(BAD_PARAM, "支付方式错误");
        return t;
    }

    /** Checks store, address, stock and prices, keeps the stock for the order and answers with the pay request. */
    JSONObject orderCreate(Map<String, String> p) {
        User u = loggedIn(p);
        String payType = payType(p);
        Store s = stores.get(str(p, "fromId"));
        if (s == null) throw new Bad(STORE_UNUSABLE, "当前位置暂无门店服务");
        if (!isOpen(s)) throw new Bad(STORE_CLOSED, "门店已打烊");
        Address a = null;
        for (Address x : u.addresses) if (x.id.equals(str(p, "addressId"))) a = x;
        if (a == null) throw new Bad(NOT_FOUND, "收货地址不存在，请重新选择");
        Map<String, JSONObject> items = items(str(p, "items"));
        if (items.isEmpty()) throw new Bad(BAD_PARAM, "请选择商品");
        Map<String, Integer> lines = new LinkedHashMap<>();
        for (Map.Entry<String, JSONObject> e : items.entrySet()) {
            Stock st = s.stock.get(e.getKey());
            int q = e.getValue().getIntValue("quantity");
            if (st == null) throw new Bad(STOCK, "有商品不在本店销售，请刷新购物车");
            if (st.left < q) throw new Bad(STOCK, products.get(e.getKey()).name + "库存不足");
            BigDecimal unit = e.getValue().getBigDecimal("unitPrice");
            if (unit == null || unit.compareTo(st.price) != 0) throw new Bad(STOCK, "商品价格已变动，请刷新购物车");
            lines.put(e.getKey(), q);
        }
        Order o = newOrder(u, s, a, lines, payType, str(p, "remark"), now());
        for (Line l : o.lines) s.stock.get(l.productId).left -= l.qty;
        addMessage(u.id, "订单已提交", "订单" + o.number + "已提交，请在" + data.payMinutes + "分钟内完成支付");
        return payReply(o, "下单成功");
    }

    Order order(Map<String, String> p) {
        User u = loggedIn(p);
        Order o = orders.get(str(p, "orderId"));
        if (o == null || o.deleted || !o.userId.equals(u.id)) throw new Bad(NOT_FOUND, "订单不存在");
        return o;
    }

    /** A new pay request for an order still unpaid, with the pay type the user chose now. */
    JSONObject orderResume(Map<String, String> p) {
        Order o = order(p);
        if (!o.status.equals("1")) throw new Bad(STATE, "订单" + statusDesc(o.status) + "，无法支付");
        o.payType = payType(p);
        return payReply(o, "success");
    }

    JSONObject payReply(Order o, String message) {
        return done(message, "orderId", o.id, "payType", o.payType, "request", payRequest(o));
    }

    /** The pay request data (PayModel) for WeChat (1) or Alipay (2); nothing is charged here. */
    JSONObject payRequest(Order o) {
        JSONObject pay = data.pay;
        if (o.payType.equals("1")) {
            String nonce = String.format("%016x%016x", random.nextLong(), random.nextLong());
            // WeChat Pay only accepts a prepayid that its unified-order API issued. This one is
            // built from the order number and six random digits, so WeChat would refuse the
            // request.
            JSONObject r = obj("appid", pay.getString("wxAppId"), "partnerid", pay.getString("wxPartnerId"),
                    "prepayid", "wx" + o.number + String.format("%06d", random.nextInt(1000000)), "package_w", "Sign=WXPay",
                    "package", "Sign=WXPay", "noncestr", nonce, "timestamp", "" + now() / 1000);
            String signed = "appid=" + r.get("appid") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + r.get("partnerid")
                    + "&prepayid=" + r.get("prepayid") + "&timestamp=" + r.get("timestamp") + "&key=" + pay.getString("wxKey");
            return r.fluentPut("sign", md5(signed).toUpperCase());
        }
        // Alipay's order string, field by field as OrderPreActivity.getOrderInfo joins them, signed SHA1withRSA
        String[] f = {"_input_charset", "utf-8", "body", o.lines.get(0).json.getString("name") + "等" + o.quantity + "件商品",
                "it_b_pay", Math.max(1, (o.deadline - now() + 59999) / 60000) + "m", "notify_url", base + "/pay/notify",
                "out_trade_no", o.number, "partner", pay.getString("aliPartner"), "payment_type", "1",
                "seller_id", pay.getString("aliSeller"), "service", "mobile.securitypay.pay", "subject", "订单" + o.number,
                "total_fee", o.total.toPlainString()};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < f.length; i += 2) sb.append(i == 0 ? "" : "&").append(f[i]).append("=\"").append(f[i + 1]).append('"');
        try {
            // The key pair is made once per process, and only this process holds it. Alipay checks
            // the sign against the public key the merchant registered with it, so it would refuse
            // this order string.
            synchronized (Shop.class) {
                if (rsa == null) {
                    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                    g.initialize(1024);
                    rsa = g.generateKeyPair();
                }
            }
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initSign(rsa.getPrivate());
            sig.update(sb.toString().getBytes(StandardCharsets.UTF_8));
            return obj("inputCharset", f[1], "body", f[3], "itBPay", f[5], "notify_url", f[7], "out_trade_no", f[9],
                    "partner", f[11], "paymentType", f[13], "sellerId", f[15], "service", f[17], "subject", f[19],
                    "total_fee", f[21], "sign", URLEncoder.encode(Base64.getEncoder().encodeToString(sig.sign()), "UTF-8"),
                    "signType", "RSA");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    JSONObject orderJson(Order o, boolean detail) {
        JSONArray lines = new JSONArray();
        for (Line l : o.lines) lines.add(l.json);
        JSONObject j = obj("id", o.id, "number", o.number, "createDate", date(o.created), "status", o.status,
                "statusDesc", statusDesc(o.status), "totalQuantity", o.quantity, "totalAmount", o.total.toPlainString(),
                "remainingTime", o.status.equals("1") ? "" + Math.max(0, (o.deadline - now() + 999) / 1000) : "", "products", lines);
        if (detail) j.putAll(obj("takenCode", o.takenCode, "remark", o.remark, "payType", o.payType, "storeId", o.storeId,
                "address", o.address));
        return j;
    }

    /** Tabs: 0 all, 1 waiting for payment, 2 waiting for the goods (paid, packing, delivering), 3 completed. */
    JSONObject orderList(Map<String, String> p) {
        User u = loggedIn(p);
        int type = integer(p, "type");
        if (type < 0 || type > 3) throw new Bad(BAD_PARAM, "订单类型错误");
        List<String> statuses = Arrays.asList(new String[][]{{}, {"1"}, {"2", "3", "4"}, {"10"}}[type]);
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values())
            if (o.userId.equals(u.id) && !o.deleted && (type == 0 || statuses.contains(o.status))) list.add(o);
        list.sort(Comparator.comparingLong((Order o) -> -o.created).thenComparing(o -> -Integer.parseInt(o.id)));
        List<JSONObject> rows = new ArrayList<>();
        for (Order o : list) rows.add(orderJson(o, false));
        return page(rows, p);
    }

    JSONObject orderCancel(Map<String, String> p) {
        Order o = order(p);
        if (!o.status.equals("1")) throw new Bad(STATE, "订单" + statusDesc(o.status) + "，无法取消");
        cancel(o, need(p, "reason"));
        addMessage(o.userId, "订单已取消", "订单" + o.number + "已取消");
        return done("订单已取消");
    }

    JSONObject orderDelete(Map<String, String> p) {
        Order o = order(p);
        if (!o.status.equals("-2") && !o.status.equals("10")) throw new Bad(STATE, "订单进行中，无法删除");
        o.deleted = true;
        return done("已删除", "id", o.id);
    }

    // ---- addresses, cities ----

    JSONObject addressJson(Address a) {
        return obj("id", a.id, "contactPerson", a.person, "phone", a.phone, "contactPhone", a.phone, "gender", a.gender,
                "cityId", a.cityId, "cityName", cities.get(a.cityId).name, "districtName", a.district, "mapArea", a.mapArea,
                "detailAddress", a.detail, "latitude", "" + a.lat, "longitude", "" + a.lng);
    }

    JSONObject addressList(Map<String, String> p) {
        List<Address> list = new ArrayList<>(loggedIn(p).addresses);
        list.sort(Comparator.comparingLong((Address a) -> -a.updated));
        List<JSONObject> rows = new ArrayList<>();
        for (Address a : list) rows.add(addressJson(a));
        return ok().fluentPut("list", rows);
    }

    /** id "0" adds an address, another id changes that one; the map point is stored as sent. */
    JSONObject addressSubmit(Map<String, String> p) {
        User u = loggedIn(p);
        Place city = cities.get(str(p, "cityId"));
        if (city == null) throw new Bad(BAD_PARAM, "请选择城市");
        String id = need(p, "id"), area = need(p, "mapArea"), phone = need(p, "phone");
        if (!phone.matches("\\d{11}")) throw new Bad(BAD_PARAM, "手机号码格式不正确");
        Address a = id.equals("0") ? new Address() : null;
        for (Address x : u.addresses) if (x.id.equals(id)) a = x;
        if (a == null) throw new Bad(NOT_FOUND, "地址不存在");
        Place district = null;
        for (Place d : city.districts) if (d.name.equals(area)) district = d;
        double lat, lng;
        try {
            lat = Double.parseDouble(str(p, "latitude"));
            lng = Double.parseDouble(str(p, "longitude"));
        } catch (NumberFormatException e) {
            lat = lng = 0;
        }
        boolean sameCity = city.id.equals(a.cityId);
        a.person = need(p, "contactPerson"); a.phone = phone; a.gender = need(p, "gender"); a.detail = need(p, "detailAddress");
        a.district = district != null ? district.name : sameCity ? a.district : "";
        a.cityId = city.id; a.mapArea = area; a.lat = lat; a.lng = lng; a.updated = now();
        if (a.id == null) {
            a.id = "" + nextAddress++;
            u.addresses.add(a);
        }
        return done("保存成功", "id", a.id);
    }

    /** By id alone: the app sends no user with it. */
    JSONObject deleteAddress(Map<String, String> p) {
        String id = need(p, "id");
        for (User u : users.values()) if (u.addresses.removeIf(a -> a.id.equals(id))) return done("删除成功");
        throw new Bad(NOT_FOUND, "地址不存在");
    }

    JSONObject cityList(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<>();
        for (Place c : cities.values())
            if (str(p, "provinceId").isEmpty() || str(p, "provinceId").equals(c.province)) rows.add(obj("id", c.id, "cityName", c.name));
        return ok().fluentPut("list", rows);
    }

    JSONObject areaList(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<>();
        for (Place d : districts.values())
            if (d.city.equals(str(p, "cityId"))) rows.add(obj("id", d.id, "cityId", d.city, "districtName", d.name));
        return ok().fluentPut("list", rows);
    }

    // ---- messages, feedback, version, crash logs ----

    /** Type 1 the user's own, 2 the shop's; newest first. Messages on a page answered count as read from then on. */
    JSONObject messageList(Map<String, String> p) {
        User u = loggedIn(p);
        String type = need(p, "type");
        if (!type.equals("1") && !type.equals("2")) throw new Bad(BAD_PARAM, "消息类型错误");
        List<Message> list = new ArrayList<>(type.equals("1") ? u.messages : data.messages);
        list.sort(Comparator.comparing((Message m) -> m.date).thenComparing(m -> Integer.parseInt(m.id)).reversed());
        List<JSONObject> rows = new ArrayList<>();
        for (Message m : list)
            rows.add(obj("id", m.id, "type", m.type, "title", m.title, "message", m.message,
                    "isRead", "" + u.read.contains(m.id), "createDate", m.date));
        JSONObject r = page(rows, p);
        for (Object o : r.getJSONArray("list")) u.read.add(((JSONObject) o).getString("id"));
        return r;
    }

    Map<String, String> record(Map<String, String> p, String... names) {
        Map<String, String> r = new LinkedHashMap<>();
        for (String n : names) r.put(n, str(p, n));
        r.put("time", date(now()));
        return r;
    }

    JSONObject feedBack(Map<String, String> p) {
        loggedIn(p);
        need(p, "title");
        need(p, "content");
        feedback.add(record(p, "u", "title", "content", "v", "mac"));
        return done("感谢您的反馈");
    }

    JSONObject logSubmit(Map<String, String> p) {
        crashReports.add(record(p, "u", "mobileModel", "mobileBrand", "deviceIMEI", "content", "v"));
        return done("ok");
    }

    /** Compares dotted or plain version numbers part by part. */
    static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long m = i < x.length ? Long.parseLong(x[i]) : 0, n = i < y.length ? Long.parseLong(y[i]) : 0;
            if (m != n) return Long.compare(m, n);
        }
        return 0;
    }

    /** v is the app's version name (dotted) or code: either is compared with the current version's. */
    JSONObject versionCheck(Map<String, String> p) {
        JSONObject v = data.version;
        String client = str(p, "v").trim(), latest = v.getString(client.contains(".") ? "versionName" : "versionCode");
        boolean hasNew;
        try {
            hasNew = compareVersion(latest, client) > 0;
        } catch (NumberFormatException e) {
            hasNew = false;
        }
        return done(hasNew ? "发现新版本" : "已是最新版本", "versionCode", v.getString("versionCode"),
                "versionName", v.getString("versionName"), "downloadUrl", base + "/download/" + v.getString("file"),
                "remark", v.getString("remark")).fluentPut("hasNew", hasNew);
    }
}
