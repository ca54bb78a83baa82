/*
 * Reports whether the device has an active connection, counting only networks whose type name is
 * WIFI or MOBILE.
 */
package in.midaza.probuddy.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

    Context context;

    public NetworkHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns false when the connectivity service is unavailable, when there is no active network,
     * or when the active network's type name is anything else, such as an Ethernet or VPN link.
     * The name check ignores case.
     */
    public boolean isNetworkConnected(){
        boolean isMobileDataConnected = false;
        boolean isWifiDataConnected = false;
        boolean isNetworkCOnnected = false;

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI"))
                    isWifiDataConnected = true;
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                    isMobileDataConnected = true;
            }
            isNetworkCOnnected = isMobileDataConnected || isWifiDataConnected;
        }
        return isNetworkCOnnected;
    }

}
