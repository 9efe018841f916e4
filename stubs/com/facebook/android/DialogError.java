package com.facebook.android;

/**
 * Stand-in for the Facebook SDK's login dialog error.
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;
}
