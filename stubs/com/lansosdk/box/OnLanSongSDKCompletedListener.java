// Replacement of the video SDK's completion callback: the path of the new video.
package com.lansosdk.box;

public interface OnLanSongSDKCompletedListener {
    void onLanSongSDKCompleted(String dstVideo);
}
