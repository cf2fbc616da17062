// Replacement of the video SDK's editor (com.lansosdk is served by no registry): each call runs
// Debian's ffmpeg as a process, writes a new file and returns its path, or null when ffmpeg fails.
package com.lansosdk.videoeditor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class VideoEditor {
    private static final List<String> H264 = Arrays.asList("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p");
    private onVideoEditorProgressListener listener;

    public void setOnProgressListener(onVideoEditorProgressListener listener) {
        this.listener = listener;
    }

    public String executeCutVideoExact(String videoFile, float startS, float durationS) {
        List<String> args = new ArrayList<>(Arrays.asList("-ss", seconds(startS), "-i", videoFile, "-t", seconds(durationS)));
        args.addAll(H264);
        return execute(args, ".mp4", (long) (durationS * 1000));
    }

    public String executeConcatMP4(List<String> videos) {
        try {
            File list = File.createTempFile("lansong", ".txt");
            list.deleteOnExit();
            StringBuilder lines = new StringBuilder();
            long total = 0;
            for (String video : videos) {
                lines.append("file '").append(video.replace("'", "'\\''")).append("'\n");
                total += durationMs(video);
            }
            Files.write(list.toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
            List<String> args = new ArrayList<>(Arrays.asList("-f", "concat", "-safe", "0", "-i", list.getPath()));
            args.addAll(H264);
            return execute(args, ".mp4", total);
        } catch (IOException e) {
            return null;
        }
    }

    /** Turns the picture clockwise by angle degrees; the frame grows to hold it. */
    public String executeRotateAngle(String videoFile, float angle) {
        String a = String.format(Locale.US, "%f", Math.toRadians(angle));
        List<String> args = new ArrayList<>(Arrays.asList("-i", videoFile, "-vf",
                "rotate=" + a + ":ow=2*trunc(rotw(" + a + ")/2):oh=2*trunc(roth(" + a + ")/2)"));
        args.addAll(H264);
        return execute(args, ".mp4", durationMs(videoFile));
    }

    public String executeVideoReverse(String videoFile) {
        List<String> args = new ArrayList<>(Arrays.asList("-i", videoFile, "-vf", "reverse", "-af", "areverse"));
        args.addAll(H264);
        return execute(args, ".mp4", durationMs(videoFile));
    }

    /** speed 2 plays twice as fast, so the result lasts half as long. */
    public String executeAdjustVideoSpeed(String videoFile, float speed) {
        String s = String.format(Locale.US, "%f", speed);
        List<String> args = new ArrayList<>(Arrays.asList("-i", videoFile, "-filter:v", "setpts=PTS/" + s, "-filter:a", "atempo=" + s));
        args.addAll(H264);
        return execute(args, ".mp4", (long) (durationMs(videoFile) / speed));
    }

    public String executeVideoToGif(String videoFile) {
        return execute(Arrays.asList("-i", videoFile, "-vf", "fps=10,scale=320:-2", "-loop", "0"), ".gif", durationMs(videoFile));
    }

    String execute(List<String> args, String extension, long durationMs) {
        return run(args, extension, durationMs, percent -> {
            if (listener != null) listener.onProgress(this, percent);
        });
    }

    interface Progress {
        void report(int percent);
    }

    /** Runs ffmpeg with args and a new output file, reporting 0..100 from its progress lines. */
    static String run(List<String> args, String extension, long durationMs, Progress progress) {
        File out = null;
        try {
            out = File.createTempFile("lansong", extension);
            List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-nostdin", "-progress", "pipe:1", "-nostats"));
            cmd.addAll(args);
            cmd.add(out.getPath());
            Process process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            progress.report(0);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    if (line.startsWith("out_time_us=") && durationMs > 0 && !line.endsWith("N/A")) {
                        long doneMs = Long.parseLong(line.substring(12)) / 1000;
                        progress.report((int) Math.max(0, Math.min(99, doneMs * 100 / durationMs)));
                    }
                }
            }
            if (process.waitFor() == 0 && out.length() > 0) {
                progress.report(100);
                return out.getPath();
            }
        } catch (IOException | InterruptedException | NumberFormatException ignored) {
        }
        if (out != null) out.delete();
        return null;
    }

    static long durationMs(String file) {
        String value = probe("-show_entries", "format=duration", "-of", "default=nw=1:nk=1", file);
        try {
            return (long) (Double.parseDouble(value.trim()) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** What ffprobe prints for these arguments, or "" when it fails. */
    static String probe(String... args) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error"));
        cmd.addAll(Arrays.asList(args));
        try {
            Process p = new ProcessBuilder(cmd).start();
            String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return p.waitFor() == 0 ? text : "";
        } catch (IOException | InterruptedException e) {
            return "";
        }
    }

    private static String seconds(float s) {
        return String.format(Locale.US, "%.3f", s);
    }
}
