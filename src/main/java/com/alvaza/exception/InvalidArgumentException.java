package com.alvaza.exception;

/**
 * Thrown by the SDK when a caller passes a missing or unusable argument (stream, resource, object).
 */
public class InvalidArgumentException extends Exception {

    public InvalidArgumentException(String message) {
        super(message);
    }

    public InvalidArgumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
