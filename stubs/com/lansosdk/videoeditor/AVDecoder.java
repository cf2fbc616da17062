// Replacement of the video SDK's frame decoder: ffmpeg decodes the frame at a time, unrotated,
// into RGBA pixels.
package com.lansosdk.videoeditor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class AVDecoder {
    private static final Map<Long, String> OPENED = new HashMap<>();
    private static long lastHandle;

    /** A handle for the file, or 0 when it can't be read. */
    public static synchronized long decoderInit(String path) {
        if (!new File(path).canRead()) return 0;
        OPENED.put(++lastHandle, path);
        return lastHandle;
    }

    /** Frees the handle. */
    public static synchronized void decoderRelease(long handle) {
        OPENED.remove(handle);
    }

    /**
     * Fills pixels with the frame at timeMs. Each int holds R, G, B, A from its low byte up, the
     * byte order that Bitmap.copyPixelsFromBuffer reads ARGB_8888 in. Returns timeMs, or -1.
     */
    public static long decoderFrame(long handle, long timeMs, int[] pixels) {
        String path;
        synchronized (AVDecoder.class) {
            path = OPENED.get(handle);
        }
        try {
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-nostdin", "-noautorotate",
                    "-ss", String.valueOf(timeMs / 1000.0), "-i", path, "-frames:v", "1",
                    "-f", "rawvideo", "-pix_fmt", "rgba", "pipe:1").start();
            byte[] rgba;
            try (InputStream in = p.getInputStream()) {
                rgba = in.readAllBytes();
            }
            if (p.waitFor() != 0) return -1;
            for (int i = 0; i < pixels.length && i * 4 + 3 < rgba.length; i++) {
                pixels[i] = (rgba[i * 4] & 0xff) | (rgba[i * 4 + 1] & 0xff) << 8
                        | (rgba[i * 4 + 2] & 0xff) << 16 | (rgba[i * 4 + 3] & 0xff) << 24;
            }
            return timeMs;
        } catch (IOException | InterruptedException e) {
            return -1;
        }
    }
}
