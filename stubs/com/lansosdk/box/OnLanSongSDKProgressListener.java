// Replacement of the video SDK's progress callback: time done in microseconds and percent 0..100.
package com.lansosdk.box;

public interface OnLanSongSDKProgressListener {
    void onLanSongSDKProgress(long ptsUs, int percent);
}
