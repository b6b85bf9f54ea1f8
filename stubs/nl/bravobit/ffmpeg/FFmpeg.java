// Replacement for the FFmpeg-for-Android library's FFmpeg class (nl.bravobit:android-ffmpeg, whose
// calls these are; not served here). The library's Android binary cannot run here, so the same
// arguments are handed to Debian's ffmpeg program.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the ffmpeg found on PATH on a background thread and reports to an FFmpegExecuteResponseHandler on the main thread.
 */
public class FFmpeg {

    private static FFmpeg instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private FFmpeg() {
    }

    /** The single instance. */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** Whether ffmpeg can run: an executable ffmpeg is on PATH. */
    public boolean isSupported() {
        // Here only an executable named ffmpeg on PATH counts, whereas the library checks its own
        // bundled binary against the device.
        return findFfmpeg() != null;
    }

    /** Runs ffmpeg with exactly these arguments. */
    public void execute(final String[] args, final FFmpegExecuteResponseHandler listener) {
        // Unlike the library, which returns a task that can be killed, this starts an untracked
        // thread for each call, so runs may overlap and cannot be stopped. A missing binary
        // surfaces as an IOException text passed to onFailure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart();
                    }
                });
                StringBuilder output = new StringBuilder();
                boolean success = false;
                try {
                    List<String> command = new ArrayList<>();
                    String ffmpeg = findFfmpeg();
                    command.add(ffmpeg != null ? ffmpeg : "ffmpeg");
                    command.addAll(Arrays.asList(args));
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String message = line;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(message);
                            }
                        });
                    }
                    success = process.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    output.append(e).append('\n');
                }
                final String result = output.toString();
                final boolean ok = success;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            listener.onSuccess(result);
                        } else {
                            listener.onFailure(result);
                        }
                        listener.onFinish();
                    }
                });
            }
        }).start();
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    private static String findFfmpeg() {
        String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        for (String dir : path.split(File.pathSeparator)) {
            File file = new File(dir, "ffmpeg");
            if (file.isFile() && file.canExecute()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }
}
