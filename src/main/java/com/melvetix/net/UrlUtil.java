/*
 * Builds the parameter maps that the app's HTTP requests send, each carrying a sign value. Every
 * request builder starts from getBaseRequestParams (client, version code, MAC), adds a timestamp
 * in seconds and its own fields. It then fills a separate list of key+value strings for the fields
 * that are signed. getSignNo sorts that list, joins it, wraps it in token on both sides and
 * upper-cases the MD5, which is stored under sign. The signed list is a subset of the map: v, mac
 * and u are sent but never signed, and some values are sent but left out of the signature when
 * empty, so the map and the list must be edited together.
 */
package com.melvetix.net;

import android.content.Context;
import android.os.Build;

import com.melvetix.util.AppUtil;
import com.melvetix.util.CommonUtil;
import com.melvetix.util.MD5;
import com.melvetix.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlUtil {

    /**
     * 分页默认值
     */
    public static final int PAGE_SIZE = 10;
    /**
     * Sent as client and signed as clientandroid in every request.
     */
    private static final String client="android";
    /**
     * Placed before and after the sorted concatenation in getSignNo, so changing it changes every
     * sign value.
     */
    private static final String token="YOUR_SIGN_TOKEN";

    /**
     * 时间戳签名：时间戳加其末三位，转小写后两次MD5
     *
     * @param timestamp
     */
    public static String getSign(long timestamp) {
        // Example: timestamp 123456 becomes "123456" plus its last three characters "456", giving
        // "123456456". Lower-casing leaves digits unchanged, and MD5 is then applied twice. A
        // value whose decimal string is shorter than three characters, such as 0 to 99 or -5,
        // makes substring throw StringIndexOutOfBoundsException.
        String stimestamp = "" + timestamp;
        return MD5.md5(MD5.md5((stimestamp + stimestamp.substring(stimestamp.length() - 3, stimestamp.length())).toLowerCase()));
    }

    /**
     * 签名：元素排序后拼接，token放在第一位和最后一位，再进行MD5加密并转大写
     *
     * @param sattr 参与签名的字符串数组，每个元素格式为key+value
     */
    public static String getSignNo(String[] sattr) {
        StringBuilder sb = new StringBuilder();
        // A null or empty array signs just token+token.
        if (sattr != null && sattr.length > 0) {
            // Sorts the caller's array in place, so the caller sees the new order after the call.
            Arrays.sort(sattr);
            for (String string : sattr) {
                sb.append(string);
            }
        }
        // Upper-cased here, while getSign returns MD5 output as is.
        return MD5.md5(token + sb.toString()+token).toUpperCase();
    }
    /**
     * 签名：元素排序后拼接，token放在第一位和最后一位，再进行MD5加密并转大写
     *
     * @param sattr 参与签名的字符串列表，每个元素格式为key+value
     */
    public static String getSignNo(List<String> sattr) {
        // Sorts the caller's list in place, so it must be mutable. Unlike the array overload there
        // is no null check, so a null list throws NullPointerException. Sorting is by UTF-16 code
        // units: "clientandroid" comes before "codec1" because 'l' is less than 'o', and
        // "cityId..." comes before "client..." because 't' is greater than 'l' only after the
        // shared "c", "i"... wait, "ci" vs "cl": 'i' is less than 'l', so cityId sorts first.
        Collections.sort(sattr);
        StringBuilder sb = new StringBuilder();
        for (String string : sattr) {
            sb.append(string);
        }
        return MD5.md5(token + sb.toString()+token).toUpperCase();
    }
    /**
     * 基本参数
     */
    public static Map<String, String> getBaseRequestParams(Context context) {
        // A new HashMap on each call, so each builder can add its own keys without affecting other
        // requests.
        Map<String, String> param = new HashMap<String, String>();
        param.put("client",client);
        param.put("v",CommonUtil.getVersionCode(context,0));
        param.put("mac",CommonUtil.getDeviceMacId(context));
        return param;
    }

    public static Map<String, String> get(Context context) {
        Map<String, String> param = getBaseRequestParams(context);
        // Seconds since the epoch. The same variable feeds both the map and the signed list, so
        // the sent and signed values always agree.
        long timestamp = System.currentTimeMillis() / 1000;
        param.put("timestamp",timestamp+"");
        List<String> strings =new ArrayList<>();
        strings.add("client"+client);
        strings.add("timestamp"+timestamp);
        // Signs only client and timestamp, the smallest signed set in this class.
        param.put("sign", getSignNo(strings));
        return param;
    }
    /**
     * 日志提交
     * @param context
     * @param content
     */
    public static Map<String, String> getLogSubmit(Context context,String content) {
        // Adds device model, brand and device id, the log text and the stored user id.
        Map<String, String> param = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        param.put("timestamp",timestamp+"");
        // Build.MODEL and Build.BRAND are the device's system values and are also signed below.
        param.put("mobileModel", Build.MODEL);
        param.put("mobileBrand", Build.BRAND);
        param.put("deviceIMEI", CommonUtil.getDeviceId(context));
        param.put("content", content);
        // Read from stored params with an empty-string default. u is sent but not signed.
        param.put("u", AppUtil.getParam("customer_u_id",""));
        List<String> strings =new ArrayList<>();
        strings.add("client"+client);
        strings.add("mobileModel"+Build.MODEL);
        strings.add("mobileBrand"+Build.BRAND);
        strings.add("deviceIMEI"+CommonUtil.getDeviceId(context));
        // Java concatenation turns null into the text "null". A null content therefore leaves a
        // null in the map but "contentnull" in the signed list.
        strings.add("content"+content);
        strings.add("timestamp"+timestamp);
        param.put("sign",getSignNo(strings));
        return param;
    }

    /**
     * 获取验证码
     * @param context
     * @param mobileno
     * @param type
     */
    public static Map<String, String> getSendAuthCode(Context context,String mobileno,String type) {
        Map<String, String> param = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        param.put("timestamp",timestamp+"");
        param.put("mobileno", mobileno);
        param.put("type", type);
        List<String> strings =new ArrayList<>();
        strings.add("client"+client);
        strings.add("timestamp"+timestamp);
        // The order of these adds does not matter, because getSignNo sorts the list before
        // joining.
        strings.add("mobileno"+mobileno);
        strings.add("type"+type);
        param.put("sign",getSignNo(strings));
        return param;
    }
    /**
     * 登录
     * @param context
     * @param mobileno
     * @param code
     */
    public static Map<String, String> getLogon(Context context,String mobileno,String code) {
        Map<String, String> param = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        param.put("timestamp",timestamp+"");
        param.put("mobileno", mobileno);
        param.put("code", code);
        List<String> strings =new ArrayList<>();
        strings.add("client"+client);
        strings.add("timestamp"+timestamp);
        strings.add("mobileno"+mobileno);
        // Worked order with mobileno m1 and code c1: the sorted list is clientandroid, codec1,
        // mobilenom1, timestamp plus the value, and that order is joined between the two tokens.
        strings.add("code"+code);
        param.put("sign",getSignNo(strings));
        return param;
    }

    /**
     * 用户ID
     */
    public static Map<String, String> getU(Context context) {
        Map<String, String> param = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        param.put("timestamp",timestamp+"");
        param.put("u", AppUtil.getParam("customer_u_id",""));
        List<String> strings =new ArrayList<>();
        strings.add("client"+client);
        strings.add("timestamp"+timestamp);
        param.put("sign",getSignNo(strings));
        return param;
    }

    /**
     * 获取门店列表
     */
    public static Map<String, String> getStoreList(Context context,String page) {
        Map<String, String> param = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        param.put("timestamp",timestamp+"");
        param.put("page", page);
        // limit is always PAGE_SIZE, sent as "10" and signed as "limit10".
        param.put("limit", PAGE_SIZE+"");
        param.put("u", AppUtil.getParam("customer_u_id",""));
        List<String> strings =new ArrayList<>();
        strings.add("client"+client);
        strings.add("page"+page);
        strings.add("limit"+PAGE_SIZE);
        strings.add("timestamp"+timestamp);
        param.put("sign",getSignNo(strings));
        return param;
    }
    /**
     * 创建订单
     * @param context
     * @param payType
     * @param addressId
     * @param remark
     * @param items
     */
    public static Map<String, String> getOrderCreate(Context context,String payType,String addressId,String remark,String items) {
        Map<String, String> param = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        param.put("timestamp",timestamp+"");
        param.put("u", AppUtil.getParam("customer_u_id",""));
        // The saved nearby store id is sent as fromId and signed even when empty, in which case
        // the signed entry is just "fromId".
        String id=AppUtil.getParam("customer_u_near_store_id","");
        param.put("fromId",id);
        param.put("payType", payType);
        param.put("addressId", addressId);
        param.put("remark", remark);
        param.put("items", items);
        List<String> strings =new ArrayList<>();
        strings.add("client"+client);
        strings.add("timestamp"+timestamp);
        strings.add("fromId"+id);
        strings.add("payType"+payType);
        strings.add("addressId"+addressId);
        // remark is always in the map but signed only when StringUtil.isEmpty reports it
        // non-empty, so an empty remark adds nothing to the signature.
        if (!StringUtil.isEmpty(remark)) {
            strings.add("remark"+remark);
        }
        // items is one caller-built string, signed whole.
        strings.add("items"+items);
        param.put("sign",getSignNo(strings));
        return param;
    }

    /**
     * 恢复未支付的订单
     * @param context
     * @param payType
     * @param orderId
     */
    public static Map<String, String> getOrderResume(Context context,String payType,String orderId) {
        Map<String, String> param = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        param.put("timestamp",timestamp+"");
        param.put("u", AppUtil.getParam("customer_u_id",""));
        param.put("orderId", orderId);
        param.put("payType", payType);
        List<String> strings =new ArrayList<>();
        strings.add("client"+client);
        strings.add("timestamp"+timestamp);
        // Only orderId and payType join client and timestamp in the signature.
        strings.add("orderId"+orderId);
        strings.add("payType"+payType);
        param.put("sign",getSignNo(strings));
        return param;
    }
    /**
     * 订单列表
     * @param context
     * @param page
     * @param type
     */
    public static Map<String, String> getOrderList(Context context,String page,String type) {
        Map<String, String> param = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        param.put("timestamp", timestamp + "");
        param.put("page", page);
        param.put("limit", PAGE_SIZE+"");
        param.put("type", type);
        param.put("u", AppUtil.getParam("customer_u_id", ""));
        List<String> strings =new ArrayList<>();
        strings.add("client"+client);
        strings.add("page"+page);
        strings.add("limit"+PAGE_SIZE);
        // type is signed along with page and limit, so a different filter changes the sign value.
        strings.add("type"+type);
        strings.add("timestamp"+timestamp);
        param.put("sign",getSignNo(strings));
        return param;
    }

    /**
     * 消息列表
     * @param context
     * @param type
     * @param page
     */
    public static Map<String, String> getMessageList(Context context,String type, String page) {
        Map<String, String> param = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        param.put("timestamp", timestamp + "");
        param.put("page", page);
        param.put("limit", PAGE_SIZE+"");
        param.put("type", type);
        param.put("u", AppUtil.getParam("customer_u_id", ""));
        List<String> strings =new ArrayList<>();
        strings.add("client"+client);
        strings.add("page"+page);
        // Same shape as getOrderList, with type and page in the opposite argument order.
        strings.add("limit"+PAGE_SIZE);
        strings.add("type"+type);
        strings.add("timestamp"+timestamp);
        param.put("sign",getSignNo(strings));
        return param;
    }

    /**
     * 取消订单
     * @param context
     * @param orderId
     * @param reason 为空时使用"5"
     */
    public static Map<String, String> cancelOrder(Context context,String orderId,String reason) {
        Map<String, String> param = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        param.put("timestamp",timestamp+"");
        param.put("orderId", orderId);
        // An empty reason falls back to "5" in both the map and the signature, so they stay
        // matched. For example, an empty reason is sent as 5 and signed as "reason5".
        param.put("reason", StringUtil.isEmpty(reason)?"5":reason);
        param.put("u", AppUtil.getParam("customer_u_id",""));
        List<String> strings =new ArrayList<>();
        strings.add("client"+client);
        strings.add("orderId"+orderId);
        strings.add("reason"+(StringUtil.isEmpty(reason)?"5":reason));
        strings.add("timestamp"+timestamp);
        param.put("sign",getSignNo(strings));
        return param;
    }

    /**
     * 订单详情
     * @param context
     * @param orderId
     */
    public static Map<String, String> orderDetail(Context context,String orderId) {
        Map<String, String> param = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        param.put("timestamp",timestamp+"");
        param.put("orderId", orderId);
        param.put("u", AppUtil.getParam("customer_u_id",""));
        List<String> strings =new ArrayList<>();
        strings.add("client"+client);
        strings.add("orderId"+orderId);
        strings.add("timestamp"+timestamp);
        param.put("sign",getSignNo(strings));
        return param;
    }
    /**
     * 门店搜索列表，使用保存的坐标
     * @param context
     * @param page
     */
    public static Map<String, String> getStoreSearchList(Context context,String page) {
        Map<String, String> param = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        param.put("timestamp",timestamp+"");
        param.put("page", page);
        // Uses stored coordinates, with the latitude sent as x and the longitude as y. Each is
        // read again for the signed list.
        param.put("x", AppUtil.getParam("customer_u_location_lat",""));
        param.put("y", AppUtil.getParam("customer_u_location_lng",""));
        param.put("limit", PAGE_SIZE+"");
        param.put("u", AppUtil.getParam("customer_u_id",""));
        List<String> strings =new ArrayList<>();
        strings.add("client"+client);
        strings.add("x"+ AppUtil.getParam("customer_u_location_lat",""));
        strings.add("y"+ AppUtil.getParam("customer_u_location_lng",""));
        strings.add("page"+page);
        strings.add("limit"+PAGE_SIZE);
        strings.add("timestamp"+timestamp);
        param.put("sign",getSignNo(strings));
        return param;
    }
    /**
     * 删除门店
     * @param ids
     */
    public static Map<String, String> deleteStore(Context context,String ids) {
        Map<String, String> param = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        param.put("timestamp",timestamp+"");
        // ids is passed through as one string and signed whole.
        param.put("ids", ids);
        param.put("u", AppUtil.getParam("customer_u_id",""));
        List<String> strings =new ArrayList<>();
        strings.add("client"+client);
        strings.add("ids"+ids);
        strings.add("timestamp"+timestamp);
        param.put("sign",getSignNo(strings));
        return param;
    }
    /**
     * 收藏
     * @param context
     * @param storeId
     */
    public static Map<String, String> createStore(Context context,String storeId) {
        Map<String, String> param = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        param.put("timestamp",timestamp+"");
        // Sent and signed as storeId; u is sent but not signed.
        param.put("storeId", storeId);
        param.put("u", AppUtil.getParam("customer_u_id",""));
        List<String> strings =new ArrayList<>();
        strings.add("client"+client);
        strings.add("storeId"+storeId);
        strings.add("timestamp"+timestamp);
        param.put("sign",getSignNo(strings));
        return param;
    }
    /**
     * 地址submit
     * @param context
     */
    public static Map<String, String> getAddressSubmit(Context context,String id,String cityId,String mapArea,String gender,String contactPerson,String phone,String detailAddress,String latitude,String longitude) {
        Map<String, String> param = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        param.put("timestamp",timestamp+"");
        param.put("u", AppUtil.getParam("customer_u_id",""));
        param.put("id", id);
        param.put("cityId", cityId);
        param.put("mapArea", mapArea);
        param.put("latitude", latitude);
        param.put("longitude", longitude);
        param.put("gender", gender);
        param.put("contactPerson", contactPerson);
        param.put("phone", phone);
        param.put("detailAddress", detailAddress);
        List<String> strings =new ArrayList<>();
        strings.add("client"+client);
        strings.add("timestamp"+timestamp);
        // All nine address fields are signed even when empty. An empty id, for example, is signed
        // as just "id".
        strings.add("id"+id);
        strings.add("cityId"+cityId);
        strings.add("mapArea"+mapArea);
        strings.add("latitude"+latitude);
        strings.add("longitude"+longitude);
        strings.add("gender"+gender);
        strings.add("contactPerson"+contactPerson);
        strings.add("phone"+phone);
        strings.add("detailAddress"+detailAddress);
        param.put("sign",getSignNo(strings));
        return param;
    }

    /**
     * 删除地址
     * @param context
     * @param id
     */
    public static Map<String, String> deleteAddress(Context context,String id) {
        Map<String, String> param = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        param.put("timestamp",timestamp+"");
        // Unlike most builders here, no u parameter is added.
        param.put("id", id);
        List<String> strings =new ArrayList<>();
        strings.add("client"+client);
        strings.add("timestamp"+timestamp);
        strings.add("id"+id);
        param.put("sign",getSignNo(strings));
        return param;
    }

    /**
     * 城市列表
     * @param context
     * @param provinceId
     */
    public static Map<String, String> getCityList(Context context,String provinceId) {
        Map<String, String> param = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        param.put("timestamp",timestamp+"");
        param.put("provinceId", provinceId);
        List<String> strings =new ArrayList<>();
        strings.add("client"+client);
        strings.add("timestamp"+timestamp);
        // provinceId is always put in the map but signed only when non-empty.
        if (!StringUtil.isEmpty(provinceId)) {
            strings.add("provinceId"+provinceId);
        }
        param.put("sign",getSignNo(strings));
        return param;
    }
    /**
     * 地区列表
     * @param context
     * @param cityId
     */
    public static Map<String, String> getAcreList(Context context,String cityId) {
        Map<String, String> param = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        param.put("timestamp",timestamp+"");
        param.put("cityId", cityId);
        List<String> strings =new ArrayList<>();
        strings.add("client"+client);
        strings.add("timestamp"+timestamp);
        // cityId is signed even when empty, unlike provinceId in getCityList.
        strings.add("cityId"+cityId);
        param.put("sign",getSignNo(strings));
        return param;
    }

    /**
     * 附近门店
     * @param context
     * @param x
     * @param y
     */
    public static Map<String, String> getNearStore(Context context,String x,String y) {
        Map<String, String> param = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        param.put("timestamp",timestamp+"");
        // x and y come from the caller, unlike getStoreSearchList, which reads saved coordinates.
        param.put("x", x);
        param.put("y", y);
        List<String> strings =new ArrayList<>();
        strings.add("client"+client);
        strings.add("timestamp"+timestamp);
        strings.add("x"+x);
        strings.add("y"+y);
        param.put("sign",getSignNo(strings));
        return param;
    }

    /**
     * 首页数据
     * @param context
     */
    public static Map<String, String> getProductHomeList(Context context) {
        Map<String, String> param = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        param.put("timestamp",timestamp+"");
        String id=AppUtil.getParam("customer_u_near_store_id","");
        // The saved nearby store id is sent and signed under the key id.
        param.put("id",id);
        List<String> strings =new ArrayList<>();
        strings.add("client"+client);
        strings.add("timestamp"+timestamp);
        strings.add("id"+id);
        param.put("sign",getSignNo(strings));
        return param;
    }

    /**
     * 条幅列表
     * @param context
     */
    public static Map<String, String> getAdvertisementList(Context context) {
        Map<String, String> param = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        param.put("timestamp",timestamp+"");
        String id=AppUtil.getParam("customer_u_near_store_id","");
        // The key is lower-case storeid here, and the signed entry uses the same spelling.
        param.put("storeid",id);
        List<String> strings =new ArrayList<>();
        strings.add("client"+client);
        strings.add("timestamp"+timestamp);
        strings.add("storeid"+id);
        param.put("sign",getSignNo(strings));
        return param;
    }

    /**
     * 商品分类列表
     * @param context
     * @param pid
     */
    public static Map<String, String> getProductTypeList(Context context,String pid) {
        Map<String, String> param = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        param.put("timestamp",timestamp+"");
        param.put("pid",pid);
        List<String> strings =new ArrayList<>();
        strings.add("client"+client);
        strings.add("timestamp"+timestamp);
        // pid is signed even when empty, in which case the entry is just "pid".
        strings.add("pid"+pid);
        param.put("sign",getSignNo(strings));
        return param;
    }


    /**
     * 商品搜索
     * @param context
     * @param cid
     */
    public static Map<String, String> getProductSearch(Context context,String kw,String cid,String page,String sorttype) {
        Map<String, String> param = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        param.put("timestamp",timestamp+"");
        param.put("kw",kw);
        param.put("cid",cid);//类型
        param.put("sorttype",sorttype);
        String id=AppUtil.getParam("customer_u_near_store_id","");
        param.put("storeId",id);
        param.put("page", page);
        param.put("limit",PAGE_SIZE+"");
        List<String> strings =new ArrayList<>();
        strings.add("client"+client);
        strings.add("timestamp"+timestamp);
        strings.add("sorttype"+sorttype);
        // kw, cid and storeId are always sent but signed only when non-empty, while sorttype, page
        // and limit are always signed.
        if (!StringUtil.isEmpty(kw)) {
            strings.add("kw"+kw);
        }
        if (!StringUtil.isEmpty(cid)) {
            strings.add("cid"+cid);
        }
        if (!StringUtil.isEmpty(id)) {
            strings.add("storeId"+id);
        }
        strings.add("page"+page);
        strings.add("limit"+PAGE_SIZE);
        param.put("sign",getSignNo(strings));
        return param;
    }

    /**
     * 购物车商品验证
     * @param context
     * @param items
     */
    public static Map<String, String> getCartCheck(Context context,String items) {
        Map<String, String> param = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        param.put("timestamp",timestamp+"");
        String id=AppUtil.getParam("customer_u_near_store_id","");
        param.put("storeId",id);
        param.put("items", items);
        List<String> strings =new ArrayList<>();
        strings.add("client"+client);
        strings.add("timestamp"+timestamp);
        // storeId and items are always sent but each is signed only when non-empty, so a check
        // with no store and no items signs just client and timestamp.
        if (!StringUtil.isEmpty(id)) {
            strings.add("storeId"+id);
        }
        if (!StringUtil.isEmpty(items)) {
            strings.add("items"+items);
        }
        param.put("sign",getSignNo(strings));
        return param;
    }
    /**
     * 反馈
     * @param context
     * @param title
     * @param content
     */
    public static Map<String, String> sendFeedBack(Context context,String title,String content) {
        Map<String, String> param = getBaseRequestParams(context);
        long timestamp = System.currentTimeMillis() / 1000;
        param.put("timestamp",timestamp+"");
        param.put("u", AppUtil.getParam("customer_u_id",""));
        param.put("title", title);
        param.put("content", content);
        List<String> strings =new ArrayList<>();
        strings.add("client"+client);
        strings.add("timestamp"+timestamp);
        // title and content are both signed, so the server sees a change to either text in the
        // sign value.
        strings.add("title"+title);
        strings.add("content"+content);
        param.put("sign",getSignNo(strings));
        return param;
    }

}
