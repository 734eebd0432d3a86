/*
 * Holds one custom permission name as a string constant nested under permission.
 */
package com.dalnovio.yimaxingtianxia;

/**
 * 权限管理
 */

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.dalnovio.yimaxingtianxia.permission.JPUSH_MESSAGE";
	}
}
