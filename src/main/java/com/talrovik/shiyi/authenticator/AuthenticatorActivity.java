/*
 * Login screen for the app's account type. handleLogin checks that company, user and password are
 * filled in, then UserLoginTask calls NetworkUtilities.authenticate off the main thread and passes
 * its reply to onAuthenticationResult. In confirm mode the password is stored and a boolean result
 * is returned. Otherwise finishLogin stores the reply through AccountUtils, refuses users with no
 * store, and downloads base data once per user and company. loginOkThenJump then returns the
 * account name, token and company to the caller and finishes. Prefill values and the mode come
 * from Intent extras read in onCreate.
 */
package com.talrovik.shiyi.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talnoza.mobile.base.SupportAccountAuthenticatorActivity;
import com.talnoza.mobile.util.AlertUtil;
import com.talnoza.mobile.util.ResUtil;
import com.talrovik.shiyi.CuApp;
import com.talrovik.shiyi.R;

import java.io.IOException;
import java.sql.SQLException;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Activity which displays login screen to the user.
 */
public class AuthenticatorActivity extends SupportAccountAuthenticatorActivity {
    private static final String TAG = "AuthenticatorActivity";

    /**
     * Intent extra that sends a successful login to finishConfirmCredentials instead of
     * finishLogin.
     */
    public static final String PARAM_CONFIRM_CREDENTIALS = "confirmCredentials";
    /**
     * Key for the company number in the incoming Intent, in the login result and in the
     * getAuthToken options built by AccountUtils.
     */
    public static final String PARAM_COMPANY = "company";
    public static final String PARAM_USERNAME = "username";
    public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";

    private AccountManager mAccountManager;
    /**
     * Holds the running login task; cleared when the task finishes or is cancelled.
     */
    private UserLoginTask mAuthTask = null;

    /** Was the original caller asking for an entirely new account? */
    protected boolean mRequestNewAccount = false;

    /**
     * Read from the Intent once in onCreate; when true, a successful login stores the password
     * instead of the reply.
     */
    private Boolean mConfirmCredentials = false;

    private String mCompanyNo;

    private String mUsername;

    private String mPassword;

    private TextView mMessage;

    private ScrollView mScollView;

    private EditText mCompanyEdit;

    private EditText mUsernameEdit;

    private EditText mPasswordEdit;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle icicle) {
        Log.i(TAG, "onCreate(" + icicle + ")");
        super.onCreate(icicle);
        mAccountManager = AccountManager.get(this);
        Log.i(TAG, "loading data from Intent");
        final Intent intent = getIntent();
        mUsername = intent.getStringExtra(PARAM_USERNAME);
        mCompanyNo = intent.getStringExtra(PARAM_COMPANY);
        // A request counts as a new account when either the username or the company number is
        // missing from the Intent; this only picks which failure text onAuthenticationResult
        // shows.
        mRequestNewAccount = mUsername == null||mCompanyNo==null;
        mConfirmCredentials = intent.getBooleanExtra(PARAM_CONFIRM_CREDENTIALS, false);
        Log.i(TAG, "    request new: " + mRequestNewAccount);
        setContentView(R.layout.login_activity);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        mMessage = (TextView) findViewById(R.id.message);
        mScollView = (ScrollView) findViewById(R.id.sv_container);
        mCompanyEdit = (EditText)findViewById(R.id.company_edit);
        mUsernameEdit = (EditText)findViewById(R.id.username_edit);
        mPasswordEdit = (EditText)findViewById(R.id.password_edit);

        // Shared by all three fields: gaining focus scrolls the container to its bottom after 500
        // ms. ScrollView clamps the target, so asking for the full window height means the end of
        // the content.
        final View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    mScollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mScollView.smoothScrollTo(mScollView.getScrollX(),getWindow().getDecorView().getHeight());
                        }
                    }, 500L);
                }
            }
        };
        mCompanyEdit.setOnFocusChangeListener(listener);
        mUsernameEdit.setOnFocusChangeListener(listener);
        mPasswordEdit.setOnFocusChangeListener(listener);

        // Intent values prefill the fields; the password is never prefilled.
        if (!TextUtils.isEmpty(mUsername)){
            mUsernameEdit.setText(mUsername);
        }
        if(!TextUtils.isEmpty(mCompanyNo)){
            mCompanyEdit.setText(mCompanyNo);
        }

        // When company or username was not supplied, this shows the matching prompt; see
        // getMessage.
        mMessage.setText(getMessage());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Button handler: while any field is empty it starts no task and only shows the prompt from
     * getMessage.
     */
    public void handleLogin(View view){
        mCompanyNo = mCompanyEdit.getText().toString();
        mUsername = mUsernameEdit.getText().toString();
        mPassword = mPasswordEdit.getText().toString();
        // TextUtils.isEmpty only checks length, so a field holding spaces counts as filled.
        if (TextUtils.isEmpty(mCompanyNo) || TextUtils.isEmpty(mUsername) || TextUtils.isEmpty(mPassword)) {
            mMessage.setText(getMessage());
        } else {
            // Show a progress dialog, and kick off a background task to perform
            // the user login attempt.
            mAuthTask  = new UserLoginTask();
            mAuthTask.execute();
        }
    }

    /**
     * Called when credentials are confirmed.
     *
     * @param result
     *            the confirmCredentials result.
     */
    private void finishConfirmCredentials(boolean result) {
        Log.i(TAG, "finishConfirmCredentials()");
        // Stores the typed password on the account, then hands the KEY_BOOLEAN_RESULT extras to
        // both setAccountAuthenticatorResult and setResult before finishing.
        final Account account = new Account(mUsername,  AccountUtils.ACCOUNT_TYPE);
        mAccountManager.setPassword(account, mPassword);
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, result);
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Called when the server accepted the login. Saves the account data and,
     * on the first login of this user, downloads the base data before
     * returning the result to the caller.
     *
     * @param resultString the login result returned by the server.
     */
    private void finishLogin(final String resultString) throws JSONException {
        Log.i(TAG, "finishLogin()");
        final Account account = new Account(mUsername,  AccountUtils.ACCOUNT_TYPE);
        // Throws JSONException for a numeric error reply, which onAuthenticationResult shows as an
        // alert. On success it also records mUsername as the last account, so the lookup below
        // reads back what was just stored.
        AccountUtils.setLoginedAccountData(account, mCompanyNo, resultString);
        final AccountUtils.AccountInfo lastLoginedAccountInfo = AccountUtils.getLastLoginedAccountInfo();
        // storeId is -1 when the reply's STOREID was empty. The token is then invalidated and the
        // screen stays open with an alert, so the caller receives no result.
        if(lastLoginedAccountInfo.getStoreId()==-1){
            // 用户未分配商超，不允许登录
            AccountUtils.clearAuthToken();
            AlertUtil.showAlert(AuthenticatorActivity.this, "抱歉", "当前登录的用户没有分配商超，不允许登录");
        }else{
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CuApp.me);
            // The first-login flag is keyed by user and company in the default preferences: user
            // "amy" at company "C01" uses "amy@C01". A missing key counts as a first login.
            boolean firstLogin = sp.getBoolean(mUsername + "@" + mCompanyNo, true);
            if(firstLogin){
                final ProgressDialog dialog = AlertUtil.showProgressDialog(this, "正在下载基础数据");
                new AsyncTask<Void,Void,String>(){
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    protected String doInBackground(Void... params) {
                        try {
                            // Each caught exception returns its message instead of "success", so
                            // the flag below stays unset and the download is tried again on the
                            // next login.
                            DownGoodsUtils.downloadBaseData();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            return e.getMessage();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return e.getMessage();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            return e.getMessage();
                        } catch (SQLException e) {
                            e.printStackTrace();
                            return e.getMessage();
                        } catch (IOException e) {
                            e.printStackTrace();
                            return e.getMessage();
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                            return e.getMessage();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                            return e.getMessage();
                        }
                        // Cleared only after downloadBaseData returns normally.
                        sp.edit().putBoolean(mUsername + "@" + mCompanyNo, false).commit();
                        return "success";
                    }

                    @Override
                    public void onPostExecute(String result) {
                        dialog.dismiss();
                        // Only the exact "success" string proceeds; an error message is shown in
                        // an alert and the login screen stays open.
                        if("success".equals(result)){
                            loginOkThenJump(resultString);
                        }else{
                            AlertUtil.showAlert(AuthenticatorActivity.this, "出错", result);
                        }
                    }
                }.execute();
            }else{
                loginOkThenJump(resultString);
            }

        }
    }

    /**
     * Returns the account name, token, company and type under the keys GetAuthTokenCallback reads,
     * then finishes.
     */
    private void loginOkThenJump(String authToken) {
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, mUsername);
        intent.putExtra(AccountManager.KEY_AUTHTOKEN, authToken);
        intent.putExtra(PARAM_COMPANY, mCompanyNo);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE,
                AccountUtils.ACCOUNT_TYPE);
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Called when the authentication process completes.
     *
     * @param authToken
     *            the authentication token returned by the server, or NULL if
     *            authentication failed.
     */
    private void onAuthenticationResult(String authToken) {
        // Any non-empty reply passes this check; on the login path a numeric error code then fails
        // in setLoginedAccountData and is shown by the catch below.
        boolean success = ((authToken != null) && authToken.length() > 0);
        Log.i(TAG, "onAuthenticationResult(" + success + ")");
        if (success) {
            if (!mConfirmCredentials) {
                try {
                    finishLogin(authToken);
                } catch (JSONException ex) {
                    AlertUtil.showAlert(AuthenticatorActivity.this, ResUtil.getString(R.string.dialog_title), ex.getMessage());
                    ex.printStackTrace();
                }
            } else {
                finishConfirmCredentials(success);
            }
        } else {
            Log.e(TAG, "onAuthenticationResult: failed to authenticate");
            // The failure text depends on whether the Intent lacked the username or the company.
            if (mRequestNewAccount) {
                mMessage.setText(getText(R.string.login_activity_loginfail_text_both));
            } else {
                mMessage.setText(getText(R.string.login_activity_loginfail_text_pwonly));
            }
        }
    }

    /**
     * Checks company, then username, then password, and the first empty one picks the prompt. With
     * all three filled it returns null, which clears the message.
     */
    private CharSequence getMessage() {
        return TextUtils.isEmpty(mCompanyNo) ? getText(R.string.login_activity_newaccount_text)
                : TextUtils.isEmpty(mUsername) ? getText(R.string.login_activity_newaccount_text)
                : TextUtils.isEmpty(mPassword) ? getText(R.string.login_activity_loginfail_text_pwmissing)
                : null;
    }

    /**
     * Represents an asynchronous task used to authenticate a user against the
     * server
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Object> {
        /**
         * Created in onPreExecute on the main thread and dismissed in onPostExecute or
         * onCancelled.
         */
        ProgressDialog dialog = null;

        @Override
        protected void onPreExecute() {
            dialog = AlertUtil.showProgressDialog(AuthenticatorActivity.this, ResUtil.getString(R.string.ui_activity_authenticating));
        }

        @Override
        protected Object doInBackground(Void... params) {
            // The result is either the server reply string or the caught exception, so
            // onPostExecute must tell them apart by type.
            Object result = null;
            try {
                result = NetworkUtilities.authenticate(mCompanyNo, mUsername, mPassword);
            } catch (IOException e) {
                Log.e(TAG, "UserLoginTask.doInBackground: failed to authenticate");
                Log.i(TAG, e.toString());
                result = e;
            } catch (XmlPullParserException e) {
                Log.e(TAG, "UserLoginTask.doInBackground: failed to authenticate");
                Log.i(TAG, e.toString());
                result = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(final Object result) {
            mAuthTask = null;

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // An exception means the server could not be reached, and the literal reply "error"
            // gets a separate toast. Any other string goes to onAuthenticationResult.
            if (result instanceof Exception) {
                AlertUtil.showToast("无法连接服务器");
            } else if (result.equals("error")) {
                AlertUtil.showToast("[网络连接失败]");
            } else {
                onAuthenticationResult((String) result);
            }
        }

        @Override
        protected void onCancelled() {
            // AsyncTask skips onPostExecute after a cancel, so the task reference and dialog are
            // cleared here as well.
            mAuthTask = null;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
