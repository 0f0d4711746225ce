/*
 * Maps a response's data object onto an OrderCreateCallbackModel and stores it as the result only
 * on SUCCESS_CODE.
 */
package com.ralrarix.cus.parser;

import com.alibaba.fastjson.JSON;
import com.melvetix.model.BaseModel;
import com.melvetix.parser.BaseParser;
import com.ralrarix.cus.pay.OrderCreateCallbackModel;

public class OrderCreateCallbackParser extends BaseParser{
    public static BaseModel parser(String json){
        // This goes through BaseParser explicitly because the local parser hides it.
        BaseModel model = BaseParser.parser(json);
        if (model.getCode() == SUCCESS_CODE) {
            OrderCreateCallbackModel result = JSON.parseObject(model.getData().toString(), OrderCreateCallbackModel.class);
            model.setResult(result);
        }
        return model;
    }

}
