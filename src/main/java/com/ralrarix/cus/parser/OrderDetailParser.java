/*
 * Maps a response's data object onto an OrderDetailModel and stores it as the result only on
 * SUCCESS_CODE.
 */
package com.ralrarix.cus.parser;

import com.alibaba.fastjson.JSON;
import com.melvetix.model.BaseModel;
import com.melvetix.parser.BaseParser;
import com.ralrarix.cus.model.OrderDetailModel;

public class OrderDetailParser extends BaseParser {

    public static BaseModel parser(String json){
        // BaseParser is named here because the local parser method would otherwise call itself.
        BaseModel model = BaseParser.parser(json);
        if (model.getCode() == SUCCESS_CODE) {
            OrderDetailModel result = JSON.parseObject(model.getData().toString(), OrderDetailModel.class);
            model.setResult(result);
        }
        return model;
    }
}
