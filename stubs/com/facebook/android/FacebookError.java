package com.facebook.android;

/**
 * Stand-in for the Facebook SDK's error answer.
 */
public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
