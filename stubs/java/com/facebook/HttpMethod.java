/*
 * Stand-in for the Facebook Android SDK 3.x HttpMethod (com.facebook): the method of a Graph API
 * request.
 */
package com.facebook;

public enum HttpMethod {
	GET
}
