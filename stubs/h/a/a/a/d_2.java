// Replacement for the FFmpeg-for-Android library's execute response handler (shortened name d_2).
package h.a.a.a;

/**
 * Receives the progress and outcome of one ffmpeg run, on the main thread.
 */
public interface d_2 {

    void onStart();

    /** One line of ffmpeg's output. */
    void a(String line);

    void onSuccess(String output);

    void onFailure(String output);

    /** The run has finished, after onSuccess or onFailure. */
    void a();
}
