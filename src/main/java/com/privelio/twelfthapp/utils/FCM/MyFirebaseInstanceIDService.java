/*
 * Keeps the stored device token current: whenever the instance ID token is refreshed, the service
 * reads the new token and writes it into SharedHelperModel, replacing the previous value.
 */
package com.privelio.twelfthapp.utils.FCM;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.privelio.twelfthapp.utils.SharedHelperModel;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

        private static final String TAG = "FireBaseId";

        public MyFirebaseInstanceIDService() {
        }
        /**
         * Called when the InstanceID token is generated or updated; stores the new token.
         */
        @Override
        public void onTokenRefresh() {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.d(TAG, "RefreshedToken received");
            SharedHelperModel sharedHelperModel = new SharedHelperModel(getApplicationContext());
            // Each refresh overwrites the saved token, so readers of SharedHelperModel see only
            // the latest one.
            sharedHelperModel.setDeviceToken(refreshedToken);
        }
}
