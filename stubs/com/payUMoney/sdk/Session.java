// Stand-in for the PayUMoney SDK (billing; not served by any registry): every payment answers unpaid (cancelled).
package com.payUMoney.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.UUID;

public class Session {
    /** Only tests set this, to have payments answer paid. */
    public static boolean paid;

    /** Hands the payment result to the activity's onActivityResult (request code 3), as the SDK's payment screen would. */
    public static void startPaymentProcess(final Activity activity, HashMap<String, String> params) {
        final boolean ok = paid;
        final Intent data = new Intent().putExtra("result", ok ? "success" : "cancel");
        if (ok) data.putExtra("paymentId", UUID.randomUUID().toString());
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, 3, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
    }
}
