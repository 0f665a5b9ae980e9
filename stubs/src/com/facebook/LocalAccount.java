// Stand-in only (no such class in the Facebook Android SDK 3): the one local account that the stand-in
// sign-in serves instead of Facebook's service. It is read from a properties file (id, username,
// first_name, last_name, access_token) named by the system property "facebook.account", by default
// stubs/data/facebook-account.properties relative to the working directory.
package com.facebook;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import com.facebook.model.GraphUser;

final class LocalAccount implements GraphUser {
	static final String FILE_PROPERTY = "facebook.account";
	static final String DEFAULT_FILE = "stubs/data/facebook-account.properties";

	final String id, username, firstName, lastName, accessToken;

	private LocalAccount(Properties p) {
		id = p.getProperty("id");
		username = p.getProperty("username");
		firstName = p.getProperty("first_name");
		lastName = p.getProperty("last_name");
		accessToken = p.getProperty("access_token");
	}

	static LocalAccount read() throws IOException {
		Properties p = new Properties();
		InputStream in = new FileInputStream(System.getProperty(FILE_PROPERTY, DEFAULT_FILE));
		try {
			p.load(in);
		} finally {
			in.close();
		}
		return new LocalAccount(p);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public String getFirstName() {
		return firstName;
	}

	@Override
	public String getLastName() {
		return lastName;
	}
}
