/*
 * Checked exception that carries a numeric recorder code as well as a message and optional cause;
 * start2 throws it with -4.
 */
package com.alvaza.recorder;

import android.os.RemoteException;

public class RecorderException extends RemoteException {
	private int code = -1;

	public RecorderException(int code, String message, Throwable cause) {
		super(message);
		this.code = code;
		initCause(cause);
	}

	public int getCode() {
		return code;
	}

	public RecorderException(int code, String message) {
		this(code, message, null);
	}
}
