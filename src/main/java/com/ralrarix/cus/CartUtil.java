/*
 * Keeps the shopping cart as a list of CartModel entries, held in a static field and mirrored as
 * JSON in the app's saved parameters under one key. Each method first reloads the list from
 * storage when the field is null or empty, then changes it in place and writes the whole list
 * back. Removals also ask MainActivity to refresh its cart count. Entries are matched by product
 * id, and each entry's selectNum holds its quantity, so the total count is the sum of those
 * numbers.
 */
package com.ralrarix.cus;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melvetix.AppManager;
import com.melvetix.util.AppUtil;
import com.melvetix.util.StringUtil;
import com.ralrarix.cus.activity.MainActivity;
import com.ralrarix.cus.model.CartCheckModel;
import com.ralrarix.cus.model.CartModel;

import java.util.ArrayList;

public class CartUtil {

    /**
     * In-memory copy of the cart. An empty list is treated the same as an unloaded one, so it is
     * reread from storage each time it is empty.
     */
    private static ArrayList<CartModel> cartModelList;
    /**
     * Rebuilt on every call to getCardCacheFormatString, and holds only product ids and
     * quantities.
     */
    private static ArrayList<CartCheckModel> cardCheckModelList;


    public static ArrayList<CartModel> getCardCache() {
        if (cartModelList == null || cartModelList.isEmpty()) {
            String cartModelListJsonStr = AppUtil.getParam(
                    "CARD_MODEL_CACHE_LIST", "");
            if (!StringUtil.isEmpty(cartModelListJsonStr)) {
                cartModelList = JSON.parseObject(
                        cartModelListJsonStr, new TypeReference<ArrayList<CartModel>>() {
                        });
            }
        }
        // Never returns null: when nothing is stored or the stored list is empty, a new empty list
        // is kept and returned.
        if (cartModelList == null || cartModelList.isEmpty()) {
            cartModelList = new ArrayList<>();
        }
        return cartModelList;
    }

    public static String getCardCacheFormatString() {

        if (cartModelList == null || cartModelList.isEmpty()) {
            getCardCache();
        }


        // Example: a cart holding product 7 with quantity 2 becomes one entry with productId 7 and
        // quantity "2", with the quantity turned into a string.
        cardCheckModelList = new ArrayList<>();
        for (CartModel cartModel : cartModelList) {
            CartCheckModel cartCheckModel = new CartCheckModel();
            cartCheckModel.setProductId(cartModel.getId());
            cartCheckModel.setQuantity(cartModel.getSelectNum() + "");
            cardCheckModelList.add(cartCheckModel);

        }

        return JSON.toJSON(cardCheckModelList).toString();
    }

    public static void addCardCache(CartModel cartModel) {
        if (cartModelList == null || cartModelList.isEmpty()) {
            cartModelList = getCardCache();
        }
        // An id already in the cart has its quantity raised by one, while a new id is appended as
        // passed, keeping whatever selectNum the caller set.
        boolean isIsset = false;
        int size = cartModelList.size();
        for (int index = 0; index < size; index++) {
            if (cartModelList.get(index).getId().equals(cartModel.getId())) {
                cartModelList.get(index).setSelectNum(cartModelList.get(index).getSelectNum() + 1);
                isIsset = true;
                break;
            }
        }
        if (!isIsset) {
            cartModelList.add(cartModel);
        }

        AppUtil.saveParam("CARD_MODEL_CACHE_LIST",
                JSON.toJSON(cartModelList));
    }

    public static void subCardCache(CartModel cartModel) {
        if (cartModelList == null || cartModelList.isEmpty()) {
            cartModelList = getCardCache();
        }
        int size = cartModelList.size();
        for (int index = 0; index < size; index++) {
            if (cartModelList.get(index).getId().equals(cartModel.getId())) {
                // A quantity of 1 would drop to 0, so the entry is removed rather than kept at
                // zero. An id that is not in the cart leaves the list unchanged, but the list is
                // still saved.
                if (cartModelList.get(index).getSelectNum() - 1 <= 0) {
                    cartModelList.remove(index);
                } else {
                    cartModelList.get(index).setSelectNum(cartModelList.get(index).getSelectNum() - 1);
                }

                break;
            }
        }

        AppUtil.saveParam("CARD_MODEL_CACHE_LIST",
                JSON.toJSON(cartModelList));
    }

    public static void removeProductByList(ArrayList<CartCheckModel> removeCartCheckModelList) {
        if (removeCartCheckModelList == null || removeCartCheckModelList.isEmpty()) {
            return;
        }

        if (cartModelList == null || cartModelList.isEmpty()) {
            cartModelList = getCardCache();
        }
        int checkSize = removeCartCheckModelList.size();
        int cartSize;
        for (int i = 0; i < checkSize; i++) {
            // The size is reread on each pass because a removal in the previous pass shortened the
            // list; the break after a removal stops the inner loop from reading past the shifted
            // end.
            cartSize = cartModelList.size();
            for (int i2 = 0; i2 < cartSize; i2++) {
                if (cartModelList.get(i2).getId().equals(removeCartCheckModelList.get(i).getProductId())) {
                    cartModelList.remove(i2);

                    break;
                }
            }
        }

        AppUtil.saveParam("CARD_MODEL_CACHE_LIST",
                JSON.toJSON(cartModelList));


        refreshBarCardCount();
    }

    public static void removeProductByProductId(String productId) {
        if (StringUtil.isEmpty(productId)) {
            return;
        }

        if (cartModelList == null || cartModelList.isEmpty()) {
            cartModelList = getCardCache();
        }
        int cartSize = cartModelList.size();
        for (int i = 0; i < cartSize; i++) {
            if (cartModelList.get(i).getId().equals(productId)) {
                cartModelList.remove(i);
                break;
            }
        }

        AppUtil.saveParam("CARD_MODEL_CACHE_LIST",
                JSON.toJSON(cartModelList));


        refreshBarCardCount();
    }

    /**
     * Counts units rather than entries, so entries with quantities 2 and 3 give 5.
     */
    public static int getCardCacheCount() {
        if (cartModelList == null || cartModelList.isEmpty()) {
            cartModelList = getCardCache();
        }
        int count = 0;
        if (cartModelList == null || cartModelList.isEmpty()) {

        } else {
            for (CartModel cartModel : cartModelList) {
                count += cartModel.getSelectNum();
            }
        }
        return count;
    }


    /**
     * Returns 0 when the product is not in the cart.
     */
    public static int getProductSelectNumById(String productId) {
        if (cartModelList == null || cartModelList.isEmpty()) {
            cartModelList = getCardCache();
        }
        int count = 0;
        if (cartModelList == null || cartModelList.isEmpty()) {

        } else {
            for (CartModel cartModel : cartModelList) {
                if (productId.equals(cartModel.getId())) {
                    count = cartModel.getSelectNum();
                }
            }
        }
        return count;
    }

    /**
     * MainActivity is looked up on the activity stack kept by AppManager; when it is not there,
     * nothing is animated or refreshed.
     */
    public static void refreshBarCardCount(View startView, String imageUrl, int size) {
        MainActivity mainActivity = (MainActivity) AppManager.getAppManager().getStrackActivity(MainActivity.class);
        if (mainActivity != null) {
            mainActivity.joinCartAnim(startView, imageUrl, size);
            mainActivity.refreshCardCount();
        }
    }

    public static void refreshBarCardCount() {
        MainActivity mainActivity = (MainActivity) AppManager.getAppManager().getStrackActivity(MainActivity.class);
        if (mainActivity != null) {

            mainActivity.refreshCardCount();
        }
    }

}
