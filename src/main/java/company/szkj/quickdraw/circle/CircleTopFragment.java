/*
 * Shows one horizontal strip of the top ten users, ranked by the field that type picks.
 * lazyLoadData runs a Bmob query only while no users are cached, and on a non-empty result it
 * replaces the cache and builds the title and list. A failed or empty query leaves the strip
 * unbuilt, with the error only logged. The type travels in the argument bundle so it survives
 * re-creation.
 */
package company.szkj.quickdraw.circle;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.recyclerview.PtrRecyclerView;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.BaseFragment;
import company.szkj.usersystem.LoginUser;

import java.util.ArrayList;
import java.util.List;

public class CircleTopFragment extends BaseFragment {
    @ViewInject(R.id.rvList)
    private RecyclerView rvList;

    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;
    /**
     * Cache of fetched users; once it is filled, later lazy loads skip the query.
     */
    private List<LoginUser> topUsers = new ArrayList<>();
    private static final String TYPE = "type";
    /**
     * Type is kept in the arguments too, so it is read back when the system re-creates the
     * fragment.
     */
    private int type = 0;//0、金币富豪榜，1、勤劳达人榜，2、友谊支持榜

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Sets both the field and the bundle, so type is right before and after arguments are read
     * back.
     */
    public static CircleTopFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        CircleTopFragment fragment = new CircleTopFragment();
        fragment.setType(type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initContentView(View rootView) {
        super.initContentView(rootView);
        // Falls back to the current field value when the bundle has no entry.
        type = getArguments().getInt(TYPE, type);
    }

    /**
     * Runs only from a successful, non-empty query, and attaches a new adapter each time it runs.
     */
    private void initFragmentData() {
        //金币财富
        if (type == 0)
            tvTitle.setText("金币富豪榜");
        else if (type == 1)
            tvTitle.setText("勤劳达人榜");
        else if (type == 2)
            tvTitle.setText("友谊支持榜");
        // Turning off nested scrolling keeps this horizontal strip from taking part in a scrolling
        // parent's nested scroll.
        rvList.setNestedScrollingEnabled(false);
        rvList.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        CircleUserItemAdapter circleUserItemAdapter = new CircleUserItemAdapter(mActivity);
        circleUserItemAdapter.setMode(PtrRecyclerView.Mode.DISABLED);
        circleUserItemAdapter.appendList(topUsers);
        rvList.setAdapter(circleUserItemAdapter);
    }

    @Override
    public void lazyLoadData() {
        super.lazyLoadData();
        // Querying only while the cache is empty stops a return to the fragment from fetching
        // again.
        if (topUsers.size() < 1) {
            getTopUserList();
        }
    }

    private void getTopUserList() {
        BmobQuery<LoginUser> query = new BmobQuery<>();
        // At most ten users are returned.
        query.setLimit(10);
        // A leading minus in the Bmob order string sorts descending, so the largest value ranks
        // first; any other type leaves the order unset.
        if (type == 0)
            query.order("-integral");
        else if (type == 1)
            query.order("-useCounts");
        else if (type == 2)
            query.order("-spentMoney");

        query.findObjects(new FindListener<LoginUser>() {
            @Override
            public void done(List<LoginUser> object, BmobException e) {
                if (e == null) {
                    LogUtil.i("qx_hh", "查询成功：共" + object.size() + "条数据。");
                    // An empty result keeps the previous users and does not build the strip.
                    if (object != null && object.size() > 0) {
                        topUsers.clear();
                        topUsers.addAll(object);
                        initFragmentData();
                    }
                } else {
                    LogUtil.i("qx_hh", "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });
    }

    @Override
    public int getContentView() {
        return R.layout.layout_circle_rank_user;
    }

}
