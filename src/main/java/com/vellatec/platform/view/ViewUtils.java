/*
 * Binds annotated fields and click methods of an object to views under a root view by reflection.
 * inject walks the target's class chain upward from its runtime class. For each class it fills
 * @ViewInject fields and wires @OnClick methods. The walk stops at the first class whose name
 * starts with java., javax., android. or androidx. Each click listener captures the target and
 * method and calls invoke, which surfaces whatever the handler threw.
 */
package com.vellatec.platform.view;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 注解注入工具：@ViewInject 字段与 @OnClick 方法，从目标类一直查到父类（到 android/java 框架类为止）
 */
public class ViewUtils {

    /**
     * Does nothing when either argument is null. A subclass is processed before its superclasses,
     * so when both bind the same id the superclass's listener is set last and is the one kept.
     */
    public static void inject(Object target, View rootView) {
        if (target == null || rootView == null) {
            return;
        }
        Class<?> clazz = target.getClass();
        while (clazz != null && !isFrameworkClass(clazz)) {
            injectFields(target, clazz, rootView);
            injectMethods(target, clazz, rootView);
            clazz = clazz.getSuperclass();
        }
    }

    private static boolean isFrameworkClass(Class<?> clazz) {
        String name = clazz.getName();
        return name.startsWith("java.") || name.startsWith("javax.")
                || name.startsWith("android.") || name.startsWith("androidx.");
    }

    private static void injectFields(Object target, Class<?> clazz, View rootView) {
        for (Field field : clazz.getDeclaredFields()) {
            ViewInject viewInject = field.getAnnotation(ViewInject.class);
            if (viewInject == null) {
                continue;
            }
            // When the id is missing from the layout, the field keeps its current value instead of
            // being set to null.
            View view = rootView.findViewById(viewInject.value());
            if (view == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(target, view);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void injectMethods(final Object target, Class<?> clazz, View rootView) {
        for (final Method method : clazz.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            method.setAccessible(true);
            for (int id : onClick.value()) {
                View view = rootView.findViewById(id);
                if (view == null) {
                    // 布局中没有该id，跳过
                    continue;
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        invoke(target, method, v);
                    }
                });
            }
        }
    }

    private static void invoke(Object target, Method method, View v) {
        try {
            // The clicked view is passed as the only argument, so the method must take exactly one
            // parameter that accepts a View.
            method.invoke(target, v);
        } catch (InvocationTargetException e) {
            // Unwraps the handler's own exception so it propagates as thrown. Checked exceptions
            // are wrapped in RuntimeException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
