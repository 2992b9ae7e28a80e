/*
 * Starts movie details for one movie id, waits for its more-videos row, follows it to the clip
 * list and taps one clip. The intent that tap starts must name the trailer player and point at
 * that movie's clip path. The clip must also be served as MP4 and flagged as a clip.
 */
package com.elrorix.android.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.elrorix.android.video.MovieTrailer;

import java.util.List;

import net.elrorix.android.R;
import net.elrorix.android.Screens;
import net.elrorix.android.Starter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovieVideoClipListFragmentActivityTest {

    @Test
    public void moreVideosListsTheClipsAndPlaysTheOneTapped() throws Exception {
        Screens.ready();
        Activity movie = Screens.start(Screens.launched(c -> Starter.launchMovieDetail(770001L, c)));
        // The label comes from the same string resource the page uses, so the wait does not
        // hard-code it.
        Screens.waitForTexts(movie, t -> t.contains(movie.getString(R.string.videos_more)), 20000);
        // Screens.click returns the intent the tap started, and Screens.start launches it as the
        // clip list activity.
        Activity clips = Screens.start(Screens.click(movie, movie.getString(R.string.videos_more)));
        List<String> texts = Screens.waitForTexts(clips, t -> t.contains("Behind the Lamp"), 20000);
        assertTrue(texts.toString(), texts.contains("(3:04)"));

        Intent play = Screens.click(clips, "Behind the Lamp");
        assertEquals(MovieTrailer.class.getName(), play.getComponent().getClassName());
        String clip = play.getStringExtra("net.elrorix.android.EXTRA_VIDEO_URL");
        assertTrue(clip, clip.endsWith("/videos/770001/clip1.mp4"));
        // Checks the content type reported for the clip URL, so the path must point at a real
        // video.
        assertEquals("video/mp4", Screens.served(clip));
        assertTrue(play.getBooleanExtra("isclip", false));
    }
}
