// Replacement of the video SDK's one-step editor, for its sound: ffmpeg puts the audio layer under
// the video, alone when the video's own volume is 0, mixed with it otherwise. start() works on a
// thread of its own and reports through the listeners.
package com.lansosdk.videoeditor;

import android.content.Context;
import com.lansosdk.box.OnLanSongSDKCompletedListener;
import com.lansosdk.box.OnLanSongSDKErrorListener;
import com.lansosdk.box.OnLanSongSDKProgressListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class VideoOneDo2 {
    private final String videoPath;
    private float videoVolume = 1f;
    private String audioPath;
    private boolean loop;
    private volatile boolean cancelled;
    private OnLanSongSDKErrorListener errorListener;
    private OnLanSongSDKProgressListener progressListener;
    private OnLanSongSDKCompletedListener completedListener;

    public VideoOneDo2(Context context, String videoPath) {
        this.videoPath = videoPath;
    }

    public void setVideoVolume(float volume) {
        videoVolume = volume;
    }

    public void addAudioLayer(String path, boolean loop) {
        audioPath = path;
        this.loop = loop;
    }

    public void setOnVideoOneDoErrorListener(OnLanSongSDKErrorListener listener) {
        errorListener = listener;
    }

    public void setOnVideoOneDoProgressListener(OnLanSongSDKProgressListener listener) {
        progressListener = listener;
    }

    public void setOnVideoOneDoCompletedListener(OnLanSongSDKCompletedListener listener) {
        completedListener = listener;
    }

    public boolean start() {
        long durationMs = VideoEditor.durationMs(videoPath);
        List<String> args = new ArrayList<>(Arrays.asList("-i", videoPath));
        if (audioPath != null) {
            if (loop) args.addAll(Arrays.asList("-stream_loop", "-1"));
            args.addAll(Arrays.asList("-i", audioPath));
            if (videoVolume == 0f) {
                args.addAll(Arrays.asList("-map", "0:v", "-map", "1:a"));
            } else {
                args.addAll(Arrays.asList("-filter_complex", String.format(Locale.US,
                        "[0:a]volume=%f[v];[v][1:a]amix=inputs=2:duration=first[a]", videoVolume), "-map", "0:v", "-map", "[a]"));
            }
        }
        args.addAll(Arrays.asList("-c:v", "copy", "-c:a", "aac", "-t", String.valueOf(durationMs / 1000.0)));
        new Thread(() -> {
            String out = VideoEditor.run(args, ".mp4", durationMs, percent -> {
                if (progressListener != null && !cancelled) progressListener.onLanSongSDKProgress(percent * durationMs * 10, percent);
            });
            if (cancelled) return;
            if (out == null) {
                if (errorListener != null) errorListener.onLanSongSDKError(-1);
            } else if (completedListener != null) {
                completedListener.onLanSongSDKCompleted(out);
            }
        }).start();
        return true;
    }

    /** Stops reporting; a run under way finishes its file unseen. */
    public void cancel() {
        cancelled = true;
    }
}
