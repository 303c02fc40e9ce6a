/*
 * Bound service that holds the MusicPlayer singleton, obtained from the application context in
 * onCreate. Binding returns a PlayerBinder that declares no methods.
 */
package com.jieli.audio.media_player;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class JL_MediaPlayerService extends Service {

    private final IBinder binder = new PlayerBinder();

    private MusicPlayer player;

    public class PlayerBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.player = MusicPlayer.getInstance(getApplicationContext());
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
