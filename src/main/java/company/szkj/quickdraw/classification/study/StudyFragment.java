/*
 * Shows study items fetched from Bmob ten at a time, newest first, in a pull-to-refresh list. The
 * first page loads when lazy loading runs with an empty list. Pull-down reloads only while the
 * list is empty, and pull-up appends the next page. skipCount carries the offset from one page to
 * the next.
 */
package company.szkj.quickdraw.classification.study;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.PtrListView;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.BaseFragment;

import java.util.List;

public class StudyFragment extends BaseFragment {
    @ViewInject(R.id.lv_common)
    private PtrListView lvCommon;

    private StudyAdapter findAdapter;

    /**
     * Number of items the adapter holds after the last successful load, used as the offset for the
     * next pull-up page.
     */
    private int skipCount = 0;

    @Override
    public void initContentView(View view) {
        super.initContentView(view);
        lvCommon.setOnRefreshListener(new PtrListView.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                // When items are already shown, pull-down just ends the spinner, so loaded data is
                // not replaced.
                if (findAdapter.getList().size() < 1) {
                    refreshData(false, "-createdAt");
                } else {
                    lvCommon.comPleteRefresh();
                }
            }

            @Override
            public void onPullUpToRefresh() {
                refreshData(true, "-createdAt");
            }
        });

        lvCommon.setMode(PtrListView.Mode.BOTH);

        findAdapter = new StudyAdapter(mActivity);

        lvCommon.setAdapter(findAdapter);

        lvCommon.getRefreshableView().setDivider(new ColorDrawable());
        lvCommon.getRefreshableView().setDividerHeight(SizeUtils.dp2px(getContext(), 5));
    }

    @Override
    public void lazyLoadData() {
        super.lazyLoadData();
        if (findAdapter.getList().size() < 1) {
            refreshData(false, "-createdAt");
        }
    }

    public void refreshData(final boolean isSkip, String orderStr) {
        BmobQuery<StudyInfo> query = new BmobQuery<StudyInfo>();

        query.setLimit(10);
        // The leading minus in "-createdAt" orders rows by creation time, newest first.
        query.order(orderStr);
        // Without a skip the query starts at the first row; for example, after two full pages
        // skipCount is 20, and pull-up asks for rows 21 to 30.
        if (isSkip) {
            query.setSkip(skipCount);
        }
        query.findObjects(new FindListener<StudyInfo>() {
            @Override
            public void done(List<StudyInfo> object, BmobException e) {
                if (e == null) {
                    if (object != null) {
                        // A fresh load clears the list first, so the new rows replace what is
                        // shown instead of duplicating it.
                        if (!isSkip) {
                            findAdapter.clear();
                        }
                        findAdapter.appendList(object);
                        skipCount = findAdapter.getList().size();
                        findAdapter.notifyDataSetChanged();
                        LogUtil.e("qx_hh", "刷新数据成功!");
                        // A full page of 10 rows means more may follow; a shorter one is the end.
                        lvCommon.setHasMore(object.size() >= 10);
                        lvCommon.comPleteRefresh();

                    } else {
                        lvCommon.setHasMore(false);
                        lvCommon.comPleteRefresh();
                        AlertUtil.showShort(mActivity, "数据已经加载完毕了!");

                    }

                } else {
                    // A failed query also stops further pull-up loading and ends the refresh
                    // indicator before the message appears.
                    lvCommon.setHasMore(false);
                    lvCommon.comPleteRefresh();
                    AlertUtil.showShort(mActivity, "服务器拥挤,获取数据较慢稍后再试...");
                }
            }
        });
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_study;
    }


}
