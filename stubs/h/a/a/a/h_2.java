// Replacement for the FFmpeg-for-Android library's FFmpeg class (shortened name h_2). The library's
// Android binary cannot run here, so the same arguments are handed to Debian's ffmpeg program.
package h.a.a.a;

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
 * Runs the ffmpeg found on PATH on a background thread and reports to a d_2 on the main thread.
 */
public class h_2 {

    private static h_2 instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private h_2() {
    }

    /** The single instance. */
    public static synchronized h_2 a(Context context) {
        if (instance == null) {
            instance = new h_2();
        }
        return instance;
    }

    /** Whether ffmpeg can run: an executable ffmpeg is on PATH. */
    public boolean a() {
        return findFfmpeg() != null;
    }

    /** Runs ffmpeg with exactly these arguments. */
    public void a(final String[] args, final d_2 listener) {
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
                                listener.a(message);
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
                        listener.a();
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
