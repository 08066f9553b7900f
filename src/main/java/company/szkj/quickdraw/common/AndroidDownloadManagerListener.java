/*
 * Callbacks for a download: preparing, succeeded with a path, or failed.
 */
package company.szkj.quickdraw.common;

public interface AndroidDownloadManagerListener {

    void onPrepare();

    void onSuccess(String path);

    void onFailed(Throwable e);
}
