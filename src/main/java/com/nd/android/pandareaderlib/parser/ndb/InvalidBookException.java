/*
 * Unchecked, so parsers can throw it without declaring it; a caller that wants to reject a bad
 * book must catch it by name.
 */
package com.nd.android.pandareaderlib.parser.ndb;

/**
 * Thrown while parsing a book whose records do not hold the expected layout.
 */
public class InvalidBookException extends RuntimeException {

    public InvalidBookException() {
        super();
    }

    public InvalidBookException(String message) {
        super(message);
    }
}
