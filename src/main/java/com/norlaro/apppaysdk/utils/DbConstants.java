/*
 * Holds the SQL that creates two SQLite tables and their indexes: one row per image file saved on
 * the sd card, and one row per cached HTTP response. Only the statements are public, so the table
 * names are reachable only through them.
 */
package com.norlaro.apppaysdk.utils;

/**
 * The tables DbHelper creates: the cache of images saved on the sd card, and the cache of HTTP
 * responses.
 */
public class DbConstants {

    private static final String IMAGE_SDCARD_CACHE_TABLE_NAME = "image_sdcard_cache";
    private static final String HTTP_CACHE_TABLE_NAME = "http_cache";

    public static final String CREATE_IMAGE_SDCARD_CACHE_TABLE_SQL = "CREATE TABLE "
            + IMAGE_SDCARD_CACHE_TABLE_NAME + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "tag TEXT, "
            + "url TEXT NOT NULL, "
            + "path TEXT NOT NULL, "
            + "enter_time INTEGER, "
            + "last_used_time INTEGER, "
            + "used_count INTEGER, "
            + "priority INTEGER, "
            + "is_expired INTEGER, "
            + "is_forever INTEGER)";

    public static final String CREATE_IMAGE_SDCARD_CACHE_TABLE_INDEX_SQL = "CREATE INDEX "
            + IMAGE_SDCARD_CACHE_TABLE_NAME + "_tag_index ON " + IMAGE_SDCARD_CACHE_TABLE_NAME + " (tag)";

    public static final String CREATE_HTTP_CACHE_TABLE_SQL = "CREATE TABLE "
            + HTTP_CACHE_TABLE_NAME + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "url TEXT NOT NULL, "
            + "response TEXT, "
            + "expired_time INTEGER, "
            + "create_time INTEGER, "
            + "type INTEGER)";

    /**
     * Indexes type, so rows of one kind of response can be found without a full scan.
     */
    public static final String CREATE_HTTP_CACHE_TABLE_INDEX_SQL = "CREATE INDEX "
            + HTTP_CACHE_TABLE_NAME + "_type_index ON " + HTTP_CACHE_TABLE_NAME + " (type)";

    /**
     * At most one row per url: inserting a url that is already present breaks the constraint
     * unless the insert replaces the row.
     */
    public static final String CREATE_HTTP_CACHE_TABLE_UNIQUE_INDEX = "CREATE UNIQUE INDEX "
            + HTTP_CACHE_TABLE_NAME + "_url_unique_index ON " + HTTP_CACHE_TABLE_NAME + " (url)";
}
