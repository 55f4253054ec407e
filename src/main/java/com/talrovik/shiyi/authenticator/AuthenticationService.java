/*
 * Gives bound clients the binder of one Authenticator, created in onCreate before any onBind, so
 * each bind to this service instance returns that same authenticator.
 */
package com.talrovik.shiyi.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the account manager the Authenticator of ACCOUNT_TYPE.
 */
public class AuthenticationService extends Service {

    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
