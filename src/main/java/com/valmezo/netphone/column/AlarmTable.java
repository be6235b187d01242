package com.valmezo.netphone.column;

/**
 * The alarm table (alerts from the monitored devices).
 */
public class AlarmTable {
	public static String TABLENAME = "t_alarm";
}
