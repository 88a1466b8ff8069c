/*
 * Checked exception for social-network failures. It pairs the usual message and cause with an
 * ErrorCode, so a handler can tell a user refusal apart from any other error.
 */
package com.zalrerix.androidapp.social;

public class SocialException extends Exception {

	/**
	 * USER_DENIED marks a user refusing the login. UNEXPECTED covers everything else, such as
	 * non-200 HTTP replies.
	 */
	public enum ErrorCode {
		UNEXPECTED, USER_DENIED
	}

	private final ErrorCode errorCode;

	public SocialException(ErrorCode errorCode) {
		super();
		this.errorCode = errorCode;
	}

	public SocialException(ErrorCode errorCode, String detailMessage) {
		super(detailMessage);
		this.errorCode = errorCode;
	}

	public SocialException(ErrorCode errorCode, Throwable throwable) {
		super(throwable);
		this.errorCode = errorCode;
	}

	public SocialException(ErrorCode errorCode, String detailMessage,
			Throwable throwable) {
		super(detailMessage, throwable);
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
