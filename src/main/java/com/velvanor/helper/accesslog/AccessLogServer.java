/*
 * access starts an asynchronous access-log request and returns an opaque Task handle. The listener
 * later receives either the response text or an Error.
 */
package com.velvanor.helper.accesslog;

public interface AccessLogServer {
	public static final String PrefixParameter = "backflip";
	
	public Task access(ResultListener listener);
	
	public interface ResultListener {
		void onSuccess(Task task, String results);
		void onError(Task task, Error error);
	}
	
	public interface Error {
		String getDescription();
		Exception getException();
	}
	
	public interface Task {
	}
}
