/*
 * Reacts to connectivity broadcasts by checking the active network against the preference in
 * login.sPref and setting login.refreshDisplay to match. It then paints the wifi status button,
 * repaints the helper button from the cached entities.lastServerStatus, and on Wi-Fi sends a probe
 * POST to the helper server. The probe's result updates both the cached status and the button. The
 * context passed to onReceive must be an Activity that contains both buttons, because it is cast
 * and searched for them.
 */
package alreno.com.mobilev2_android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Button;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

class NetworkReceiver extends BroadcastReceiver {

    Context appContext;

    public NetworkReceiver(Context cx){
        appContext=cx;
    }

    /**
     * A Boolean set in each branch below before it is unboxed in the Wi-Fi check, so it is never
     * null there.
     */
    Boolean isWifiConnected;

    @Override
    public void onReceive(final Context context, Intent intent) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which sends control to the last branch.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Throws ClassCastException if the receiver is not fed an Activity context.
        final Activity activity = (Activity) context;
        final Button wifiButton = (Button) activity.findViewById(R.id.wifiButton);
        final Button helperButton = (Button) activity.findViewById(R.id.helperButton);

        // The "Any" preference accepts any active network; over Wi-Fi it takes the Wi-Fi branch, so
        // the wifi button is green and the helper is checked, while other networks paint it red.
        if ((login.WIFI.equals(login.sPref) || login.ANY.equals(login.sPref)) && networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            // If device has its Wi-Fi connection, sets refreshDisplay
            // to true.
            login.refreshDisplay = true;
            isWifiConnected = true;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    wifiButton.setBackground(context.getResources().getDrawable(R.drawable.status_green));
                }
            });
        } else if (login.ANY.equals(login.sPref) && networkInfo != null) {
            // Any network connection is accepted: sets refreshDisplay to true.
            login.refreshDisplay = true;
            isWifiConnected = false;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    wifiButton.setBackground(context.getResources().getDrawable(R.drawable.status_red));
                }
            });

            // Otherwise there is no network connection, or the pref
            // setting is Wi-Fi and there is no Wi-Fi connection.
            // Sets refreshDisplay to false.
        } else {
            login.refreshDisplay = false;
            isWifiConnected = false;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    wifiButton.setBackground(context.getResources().getDrawable(R.drawable.status_red));
                }
            });

        }
        // Shows the last known helper state at once: 0 is neutral, 1 is red, and any other value
        // is green. The probe below may then overwrite it.
        if (entities.lastServerStatus == 0) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    helperButton.setBackground(context.getResources().getDrawable(R.drawable.status_neutral));
                }
            });

        } else {
            if (entities.lastServerStatus == 1) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        helperButton.setBackground(context.getResources().getDrawable(R.drawable.status_red));
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        helperButton.setBackground(context.getResources().getDrawable(R.drawable.status_green));
                    }
                });
            }
        }
        // Only a Wi-Fi connection triggers a probe; any other network, including one accepted
        // under the Any preference, marks the helper as unreachable without a request.
        if (isWifiConnected){
            Log.e("wifiConnect","true");

            // Posts the form fields query and serial to the configured helper host and port. Any
            // response counts as success, and any error counts as failure.
            AndroidNetworking.post("http://"+login.sunucu_ayar+":"+login.helper_portu_ayar)
                    .addBodyParameter("query", "dconn")
                    .addBodyParameter("serial", "111")
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // The status write and the repaint share one UI-thread
                                    // runnable, so the cached value and the button stay in step.
                                    entities.lastServerStatus = 2;
                                    helperButton.setBackground(context.getResources().getDrawable(R.drawable.status_green));
                                }
                            });
                        }

                        @Override
                        public void onError(ANError anError) {
                            anError.printStackTrace();
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    entities.lastServerStatus = 1;
                                    helperButton.setBackground(context.getResources().getDrawable(R.drawable.status_red));
                                }
                            });                        }
                    });
        }else{
            Log.e("wifiConnect","false");
            // Queued after the cached-status repaint above, so the helper button ends up red and
            // the cache holds 1.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    entities.lastServerStatus = 1;
                    helperButton.setBackground(context.getResources().getDrawable(R.drawable.status_red));
                }
            });
        }
    }

}
