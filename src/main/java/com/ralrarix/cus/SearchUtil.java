/*
 * Stores search keywords as a list held in a static field and saved as JSON in the app's
 * parameters, adding each keyword only once.
 */
package com.ralrarix.cus;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melvetix.util.AppUtil;
import com.melvetix.util.StringUtil;
import com.ralrarix.cus.model.SearchKeyModel;

import java.util.ArrayList;

public class SearchUtil {

	private static ArrayList<SearchKeyModel> searchKeyModelList;


	public static ArrayList<SearchKeyModel> getSearchKeyCache() {
		if (searchKeyModelList == null || searchKeyModelList.isEmpty()) {
			String searchKeyModelListJsonStr = AppUtil.getParam(
					"SEARCH_KEY_MODEL_CACHE_LIST", "");
			if (!StringUtil.isEmpty(searchKeyModelListJsonStr)) {
				searchKeyModelList = JSON.parseObject(
						searchKeyModelListJsonStr, new TypeReference<ArrayList<SearchKeyModel>>() {});
			}
		}
		// Returns null when nothing has been saved, since no empty list is created here.
		return searchKeyModelList;
	}

	public static void addSearchKeyHistory(SearchKeyModel searchKeyModel) {
		if (searchKeyModelList == null || searchKeyModelList.isEmpty()) {
			searchKeyModelList = getSearchKeyCache();
		}
		if (searchKeyModelList == null || searchKeyModelList.isEmpty()) {
			searchKeyModelList = new ArrayList<>();
		}
		boolean isIsset = false;

		int size = searchKeyModelList.size();

		for (int index = 0; index < size; index++) {
			// Keywords are compared by exact string equality, so a repeated search is neither
			// stored twice nor moved to the end, though the list is still written back to storage.
			if (searchKeyModelList.get(index).getSearchKey().equals(searchKeyModel.getSearchKey())) {
				isIsset = true;
				break;
			}
		}

		if(!isIsset) {
			searchKeyModelList.add(searchKeyModel);
		}

		AppUtil.saveParam("SEARCH_KEY_MODEL_CACHE_LIST",
				JSON.toJSON(searchKeyModelList));
	}



}
