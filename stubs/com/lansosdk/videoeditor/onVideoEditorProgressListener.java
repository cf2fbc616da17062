// Replacement of the video SDK's progress callback: percent runs 0..100.
package com.lansosdk.videoeditor;

public interface onVideoEditorProgressListener {
    void onProgress(VideoEditor v, int percent);
}
