/*
 * Plays the video whose URI comes as the intent's data in a VideoView with standard media
 * controls. It pauses while the player reports buffering and starts again when buffering ends.
 */
package app.com.kk_doctor.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import app.com.kk_doctor.R;

public class VideoActivity extends BaseActivity {

    private VideoView videoView;
    private Uri videoUri;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override protected void initViews() {
        videoUri = getIntent().getData();
        videoView = findViewById(R.id.video_full);
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(videoUri);

        // Called before the media is prepared; VideoView begins playback once preparation
        // completes.
        videoView.start();
        //使VideoView获取到焦点
        videoView.requestFocus();
        // Draws the video surface above the rest of the window.
        videoView.setZOrderOnTop(true);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override public void onPrepared(MediaPlayer mp) {
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override public boolean onInfo(MediaPlayer mp,
                                            int what,
                                            int extra) {
                // Info codes other than buffering start and end are left as they are.
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START: //开始缓存，暂停播放
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:   //缓存完成，继续播放
                        videoView.start();
                        break;
                }
                // Returning true marks every info event as handled.
                return true;
            }
        });
    }
}
