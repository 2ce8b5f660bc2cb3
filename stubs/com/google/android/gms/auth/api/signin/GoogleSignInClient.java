/*
 * Stand-in for Google Sign-In's client (see GoogleSignIn.java).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        // Finishes at once and clears no account, unlike Play services' signOut.
        return Task.forResult(null);
    }
}
