// Stands in for com.qq.e.ads.nativ.ADSize (GDT ads SDK, not served): the size asked for an express ad, in dp.
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int AUTO_HEIGHT = -2;

    /**
     * Width and height are dropped in this stub; the SDK keeps them as the asked ad size.
     */
    public ADSize(int width, int height) {
    }
}
