/*
 * Opens the local SQLite database sunfund.db at schema version 2 and, when it is first created,
 * builds the image and HTTP cache tables with their indexes.
 */
package com.norlaro.apppaysdk.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

	public DbHelper(Context context) {
		super(context, "sunfund.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建表
		db.beginTransaction();
		// All five statements share one transaction, so a failure leaves no partial schema.
		try {
			db.execSQL(DbConstants.CREATE_IMAGE_SDCARD_CACHE_TABLE_SQL);
			db.execSQL(DbConstants.CREATE_IMAGE_SDCARD_CACHE_TABLE_INDEX_SQL);

			db.execSQL(DbConstants.CREATE_HTTP_CACHE_TABLE_SQL);
			db.execSQL(DbConstants.CREATE_HTTP_CACHE_TABLE_INDEX_SQL);
			db.execSQL(DbConstants.CREATE_HTTP_CACHE_TABLE_UNIQUE_INDEX);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
