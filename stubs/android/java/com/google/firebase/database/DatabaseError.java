// Stand-in for Firebase Realtime Database's DatabaseError (not served here): a plain class with a
// message. The in-memory stand-in never cancels a listener, so nothing creates one today.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
