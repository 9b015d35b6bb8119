/*
 * Owns one MediaPlayer for its whole life and publishes itself in MusicServiceHolder.musicService
 * on creation, so screens can call it directly as well as through the binder. Every song replaces
 * the previous one on that same player.
 */
package com.weldelix.myplayit.MusicPlayer.M_Service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;

import app.lock.MusicServiceHolder;
import app.lock.Song;

/**
 * Plays songs in the background; screens bind to it or reach it through MusicServiceHolder.
 */
public class MusicService extends Service {
    public MediaPlayer player;
    private final IBinder binder = new MusicBinder();

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        MusicServiceHolder.musicService = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Plays the song from its start, replacing the one that plays. */
    public void playSong(Song song) {
        try {
            // reset returns the player to the idle state, the only state in which setDataSource is
            // allowed; it also drops the song that was playing.
            player.reset();
            player.setDataSource(song.getPath());
            // prepare blocks the calling thread until the file is ready to start.
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        player.stop();
    }

    @Override
    public void onDestroy() {
        player.release();
        // Clears the holder only if it still points here, so a newer instance stays registered.
        if (MusicServiceHolder.musicService == this) {
            MusicServiceHolder.musicService = null;
        }
        super.onDestroy();
    }
}
