/*
 * Keeps the app's signed-in account in the Android AccountManager and reads it back. A server
 * login reply goes through setLoginedAccountData. A numeric reply becomes a JSONException.
 * Otherwise the first JSON record is stored as account user data, the reply itself as the auth
 * token, and the account name and company number in AuthPreferences. Later lookups start from the
 * name kept in AuthPreferences and find the matching account of ACCOUNT_TYPE, whose user data
 * AccountInfo turns into typed fields. logoutAndJump2LoginUI invalidates the cached token and asks
 * AccountManager for a new one, and GetAuthTokenCallback stores that reply the same way before
 * handing the account to the caller.
 */
package com.talrovik.shiyi.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.talnoza.mobile.util.AlertUtil;
import com.talnoza.mobile.util.ResUtil;
import com.talrovik.shiyi.CuApp;
import com.talrovik.shiyi.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountUtils {

    /**
     * Built when the class is first loaded, so CuApp.me must already hold a Context by then,
     * because the AuthPreferences constructor calls getSharedPreferences on it.
     */
    private static AuthPreferences mAuthPreferences = new AuthPreferences(CuApp.me);

    private AccountUtils() {
    }

    // 获取上次登录的帐户名，没有返回null
    public static Account getLastLoginedAccount() {
        // This is the name saved by the last successful setLoginedAccountData; before any login it
        // is null and getAccount finds no match.
        String userName = mAuthPreferences.getUserName();
        Account account = getAccount(userName);
        return account;
    }

    /**
     * Returns null instead of an AccountInfo when the saved name matches no account of
     * ACCOUNT_TYPE.
     */
    public static AccountInfo getLastLoginedAccountInfo() {
        Account account = getLastLoginedAccount();
        return account != null ? new AccountInfo(account) : null;
    }

    // 获取帐户，没有返回null
    public static Account getAccount(String accountName) {
        AccountManager manager = AccountManager.get(CuApp.me);
        Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);
        Account account = null;
        // Names match case-insensitively, so "Amy" finds an account stored as "amy"; the first
        // match wins and a null accountName matches nothing.
        for (Account acc : accounts) {
            if (acc.name.equalsIgnoreCase(accountName)) {
                account = acc;
                break;
            }
        }
        return account;
    }

    /**
     * Throws JSONException both for a numeric error reply and for a JSON reply missing any of the
     * eight fields read below; in both cases nothing is stored, since every write comes after all
     * fields are read.
     */
    public static void setLoginedAccountData(Account account, String companyNo, String resultString) throws JSONException {
        try {
            // A reply that parses as an int is always treated as an error code: codes 1 to 6 each
            // get their own message, any other such as 9 gives the unknown-code message ending in
            // 9, and the JSONException carries that text to the caller's alert.
            int code = Integer.parseInt(resultString);
            String msg = "未知错误码"+code;
            switch (code) {
                case 1:
                    msg = "用户为空";
                    break;
                case 2:
                    msg = "密码为空";
                    break;
                case 3:
                    msg = "公司为空";
                    break;
                case 4:
                    msg = "公司错误";
                    break;
                case 5:
                    msg = "密码错误";
                    break;
                case 6:
                    msg = "系统错误";
                    break;
            }
            throw new JSONException(msg);
        } catch (NumberFormatException ex) {
            // Any non-numeric reply must be a JSON array whose first element is the user record;
            // an empty array makes getJSONObject(0) throw JSONException.
            JSONArray resultArray = new JSONArray(resultString);
            JSONObject resultObject = resultArray.getJSONObject(0);

            String userID = resultObject.getString("USERID");
            String userName = resultObject.getString("FUSERNAME");
            String companyID = resultObject.getString("COMPANYID");
            String companyName = resultObject.getString("COMPANYNAME");
            String contactway = resultObject.getString("CONTACTWAY");
            String storeId = resultObject.getString("STOREID");
            String storeNo = resultObject.getString("STORENO");
            String storeName = resultObject.getString("STORENAME");

            // Name and company go to AuthPreferences before the AccountManager writes, so
            // getLastLoginedAccount called right after this method resolves to this account.
            AccountManager manager = AccountManager.get(CuApp.me);
            //add account.
            mAuthPreferences.setUsername(account.name);
            mAuthPreferences.setCompanyNo(companyNo);
            // addAccountExplicitly adds nothing when the account already exists, so on a repeat
            // login only the token and user data are overwritten; the whole raw reply is kept as
            // the auth token and is also what callers receive as authToken.
            manager.addAccountExplicitly(account, null, null);
            // save auth
            manager.setAuthToken(account, AUTH_TOKEN_TYPE, resultString);
            // save user data.
            manager.setUserData(account, "companyNo", companyNo);
            manager.setUserData(account, "userID", userID);
            manager.setUserData(account, "userName", userName);
            manager.setUserData(account, "companyID", companyID);
            manager.setUserData(account, "companyName", companyName);
            manager.setUserData(account, "contactWay", contactway);
            manager.setUserData(account, "storeId", storeId);
            manager.setUserData(account, "storeNo", storeNo);
            manager.setUserData(account, "storeName", storeName);
        }
    }

    /**
     * Completion handler for the getAuthToken request in logoutAndJump2LoginUI; it keeps the
     * Activity so it can finish it on cancel or show errors on it.
     */
    private static class GetAuthTokenCallback implements AccountManagerCallback<Bundle> {

        private Activity mActivity;
        private AccountCallback mCallback;

        GetAuthTokenCallback(Activity activity, AccountCallback callback) {
            mActivity = activity;
            mCallback = callback;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                // getResult throws OperationCanceledException when the request is cancelled, and
                // other exceptions for authenticator or I/O failures.
                Bundle bundle = future.getResult();
                String result = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                String accountName = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
                String company = bundle.getString(AuthenticatorActivity.PARAM_COMPANY);

                // Reads the same three keys that AuthenticatorActivity.loginOkThenJump puts into
                // its result; an unknown name gets a new Account object, which
                // setLoginedAccountData then adds.
                Account account = getAccount(accountName);
                if (account == null) {
                    account = new Account(accountName, ACCOUNT_TYPE);
                }
                setLoginedAccountData(account, company, result);
                if (mCallback != null) {
                    mCallback.callback(account, result);
                }
            } catch (OperationCanceledException ex) {
                // A cancelled request closes the Activity that asked for it.
                mActivity.finish();
            } catch (Exception e) {
                e.printStackTrace();
                // Any other failure, including the JSONException for a numeric error reply, is
                // shown to the user, and mCallback is not called.
                AlertUtil.showAlert(mActivity, ResUtil.getString(R.string.dialog_title), e.getMessage());
            }
        }

    }

    /**
     * Receives the account and the raw reply string now stored as its auth token.
     */
    public interface AccountCallback {
        void callback(Account account, String authToken);
    }

    public static final String ACCOUNT_TYPE = "com.talrovik.shiyi.account";
    /**
     * Tokens are stored and requested under the same string as the account type.
     */
    public static final String AUTH_TOKEN_TYPE = ACCOUNT_TYPE;

    /**
     * Only the token is invalidated; the account and its user data stay in place. With no last
     * account nothing happens.
     */
    public static void clearAuthToken() {
        Account account = getLastLoginedAccount();
        if (account != null) {
            AccountManager manager = AccountManager.get(CuApp.me);
            //delete last token
            String token = manager.peekAuthToken(account, AUTH_TOKEN_TYPE);
            if (token != null) {
                manager.invalidateAuthToken(AUTH_TOKEN_TYPE, token);
            }
        }
    }

    public static void logoutAndJump2LoginUI(Activity activity, AccountCallback callback) {
        Account account = getLastLoginedAccount();
        if (account != null) {
            AccountManager manager = AccountManager.get(CuApp.me);
            //delete last token
            String token = manager.peekAuthToken(account, AUTH_TOKEN_TYPE);
            // The cached token is invalidated first because getAuthToken would otherwise return it
            // at once instead of asking for a new login; with no last account the method does
            // nothing and never calls callback.
            if (token != null) {
                manager.invalidateAuthToken(AUTH_TOKEN_TYPE, token);
            }
            //request a new token
            String companyNo = manager.getUserData(account, "companyNo");

            // The stored company number travels under PARAM_COMPANY, the same key
            // AuthenticatorActivity reads from its Intent to prefill the company field.
            Bundle options = new Bundle();
            options.putString(AuthenticatorActivity.PARAM_COMPANY, companyNo);

            // Passing the Activity lets AccountManager start any login screen itself; the outcome
            // arrives in GetAuthTokenCallback.
            manager.getAuthToken(account, AUTH_TOKEN_TYPE, options, activity,
                    new GetAuthTokenCallback(activity, callback), null);
        }
    }

    /**
     * Snapshot of one account's user data, read once in the constructor; later changes in
     * AccountManager are not reflected.
     */
    public static class AccountInfo {

        private String userNo;
        private String companyNo;
        private long userId;
        private String userName;
        private long companyId;
        private String companyName;
        private String contactWay;
        private long storeId;
        private String storeNo;
        private String storeName;

        AccountInfo(Account account) {
            userNo = account.name;
            AccountManager manager = AccountManager.get(CuApp.me);
            companyNo = manager.getUserData(account, "companyNo");
            String userID = manager.getUserData(account, "userID");
            // An id that was never stored reads back as -1; a stored value that is not a number
            // makes Long.parseLong throw NumberFormatException.
            if (TextUtils.isEmpty(userID)) {
                this.userId = -1;
            } else {
                this.userId = Long.parseLong(userID);
            }
            userName = manager.getUserData(account, "userName");
            String companyID = manager.getUserData(account, "companyID");
            if (TextUtils.isEmpty(companyID)) {
                companyId = -1;
            } else {
                companyId = Long.parseLong(companyID);
            }
            companyName = manager.getUserData(account, "companyName");
            contactWay = manager.getUserData(account, "contactWay");
            String storeId = manager.getUserData(account, "storeId");
            // A storeId of -1 is the value AuthenticatorActivity.finishLogin checks to refuse
            // users with no store.
            if (TextUtils.isEmpty(storeId)) {
                this.storeId = -1;
            } else {
                this.storeId = Long.parseLong(storeId);
            }
            storeNo = manager.getUserData(account, "storeNo");
            storeName = manager.getUserData(account, "storeName");
        }

        public String getUserNo() {
            return userNo;
        }

        public String getCompanyNo() {
            return companyNo;
        }

        public long getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public long getCompanyId() {
            return companyId;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getContactWay() {
            return contactWay;
        }

        public long getStoreId() {
            return storeId;
        }

        public String getStoreNo() {
            return storeNo;
        }

        public String getStoreName() {
            return storeName;
        }
    }
}
