/*
 * Callback interface with one method that takes a request id string.
 */
package com.zaldefen.guess.framework.protocol;

public interface ResponseListener {
	void onResponse(String requestId);
}
