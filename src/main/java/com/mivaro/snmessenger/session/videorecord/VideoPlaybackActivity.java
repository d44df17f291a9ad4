/*
 * Plays a video in a VideoView and starts it at once. Each path is taken from its extra, or else
 * from the static fields the recorder filled before starting this screen. The duration extra is
 * shown as text and, on send, is passed on in the broadcast with both paths.
 */
package com.mivaro.snmessenger.session.videorecord;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.mivaro.saas.snmessenger.R;

import java.io.File;

/**
 * Plays a video. After a recording it offers to send it (the open chat gets MEDIA_CAPTURE) or to
 * drop it; in play-only mode (a received or sent video) it only plays, and a burn-after-reading
 * video closes when it ends. Extras: VIDEO_PATH, FIRST_FRAME_PATH, PLAY_ONLY_MODE,
 * MEDIA_DURATION (seconds), IS_BURN_MSG.
 */
public class VideoPlaybackActivity extends Activity implements View.OnClickListener {
    /**
     * Set by CaptureVideoActivity before it starts this screen; they are read only when the
     * matching extra is missing.
     */
    private static String sVideoPath;
    private static String sFirstFramePath;

    private String mVideoPath;
    private String mFirstFramePath;
    private long mDuration;

    public static void setVideoPath(String path) {
        sVideoPath = path;
    }

    public static void setFirstFramePath(String path) {
        sFirstFramePath = path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_playback);
        Intent intent = getIntent();
        mVideoPath = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.VIDEO_PATH");
        if (mVideoPath == null) {
            mVideoPath = sVideoPath;
        }
        mFirstFramePath = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.FIRST_FRAME_PATH");
        if (mFirstFramePath == null) {
            mFirstFramePath = sFirstFramePath;
        }
        // Defaults to 0 when absent, which is then shown as a zero duration.
        mDuration = intent.getLongExtra("com.mivaro.saas.snmessenger.intent.extra.MEDIA_DURATION", 0);
        boolean playOnly = intent.getBooleanExtra("com.mivaro.saas.snmessenger.intent.extra.PLAY_ONLY_MODE", false);
        // Declared final so the completion listener below can read it.
        final boolean burn = intent.getBooleanExtra("com.mivaro.saas.snmessenger.intent.extra.IS_BURN_MSG", false);

        ((TextView) findViewById(R.id.video_duration)).setText(VideoUtils.getVideoDuration(mDuration));
        View send = findViewById(R.id.send_video);
        View cancel = findViewById(R.id.cancel_video);
        send.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // In play-only mode the send button is removed from the layout, leaving cancel as the only
        // button.
        send.setVisibility(playOnly ? View.GONE : View.VISIBLE);

        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (burn) {
                    finish();
                }
            }
        });
        // A null path here makes new File throw a NullPointerException, so either the extra or the
        // static path must be set.
        videoView.setVideoURI(Uri.fromFile(new File(mVideoPath)));
        videoView.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_video) {
            // Sent as a broadcast under the same extra names this screen reads, with the duration
            // in seconds.
            Intent intent = new Intent("com.mivaro.saas.snmessenger.intent.action.MEDIA_CAPTURE");
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.VIDEO_PATH", mVideoPath);
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FIRST_FRAME_PATH", mFirstFramePath);
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MEDIA_DURATION", mDuration);
            sendBroadcast(intent);
        }
        // Both buttons end here, so cancel only closes the screen and leaves the recorded file in
        // place.
        finish();
    }
}
