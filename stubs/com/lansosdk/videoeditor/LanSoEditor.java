// Stand-in for the video SDK's licence check. No licence key exists here and none is made: the
// check always refuses and says so in the log. The ffmpeg replacement beside it works regardless,
// as the app's own code goes on after this call.
package com.lansosdk.videoeditor;

import android.content.Context;
import android.util.Log;

public class LanSoEditor {
    public static boolean initSDK(Context context, String keyName) {
        Log.w("LanSoEditor", "licence key " + keyName + " refused: no key is installed");
        return false;
    }
}
