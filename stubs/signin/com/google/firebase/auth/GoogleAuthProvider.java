/*
 * Stand-in for Firebase Auth's GoogleAuthProvider (firebase-auth), which is not served here.
 * Turns a Google id token into the credential FirebaseAuth.signInWithCredential takes.
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    /** The access token is not needed by the stand-in; only the id token is checked. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
