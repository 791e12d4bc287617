/*
 * Stand-in for the sign-in service (not rebuilt here): a guest signs in and out at once.
 */
package com.ss.android.account;

public class SignInService {
    public static boolean signIn() {
        return true;
    }

    public static void signOut() {
    }
}
