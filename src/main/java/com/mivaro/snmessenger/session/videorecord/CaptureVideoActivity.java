/*
 * Drives one recording at a time with a camera and a MediaRecorder. A non-null mRecorder marks a
 * recording in progress. The record button starts a recording and, pressed again, stops it; cancel
 * or leaving the screen frees both. A successful stop makes the first-frame picture and stores
 * both paths in VideoPlaybackActivity's static fields and in the intent. It then opens playback
 * with the duration and closes this screen.
 */
package com.mivaro.snmessenger.session.videorecord;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.rest.FileHttpMessageConverter;
import com.mivaro.snmessenger.session.imageloader.ImageFileUtil;
import com.mivaro.snmessenger.util.LogX;

import java.io.File;

/**
 * Records a short video with the camera; the recorded file goes to VideoPlaybackActivity to be
 * watched and sent. Extra: SESSION_ID, handed on.
 */
public class CaptureVideoActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "CaptureVideoActivity";

    private SurfaceView mPreview;
    private Button mRecord;
    private Camera mCamera;
    private MediaRecorder mRecorder;
    private File mVideoFile;
    private long mStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_video);
        mPreview = (SurfaceView) findViewById(R.id.video_preview);
        mRecord = (Button) findViewById(R.id.record_video);
        mRecord.setOnClickListener(this);
        findViewById(R.id.cancel_video).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_video) {
            release();
            finish();
        } else if (mRecorder == null) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    private void startRecording() {
        // Named by the current milliseconds, so each recording gets a new file in the folder
        // FileHttpMessageConverter gives.
        mVideoFile = new File(FileHttpMessageConverter.getFilesDir(this), System.currentTimeMillis() + ".mp4");
        try {
            mCamera = Camera.open();
            // The camera must be unlocked before MediaRecorder can take it over.
            mCamera.unlock();
            mRecorder = new MediaRecorder();
            // MediaRecorder needs this order: sources, then output format, then encoders and
            // output file, then prepare and start. Setting the encoders before the format throws
            // IllegalStateException.
            mRecorder.setCamera(mCamera);
            mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mRecorder.setOutputFile(mVideoFile.getAbsolutePath());
            SurfaceHolder holder = mPreview.getHolder();
            mRecorder.setPreviewDisplay(holder.getSurface());
            mRecorder.prepare();
            mRecorder.start();
            // Taken only after start succeeds, so the measured duration begins with the recording
            // itself.
            mStartTime = SystemClock.elapsedRealtime();
            mRecord.setText(R.string.stop_record_video);
        } catch (Exception e) {
            LogX.e(TAG, "" + e.getMessage());
            // Any setup failure frees whatever was opened, so mRecorder is null again and the next
            // tap tries a fresh start.
            release();
            Toast.makeText(this, R.string.record_video_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecording() {
        // The duration in milliseconds; it is later sent as whole seconds, so 4900 ms becomes 4.
        long duration = SystemClock.elapsedRealtime() - mStartTime;
        try {
            // stop throws a RuntimeException when no valid data was recorded, for instance after a
            // very short press. That file is unusable, so it is deleted and the button resets.
            mRecorder.stop();
        } catch (RuntimeException e) {
            LogX.e(TAG, "" + e.getMessage());
            release();
            mVideoFile.delete();
            mRecord.setText(R.string.start_record_video);
            Toast.makeText(this, R.string.record_video_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Frees the camera and recorder before the first frame is read and the next screen opens.
        release();
        String videoPath = mVideoFile.getAbsolutePath();
        String framePath = ImageFileUtil.getFirstFrameImagePath(videoPath);
        // The paths also go into static fields, so playback can fall back to them when its extras
        // are missing.
        VideoPlaybackActivity.setVideoPath(videoPath);
        VideoPlaybackActivity.setFirstFramePath(framePath);
        Intent intent = new Intent(this, VideoPlaybackActivity.class);
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.VIDEO_PATH", videoPath);
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FIRST_FRAME_PATH", framePath);
        // Whole seconds as a long, matching the getLongExtra read in playback.
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MEDIA_DURATION", duration / 1000);
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.PLAY_ONLY_MODE", false);
        // The session id is passed on unchanged; it is null when this screen was started without
        // one.
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID",
                getIntent().getStringExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID"));
        startActivity(intent);
        finish();
    }

    /**
     * Each object is set to null after release, so a second call does nothing.
     */
    private void release() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen during a recording throws it away: the file is deleted and the button
        // resets, so the camera is not held while the screen is hidden.
        if (mRecorder != null) {
            release();
            mVideoFile.delete();
            mRecord.setText(R.string.start_record_video);
        }
    }
}
