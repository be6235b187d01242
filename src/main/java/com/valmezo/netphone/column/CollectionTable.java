package com.valmezo.netphone.column;

/**
 * The collection (favourites) table.
 */
public class CollectionTable {
	public static String TABLENAME = "t_collect";
}
