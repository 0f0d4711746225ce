/*
 * Turns server JSON responses into BaseModel results holding typed lists of addresses, cities or
 * acres. Each method lets the inherited parser build the BaseModel first. Only when its code
 * equals SUCCESS_CODE is the list part turned back into a string and mapped by fastjson onto the
 * matching model class. On any other code the model is returned without a result being set.
 */
package com.ralrarix.cus.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melvetix.model.BaseModel;
import com.melvetix.parser.BaseParser;
import com.ralrarix.cus.model.AcreModel;
import com.ralrarix.cus.model.AddressModel;
import com.ralrarix.cus.model.CityModel;

import java.util.ArrayList;
import java.util.List;

public class AddressParser extends BaseParser {

    public static BaseModel addressListParser(String json){
        BaseModel model = parser(json);
        if (model.getCode() == SUCCESS_CODE) {
            // The anonymous TypeReference keeps ArrayList<AddressModel> at runtime, so fastjson
            // builds AddressModel elements instead of generic JSON objects.
            List<AddressModel> result = JSON.parseObject(model.getList().toString(), new TypeReference<ArrayList<AddressModel>>() {
            });
            model.setResult(result);
        }
        return model;
    }

    public static BaseModel cityListParser(String json){
        BaseModel model = parser(json);
        if (model.getCode() == SUCCESS_CODE) {
            List<CityModel> result = JSON.parseObject(model.getList().toString(), new TypeReference<ArrayList<CityModel>>() {
            });
            model.setResult(result);
        }
        return model;
    }

    public static BaseModel acreListParser(String json){
        BaseModel model = parser(json);
        if (model.getCode() == SUCCESS_CODE) {
            List<AcreModel> result = JSON.parseObject(model.getList().toString(), new TypeReference<ArrayList<AcreModel>>() {
            });
            model.setResult(result);
        }
        return model;
    }
}
