/*
 * Shows a ranking of users whose integral is above 0, highest first, in a single-column list.
 * initView sets up the header, the tip button and the adapter, opens a loading dialog and makes
 * the first updateMineData call. Pull-down clears the skip flag to reload from the top. Pull-up
 * either stops at LIST_MAX_COUNT entries or requests the next slice at offset mSkip, which always
 * equals the adapter's item count after a non-empty result.
 */
package company.szkj.quickdraw.mine;

import android.view.View;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;
import com.vellatec.platform.widget.recyclerview.PtrRecyclerView;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.ABaseActivity;
import company.szkj.quickdraw.common.SystemConst;
import company.szkj.usersystem.LoginUser;

import java.util.List;

public class PayTopListActivity extends ABaseActivity implements PtrRecyclerView.OnRefreshListener {
	
	/**
	 * Used as the end-of-data threshold: a result shorter than this turns off further loading.
	 */
	private static final int PAGE_SIZE = 20;
	@ViewInject(R.id.ptrRecyclerView)
	private PtrRecyclerView mPtrRecyclerView;
	private PayTopListAdapter mAdapter = null;
	private boolean mIsSkip = false;
	private int mSkip = 0;
	
	@Override
	public void addViewIntoContent() {
		addView(R.layout.activity_pay_top_list_view);
		initView();
	}
	
	private void initView() {
		initHeaderView();
		enableBack();
		setTitle(resources.getString(R.string.pay_top_list));
		setRightTitle(resources.getString(R.string.get_score_type));
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertUtil.showDialogAlert(mActivity, getString(SystemConst.GOLD_TIP));
			}
		});
		StaggeredGridLayoutManager layoutManager
				= new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
		mPtrRecyclerView.getRefreshableView().setLayoutManager(layoutManager);
		mAdapter = new PayTopListAdapter(mActivity);
		mAdapter.setMode(PtrRecyclerView.Mode.BOTH);
		mPtrRecyclerView.setAdapter(mAdapter);
		mPtrRecyclerView.setOnRefreshListener(this);
		// The first load starts from offset 0 and replaces the list.
		mIsSkip = false;
		LProgressLoadingDialog.initProgressLoadingDialog(mActivity, resources.getString(R.string.loading_));
		updateMineData();
	}
	
	public void updateMineData() {
		BmobQuery<LoginUser> query = new BmobQuery<LoginUser>();
		query.setLimit(PAGE_SIZE);
		query.order("-integral");
		// Users with zero or negative integral never appear in the ranking.
		query.addWhereGreaterThan("integral", 0);
		query.setLimit(200);
		if (mIsSkip)
			query.setSkip(mSkip);
		query.findObjects(new FindListener<LoginUser>() {
			@Override
			public void done(List<LoginUser> object, BmobException e) {
				// Closed before the result is checked, so the loading dialog goes away on every
				// outcome.
				LProgressLoadingDialog.closeDialog();
				if (e == null) {
					if (object != null && object.size() > 0) {
						LogUtil.e("qx_hh", "刷新数据成功!");
						// Only a first-page load clears the list; a pull-up result is appended
						// after the existing rows.
						if (!mIsSkip)
							mAdapter.clear();
						
						if (object.size() < PAGE_SIZE)
							mAdapter.setHasMore(false);
						else
							mAdapter.setHasMore(true);
						mAdapter.appendList(object);
						mSkip = mAdapter.getListCount();
						mAdapter.notifyDataSetChanged();
					} else {
						mAdapter.setHasMore(false);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// On error a toast is shown and paging is turned off, but the rows already
					// loaded stay.
					AlertUtil.showShort(mActivity, "服务器拥挤,获取数据较慢稍后再试...");
					mAdapter.setHasMore(false);
					mAdapter.notifyDataSetChanged();
				}
				// Ends the refresh indicator on success, empty result and error alike.
				mPtrRecyclerView.comPleteRefresh();
			}
		});
	}
	
	@Override
	public void onPullDownToRefresh() {
		mIsSkip = false;
		updateMineData();
	}
	
	@Override
	public void onPullUpToRefresh() {
		// Once the list holds LIST_MAX_COUNT or more entries, pull-up shows a tip instead of
		// querying. It also disables more loading and ends the indicator itself, since no callback
		// will.
		if (mAdapter != null && mAdapter.getListCount() >= LIST_MAX_COUNT) {
			AlertUtil.showDialogAlert(mActivity, resources.getString(R.string.list_max_tip, LIST_MAX_COUNT + ""));
			mAdapter.setHasMore(false);
			mAdapter.notifyDataSetChanged();
			mPtrRecyclerView.comPleteRefresh();
		} else {
			mIsSkip = true;
			updateMineData();
		}
	}
	
	
}
