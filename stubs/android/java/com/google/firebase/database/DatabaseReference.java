// Stand-in for Firebase Realtime Database's DatabaseReference (not served here): a path into the
// in-memory tree held by the stand-in FirebaseDatabase. setValue is the one addition, for tests
// and the start to change a value the way the cloud console would.
package com.google.firebase.database;

import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> keys;

    DatabaseReference(FirebaseDatabase database, List<String> keys) {
        this.database = database;
        this.keys = keys;
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, FirebaseDatabase.join(keys, path));
    }

    /** Calls the listener at once with the current value, then on every change; returns it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(keys, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(keys, listener);
    }

    /**
     * Stand-in addition: stores the value here (null removes it) and tells the listeners of this
     * path and of its ancestors, and of deeper paths whose value changed, on the calling thread.
     */
    public void setValue(Object value) {
        // Returns nothing here; Firebase returns a Task<Void> for the write.
        database.setValue(keys, value);
    }
}
