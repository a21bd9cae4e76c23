/*
 * Runs as a service that sounds the default notification ringtone once per request, either from a
 * started intent carrying ACTION_PLAY or from any message sent through the bound Messenger.
 */
package com.gh.mutipush;

import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

// Plays the default notification sound on request: startService with action PLAY, or any Messenger message.
public class GhMusicService extends Service {
    public static final String ACTION_PLAY = "com.gh.mutipush.PLAY";

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The message's content is ignored; every message plays.
            play();
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY restarts can deliver a null intent, which is skipped here.
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            play();
        }
        return START_STICKY;
    }

    private void play() {
        Ringtone ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // getRingtone returns null when no ringtone can be resolved for the URI.
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
