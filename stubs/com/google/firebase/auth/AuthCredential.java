/*
 * Stand-in for Firebase's AuthCredential (see FirebaseAuth.java).
 */
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
