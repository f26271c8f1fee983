package com.alvaza.exception;

/**
 * Thrown when the SDK cannot be initialized (bad key, missing native library, failed restore).
 */
public class InitializeException extends Exception {

    public InitializeException(String message) {
        super(message);
    }

    public InitializeException(String message, Throwable cause) {
        super(message, cause);
    }

    public InitializeException(Throwable cause) {
        super(cause);
    }
}
