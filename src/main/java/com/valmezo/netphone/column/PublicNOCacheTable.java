package com.valmezo.netphone.column;

/**
 * The public-account cache table.
 */
public class PublicNOCacheTable {
	public static String TABLENAME = "t_public_no_cache";
}
