/*
 * Builds BaseModel results for several list responses: product types, products, a shop-card
 * product list, hot-search entries and banners. Each method first lets the inherited parser build
 * the BaseModel. It then re-parses the list part through fastjson with a TypeReference, so each
 * element gets the right class. Four methods convert only on SUCCESS_CODE, and
 * productShopCardParser converts on a different condition.
 */
package com.ralrarix.cus.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melvetix.model.BaseModel;
import com.melvetix.parser.BaseParser;
import com.ralrarix.cus.model.BannerModel;
import com.ralrarix.cus.model.ProductModel;
import com.ralrarix.cus.model.ProductTypeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品相关的
 */
public class ProductParser extends BaseParser {

    public static BaseModel productTypeParser(String json){
        BaseModel model = parser(json);
        if (model.getCode() == SUCCESS_CODE) {
            // Without the TypeReference, fastjson could not know the element type and would
            // produce untyped JSON objects.
            List<ProductTypeModel> result = JSON.parseObject(model.getList().toString(), new TypeReference<ArrayList<ProductTypeModel>>() {
            });
            model.setResult(result);
        }
        return model;
    }

    public static BaseModel productParser(String json){
        BaseModel model = parser(json);
        if (model.getCode() == SUCCESS_CODE) {
            List<ProductModel> result = JSON.parseObject(model.getList().toString(), new TypeReference<ArrayList<ProductModel>>() {
            });
            model.setResult(result);
        }
        return model;
    }

    public static BaseModel productShopCardParser(String json) {
        BaseModel model = parser(json);
        // Unlike the other methods, this checks only that the list part is present. A non-null
        // list is converted and set as the result whatever the response code is, and nothing is
        // set when getList returns null.
        if (model.getList() != null) {
            List<ProductModel> result = JSON.parseObject(model.getList().toString(), new TypeReference<ArrayList<ProductModel>>() {
            });
            model.setResult(result);
        }
        return model;
    }

    public static BaseModel productHotSearch(String json){
        BaseModel model = parser(json);
        if (model.getCode() == SUCCESS_CODE) {
            // Hot-search entries are mapped onto ProductTypeModel, the same class
            // productTypeParser uses, so callers read both lists the same way.
            List<ProductTypeModel> result = JSON.parseObject(model.getList().toString(), new TypeReference<ArrayList<ProductTypeModel>>() {
            });
            model.setResult(result);
        }
        return model;
    }

    public static BaseModel productAdvertisementList(String json){
        BaseModel model = parser(json);
        if (model.getCode() == SUCCESS_CODE) {
            List<BannerModel> result = JSON.parseObject(model.getList().toString(), new TypeReference<ArrayList<BannerModel>>() {
            });
            model.setResult(result);
        }
        return model;
    }
}
