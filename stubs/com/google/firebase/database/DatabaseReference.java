package com.google.firebase.database;

import java.util.Map;

/**
 * Stand-in for Firebase's DatabaseReference: a location in the data tree that can be read
 * (as a Query) and written.
 */
public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(Store store, String path) {
        super(store, path);
    }

    /** Takes a child name or a relative path such as "regulation/version". */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(store, Store.join(path, pathString));
    }

    public DatabaseReference push() {
        return child(Store.pushKey());
    }

    public void setValue(Object value, final CompletionListener listener) {
        store.set(path, value);
        if (listener != null) {
            store.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
        }
    }

    public void updateChildren(Map<String, Object> update) {
        store.update(path, update);
    }
}
