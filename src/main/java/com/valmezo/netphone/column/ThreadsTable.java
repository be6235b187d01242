package com.valmezo.netphone.column;

/**
 * The t_threads table (conversations). Its id column is "id".
 */
public class ThreadsTable {
	public static String TABLENAME = "t_threads";
}
