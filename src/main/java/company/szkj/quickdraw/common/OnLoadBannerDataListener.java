/*
 * Callbacks for a banner ad's load success, close and load failure.
 */
package company.szkj.quickdraw.common;

public interface OnLoadBannerDataListener {

	void loadSuccess();

	void onClosed();

	void loadFailed();
}
