/*
 * Keeps one MediaPlayer for the service's whole life and drives it from EventBus commands handled
 * on the main thread. A new address goes through stop, setDataSource and prepareAsync. Only the
 * later onPrepared callback marks the player prepared and starts it. currentUrl and prepared
 * together decide whether a later play command resumes the same sound or loads it anew.
 * Completion, errors and the release command all end in stop, which resets the player and clears
 * that state before the UI is told.
 */
package com.drabetro.cloud.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.drabetro.cloud.entities.EBAudioItemEntity;
import com.drabetro.cloud.entities.EBAudioServiceEntity;
import com.drabetro.cloud.entities.EBAudioUIEntity;
import com.drabetro.cloud.listener.AudioPlayerType;
import com.wondertek.cj_yun.R;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * Plays radio and audio clips in the background with a MediaPlayer. It takes its commands as
 * EBAudioServiceEntity events (SERVICE_PLAY_NEXT plays the item, or goes on with it when it is
 * the paused one; SERVICE_PAUSE pauses; SERVICE_RELEASE stops and ends the service) and answers
 * each change with an EBAudioUIEntity: SERVICE_PLAY_NEXT once playing, SERVICE_PAUSE when
 * paused, SERVICE_AUDIO_OVER when a sound has played to its end, SERVICE_RELEASE when it stopped
 * or could not play. Started with "hasNotification" true, it shows what plays in a notification.
 */
public class AudioPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final int NOTIFICATION_ID = 3001;
    private static final String CHANNEL_ID = "audio_player";

    private MediaPlayer player;
    private String currentUrl;
    private String currentName;
    /**
     * Set only in onPrepared and cleared by stop; isPlaying, start and pause are called only while
     * it is true.
     */
    private boolean prepared;
    private boolean hasNotification;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        // Registering lets onEventMainThread receive EBAudioServiceEntity posts; onDestroy
        // unregisters before the player is released.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Read again on every start, so a later startService without the extra turns the
            // notification off for the next sound played.
            hasNotification = intent.getBooleanExtra("hasNotification", false);
        }
        // If the system kills the service, it is not recreated until something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onEventMainThread(EBAudioServiceEntity entity) {
        if (entity.cmdType == AudioPlayerType.SERVICE_PLAY_NEXT) {
            play(entity.item);
        } else if (entity.cmdType == AudioPlayerType.SERVICE_PAUSE) {
            pause();
        } else if (entity.cmdType == AudioPlayerType.SERVICE_RELEASE) {
            stop();
            report(AudioPlayerType.SERVICE_RELEASE);
            stopSelf();
        }
    }

    private void play(EBAudioItemEntity item) {
        if (item == null || item.url == null) {
            return;
        }
        // Same address and already prepared means resume rather than reload: SERVICE_PAUSE then
        // SERVICE_PLAY_NEXT with the same url continues from where it paused. An address still
        // preparing has prepared false, so it is reset and loaded again from the start.
        if (item.url.equals(currentUrl) && prepared) {
            if (!player.isPlaying()) {
                player.start();
            }
            playing();
            return;
        }
        // reset returns the player to the idle state that setDataSource needs; it also clears
        // currentUrl, which is set again just after.
        stop();
        currentUrl = item.url;
        currentName = item.name;
        try {
            player.setDataSource(item.url);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            stop();
            report(AudioPlayerType.SERVICE_RELEASE);
        }
    }

    /** Pauses what plays; a sound still being prepared is dropped. */
    private void pause() {
        if (prepared) {
            if (player.isPlaying()) {
                player.pause();
            }
        } else {
            // Not prepared means a prepareAsync may be pending; resetting drops that load, so the
            // next play loads the address again.
            stop();
        }
        cancelNotification();
        report(AudioPlayerType.SERVICE_PAUSE);
    }

    private void stop() {
        player.reset();
        prepared = false;
        currentUrl = null;
        cancelNotification();
    }

    private void playing() {
        report(AudioPlayerType.SERVICE_PLAY_NEXT);
        if (hasNotification) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist from API 26; creating one whose id already exists only
            // updates it, so doing it on each play is allowed.
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.audio_player_channel), NotificationManager.IMPORTANCE_LOW));
            }
            manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.video_paly)
                    .setContentTitle(getString(R.string.audio_player_playing))
                    .setContentText(currentName)
                    .setOngoing(true)
                    .build());
        }
    }

    private void cancelNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    private void report(AudioPlayerType type) {
        EventBus.getDefault().post(new EBAudioUIEntity(type));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set before start, so a pause arriving from now on pauses the player instead of resetting
        // it.
        prepared = true;
        mp.start();
        playing();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
        report(AudioPlayerType.SERVICE_AUDIO_OVER);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stop();
        report(AudioPlayerType.SERVICE_RELEASE);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion as well.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first means no command can reach the player after it is released.
        EventBus.getDefault().unregister(this);
        cancelNotification();
        player.release();
    }
}
