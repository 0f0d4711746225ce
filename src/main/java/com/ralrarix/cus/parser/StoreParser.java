/*
 * Parses store responses in two shapes: nearStoreParser maps the data part onto a single
 * StoreModel, and addStoreParser maps the list part onto a list of them. Both set the result only
 * when the code equals SUCCESS_CODE.
 */
package com.ralrarix.cus.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melvetix.model.BaseModel;
import com.melvetix.parser.BaseParser;
import com.ralrarix.cus.model.StoreModel;

import java.util.ArrayList;
import java.util.List;

public class StoreParser extends BaseParser {

    public static BaseModel nearStoreParser(String json){
        BaseModel model = parser(json);
        if (model.getCode() == SUCCESS_CODE){
            // Callers get one StoreModel from this method but a List from addStoreParser, so the
            // result must be cast to match the method used.
            StoreModel result = JSON.parseObject(model.getData().toString(),StoreModel.class);
            model.setResult(result);
        }
        return model;
    }

    public static BaseModel addStoreParser(String json){
        BaseModel model = parser(json);
        if (model.getCode() == SUCCESS_CODE){
            List<StoreModel> result = JSON.parseObject(model.getList().toString(),new TypeReference<ArrayList<StoreModel>>(){});
            model.setResult(result);
        }
        return model;
    }
}
