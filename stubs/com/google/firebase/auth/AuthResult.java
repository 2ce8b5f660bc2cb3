/*
 * Stand-in for Firebase's AuthResult (see FirebaseAuth.java).
 */
package com.google.firebase.auth;

public class AuthResult {
}
