/*
 * Keeps one shared instance, created on first use, that owns at most one VideoView at a time. The
 * view is added to the game activity's content layout at the given width, height and top offset.
 * Completion, a playback error, a touch and stopVideo all lead to finish, which tears the view
 * down and reports whether playback completed.
 */
package com.caldalin.gameapp.videoplay;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.caldalin.gameapp.AppActivityDelegate;

/**
 * Plays one video over the game. It ends when it plays to its end, fails, is skipped by a touch
 * (unless noSkip) or is stopped; then its view goes and its listener is answered once.
 */
public class VideoPlayManager {
    public interface OnVideoFinishListener {
        void onVideoFinish(boolean isComplete);
    }

    private static VideoPlayManager instance = null;

    public static VideoPlayManager getInstance() {
        if (instance == null) {
            instance = new VideoPlayManager();
        }
        return instance;
    }

    private VideoView videoView = null;
    private OnVideoFinishListener listener = null;

    public void playVideo(String filePath, boolean noSkip, int posY, int width, int height,
            OnVideoFinishListener listener) {
        // Any video still playing ends first, so its listener hears false before the new listener
        // is stored.
        stopVideo();
        this.listener = listener;
        videoView = new VideoView(AppActivityDelegate.sAppActivity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.topMargin = posY;
        ViewGroup content = AppActivityDelegate.sAppActivity.findViewById(android.R.id.content);
        content.addView(videoView, params);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish(true);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finish(false);
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor calls the completion listener.
                return true;
            }
        });
        if (!noSkip) {
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    finish(false);
                    return true;
                }
            });
        }
        videoView.setVideoPath(filePath);
        videoView.start();
    }

    public void stopVideo() {
        // Does nothing when no video is showing; otherwise ends it as not complete.
        finish(false);
    }

    private void finish(boolean isComplete) {
        if (videoView == null) {
            return;
        }
        videoView.stopPlayback();
        ((ViewGroup) videoView.getParent()).removeView(videoView);
        // The fields are cleared before the listener runs, so a listener that calls playVideo or
        // stopVideo finds no current video and is not answered twice.
        videoView = null;
        OnVideoFinishListener done = listener;
        listener = null;
        done.onVideoFinish(isComplete);
    }
}
