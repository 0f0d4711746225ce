/*
 * Parses a version response: the base step fills code and data, and only on SUCCESS_CODE is data
 * reparsed into a VersionModel stored as result.
 */
package com.melvetix.parser;

import com.alibaba.fastjson.JSON;
import com.melvetix.model.BaseModel;
import com.melvetix.model.VersionModel;

public class VersionParser extends BaseParser{

    public static BaseModel parser(String result){
        BaseModel model=BaseParser.parser(result);
        if(model.getCode()==SUCCESS_CODE){
            VersionModel versionModel=JSON.parseObject(model.getData().toString(),VersionModel.class);
            model.setResult(versionModel);
        }
        return model;
    }
}
