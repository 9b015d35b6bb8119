/*
 * Binds each subclass screen to MusicService from onCreate until onDestroy, starting the service
 * if it is not running. It hands the service object, or news of its loss, to the two abstract
 * callbacks. Binding completes later through the connection on the main thread, so a subclass
 * cannot count on having the service during onCreate.
 */
package app.lock;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import com.weldelix.myplayit.MusicPlayer.M_Service.MusicService;

/**
 * A screen bound to MusicService while it exists.
 */
public abstract class BaseMusicActivity extends AppCompatActivity {
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast works only while the binder returned by MusicService is its MusicBinder.
            onMusicServiceConnected(((MusicService.MusicBinder) binder).getService());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process dies; the binding stays registered, and the
            // service can connect again.
            onMusicServiceDisconnected();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService(new Intent(this, MusicService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Unbinds before super.onDestroy so that every bind made in onCreate has a matching
        // unbind.
        unbindService(connection);
        super.onDestroy();
    }

    public abstract void onMusicServiceConnected(MusicService service);

    public abstract void onMusicServiceDisconnected();
}
