/*
 * Turns a response's list part into OrderModel objects, stored as the BaseModel result only on
 * SUCCESS_CODE.
 */
package com.ralrarix.cus.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melvetix.model.BaseModel;
import com.melvetix.parser.BaseParser;
import com.ralrarix.cus.model.OrderModel;

import java.util.ArrayList;
import java.util.List;

public class OrderParser extends BaseParser {

    public static BaseModel parser(String json){
        // The BaseParser qualifier avoids recursing into this class's own parser method.
        BaseModel model = BaseParser.parser(json);
        if (model.getCode() == SUCCESS_CODE) {
            List<OrderModel> result = JSON.parseObject(model.getList().toString(), new TypeReference<ArrayList<OrderModel>>() {
            });
            model.setResult(result);
        }
        return model;
    }
}
