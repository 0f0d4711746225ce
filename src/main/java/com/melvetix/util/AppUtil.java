/*
 * Keeps the app's SharedPreferences store and storage paths in static state. init must run first:
 * it stores the Context that getConfig needs, creates the save and cache directories and, while
 * isWriteLog is true, starts the crash handler and sends earlier reports. Values go in through
 * saveParam as strings and come back through getParam; exitApp blanks user entries and
 * exitBackgroudRun closes activities and empties the cache.
 */
package com.melvetix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.melvetix.AppManager;
import com.melvetix.cache.CrashHandler;

import java.io.File;

 /**
  *  应用属性工具类
  *
  */
public class AppUtil {

	public static final String U_ID = "customer_u_id";//统一为用户id

	public static final String U_NICK_NAME = "customer_u_nickname";

	public static final String U_PHOTO_NUMBER = "customer_u_photo";

	public static final String U_PROFILE_PHOTO = "customer_u_profile_photo";

	public static final String IS_FIRST_IN = "isFirstIn";

	public static final String RONGIM_TOKEN = "rong_im_token_customer";

	public static final String U_NEAR_STORE_ID = "customer_u_near_store_id";

	public static final String U_LOCATION_LAT = "customer_u_location_lat";
	public static final String U_LOCATION_LNG = "customer_u_location_lng";

	public static final String U_LOCATION_ADDRESS = "customer_u_location_address";
	public static final String U_LOCATION_PROVINCE = "customer_u_location_province";
	public static final String U_LOCATION_CITY = "customer_u_location_city";
	public static final String U_LOCATION_DISTRICT = "customer_u_location_district";
	public static final String U_LOCATION_STREET = "customer_u_location_street";
	public static final String U_LOCATION_POI_NAME = "customer_u_location_poi_name";
	public static final String U_LOCATION_MAP_AREA = "customer_u_location_map_area";

	/**
	 * Set only by init; getConfig and the methods using it throw NullPointerException until then.
	 */
	private static Context context;

	// sd卡根目录
	public final static String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	// 存放目录
	public final static String SAVE_PATH = BASE_PATH + "/JDDSystem";

	// 缓存文件目录
	public final static String CACHE_PATH = BASE_PATH + "/JDDCache";

	public static void init(Context context) {
		AppUtil.context = context;

		File file = new File(SAVE_PATH);
		if (!file.exists()) {
			// mkdirs also creates any missing parent directories.
			file.mkdirs();
		}

		File imgCatchFile = new File(CACHE_PATH);
		if (!imgCatchFile.exists()) {
			imgCatchFile.mkdirs();
		}
		if (isWriteLog) {
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(context);
			crashHandler.sendPreviousReportsToServer();
		}
	}

	public final static String SYS_PARAMS = "SYS_PARAMS";

	public static SharedPreferences getConfig() {
		return context.getSharedPreferences(SYS_PARAMS, Context.MODE_PRIVATE);
	}

	public static void saveParam(SharedPreferences.Editor editor, String key, String value) {
		editor.putString(key, value);
	}

	public static void saveParam(String key, Object value) {
		SharedPreferences.Editor editor = getConfig().edit();
		try {
			// Null is stored as an empty string and other values as their string form, so an
			// Integer 5 is saved as "5".
			saveParam(editor, key, value != null ? value + "" : "");
		} finally {
			// commit in finally writes the edit synchronously even if putString throws.
			editor.commit();
		}
	}

	public static String getParam(String key, String defValue) {
		return getConfig().getString(key, defValue);
	}

	public static int getIntParam(String key, int defValue) {
		// Reads an int entry; keys written by saveParam hold strings, not ints.
		return getConfig().getInt(key, defValue);
	}

	/**
	 * Never changed here, so init always starts the crash handler.
	 */
	private static boolean isWriteLog = true;

	/*
	 * 登出时清空保存的用户信息
	 */
	public static void exitApp() {
		try {
			// 用户中心信息
			saveParam(AppUtil.U_ID, "");
			// Each saveParam commits separately; only these four keys are cleared, while token,
			// store and location entries stay.
			saveParam(AppUtil.U_PHOTO_NUMBER, "");
			saveParam(AppUtil.U_NICK_NAME, "");
			saveParam(AppUtil.IS_FIRST_IN, "");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 结束所有activity并清理缓存
	 */
	public static void exitBackgroudRun() {
		try {
			AppManager.getAppManager().finishAllActivity();
			File imgCatchFile = new File(CACHE_PATH);
			// Activities are finished before the cache is deleted; any exception is printed and
			// swallowed.
			FileUtils.deleteCacheFile(imgCatchFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
