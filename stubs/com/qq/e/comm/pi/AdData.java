// Stands in for com.qq.e.comm.pi.AdData (GDT ads SDK, not served): the data bound to an express ad view.
package com.qq.e.comm.pi;

public interface AdData {
    String getTitle();

    String getDesc();

    /**
     * 广告样式，2为视频广告
     */
    int getAdPatternType();

    <T> T getProperty(Class<T> clazz);

    interface VideoPlayer {
        int getVideoState();

        int getDuration();

        int getCurrentPosition();
    }
}
