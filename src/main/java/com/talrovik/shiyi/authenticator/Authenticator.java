/*
 * Answers account manager requests to add an account, confirm credentials or get a token by
 * returning a bundle that holds, under KEY_INTENT, an intent for AuthenticatorActivity.
 * loginIntent fills that intent with the response and any known account name and company, and
 * intentBundle wraps it. Feature checks answer false for any features asked, getAuthTokenLabel and
 * updateCredentials return null, and editProperties throws.
 */
package com.talrovik.shiyi.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The authenticator of ACCOUNT_TYPE. Adding an account, getting a token and confirming the
 * credentials all go through the login screen, AuthenticatorActivity, which answers the
 * response when it finishes.
 */
public class Authenticator extends AbstractAccountAuthenticator {

    /**
     * Used to build the login intent, which needs a context for its target activity.
     */
    private final Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
            String authTokenType, String[] requiredFeatures, Bundle options) {
        // Adding has no account yet, so null keeps the user name out of the intent; the requested
        // token type goes in as an extra.
        final Intent intent = loginIntent(response, null, options);
        intent.putExtra(AuthenticatorActivity.PARAM_AUTHTOKEN_TYPE, authTokenType);
        return intentBundle(intent);
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
            Bundle options) {
        final Intent intent = loginIntent(response, account, options);
        // The flag is what sets a confirmation apart from a token request, which otherwise builds
        // the same intent.
        intent.putExtra(AuthenticatorActivity.PARAM_CONFIRM_CREDENTIALS, true);
        return intentBundle(intent);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) {
        // This method never returns a token itself: every call answers with the login intent,
        // prefilled with the account's name.
        final Intent intent = loginIntent(response, account, options);
        intent.putExtra(AuthenticatorActivity.PARAM_AUTHTOKEN_TYPE, authTokenType);
        return intentBundle(intent);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
            String[] features) {
        final Bundle result = new Bundle();
        // The answer is false for any array, including an empty one.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) {
        return null;
    }

    /**
     * The login screen for the response, with the account name and the options' company
     * filled in when given.
     */
    private Intent loginIntent(AccountAuthenticatorResponse response, Account account,
            Bundle options) {
        final Intent intent = new Intent(mContext, AuthenticatorActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        if (account != null) {
            intent.putExtra(AuthenticatorActivity.PARAM_USERNAME, account.name);
        }
        if (options != null) {
            // When options lack a company, getString yields null and a null company extra is still
            // put.
            intent.putExtra(AuthenticatorActivity.PARAM_COMPANY, options.getString(AuthenticatorActivity.PARAM_COMPANY));
        }
        return intent;
    }

    private static Bundle intentBundle(Intent intent) {
        final Bundle bundle = new Bundle();
        // With KEY_INTENT in the bundle, the account manager starts that intent instead of reading
        // a result from the bundle.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }
}
