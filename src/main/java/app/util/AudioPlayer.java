/*
 * Plays one audio Uri at a time through a lazily created MediaPlayer while a frame animation runs
 * as its indicator, resetting that animation to frame 0 whenever playback stops, completes or is
 * replaced. play prepares asynchronously, and onPrepared then decides what happens. When the
 * requested path equals the one already playing, it tears the player down instead of starting it,
 * so a second play of the same file acts as a stop.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private MediaPlayer player;
    /**
     * requestedPath is set by every play call; playingPath holds the path now sounding and is
     * cleared when playback completes or is toggled off.
     */
    private String requestedPath;
    private String playingPath;
    private AnimationDrawable animation;

    private Context context;

    public AudioPlayer(Context context) {
        this.context = context;
    }

    public void play(Uri audioFileUri, AnimationDrawable drawable) {
        requestedPath = audioFileUri.getPath();
        // The previous indicator is reset before the new drawable is taken, so only one animation
        // runs at a time.
        if (animation != null) {
            animation.selectDrawable(0);
            animation.stop();
        }
        animation = drawable;
        if (player == null) {
            player = new MediaPlayer();
        }
        try {
            // reset returns a reused player to its idle state, which setDataSource needs before a
            // new source can be set.
            player.reset();
            player.setOnPreparedListener(this);
            //添加监听器
            player.setOnCompletionListener(this);
            player.setDataSource(context, audioFileUri);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepareAsync();
            player.setOnErrorListener(this);
        } catch (IOException e) {
            DebugLog.log("audio", e.toString());
            e.printStackTrace();
            // Posted to the main looper so the animation reset and the toast run on the UI thread,
            // whichever thread called play.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (animation != null) {
                        animation.selectDrawable(0);
                        animation.stop();
                    }
                    Toast.makeText(context, "资源不存在！", Toast.LENGTH_LONG).show();
                }
            });

        }
    }

    // 释放资源
    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (animation != null) {
            animation.selectDrawable(0);
            animation.stop();
        }
    }

    /**
     * 播放完毕后释放资源
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (player == null) return;
        player.stop();
        player.release();
        player = null;
        animation.selectDrawable(0);
        animation.stop();
        playingPath = "";
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // On the first play playingPath is still null, so equals is false and playback starts.
        if (requestedPath.equals(playingPath)) {
            player.stop();
            player.release();
            player = null;
            animation.selectDrawable(0);
            animation.stop();
            playingPath = "";
        } else {
            player.start();
            playingPath = requestedPath;
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        DebugLog.log("audio", "error---" + what + "---" + extra);
        // Returning false makes MediaPlayer go on to call onCompletion, which releases the player
        // and resets the animation.
        return false;
    }
}
