/*
 * Holds two app-wide constants: a page command code and a string key.
 */
package com.talrovik.shiyi;

public class Constants {
	public static final int PAGE_CMD_RESET = 7492;
	public static final String SHARED_KEY_DATA_UPDATE = "base_data_update_date";
}
