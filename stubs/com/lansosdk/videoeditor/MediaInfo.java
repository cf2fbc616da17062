// Replacement of the video SDK's media probe: ffprobe reads the first video stream's size and
// rotation.
package com.lansosdk.videoeditor;

public class MediaInfo {
    private final String path;
    public int vWidth;
    public int vHeight;
    /** Degrees the picture is turned clockwise when shown. */
    public int vRotateAngle;

    public MediaInfo(String path) {
        this.path = path;
    }

    public boolean prepare() {
        String text = VideoEditor.probe("-select_streams", "v:0", "-show_entries",
                "stream=width,height:stream_tags=rotate:stream_side_data=rotation", "-of", "default=nw=1", path);
        for (String line : text.split("\n")) {
            String[] kv = line.trim().split("=", 2);
            if (kv.length < 2) continue;
            switch (kv[0]) {
                case "width": vWidth = Integer.parseInt(kv[1]); break;
                case "height": vHeight = Integer.parseInt(kv[1]); break;
                case "TAG:rotate": vRotateAngle = Integer.parseInt(kv[1]); break;
                case "rotation": vRotateAngle = ((-Integer.parseInt(kv[1])) % 360 + 360) % 360; break;
                default: break;
            }
        }
        return vWidth > 0 && vHeight > 0;
    }
}
