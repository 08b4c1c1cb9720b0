/*
 * Opens VideoActivity with a video Uri as the intent data and checks through ShadowVideoView that
 * it plays that Uri with a MediaController attached. It also checks that the info listener the
 * activity registered pauses playback when buffering starts and starts it again when buffering
 * ends.
 */
package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;
import app.com.kk_doctor.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;
import testsupport.BackendTest;

public class VideoActivityTest extends BackendTest {

    /** The Uri plays with a MediaController; buffering pauses it and the end of buffering resumes it. */
    @Test
    public void playsAndPausesWhileBuffering() {
        Uri video = Uri.parse("https://api.example/files/v1/clip.mp4");
        VideoActivity a = Robolectric.buildActivity(VideoActivity.class, new Intent().setData(video)).setup().get();
        VideoView view = a.findViewById(R.id.video_full);
        ShadowVideoView shadow = shadowOf(view);
        assertEquals(video.toString(), shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        // The VideoView keeps its controller and info listener in private fields, so reflection
        // reads them.
        assertTrue(ReflectionHelpers.getField(view, "mMediaController") != null);
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(view, "mOnInfoListener");

        // MEDIA_INFO_BUFFERING_START takes the shadow state from START to PAUSE; BUFFERING_END
        // below brings it back to START.
        info.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
        info.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        // Buffering only pauses and resumes playback; the activity keeps running.
        assertFalse(a.isFinishing());
    }
}
