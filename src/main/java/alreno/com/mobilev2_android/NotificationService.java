/*
 * A background service that keeps a SignalR hub connection to the configured server open over long
 * polling, and posts every received message to the EventBus as an ActivityToFragmentEvent.
 * onCreate reads the server host from default shared preferences, disables the keyguard, acquires
 * a Wi-Fi lock and a partial wake lock, and sets the Wi-Fi sleep policy to never. It then starts
 * the first connection and a timer that fires every 5 seconds. Each tick registers a closed
 * handler on whatever connection is current; unless destroying is set, that handler briefly wakes
 * the screen and builds a replacement connection in the static connection field. onDestroy stops
 * the connection with destroying raised, cancels the timer and releases the locks it holds.
 */
package alreno.com.mobilev2_android;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.transport.ClientTransport;
import microsoft.aspnet.signalr.client.transport.LongPollingTransport;

public class NotificationService extends Service {
    private HubProxy Hub;
    /**
     * Static and replaced on every reconnect, so any reader gets the connection that is current at
     * the time of the read rather than a fixed instance.
     */
    public static HubConnection connection = null;

    int destroying = 0;// set while onDestroy closes the connection so the closed handler does not reconnect

    /**
     * Created and acquired in onCreate only when the WifiManager is available, and released in
     * onDestroy only when non-null.
     */
    private WifiManager.WifiLock Lock;
    /**
     * Assigned only after disableKeyguard succeeds, so onDestroy re-enables the keyguard only if
     * this service actually disabled it.
     */
    KeyguardManager.KeyguardLock keyguardLock;
    PowerManager.WakeLock mWakelock;

    public static final String BROADCAST_ACTION = "alreno.com.mobilev2_android";
    /**
     * Builds a high-priority notification with the default notification sound and a vibration
     * pattern; tapping it opens the entities activity.
     */
    private void sendNotification(String title , String text) {

        // hasNotificationPermission is true only when this package appears in the enabled
        // notification listeners setting; a false result is logged here.
        if (!hasNotificationPermission()) {
            Log.e("No  Permission","No Notification Permission");

        }


            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Intent intent = new Intent(this, entities.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_ONE_SHOT gives an intent that can be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            // The vibration array alternates wait and vibrate durations in milliseconds: wait 500,
            // vibrate 500, wait 500, vibrate 500.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setVibrate(new long[]{500,500,500,500})
                    .setPriority( NotificationCompat.PRIORITY_HIGH )
                    .setContentIntent(pendingIntent);


            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


            // The fixed id 0 makes each call replace the notification already posted by this app
            // under that id.
            notificationManager.notify(0, notificationBuilder.build());

    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Writes the "never sleep" Wi-Fi policy to system settings, reads it back, and then writes it
     * again outside the try.
     */
    private void toggle() {
        // Set the WiFi sleep policy to "Never go to sleep".

        ContentResolver resolver = getContentResolver();
        try {
            Settings.System.putInt(resolver,
                    Settings.System.WIFI_SLEEP_POLICY,
                    Settings.System.WIFI_SLEEP_POLICY_NEVER);

            // The read-back value is discarded; a missing setting raises SettingNotFoundException,
            // which is swallowed.
            Settings.System.getInt(resolver,
                    Settings.System.WIFI_SLEEP_POLICY);
        } catch (Settings.SettingNotFoundException snfe) {
        }

        // Then also...
        Settings.System.putInt(getContentResolver(),
                Settings.System.WIFI_SLEEP_POLICY,
                Settings.System.WIFI_SLEEP_POLICY_NEVER);
    }

    /**
     * Disables the keyguard through a lock tagged "heads-up" and keeps that lock so onDestroy can
     * re-enable it.
     */
    private void waitForLock() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock lock = keyguardManager.newKeyguardLock("heads-up");
        try {
            lock.disableKeyguard();
            keyguardLock = lock;
            final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        } catch (SecurityException sx) {

            // Disabling the keyguard was refused: remember it and stop the service.

            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("dismiss_keyguard", false)
                    .apply();
            // If the keyguard could not be disabled, the service records dismiss_keyguard as false
            // and asks to be stopped.
            stopSelf();
        }

    }



    Context context;
    Timer timer;
    /**
     * Both values are read from default shared preferences in onCreate; serverIp is the host used
     * to build every connection URL.
     */
    String serverIp,userName;
    ClientTransport transport ;
    /**
     * transport and hubProxy are rebuilt along with each new connection in the closed handler.
     */
    HubProxy hubProxy;

    boolean hasNotificationPermission() {
        Context context = getApplicationContext();

        boolean bool = false;
        try {
            String listeners = Settings.Secure.getString(context.getContentResolver(),
                    "enabled_notification_listeners");
            String packageName = context.getPackageName();

            // This is a substring test on the listeners setting, so any enabled entry containing
            // the package name counts; a null setting gives false.
            if (listeners != null && listeners.contains(packageName)) {
                bool = true;
            } else {
                bool = false;
            }
        } catch (NullPointerException e) {
            bool = false;
        }
        return bool;
    }
    @Override
    public void onCreate(){
        context = this.getApplicationContext();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // When the "sunucu_ip" preference is not set, a built-in host is used as the fallback.
        serverIp = prefs.getString("sunucu_ip", "androiddemo.alreno.com");
        userName = prefs.getString("useri", "N/A");



        // The keyguard is handled before any locks are taken; on refusal this call requests
        // stopSelf, but onCreate still runs to its end.
        waitForLock();

        WifiManager wifii = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifii != null) {
            // WIFI_MODE_FULL_HIGH_PERF keeps the Wi-Fi radio fully active; the lock is held until
            // onDestroy.
            Lock = wifii.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "samba_wifilock");
            Lock.acquire();
        }
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        if (pm != null) {
            // The partial wake lock keeps the CPU running with the screen off; it is acquired
            // without a timeout and released only in onDestroy.
            mWakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "samba_wakelock");
            mWakelock.acquire();
        }

        try {

            Settings.System.putInt(getContentResolver(),Settings.System.WIFI_SLEEP_POLICY,Settings.System.WIFI_SLEEP_POLICY_NEVER);

        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Any exception from the direct write above is printed and ignored; toggle then repeats
        // the same write.
        toggle();




        try {
            // The Android platform component is loaded before any HubConnection is built, in the
            // same way that the reconnect handler does it.
            Platform.loadPlatformComponent(new AndroidPlatformComponent());


            connection = new HubConnection("http://" + serverIp + ":9000", "", true, entities.logger);

            // The hub proxy named "default" is created before start, as the hub client needs.
            hubProxy = connection.createHubProxy("default");
            connection.disconnect();
            connection.stop();

            // Long polling is the only transport used, both here and on reconnect.
            transport = new LongPollingTransport(connection.getLogger());
            connection.start(transport);


        }catch (Exception e){
            e.printStackTrace();

        }


        try {
            // Each incoming message is forwarded as its toString text. If the block above threw
            // before connection was set, this call fails and the exception is only printed.
            connection.received(element -> {

                Log.e("MessageReceivedHandler", element.toString());
                EventBus.getDefault().post(new ActivityToFragmentEvent(element.toString()));


            });
        }catch (Exception e){
            e.printStackTrace();
        }
        // The first tick runs immediately and later ticks follow every 5000 ms on the Timer's own
        // thread. The catch stops an exception from ending the Timer thread, which would cancel
        // all later ticks.
        timer = new Timer();
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                try {
                    connectionTekrarBagla();

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        };
        timer.schedule(task,0,5000);


    }

    @SuppressLint("NewApi")
    public void connectionTekrarBagla() {



        connection.closed(() -> {
            // destroying is 1 only while onDestroy is stopping the connection, so a close caused
            // by the service shutting down does not start a reconnect.
            if(destroying == 0) {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                boolean screenOn = false;
                // isInteractive is used from API 20 and isScreenOn below it; the two version
                // checks are mutually exclusive, so exactly one of them runs.
                if (Build.VERSION.SDK_INT >= 20) {
                    // Api 20 ve üstü
                    if (powerManager.isInteractive()) {
                        screenOn = true;
                    }
                }
                if (Build.VERSION.SDK_INT < 20) {
                    if (powerManager.isScreenOn()) {
                        screenOn = true;
                    }
                }
                if (screenOn != true) {
                    // With the screen off, a full wake lock that causes wakeup turns the screen
                    // on, and a partial lock keeps the CPU awake; both release themselves after
                    // 10000 ms.
                    powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MH24_SCREENLOCK").acquire(10000);
                    powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MH24_SCREENLOCK").acquire(10000);
                }

                Platform.loadPlatformComponent(new AndroidPlatformComponent());
                connection = new HubConnection("http://" + serverIp + ":9000", "", true, entities.logger);
                hubProxy = connection.createHubProxy("default");
                connection.disconnect();
                connection.stop();
                transport = new LongPollingTransport(connection.getLogger());
                // Unlike onCreate, the received handler is attached before start here.
                connection.received(element -> EventBus.getDefault().post(new ActivityToFragmentEvent(element.toString())));
                connection.start(transport);
            }
        });


    }



    @Override
    public void onDestroy(){



        try {
            // The flag is raised before disconnect and stop and lowered after them, so the closed
            // handler sees 1 while the shutdown is in progress.
            destroying = 1;
            connection.disconnect();
            connection.stop();
            destroying = 0;

        }catch (Exception e){
            e.printStackTrace();
        }
        // Cancelling the timer stops further registrations of the closed handler.
        timer.cancel();
        // Each release is guarded because the lock exists only if its system service was
        // available, or only if disabling the keyguard succeeded.
        if (Lock != null) Lock.release();
        if (mWakelock != null) mWakelock.release();
        if (keyguardLock != null) keyguardLock.reenableKeyguard();


    }

    /**
     * Returns true if any running task's base activity belongs to the given package.
     * Integer.MAX_VALUE asks for as many tasks as the system will report.
     */
    public boolean isMainActivityRunning(String MainActivityPackageName){
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks( Integer.MAX_VALUE );
        for ( int i = 0; i < tasks.size(); i++ ) {
            if ( tasks.get( i ).baseActivity.getPackageName().equals( MainActivityPackageName ) )
                return true;
        }
        return false;
    }

}
