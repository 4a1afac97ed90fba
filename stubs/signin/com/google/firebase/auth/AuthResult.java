/*
 * Stand-in for Firebase Auth's AuthResult (firebase-auth), which is not served here.
 * The result type of FirebaseAuth.signInWithCredential; the app only checks whether that task
 * succeeded, so it has no members.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
