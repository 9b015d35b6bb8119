package com.weldelix.myplayit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.weldelix.myplayit.Activity.Splash_Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.lock.VideoLoader;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() throws Exception {
        TestMedia.register();
        TestMedia.addVideo("Camera", "clip.mp4", 65_000, 1_000_000);
        TestMedia.addVideo("Movies", "film.mp4", 3_723_000, 2_000_000);
    }

    /** The launcher opens with a button per section and has loaded the video index. */
    @Test
    public void splashOpensWithButtonsAndLoadsVideoIndex() {
        Activity splash = Robolectric.buildActivity(Splash_Screen.class).setup().get();
        String screen = TestMedia.texts(splash.getWindow().getDecorView());
        System.out.println("Splash_Screen shows:\n" + screen);
        assertTrue(screen.contains("MyPlayIt: 2 videos"));
        assertTrue(screen.contains("Video folders") && screen.contains("Privacy folder") && screen.contains("Send files"));
        assertEquals(2, VideoLoader.getVideoCache(splash).getVideoIdMap().size());
    }
}
