/*
 * Base fragment that inflates a layout, injects its views, and then calls a lazyLoadData hook each
 * time the page is shown. isViewReady is true from onViewCreated to onDestroyView. checkLazyLoad
 * combines that flag with the user-visible hint and the hidden flag, and it is reached from
 * setUserVisibleHint, onHiddenChanged and onResume. As a result, lazyLoadData may run many times
 * over the fragment's life, once per showing.
 */
package com.vellatec.platform.common;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.vellatec.platform.view.ViewUtils;

import java.io.Serializable;

/**
 * Fragment基类：onCreateView 中依次 initCreateData → 加载 getContentView() → 注入 →
 * initSavedInstanceStateData → initContentView；视图就绪后页面每次显示时调用 lazyLoadData
 * （ViewPager 页面变为可见、可见时 onResume、取消隐藏时），隐藏或视图未创建时不调用。
 */
public abstract class BaseInjectFragment extends Fragment {
    public Resources resources;

    /**
     * Keeps lazyLoadData from running before the view exists or after it has been torn down.
     */
    private boolean isViewReady;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        resources = getResources();
        initCreateData();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View contentView = inflater.inflate(getContentView(), container, false);
        // Injection comes before the two hooks below, so annotated fields are already set when
        // those hooks run.
        ViewUtils.inject(this, contentView);
        initSavedInstanceStateData(savedInstanceState);
        initContentView(contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewReady = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The old hint must be read before super updates it, so only a change from false to true
        // counts. Example: setting the hint to true twice triggers at most one load.
        boolean becomesVisible = isVisibleToUser && !getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        // If the fragment is not resumed yet, onResume runs the check instead, so the showing is
        // not lost.
        if (becomesVisible && isResumed()) {
            checkLazyLoad();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            checkLazyLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkLazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewReady = false;
    }

    private void checkLazyLoad() {
        // Fragments outside a ViewPager keep the default visible hint of true, so for them only
        // the hidden flag and the view state decide.
        if (isViewReady && getUserVisibleHint() && !isHidden()) {
            lazyLoadData();
        }
    }

    /**
     * 加载视图前的数据初始化
     */
    public void initCreateData() {
    }

    /**
     * 布局id
     */
    public abstract int getContentView();

    /**
     * 初始化数据 或者处理保存的数据
     */
    public void initSavedInstanceStateData(Bundle savedInstanceState) {
    }

    /**
     * 初始化视图
     */
    public void initContentView(View view) {
    }

    /**
     * 懒加载：视图就绪后页面每次显示时调用
     */
    public void lazyLoadData() {
    }

    /**
     * 页面跳转
     */
    protected void goActivity(Class<?> classname) {
        startActivity(new Intent(getActivity(), classname));
    }

    /**
     * Each overload below puts a single extra under name; the target must read it with the
     * matching getter type (int, String or Serializable).
     */
    protected void goActivity(Class<?> classname, String name, int id) {
        Intent intent = new Intent(getActivity(), classname);
        intent.putExtra(name, id);
        startActivity(intent);
    }

    protected void goActivity(Class<?> classname, String name, String id) {
        Intent intent = new Intent(getActivity(), classname);
        intent.putExtra(name, id);
        startActivity(intent);
    }

    protected void goActivity(Class<?> classname, String name, Serializable obj) {
        Intent intent = new Intent(getActivity(), classname);
        intent.putExtra(name, obj);
        startActivity(intent);
    }
}
