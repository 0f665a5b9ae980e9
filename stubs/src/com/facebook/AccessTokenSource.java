// Stand-in for com.facebook.AccessTokenSource of the Facebook Android SDK 3: only a parameter type (the app passes null).
package com.facebook;

public enum AccessTokenSource {
}
