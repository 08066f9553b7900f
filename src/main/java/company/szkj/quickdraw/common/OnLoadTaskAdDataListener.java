/*
 * Callbacks for a task ad's load, task completion and failure.
 */
package company.szkj.quickdraw.common;

public interface OnLoadTaskAdDataListener {

	void loadSuccess();

	void completedTask();

	void loadFailed();

}
