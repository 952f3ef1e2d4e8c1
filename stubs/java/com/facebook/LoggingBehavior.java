/*
 * Stand-in for the Facebook Android SDK 3.x LoggingBehavior (com.facebook): what the SDK's logs
 * may include.
 */
package com.facebook;

public enum LoggingBehavior {
	INCLUDE_ACCESS_TOKENS
}
