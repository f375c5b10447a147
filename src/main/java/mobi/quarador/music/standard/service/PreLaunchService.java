/*
 * Runs as a sticky, unbound service that, when created, broadcasts a stop action carrying its own
 * package name while listening for that same action. A copy of the service in any other package
 * that receives the broadcast stops itself, so starting it in one package shuts down the copies in
 * others. Its own broadcast is ignored because the package names match. The receiver is registered
 * in onCreate and unregistered in onDestroy, which keeps the two calls paired.
 */
package mobi.quarador.music.standard.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

public class PreLaunchService extends Service {

    /**
     * Stops this service when a stop broadcast arrives from a different package.
     */
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if ("mobi.quarador.music.standard.STOPSTICKERSERVICE".equals(intent.getAction())) {
                String senderPackageName = intent.getStringExtra("packageName");
                // A missing or empty packageName is ignored, so only a broadcast that names a
                // different sender can stop the service.
                if (!TextUtils.isEmpty(senderPackageName) && !senderPackageName.equals(getPackageName())) {
                    stopSelf();
                }
            }
        }
    };

    public PreLaunchService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then repeats the stop broadcast.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("mobi.quarador.music.standard.STOPSTICKERSERVICE");
        this.registerReceiver(this.stopReceiver, intentFilter);
        Intent intent = new Intent("mobi.quarador.music.standard.STOPSTICKERSERVICE");
        intent.putExtra("packageName", this.getPackageName());
        // The broadcast is implicit, so the copies in other packages receive it through their
        // dynamically registered receivers.
        this.sendBroadcast(intent);
    }


    @Override
    public void onDestroy() {
        this.unregisterReceiver(this.stopReceiver);
        super.onDestroy();
    }


}
