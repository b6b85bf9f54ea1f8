// Replacement for the FFmpeg-for-Android library's execute response handler (nl.bravobit:android-ffmpeg,
// not served here).
package nl.bravobit.ffmpeg;

/**
 * Receives the progress and outcome of one ffmpeg run, on the main thread.
 */
public interface FFmpegExecuteResponseHandler {

    void onStart();

    /** One line of ffmpeg's output. */
    void onProgress(String line);

    void onSuccess(String output);

    void onFailure(String output);

    /** The run has finished, after onSuccess or onFailure. */
    void onFinish();
}
