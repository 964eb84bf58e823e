package com.google.firebase.database;

/** Stand-in for Firebase's DatabaseError (the stand-in database never refuses a read or write). */
public class DatabaseError {
}
