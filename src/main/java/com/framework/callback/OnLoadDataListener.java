/*
 * Callback with no arguments that ICheckPermission.checkStorage calls once storage access is
 * available.
 */
package com.framework.callback;

public interface OnLoadDataListener {
    void loadSuccess();
}
