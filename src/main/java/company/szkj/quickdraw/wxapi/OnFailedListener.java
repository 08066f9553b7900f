/*
 * Callback WX_Pay uses to report that placing an order failed.
 */
package company.szkj.quickdraw.wxapi;

public interface OnFailedListener {
    void loadFailed();
}
