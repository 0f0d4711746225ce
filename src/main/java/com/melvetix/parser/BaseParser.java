/*
 * Holds the shared response codes and the base parse step, which maps a JSON response string onto
 * a BaseModel with fastjson; subclasses call it first, then check the code.
 */
package com.melvetix.parser;

import com.alibaba.fastjson.JSON;
import com.melvetix.model.BaseModel;

/**
 * 所有解析类的基类，以及框架公用返回码
 *
 */
public class BaseParser {

    public static final int SUCCESS_CODE = 200;

    public static final int SUCCESS_NO_SERVER_CODE = 1001;

    public static final int SUCCESS_SHOP_CARD_CHECK_CARD_CODE = 1002;

    public static final int SUCCESS_SHOP_CARD_CHECK_CLOSED_CODE = 1007;

    public static final int SUCCESS_SHOP_CARD_CHECK_UNUSABLE_CODE = 1008;

	/*
	 * 解析基类
	 */
    public static BaseModel parser(String result) {

        return JSON.parseObject(result, BaseModel.class);
    }
}
