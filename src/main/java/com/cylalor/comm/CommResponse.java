/*
 * Carries one request's outcome to an ICommCaller: status code, body bytes, charset and content
 * type, all set in the constructor and read through getters.
 */
package com.cylalor.comm;

public class CommResponse {
	protected int status = -1;
	protected byte[] responseStream = null;
	protected String charSet;
	protected String contentType;

	public CommResponse(int statusCode, byte[] data, String charSet, String contentType) {
		this.status = statusCode;
		this.responseStream = data;
		this.charSet = charSet;
		this.contentType = contentType;
	}

	public int getStatusCode() {
		return status;
	}

	public byte[] getResponseStream() {
		return responseStream;
	}

	public String getCharSet() {
		return charSet;
	}

	public String getContentType() {
		return contentType;
	}

}
