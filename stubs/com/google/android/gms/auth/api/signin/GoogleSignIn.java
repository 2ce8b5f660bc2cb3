/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), a sign-in service that
 * needs the Google Play services app. The sign-in intent goes to the account picker; the picker's
 * result data carries the chosen account as the extras "id", "email", "displayName" and
 * "photoUrl". A result without an account fails with SIGN_IN_CANCELLED (12501), as a cancelled
 * picker does. The account's ID token is an unsigned JWT whose claims name the account.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", id);
        claims.addProperty("email", data.getStringExtra("email"));
        claims.addProperty("name", data.getStringExtra("displayName"));
        claims.addProperty("picture", data.getStringExtra("photoUrl"));
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        String idToken = Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8), flags) + ".";
        return Task.forResult(new GoogleSignInAccount(idToken));
    }
}
