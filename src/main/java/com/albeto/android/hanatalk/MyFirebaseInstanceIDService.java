package com.albeto.android.hanatalk;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.preference.PreferencesHelper;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called if InstanceID token is updated. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // The old id must be read before it is overwritten, so it can be compared with the new
        // token.
        String oldTargetId = PreferencesHelper.getInstance(getApplicationContext()).getLoginPreference().getTargetId();
        PreferencesHelper.getInstance(getApplicationContext()).getLoginPreference().setTargetId(refreshedToken);

        // 예전 token과 다르면 다시 로그인한다
        if (oldTargetId!=null && !oldTargetId.isEmpty()){
            if (!oldTargetId.equals(refreshedToken)){
                SessionManager.disconnect(false);
                SessionManager.isTicketValid = false;
                SessionManager.relogin(getApplicationContext());
            }
        }
    }

    private void sendRegistrationToServer(String token) {
    }
}
