/*
 * Static reference to the running MusicService; it is null until the service sets it.
 */
package app.lock;

import com.weldelix.myplayit.MusicPlayer.M_Service.MusicService;

/**
 * The running MusicService, set by the service itself.
 */
public class MusicServiceHolder {
    public static MusicService musicService;
}
