/*
 * Turns a response's list part into MessageModel objects, stored as the result only on
 * SUCCESS_CODE.
 */
package com.ralrarix.cus.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melvetix.model.BaseModel;
import com.melvetix.parser.BaseParser;
import com.ralrarix.cus.model.MessageModel;

import java.util.ArrayList;
import java.util.List;

public class MessageParser extends BaseParser{

    public static BaseModel parser(String json){
        // This call is qualified with BaseParser because this class's own static parser hides the
        // inherited one. An unqualified call would recurse into itself.
        BaseModel model = BaseParser.parser(json);
        if (model.getCode() == SUCCESS_CODE) {
            List<MessageModel> result = JSON.parseObject(model.getList().toString(), new TypeReference<ArrayList<MessageModel>>() {
            });
            model.setResult(result);
        }
        return model;
    }
}
