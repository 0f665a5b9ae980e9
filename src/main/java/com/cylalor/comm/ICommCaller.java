package com.cylalor.comm;

/**
 * CommManager calls these from the request's own background thread, never from the thread that
 * queued it, so UI work has to be posted back.
 */
public interface ICommCaller {

	/**
	 * onSuccess
	 * This is called then the request was successfully captured by the server
	 * and fulfilled. Implementation should check method params carefully as
	 * result could very well be an error or negative acknowledgement 
	 * @param response
	 */
	public void onSuccess(CommResponse response);
	
	/**
	 * onNetworkError
	 * This is called when the device is not connected to any network.
	 * @param response
	 */
	public void onNetworkError(CommResponse response);
	
	/**
	 * onError
	 * This is called when the server was contacted, but something went wrong 
	 * with the call.
	 * @param response
	 */
	public void onError(CommResponse response);
	
	/**
	 * onNotAuthorized
	 * This is called when the server denied , this is very specific to 
	 * authentication call.  We you don't send in the correct username/password
	 * to the server.
	 * @param response
	 */
	public void onNotAuthorized(CommResponse response);
}
