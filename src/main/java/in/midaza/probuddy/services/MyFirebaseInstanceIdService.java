/*
 * Keeps the current Firebase instance-ID registration token saved under the key "gcm" in the
 * private "userDetails" preferences, which is the same preferences file the messaging service
 * reads.
 */
package in.midaza.probuddy.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import in.midaza.probuddy.utils.MessageUtil;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    SharedPreferences prefs;
    String token = "";

    @Override
    public void onTokenRefresh() {
        //Getting registration token
        token = FirebaseInstanceId.getInstance().getToken();
        //Logging the refresh on logcat without the token itself
        MessageUtil.logError("InstanceId Service", "Refreshed token");
        prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        //Storing the token on shared preferences
        if (TextUtils.isEmpty(token))
            token = FirebaseInstanceId.getInstance().getToken();

        // A null or empty token is never written, so a failed fetch leaves any earlier stored
        // token in place; commit writes synchronously before the callback returns.
        if (!TextUtils.isEmpty(token))
            prefs.edit().putString("gcm", token).commit();
    }

}
