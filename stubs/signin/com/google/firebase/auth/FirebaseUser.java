/*
 * Stand-in for Firebase Auth's FirebaseUser (firebase-auth), which is not served here.
 * The app only holds it and checks it for null, so it has no public members; FirebaseAuth
 * makes one on a successful sign-in.
 */
package com.google.firebase.auth;

public class FirebaseUser {

    FirebaseUser() {
    }
}
