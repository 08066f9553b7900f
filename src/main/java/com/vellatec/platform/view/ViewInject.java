/*
 * Marks a field that ViewUtils.inject fills with the view found under the given id in the root
 * view.
 */
package com.vellatec.platform.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控件注入：字段上标注控件id，ViewUtils.inject 时按id查找并赋值（任意可见性，含父类字段）
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int value();
}
