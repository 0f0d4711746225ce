/*
 * Checks the client rules that browsing and the cart depend on, against a live server and the
 * app's own caches. The signing test builds parameters with UrlUtil and sends them through post(),
 * which finds each endpoint by key in UrlConfigManager and returns the answer as JSON. The parser
 * test feeds fixed JSON strings to each parser. The cache tests drive CartUtil and SearchUtil and
 * call endProcess() from AppTestBase between steps, and the assertions after it expect the caches
 * to still hold what was stored before.
 */
package com.ralrarix.cus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melvetix.model.BaseModel;
import com.melvetix.model.VersionModel;
import com.melvetix.net.UrlConfigManager;
import com.melvetix.net.UrlUtil;
import com.melvetix.parser.VersionParser;
import com.melvetix.util.AppUtil;
import com.ralrarix.cus.model.CartCheckModel;
import com.ralrarix.cus.model.CartModel;
import com.ralrarix.cus.model.ProductModel;
import com.ralrarix.cus.model.SearchKeyModel;
import com.ralrarix.cus.model.StoreModel;
import com.ralrarix.cus.model.UserModel;
import com.ralrarix.cus.parser.ProductParser;
import com.ralrarix.cus.parser.StoreParser;
import com.ralrarix.cus.parser.UserParser;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The rules that browsing and the cart rest on: request signing, the parsers' code branches, the cart and search caches. */
public class ShopRulesTest extends AppTestBase {

    @Test
    public void requestsAreSignedAsTheServerChecksThem() throws Exception {
        AppUtil.saveParam("customer_u_near_store_id", "1");
        AppUtil.saveParam("customer_u_id", "10001");
        // Each UrlUtil builder returns a form map that the server accepts with code 200, which is
        // what a correct sign looks like to it.
        assertEquals(200, post("VersionCheck", UrlUtil.get(app())).getIntValue("code"));
        assertEquals("1", post("NearStore", UrlUtil.getNearStore(app(), LAT + "", LNG + "")).getJSONObject("data").getString("id"));
        // This map is kept in a variable so one of its values can be changed after it was built
        // and signed.
        Map<String, String> search = UrlUtil.getProductSearch(app(), "苹果", "", "1", "2");
        assertEquals(2, post("ProductSearch", search).getJSONArray("list").size());
        // One cart row as a JSON array string, sent unchanged to both the cart check and the
        // order.
        String items = "[{\"productId\":\"101\",\"quantity\":\"1\",\"unitPrice\":\"12.50\"}]";
        assertEquals(200, post("CartCheck", UrlUtil.getCartCheck(app(), items)).getIntValue("code"));
        assertEquals(200, post("OrderCreate", UrlUtil.getOrderCreate(app(), "1", "1", "", items)).getIntValue("code"));

        // Changing kw after the map was built leaves the old sign in place, so the server must
        // answer 1003 instead of the two results.
        search.put("kw", "香蕉");
        assertEquals("a changed value breaks the sign", 1003, post("ProductSearch", search).getIntValue("code"));
    }

    @Test
    public void parsersFillTheResultOnlyOnTheirCodes() {
        BaseModel page = ProductParser.productParser("{\"code\":200,\"list\":[{\"id\":\"101\",\"name\":\"红富士苹果\","
                + "\"stockOnHand\":20,\"isCanBuy\":true}],\"pagination\":{\"curPage\":1,\"hasMore\":true}}");
        ProductModel apple = ((List<ProductModel>) page.getResult()).get(0);
        assertEquals("红富士苹果", apple.getName());
        assertTrue(apple.isCanBuy() && page.getPagination().isHasMore());
        // Any other code, here 1005 for a missing page parameter, leaves the result null.
        assertNull(ProductParser.productParser("{\"code\":1005,\"message\":\"缺少参数page\"}").getResult());

        // The cart-check parser still parses its rows under code 1002, so product 103 reads as out
        // of stock but belonging to this store.
        BaseModel cart = ProductParser.productShopCardParser("{\"code\":1002,\"message\":\"部分商品库存不足\",\"list\":"
                + "[{\"id\":\"103\",\"stockOnHand\":8,\"isHasStock\":false,\"isOfStore\":true}]}");
        ProductModel short8 = ((List<ProductModel>) cart.getResult()).get(0);
        assertTrue("a cart check lists its rows whatever the code", !short8.isHasStock() && short8.isOfStore());

        // Code 1001 keeps the code and gives no StoreModel, while code 200 with data gives one.
        BaseModel none = StoreParser.nearStoreParser("{\"code\":1001,\"message\":\"当前位置暂未开通服务\"}");
        assertEquals(1001, none.getCode());
        assertNull(none.getResult());
        assertEquals("1", ((StoreModel) StoreParser.nearStoreParser("{\"code\":200,\"data\":{\"id\":\"1\"}}").getResult()).getId());

        // hasNew is read from the top level, next to code, and the download details come from
        // data.
        BaseModel version = VersionParser.parser("{\"code\":200,\"hasNew\":true,\"data\":{\"downloadUrl\":\"http://h/shop-2.0.apk\","
                + "\"remark\":\"a<br/>b\"}}");
        assertTrue(version.isHasNew());
        assertEquals("http://h/shop-2.0.apk", ((VersionModel) version.getResult()).getDownloadUrl());

        assertEquals("10001", ((UserModel) UserParser.logonParser("{\"code\":200,\"data\":{\"userId\":\"10001\"}}").getResult()).getUserId());
        BaseModel refused = UserParser.logonParser("{\"code\":1011,\"message\":\"验证码错误或已过期\"}");
        assertNull(refused.getResult());
        assertEquals("验证码错误或已过期", refused.getMessage());
    }

    @Test
    public void cartCacheAddsOneAtATimeDropsAtZeroAndOutlivesTheProcess() throws Exception {
        CartUtil.addCardCache(cart("101", 3));
        // Product 101 comes in with 3, and the second add counts as one more, not 9, giving 4.
        // Product 104 keeps its 1, so the total is 5.
        CartUtil.addCardCache(cart("101", 9));
        CartUtil.addCardCache(cart("104", 1));
        assertEquals("a new product keeps its number, a known one goes up by one", 4, CartUtil.getProductSelectNumById("101"));
        assertEquals(5, CartUtil.getCardCacheCount());
        // Subtracting takes one off 101, from 4 to 3, whatever number the model carries.
        CartUtil.subCardCache(cart("101", 3));
        // 104 drops from 1 to 0 and no longer counts, so its number reads 0 and later totals leave
        // it out.
        CartUtil.subCardCache(cart("104", 0));
        assertEquals(0, CartUtil.getProductSelectNumById("104"));
        // The format string is a JSON array of CartCheckModel rows carrying productId and quantity
        // as strings.
        CartCheckModel line = JSON.parseArray(CartUtil.getCardCacheFormatString(), CartCheckModel.class).get(0);
        assertEquals(Arrays.asList("101", "3"), Arrays.asList(line.getProductId(), line.getQuantity()));

        endProcess();
        // After the restart the cache still holds 101 with 3.
        assertEquals(3, CartUtil.getCardCacheCount());
        CartUtil.addCardCache(cart("201", 1));
        CartUtil.removeProductByProductId("201");
        ArrayList<CartCheckModel> ordered = new ArrayList<>(Arrays.asList(line));
        // Removing by a list of checked rows drops 101 by its productId, which empties the cache
        // to "[]".
        CartUtil.removeProductByList(ordered);
        assertEquals("[]", CartUtil.getCardCacheFormatString());
        endProcess();
        // The emptied state also persists, so the count after another restart is 0.
        assertEquals(0, CartUtil.getCardCacheCount());
    }

    @Test
    public void searchHistoryKeepsFirstSearchesInOrderWithoutRepeatsAcrossRestarts() throws Exception {
        // With no history yet the cache gives null, not an empty list.
        assertNull(SearchUtil.getSearchKeyCache());
        // Three adds with 苹果 repeated must come back after the restart as just 苹果 then 牛奶.
        for (String key : new String[]{"苹果", "牛奶", "苹果"}) {
            SearchKeyModel model = new SearchKeyModel();
            model.setSearchKey(key);
            SearchUtil.addSearchKeyHistory(model);
        }
        endProcess();
        List<String> keys = new ArrayList<>();
        for (SearchKeyModel model : SearchUtil.getSearchKeyCache()) {
            keys.add(model.getSearchKey());
        }
        assertEquals(Arrays.asList("苹果", "牛奶"), keys);
    }

    private static CartModel cart(String id, int number) {
        CartModel model = new CartModel();
        model.setId(id);
        model.setSelectNum(number);
        return model;
    }

    /** Posts the form as Volley does and returns the server's JSON answer. */
    private static JSONObject post(String key, Map<String, String> params) throws Exception {
        // Each key and value is URL-encoded as UTF-8 and the pairs are joined by &, so keywords
        // such as 苹果 travel percent-encoded.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        // The URL comes from the same key lookup the app uses, so the test reaches the address the
        // app would call.
        HttpURLConnection connection = (HttpURLConnection) new URL(UrlConfigManager.findURL(app(), key).getUrl()).openConnection();
        // With output enabled, writing the body makes HttpURLConnection send a POST instead of its
        // default GET.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // getInputStream throws on an HTTP error status, so only answers with a success status are
        // parsed. The codes the tests check are the ones inside the JSON.
        return JSON.parseObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
