/*
 * Marks a method to run as the click handler for each listed view id when ViewUtils.inject scans
 * the target.
 */
package com.vellatec.platform.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 点击注入：方法（参数为 View，任意可见性）绑定到这些id的控件上，布局里没有的id跳过
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    int[] value();
}
