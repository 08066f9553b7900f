/*
 * Loads drawings from the Bmob backend into a two-column staggered grid and lets one be deleted
 * along with its stored image and its comments. The four tabs pick a quality filter (showType),
 * and getList fetches six records per page. Tab changes and pull-down start again from the first
 * page, while pull-up sets mIsSkip so getList passes mSkip, which is reset to the adapter's item
 * count after each append. Deletion is a chain of asynchronous callbacks: the record is deleted,
 * then the image file, then the list reloads. After that, checkCommentIs loads the drawing's
 * comments into topComments and deleteComment removes them one at a time.
 */
package company.szkj.quickdraw.mine;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.google.android.material.tabs.TabLayout;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LDialog;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;
import com.vellatec.platform.widget.recyclerview.PtrRecyclerView;
import com.vellatec.platform.widget.recyclerview.SpacesItemDecoration;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.BaseFragment;
import company.szkj.quickdraw.detailcomment.CommentNewInfo;
import company.szkj.quickdraw.entity.DrawInfo;

import java.util.ArrayList;
import java.util.List;

public class MyDrawFragment extends BaseFragment implements PtrRecyclerView.OnRefreshListener {
    private PtrRecyclerView mPtrRecyclerView = null;
    private MyDrawAdapter mAdapter = null;
    /**
     * True only for pull-up loads; when false, getList requests from offset 0 and the callback
     * clears the adapter before appending.
     */
    private boolean mIsSkip = false;
    /**
     * Offset for the next page, always the adapter's item count after the last non-empty result;
     * after two full pages of 6 it is 12.
     */
    private int mSkip = 0;
    /**
     * Also the end-of-data threshold: a page with fewer rows than this turns off further loading.
     */
    private int pageSize = 6;
    @ViewInject(R.id.topTabLayout)
    private TabLayout topTabLayout = null;
    /**
     * Selected tab position 0 to 3, mapped in getList to an isExcellent/specialType pair.
     */
    private int showType = 0;
    /**
     * Comments of the drawing being deleted; deleteComment walks this list by index.
     */
    public ArrayList<CommentNewInfo> topComments = new ArrayList<>();

    public static MyDrawFragment newInstance() {
        Bundle args = new Bundle();
        MyDrawFragment fragment = new MyDrawFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initContentView(View view) {
        // The tab order matters because a tab's position becomes showType, which getList maps to a
        // fixed filter pair.
        topTabLayout.addTab(topTabLayout.newTab().setText("普通"));
        topTabLayout.addTab(topTabLayout.newTab().setText("较好"));
        topTabLayout.addTab(topTabLayout.newTab().setText("优秀"));
        topTabLayout.addTab(topTabLayout.newTab().setText("精品"));
        topTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showType = tab.getPosition();
                // A new filter must restart at the first page, or the old offset would be applied
                // to a different result set.
                mIsSkip = false;
                showLoading(mPtrRecyclerView);
                getList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mPtrRecyclerView = view.findViewById(R.id.ptrRecyclerView);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mPtrRecyclerView.getRefreshableView().setLayoutManager(layoutManager);
        mAdapter = new MyDrawAdapter(getContext(), this);
        mAdapter.setMode(PtrRecyclerView.Mode.BOTH);
        mPtrRecyclerView.getRefreshableView().addItemDecoration(new SpacesItemDecoration(SizeUtils.dp2px(mActivity, 5f)));
        mPtrRecyclerView.setAdapter(mAdapter);
        mPtrRecyclerView.setOnRefreshListener(this);
        enableImageLoaderLimit(mActivity, mPtrRecyclerView);
        initLoadingView(view);
        // The first load uses showType 0 and no skip.
        getList();
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_mine_draw;
    }

    private void getList() {
        BmobQuery<DrawInfo> query = new BmobQuery<DrawInfo>();
        // Only records with isShow equal to 1 are ever listed.
        query.addWhereEqualTo("isShow", 1);
        // Tab to filter mapping as (isExcellent, specialType): 0 is (0,0), 1 is (0,1), 2 is (1,0),
        // 3 is (1,1).
        if (showType == 0) {
            query.addWhereEqualTo("isExcellent", 0);
            query.addWhereEqualTo("specialType", 0);
        } else if (showType == 1) {
            query.addWhereEqualTo("isExcellent", 0);
            query.addWhereEqualTo("specialType", 1);
        } else if (showType == 2) {
            query.addWhereEqualTo("isExcellent", 1);
            query.addWhereEqualTo("specialType", 0);
        } else if (showType == 3) {
            query.addWhereEqualTo("isExcellent", 1);
            query.addWhereEqualTo("specialType", 1);
        }
        query.addWhereContainedIn("userID", ApplicationLL.instance.getCompatibleUserIds());
        // Newest first, so each skip offset steps further back through the same ordering.
        query.order("-createdAt");
        query.setLimit(pageSize);
        if (mIsSkip)
            query.setSkip(mSkip);
        query.findObjects(new FindListener<DrawInfo>() {
            @Override
            public void done(List<DrawInfo> object, BmobException e) {
                // The refresh indicator and loading view are ended before the result is checked,
                // so they also stop on failure.
                mPtrRecyclerView.comPleteRefresh();
                showContent(mPtrRecyclerView);
                if (e == null) {
                    LogUtil.i("qx_hh", "查询成功：共" + object.size() + "条数据。");
                    // A first-page load replaces the list even when it comes back empty, so an
                    // empty filter shows an empty grid.
                    if (!mIsSkip)
                        mAdapter.clear();
                    if (object != null && object.size() > 0) {
                        // With 4 of 6 rows returned, hasMore becomes false. A full page of 6 keeps
                        // it true, so one more pull-up may return nothing and land in the else
                        // branch.
                        if (object.size() < pageSize)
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
                    // On error the current items stay, but further paging is switched off.
                    mAdapter.setHasMore(false);
                    LogUtil.i("qx_hh", "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh() {
        mIsSkip = false;
        getList();
    }

    @Override
    public void onPullUpToRefresh() {
        mIsSkip = true;
        getList();
    }

    /**
     * Returns without a dialog for a null drawing or one with isExcellent equal to 1. Otherwise it
     * asks for confirmation and shows the drawing's description in the message.
     */
    public void deleteMineDraw(final DrawInfo drawInfo) {
        if (drawInfo == null)
            return;
        if (drawInfo.isExcellent == 1)
            return;
        LDialog.openMessageDialog("确定删除", "取消", "温馨提示", resources.getString(R.string.delete_this_zuopin) + "\n" + drawInfo.descript,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog reports both buttons through this one listener, told apart by
                        // view id.
                        switch (v.getId()) {
                            case R.id.cancleView:
                                LDialog.closeLDialog();
                                break;
                            case R.id.okView:
                                LDialog.closeLDialog();
                                // The image URL is captured first because the file is deleted only
                                // after the record delete succeeds.
                                final String deleteFileUrl = drawInfo.imageUrl;
                                LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "正在删除请稍等...");
                                // If the record delete fails, the progress dialog closes and
                                // neither the file nor the comments are touched.
                                drawInfo.delete(drawInfo.getObjectId(), new UpdateListener() {
                                    @Override
                                    public void done(BmobException e) {
                                        if (e == null) {
                                            LogUtil.i("qx_hh", "文件删除成功");
                                            // A BmobFile holding only the URL is enough to delete
                                            // the stored file.
                                            BmobFile file = new BmobFile();
                                            file.setUrl(deleteFileUrl);
                                            file.delete(new UpdateListener() {
                                                @Override
                                                public void done(BmobException e) {
                                                    if (e == null)
                                                        LogUtil.i("qx_hh", "文件删除成功");
                                                    else
                                                        LogUtil.i("qx_hh", "文件删除失败：" + e.getErrorCode() + "," + e.getMessage());
                                                    // This runs whether or not the file delete
                                                    // succeeded: the grid reloads from the first page
                                                    // and comment cleanup begins.
                                                    onPullDownToRefresh();
                                                    LProgressLoadingDialog.closeDialog();
                                                    checkCommentIs(drawInfo);
                                                }
                                            });
                                        } else {
                                            LogUtil.i("qx_hh", "文件删除失败：" + e.getErrorCode() + "," + e.getMessage());
                                            LProgressLoadingDialog.closeDialog();
                                        }
                                    }
                                });
                                break;
                        }
                    }
                }, mActivity);
    }

    /**
     * Fetches up to 330 comments whose drawId equals the drawing's object id, so only that many
     * are removed. It then hands the list to deleteComment starting at index 0.
     */
    private void checkCommentIs(final DrawInfo drawInfo) {
        LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "开始查询该画画的所有评论...");
        //查询所有该画画的评论
        BmobQuery<CommentNewInfo> query = new BmobQuery<>();
        query.addWhereEqualTo("drawId", drawInfo.getObjectId());
        query.setLimit(330);
        query.findObjects(new FindListener<CommentNewInfo>() {
            @Override
            public void done(List<CommentNewInfo> object, BmobException e) {
                if (e == null) {
                    LogUtil.i("qx_hh", "查询成功：共" + object.size() + "条数据。");
                    if (object != null) {
                        // Cleared first so comments left over from an earlier deletion are not
                        // deleted again.
                        topComments.clear();
                        topComments.addAll(object);
                        deleteComment(0);
                    } else {
                        LProgressLoadingDialog.closeDialog();
                    }
                } else {
                    LProgressLoadingDialog.closeDialog();
                    LogUtil.i("qx_hh", "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });
    }

    /**
     * Deletes one comment per call and recurses from the callback whatever the result, so a failed
     * delete is passed over rather than stopping the chain. With 3 comments it runs indexes 0, 1
     * and 2, and index 3 closes the dialog. An empty list closes it at once.
     */
    private void deleteComment(final int index) {
        if (index >= topComments.size()) {
            LProgressLoadingDialog.closeDialog();
            return;
        }
        // The progress text counts from 1, so index 0 is shown as the first comment.
        LProgressLoadingDialog.setText("第" + (index + 1) + "个评论被删除！");
        final CommentNewInfo info = topComments.get(index);
        info.delete(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                deleteComment(index + 1);
            }
        });
    }
}
