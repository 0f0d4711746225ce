/*
 * Parses a response's list part into MyCollectionShopsModel objects and sets them as the BaseModel
 * result only when the code equals SUCCESS_CODE.
 */
package com.ralrarix.cus.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melvetix.model.BaseModel;
import com.melvetix.parser.BaseParser;
import com.ralrarix.cus.model.MyCollectionShopsModel;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionShopsParser  extends BaseParser{
    public static BaseModel getStoreListParser(String json){
        BaseModel model = parser(json);
        if (model.getCode() == SUCCESS_CODE){
            // The TypeReference subclass preserves ArrayList<MyCollectionShopsModel>, so each
            // element is built as that class.
            List<MyCollectionShopsModel> result = JSON.parseObject(model.getList().toString(),new TypeReference<ArrayList<MyCollectionShopsModel>>(){});
            model.setResult(result);
        }
        return model;
    }
}
