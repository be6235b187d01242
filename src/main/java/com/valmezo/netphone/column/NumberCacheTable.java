package com.valmezo.netphone.column;

/**
 * Column names of the number-name cache table.
 */
public class NumberCacheTable {
	public static String TABLENAME = "t_number_cache";
	public static String NUMBERCACHE_COLUMN_ID = "id";
}
