package com.alvaza.exception;

/**
 * Thrown when an SDK call is made before the SDK is in a state that allows it (e.g. not initialized).
 */
public class InvalidStateException extends Exception {

    public InvalidStateException(String message) {
        super(message);
    }
}
