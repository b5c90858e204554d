/*
 * When the instance ID token is refreshed, the service fetches the current token, logs it under
 * the "FirebaseIDService" tag and passes it to sendRegistrationToServer.
 */
package com.zentetec.manager.policy;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d("FirebaseIDService", "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    public final void sendRegistrationToServer(String token) {
    }
}
