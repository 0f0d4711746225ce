/*
 * Maps the data part of a logon response onto a UserModel and stores it as the BaseModel result
 * only when the code equals SUCCESS_CODE.
 */
package com.ralrarix.cus.parser;

import com.alibaba.fastjson.JSON;
import com.melvetix.model.BaseModel;
import com.melvetix.parser.BaseParser;
import com.ralrarix.cus.model.UserModel;

public class UserParser extends BaseParser {

    public static BaseModel logonParser(String json){
        BaseModel model = parser(json);
        if (model.getCode() == SUCCESS_CODE) {
            UserModel result = JSON.parseObject(model.getData().toString(), UserModel.class);
            model.setResult(result);
        }
        return model;
    }

}
