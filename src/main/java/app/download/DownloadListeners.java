/*
 * Holds the Listener contract for download progress, success and failure.
 */
package app.download;

public final class DownloadListeners {

    public interface Listener {
        void onProgress(int percent, long current_total);

        void onSuccess(String cachePath);

        void onFailure();

    }

}
