/*
 * Stand-in for Firebase Authentication (com.google.firebase.auth), a sign-in service that no
 * registry here serves. Signing in with a Google credential reads the claims of its ID token and
 * makes that account the current user.
 */
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String payload = credential.idToken.split("\\.")[1];
            JsonObject claims = JsonParser.parseString(new String(Base64.decode(payload, Base64.URL_SAFE), StandardCharsets.UTF_8)).getAsJsonObject();
            currentUser = new FirebaseUser(claims.get("sub").getAsString(), text(claims, "name"), text(claims, "email"), text(claims, "picture"));
            return Task.forResult(new AuthResult());
        } catch (RuntimeException e) {
            return Task.forException(new IllegalArgumentException("The supplied auth credential is malformed", e));
        }
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    private static String text(JsonObject claims, String name) {
        return claims.has(name) && !claims.get(name).isJsonNull() ? claims.get(name).getAsString() : null;
    }
}
