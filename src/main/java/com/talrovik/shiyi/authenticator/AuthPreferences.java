/*
 * Stores the last account name and company number in a private SharedPreferences file named
 * "auth"; AccountUtils writes both on each successful login and reads the name back to find the
 * current account.
 */
package com.talrovik.shiyi.authenticator;

import android.content.Context;
import android.content.SharedPreferences;

class AuthPreferences {
    private SharedPreferences preferences;

    private static final String PREFS_NAME = "auth";
    private static final String KEY_ACCOUNT_NAME = "account_name";
    private static final String KEY_COMPANY_NO = "company_no";

    public AuthPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
    }

    public String getUserName() {
        // Returns null until setUsername has been called once.
        return preferences.getString(KEY_ACCOUNT_NAME, null);
    }

    public void setUsername(String accountName) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_ACCOUNT_NAME, accountName);
        // commit writes synchronously before returning, so the next getUserName already sees the
        // new name.
        editor.commit();
    }

    public String getCompanyNo() {
        return preferences.getString(KEY_COMPANY_NO, null);
    }

    public void setCompanyNo(String companyNo) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_COMPANY_NO, companyNo);
        editor.commit();
    }

}
