/*
 * Keeps the default address both in a static field and as JSON in the app's saved parameters, so
 * it survives restarts. The getter parses the saved JSON only while the field is null, and it
 * returns null when nothing has been saved.
 */
package com.ralrarix.cus;

import com.alibaba.fastjson.JSON;
import com.melvetix.util.AppUtil;
import com.melvetix.util.StringUtil;
import com.ralrarix.cus.model.AddressModel;

public class AddressUtil {

	private static AddressModel addressModel;

	public static void setDefaultAddress(AddressModel addressModel) {

		AppUtil.saveParam("DEFAULT_ADDRESS_CACHE",
				JSON.toJSON(addressModel).toString());
		AddressUtil.addressModel = addressModel;
	}

	public static AddressModel getDefaultAddress() {
		if (addressModel == null) {

			String addressJsonStr = AppUtil.getParam(
					"DEFAULT_ADDRESS_CACHE", "");

			if (!StringUtil.isEmpty(addressJsonStr)) {
				addressModel = JSON.parseObject(
						addressJsonStr, AddressModel.class);
			}
		}
		return addressModel;
	}


}
