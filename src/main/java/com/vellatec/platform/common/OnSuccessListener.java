/*
 * Callback with two outcomes; AppInstallationUtil uses it to report whether an app store opened or
 * none was found.
 */
package com.vellatec.platform.common;

public interface OnSuccessListener {
    void success(String msg);

    void failed(String error);
}
