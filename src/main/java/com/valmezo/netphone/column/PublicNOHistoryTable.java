package com.valmezo.netphone.column;

/**
 * The public-account browse-history table.
 */
public class PublicNOHistoryTable {
	public static String TABLENAME = "t_public_no_history";
}
