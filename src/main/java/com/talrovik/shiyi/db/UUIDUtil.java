/*
 * Produces a new random UUID string on each call, usable as a record key.
 */
package com.talrovik.shiyi.db;

import java.util.UUID;

public class UUIDUtil {

	public static String getGid() {
		return UUID.randomUUID().toString();
	}

}
