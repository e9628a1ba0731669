package com.app.pokktsdk.exceptions;

/**
 * The SDK's checked exception, built from a message and, optionally, the underlying cause.
 */
public class PokktException extends Exception {

    public PokktException(String message) {
        super(message);
    }

    public PokktException(String message, Throwable cause) {
        super(message, cause);
    }
}
