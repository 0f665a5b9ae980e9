// Stand-in for com.facebook.model.GraphUser of the Facebook Android SDK 3: the "me" fields the app reads.
package com.facebook.model;

public interface GraphUser {
	String getId();

	String getUsername();

	String getFirstName();

	String getLastName();
}
