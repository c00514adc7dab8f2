/*
 * Lazily creates one instance over a private SharedPreferences file and reads or writes a single
 * string in it; AuthenticationTask writes the user id there after a failed login.
 */
package no.meldenia.members.login;

import android.content.Context;
import android.content.SharedPreferences;

// This class is responsible for storing credential used in last login attempt
public class UserCredentialStore {

    private static UserCredentialStore INSTANCE;
    private SharedPreferences sharedPreferences;
    private String KEY_USER_LOGIN_CREDENTIAL = "KEY_USER_LOGIN_CREDENTIAL";

    private UserCredentialStore(Context context) {
        this.sharedPreferences = context.getSharedPreferences("userCredentialStore", Context.MODE_PRIVATE);
    }

    public static UserCredentialStore getInstance(Context context) {
        // This check is not synchronized, and the instance keeps the first context passed in;
        // later contexts are ignored.
        if (INSTANCE == null) {
            INSTANCE = new UserCredentialStore(context);
        }
        return INSTANCE;
    }

    public void setUserCredential(String userCredential){
        sharedPreferences.edit().putString(KEY_USER_LOGIN_CREDENTIAL, userCredential).apply();
    }

    String getUserCredential(){
        // Null until a value has been written.
        return sharedPreferences.getString(KEY_USER_LOGIN_CREDENTIAL, null);
    }

}
