// Stand-in for com.facebook.AccessToken of the Facebook Android SDK 3: a token string with its expiry.
package com.facebook;

import java.util.Date;
import java.util.List;

public class AccessToken {
	final String token;
	final Date expires;

	AccessToken(String token, Date expires) {
		this.token = token;
		this.expires = expires;
	}

	/**
	 * lastRefresh, source and permissions are not kept: the local sign-in grants every permission.
	 */
	public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime,
			Date lastRefreshTime, AccessTokenSource accessTokenSource, List<String> permissions) {
		return new AccessToken(accessToken, expirationTime);
	}
}
