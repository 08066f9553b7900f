/*
 * Base activity that registers each instance with AppManager for its lifetime and runs the
 * subclass setup hooks in a fixed order during onCreate. Injected fields are filled only when the
 * subclass calls addView, so they are still null in initApplicationData and
 * initSavedInstanceStateData.
 */
package com.vellatec.platform.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.vellatec.platform.utils.AppManager;
import com.vellatec.platform.view.ViewUtils;

/**
 * Activity基类：onCreate 中依次 initApplicationData → initSavedInstanceStateData → addViewIntoContent，
 * 子类在 addViewIntoContent 里调用 addView(layout) 设置布局并完成注解注入。
 */
public abstract class BaseInjectActivity extends FragmentActivity {
    public Activity mActivity;
    public Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity and resources are set before any hook runs, so subclasses can use them in all
        // three hooks.
        mActivity = this;
        resources = getResources();
        // The activity is registered here and removed in onDestroy, so
        // AppManager.finishAllActivity can reach every live subclass instance.
        AppManager.getAppManager().addActivity(this);
        initApplicationData();
        initSavedInstanceStateData(savedInstanceState);
        addViewIntoContent();
    }

    /**
     * 初始化全局数据、工具类
     */
    public void initApplicationData() {
    }

    /**
     * 初始化数据 或者处理保存的数据
     */
    public void initSavedInstanceStateData(Bundle savedInstanceState) {
    }

    /**
     * 向内容区添加布局
     */
    public abstract void addViewIntoContent();

    /**
     * 设置布局并注入 @ViewInject 控件和 @OnClick 方法
     */
    public void addView(int layoutResId) {
        setContentView(layoutResId);
        // The first child of android.R.id.content is the root of the layout just set, and it
        // becomes the search root for injection.
        ViewGroup content = findViewById(android.R.id.content);
        View contentView = content.getChildAt(0);
        ViewUtils.inject(this, contentView);
    }

    /**
     * 页面跳转
     */
    public void goActivity(Class<?> classname) {
        startActivity(new Intent(this, classname));
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
