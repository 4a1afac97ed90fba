/*
 * Stand-in for Firebase Auth's AuthCredential (firebase-auth), which is not served here.
 * Made by GoogleAuthProvider.getCredential; it carries the Google id token that
 * FirebaseAuth.signInWithCredential checks.
 */
package com.google.firebase.auth;

public class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
