/*
 * Stand-in for the Facebook Android SDK 3.x GraphUser (com.facebook.model): a user's profile as
 * the Graph API answers it. A field the answer lacks is null.
 */
package com.facebook.model;

public interface GraphUser extends GraphObject {
	String getId();

	String getName();

	String getFirstName();

	String getLastName();
}
