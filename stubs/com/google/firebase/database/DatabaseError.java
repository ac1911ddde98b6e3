package com.google.firebase.database;

/**
 * Stand-in for the Firebase client's error. The in-memory tree gives none.
 */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
