/*
 * Maps a response's data part onto one ProductTypeModel and stores it as the BaseModel result only
 * when the code equals SUCCESS_CODE.
 */
package com.ralrarix.cus.parser;

import com.alibaba.fastjson.JSON;
import com.melvetix.model.BaseModel;
import com.melvetix.parser.BaseParser;
import com.ralrarix.cus.model.ProductTypeModel;

/**
 * 首页帮助类
 */
public class HomeParser extends BaseParser{
    public static BaseModel productParser(String json){
        BaseModel model = parser(json);
        if (model.getCode() == SUCCESS_CODE){
            ProductTypeModel result = JSON.parseObject(model.getData().toString(),ProductTypeModel.class);
            model.setResult(result);
        }
        return model;
    }
}
