package com.google.firebase.database;

/** Stand-in for Firebase's FirebaseDatabase: one database per URL, held in this process. */
public class FirebaseDatabase {
    private final Store store;

    private FirebaseDatabase(Store store) {
        this.store = store;
    }

    public static FirebaseDatabase getInstance(String url) {
        return new FirebaseDatabase(Store.of(url));
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(store, "");
    }
}
