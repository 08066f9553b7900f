/*
 * Drives the drawing detail list: a header holder shows one drawing, its flower button and its
 * author, and comment rows below it are bound from CommentNewInfo items. Binding the header copies
 * the drawing from the hosting DrawDetailActivity and stores two of the header's comment labels in
 * fields. Comment rows update those labels later, so the header must be bound before any row.
 * Sending a flower, liking a comment and deleting a comment each save through Bmob and refresh the
 * views in the save callback. Flower and like counts are raised locally before the save and
 * lowered again if the save fails.
 */
package company.szkj.quickdraw.detailcomment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.bumptech.glide.Glide;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.ScreenUtils;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.view.ViewUtils;
import com.vellatec.platform.widget.BadgeDrawable;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;
import com.vellatec.platform.widget.recyclerview.RecyclerViewAdapterBase;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.EventMessageInfo;
import company.szkj.quickdraw.common.CommonBusiness;
import company.szkj.quickdraw.common.GlideUtils;
import company.szkj.quickdraw.common.IConstant;
import company.szkj.quickdraw.common.NameData;
import company.szkj.quickdraw.common.SystemConst;
import company.szkj.quickdraw.entity.DrawInfo;
import company.szkj.quickdraw.growthsystem.GrowthData;
import company.szkj.usersystem.LoginUser;
import company.szkj.usersystem.OnQueryLoginUserListener;
import company.szkj.usersystem.UserSystemUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Binding and clicks cast mActivity to DrawDetailActivity, so the adapter must be built with that
 * activity; items live in the base class's mList.
 */
public class CommentListAdapter extends RecyclerViewAdapterBase<CommentNewInfo> implements IConstant {

    /**
     * Counts comment likes on this adapter instance, raised on the tap and given back when the save
     * fails. Liking is refused once the count exceeds 3, so at most four likes succeed per adapter.
     */
    private int praiseTimes = 0;//评论点赞次数
    /**
     * Captured from the header holder when it binds; comment rows hide the empty label and fill
     * the all-comments label, and both stay null until the header has been bound.
     */
    private TextView tvEmptyComment;
    private TextView tvAllComment;
    private Activity mActivity;
    /**
     * The drawing shown in the header; re-read from the activity on each header bind, and replaced
     * by a freshly fetched copy before praising when isLoadAgain is set.
     */
    public DrawInfo drawInfoUpdate;
    /**
     * User shown as the author in the header; the delete button on comment rows appears only when
     * this user is the one logged in.
     */
    public LoginUser loginUser;
    public GrowthData growthData;
    public CommonBusiness commonBusiness;
    /**
     * Cleared after the first successful flower save, so each adapter saves at most one flower;
     * later taps only show the success toast.
     */
    public boolean isCanPraise = true;

    /**
     * Keeps the activity for resources, toasts and casts; GrowthData supplies the level badge
     * colours read by fillDrawImageSpecial.
     */
    public CommentListAdapter(Activity context, LoginUser mLoginUser) {
        super(context);
        this.mActivity = context;
        this.loginUser = mLoginUser;
        this.growthData = new GrowthData(context);
        this.commonBusiness = new CommonBusiness(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {

        // View type 0 inflates the drawing header; every other type inflates a comment row.
        if (viewType == 0) {
            return new HeaderViewHolder(getLayoutInflater().inflate(R.layout.activity_draw_detail_header, parent, false));
        } else {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.layout_comment_item, parent, false));
        }
    }

    @Override
    public void onBindContentViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof HeaderViewHolder) {
            final HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            // Re-read on every header bind, so the header shows whatever drawing the activity
            // currently holds.
            drawInfoUpdate = ((DrawDetailActivity) mActivity).bean;
            // Stored for comment rows, which change these labels when they bind.
            this.tvEmptyComment = viewHolder.tvEmptyComment;
            tvAllComment = viewHolder.tvAllComment;
            tvAllComment.setVisibility(View.GONE);
            viewHolder.llCommentHeader.setVisibility(SystemConst.isOpenOnlineDraw ? View.VISIBLE : View.GONE);
            //绘图内容 的设置信息
            viewHolder.tvDrawSendTime.setText("" + drawInfoUpdate.getCreatedAt());
            // Width is the screen width less 55dp, and height follows IMAGE_RATIO, truncated to
            // int. For example, on a 1080px screen where 55dp is 165px, the image is 915px wide
            // and 915 / IMAGE_RATIO tall.
            int itemWidth = ScreenUtils.getScreenWidth(mContext) - SizeUtils.dp2px(mContext, 55);
            int itemHeight = (int) (itemWidth / IMAGE_RATIO);

            viewHolder.ivDrawDetail.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
            Glide.with(mActivity).load(GlideUtils.getImageSuffixBig(drawInfoUpdate.imageUrl)).into(viewHolder.ivDrawDetail);

            fillDrawImageSpecial(viewHolder.ivImageLevel, drawInfoUpdate);

            viewHolder.tvDrawIntroduction.setText(drawInfoUpdate.descript);
            viewHolder.tvDrawPaintCounts.setText(mActivity.getResources().getString(R.string.paint_counts) + drawInfoUpdate.paintCounts);
            // INVISIBLE rather than GONE keeps the label's space when the drawing has no paint
            // count.
            viewHolder.tvDrawPaintCounts.setVisibility(drawInfoUpdate.paintCounts > 0 ? View.VISIBLE : View.INVISIBLE);

            viewHolder.tvDrawDetailLeft.setText(mActivity.getResources().getString(R.string.have_get_praise, "" + drawInfoUpdate.praise));
            // Each tap adds one flower to the held count; refreshDrawPraise saves it and gives it
            // back if the save fails.
            viewHolder.tvDrawDetailRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //1.添加绘图点赞数量
                    if (drawInfoUpdate == null || !isCanPraise) {
                        AlertUtil.showLong(mActivity, "已经送花成功!");
                        return;
                    }
                    // When the activity marks the data for reloading, the flower is added to a
                    // fresh server copy so the saved count builds on the latest value; an empty or
                    // failed query saves nothing.
                    if (((DrawDetailActivity) mActivity).isLoadAgain) {

                        BmobQuery<DrawInfo> query = new BmobQuery<>();
                        query.addWhereEqualTo("objectId", drawInfoUpdate.getObjectId());
                        query.findObjects(new FindListener<DrawInfo>() {
                            @Override
                            public void done(List<DrawInfo> rDrawInfos, BmobException e) {
                                if (rDrawInfos != null && rDrawInfos.size() > 0) {
                                    // Replaces the held drawing, so refreshDrawPraise and the
                                    // praise label read from this copy.
                                    drawInfoUpdate = rDrawInfos.get(0);
                                    drawInfoUpdate.praise = drawInfoUpdate.praise + 1;
                                    refreshDrawPraise(viewHolder);
                                }
                            }
                        });
                    } else {
                        drawInfoUpdate.praise = drawInfoUpdate.praise + 1;
                        refreshDrawPraise(viewHolder);
                    }
                }
            });
            //2.个人绘图信息
            if (loginUser != null) {
                // The VIP badge is attached for every author, red for VIP users and black
                // otherwise.
                BadgeDrawable mAuthorBadgeDrawable = getVipBadgeDrawable(loginUser.isVip);
                viewHolder.tvDrawDetailAuthor.setCompoundDrawablesWithIntrinsicBounds(null, null, mAuthorBadgeDrawable, null);

                viewHolder.tvDrawDetailAuthor.setText(mActivity.getResources().getString(R.string.draw_author) + loginUser.nickName);
                int mHeadLength = SizeUtils.dp2px(mContext, 55);
                // An empty head URL falls back to the bundled default head image.
                if (TextUtils.isEmpty(loginUser.headImageUrl)) {
                    GlideUtils.LoadCircleImageBlack(mContext, R.drawable.default_head_img, viewHolder.ivDrawDetailAuthorHead, itemWidth);
                } else {
                    GlideUtils.LoadCircleImageBlack(mContext, GlideUtils.getImageSuffixSmall(loginUser.headImageUrl), viewHolder.ivDrawDetailAuthorHead, mHeadLength);
                }
                viewHolder.ivDrawDetailAuthorHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((DrawDetailActivity) mActivity).pageJumpUtils.jumpToUserCenter(loginUser);
                    }
                });
            }
        } else if (holder instanceof ViewHolder) {
            // Comment items start after the header rows; with one header, adapter position 1 is
            // item 0.
            final int realPosition = position - getHeaderCount();
            final ViewHolder commentHolder = (ViewHolder) holder;
            // Any bound comment row means the list is not empty, so the empty label hides and the
            // count label shows.
            tvEmptyComment.setVisibility(View.GONE);
            tvAllComment.setVisibility(View.VISIBLE);

            // The count is the whole list size, capped in text: 99 items shows "99", and 100 or
            // more shows "100+".
            String mListCount = "" + mList.size();
            if (mList.size() >= 100) {
                mListCount = "100+";
            }
            tvAllComment.setText("全部评论(" + mListCount + ")");

            final CommentNewInfo entity = getItem(realPosition);
            // Both badges are hidden first because holders are recycled and may still show a
            // previous commenter's badges.
            commentHolder.ivImageLevelVip.setVisibility(View.GONE);
            commentHolder.ivImageLevelAdmin.setVisibility(View.GONE);
            //先按照评论用户查询
            if (entity.commentUserBean != null) {
                entity.headImageUrl = entity.commentUserBean.headImageUrl;
                entity.nickName = entity.commentUserBean.nickName;
                if (entity.commentUserBean.isVip) {
                    BadgeDrawable mBadgeDrawable = getVipBadgeDrawable(true);
                    commentHolder.ivImageLevelVip.setImageDrawable(mBadgeDrawable);
                    commentHolder.ivImageLevelVip.setVisibility(View.VISIBLE);
                }
                if (entity.commentUserBean.isAdmin) {
                    BadgeDrawable mAdminBadgeDrawable = getAdminBadgeDrawable();
                    commentHolder.ivImageLevelAdmin.setImageDrawable(mAdminBadgeDrawable);
                    commentHolder.ivImageLevelAdmin.setVisibility(View.VISIBLE);
                }
            }
            //2.加载头像
            if (!TextUtils.isEmpty(entity.headImageUrl)) {
                int headLength = SizeUtils.dp2px(mContext, 35);
                GlideUtils.LoadCircleImageBlack(mContext, GlideUtils.getImageSuffixSmall(entity.headImageUrl), commentHolder.ivCommentHead, headLength);
            } else {
                GlideUtils.LoadCircleImageBlack(mContext, R.drawable.default_head_img, commentHolder.ivCommentHead, SizeUtils.dp2px(mContext, 35));
            }
            //3.显示名称
            String showName = entity.nickName;
            // An empty nickname is replaced by a name from NameData for display only.
            if (TextUtils.isEmpty(showName)) {
                showName = NameData.getInstance().getRandomName();
            }


            // The delete button shows only when the adapter's user is the logged-in user, so the
            // user shown as author can delete any comment listed under the drawing.
            if (this.loginUser != null && ApplicationLL.instance.getLoginUser() != null &&
                    !TextUtils.isEmpty(loginUser.getObjectId()) && loginUser.getObjectId().equals(ApplicationLL.instance.getLoginUser().getObjectId())) {
                commentHolder.tvDeleteComment.setVisibility(View.VISIBLE);
                commentHolder.tvDeleteComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "正在删除...");
                        // Deletes the comment by its object id on the server; the local list
                        // changes only after success.
                        entity.delete(entity.getObjectId(), new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                if (e == null) {
                                    // Removes the item at the index captured at bind time;
                                    // notifyDataSetChanged then rebinds every row, so each
                                    // listener captures its new index.
                                    getList().remove(realPosition);
                                    CommentListAdapter.this.notifyDataSetChanged();
                                    LProgressLoadingDialog.closeDialog();
                                    AlertUtil.showShort(mContext, "删除成功!");
                                } else {
                                    LProgressLoadingDialog.closeDialog();
                                    AlertUtil.showShort(mContext, "删除失败!");
                                }
                            }
                        });
                    }
                });
            } else {
                commentHolder.tvDeleteComment.setVisibility(View.GONE);
            }

            // A comment whose imei ends with the drawing's userID counts as the author's own: it
            // shows the adapter user's name with an author marker, in red.
            DrawInfo bean = ((DrawDetailActivity) mActivity).bean;
            if (!TextUtils.isEmpty(entity.imei) && entity.imei.endsWith(bean.userID)) {
                if (loginUser != null) {
                    commentHolder.tvCommentName.setText(loginUser.nickName + "【作者本人】");
                }
                commentHolder.tvCommentName.setTextColor(mContext.getResources().getColor(R.color.red_font));

            } else {
                commentHolder.tvCommentName.setText("" + showName);
                commentHolder.tvCommentName.setTextColor(mContext.getResources().getColor(R.color.black_deep_font));
            }

            // Content longer than CommentDialog.maxPublicNumber is not shown; a placeholder
            // replaces it.
            if (!TextUtils.isEmpty(entity.content) && entity.content.length() > CommentDialog.maxPublicNumber) {
                commentHolder.tvCommentContent.setText("评论违规超长...暂不展示等待处理");
            } else {
                // Null or blank content shows a default line instead.
                String trimContent = entity.content == null ? "" : entity.content.trim();
                if (TextUtils.isEmpty(trimContent)) {
                    commentHolder.tvCommentContent.setText("快学画画吧越来越好!");
                } else if (trimContent.length() < entity.content.length() / 3) {
                    commentHolder.tvCommentContent.setText("" + trimContent);
                } else {
                    commentHolder.tvCommentContent.setText("" + entity.content);
                }
            }


            commentHolder.tvCommentPraiseCount.setText("" + entity.praiseCount);
            commentHolder.tvCommentTime.setText("" + entity.getCreatedAt());
            // Every bind creates fresh listeners holding this row's comment, so a recycled holder
            // acts on the item it now shows.
            commentHolder.ivCommentHead.setOnClickListener(new ViewOnclickListener(realPosition, commentHolder));
            commentHolder.tvCommentName.setOnClickListener(new ViewOnclickListener(realPosition, commentHolder));
            commentHolder.ivCommentPraiseCount.setOnClickListener(new ViewOnclickListener(realPosition, commentHolder));
            commentHolder.tvCommentPraiseCount.setOnClickListener(new ViewOnclickListener(realPosition, commentHolder));
        }
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.ivCommentHead)
        public ImageView ivCommentHead;

        @ViewInject(R.id.ivImageLevelVip)
        public ImageView ivImageLevelVip;

        @ViewInject(R.id.ivImageLevelAdmin)
        public ImageView ivImageLevelAdmin;

        @ViewInject(R.id.tvCommentContent)
        public TextView tvCommentContent;

        @ViewInject(R.id.ivCommentPraiseCount)
        public ImageView ivCommentPraiseCount;

        @ViewInject(R.id.tvCommentName)
        public TextView tvCommentName;

        @ViewInject(R.id.tvCommentTime)
        public TextView tvCommentTime;

        @ViewInject(R.id.tvCommentPraiseCount)
        public TextView tvCommentPraiseCount;

        @ViewInject(R.id.tvDeleteComment)
        public TextView tvDeleteComment;


        public ViewHolder(View convertView) {
            super(convertView);
            ViewUtils.inject(this, convertView);
        }

    }

    /**
     * Views of the drawing header, filled the same way as ViewHolder; the comment labels here are
     * the ones the adapter keeps in fields.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        //绘图内容
        @ViewInject(R.id.ivDrawDetail)
        public ImageView ivDrawDetail;

        @ViewInject(R.id.tvEmptyComment)
        public TextView tvEmptyComment;

        @ViewInject(R.id.tvDrawIntroduction)
        public TextView tvDrawIntroduction;

        @ViewInject(R.id.tvDrawSendTime)
        public TextView tvDrawSendTime;

        @ViewInject(R.id.tvDrawPaintCounts)
        public TextView tvDrawPaintCounts;

        //左右按钮去分享 点赞
        @ViewInject(R.id.tvDrawDetailLeft)
        public TextView tvDrawDetailLeft;

        @ViewInject(R.id.tvDrawDetailRight)
        public TextView tvDrawDetailRight;

        //个人头像名称
        @ViewInject(R.id.ivDrawDetailAuthorHead)
        public ImageView ivDrawDetailAuthorHead;

        @ViewInject(R.id.tvDrawDetailAuthor)
        public TextView tvDrawDetailAuthor;

        @ViewInject(R.id.tvAllComment)
        public TextView tvAllComment;

        @ViewInject(R.id.llCommentHeader)
        public LinearLayout llCommentHeader;

        @ViewInject(R.id.ivImageWater)
        public ImageView ivImageWater;

        @ViewInject(R.id.ivImageLevel)
        public ImageView ivImageLevel;

        public HeaderViewHolder(View convertView) {
            super(convertView);
            ViewUtils.inject(this, convertView);
        }
    }

    /**
     * Builds a one-text "VIP" badge; only its colour depends on isVip.
     */
    private BadgeDrawable getVipBadgeDrawable(boolean isVip) {
        int colorResId = isVip ? R.color.red_font : R.color.black_font;
        return new BadgeDrawable.Builder()
                .type(BadgeDrawable.TYPE_ONLY_ONE_TEXT)
                .badgeColor(mActivity.getResources().getColor(colorResId))
                .text1("VIP")
                .build();
    }

    /**
     * Same one-text badge shape, in deep orange, marking an admin commenter.
     */
    private BadgeDrawable getAdminBadgeDrawable() {
        return new BadgeDrawable.Builder()
                .type(BadgeDrawable.TYPE_ONLY_ONE_TEXT)
                .badgeColor(mActivity.getResources().getColor(R.color.orange_deep))
                .text1("超级管理员")
                .build();
    }

    /**
     * 刷新赞花
     */
    private void refreshDrawPraise(final HeaderViewHolder viewHolder) {
        // Callers raise drawInfoUpdate.praise by one before calling, and the save sends that
        // raised value.
        if (drawInfoUpdate == null) {
            return;
        }
        // Saves the held drawing by its id. On success, isCanPraise is cleared, the label is
        // refreshed and an EventBus event carrying the updated drawing is posted for subscribers
        // elsewhere.
        drawInfoUpdate.update(drawInfoUpdate.getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    isCanPraise = false;
                    AlertUtil.showLong(mActivity, "送花成功!");
                    viewHolder.tvDrawDetailLeft.setText(mActivity.getResources().getString(R.string.have_get_praise, "" + drawInfoUpdate.praise));
                    EventMessageInfo eventMessageInfo = new EventMessageInfo();
                    eventMessageInfo.type = EventMessageInfo.EVENT_TYPE_DRAW;
                    eventMessageInfo.makeId = drawInfoUpdate.getObjectId();
                    eventMessageInfo.object = drawInfoUpdate;
                    EventBus.getDefault().post(eventMessageInfo);
                } else {
                    // Gives back the flower added before the save so the local count matches the
                    // server; isCanPraise stays set, so the user can try again.
                    drawInfoUpdate.praise = drawInfoUpdate.praise - 1;
                    AlertUtil.showLong(mActivity, e.getMessage());
                }
            }
        });
    }

    /**
     * 评论条目点击
     */
    class ViewOnclickListener implements View.OnClickListener {

        /**
         * Row state captured at bind time; entity is read once in the constructor from pos.
         */
        public ViewHolder viewHolder;
        public int pos;
        public CommentNewInfo entity;


        public ViewOnclickListener(int pos, ViewHolder mViewHolder) {
            this.pos = pos;
            viewHolder = mViewHolder;
            entity = getItem(pos);
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            switch (viewId) {
                // The head and the name open the commenter's user center, using the linked profile
                // when there is one and otherwise looking the user up by imei first.
                case R.id.ivCommentHead:
                case R.id.tvCommentName:
                    if (entity.commentUserBean != null) {
                        ((DrawDetailActivity) mActivity).pageJumpUtils.jumpToUserCenter(entity.commentUserBean);
                    } else {
                        UserSystemUtils mUserSystemUtils = new UserSystemUtils();
                        // The jump happens only from querySuccess, once the lookup by imei returns
                        // a user.
                        mUserSystemUtils.loadUserInfo(entity.imei, new OnQueryLoginUserListener() {
                            @Override
                            public void querySuccess(LoginUser user, boolean isOldUser) {
                                ((DrawDetailActivity) mActivity).pageJumpUtils.jumpToUserCenter(user);
                            }
                        });
                    }
                    break;
                case R.id.ivCommentPraiseCount:
                case R.id.tvCommentPraiseCount:
                    // A forbidden user gets a dialog and no like.
                    if (SystemConst.isForbid) {
                        AlertUtil.showDialogAlert(mActivity, mActivity.getResources().getString(R.string.draw_content_user_forbid_tip));
                        return;
                    }
                    // praiseTimes counts likes across all comments in this adapter, not per
                    // comment.
                    if (praiseTimes > 3) {
                        AlertUtil.showLong(mActivity, "点赞次数过多!");
                        return;
                    }
                    // The count and praiseTimes are raised before saving, so quick taps meet the
                    // limit too; a failed save gives both back.
                    entity.praiseCount++;
                    praiseTimes++;
                    entity.update(new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            if (e == null) {
                                AlertUtil.showLong(mActivity, "点赞成功!");
                                // Only the tapped row's count label is refreshed; the list is not
                                // rebound.
                                viewHolder.tvCommentPraiseCount.setText("" + entity.praiseCount);
                            } else {
                                entity.praiseCount--;
                                praiseTimes--;
                                AlertUtil.showLong(mActivity, e.getMessage());
                            }
                        }
                    });
                    break;
            }
        }
    }


    /**
     * 绘图等级标签
     */
    private void fillDrawImageSpecial(ImageView ivImageLevel, DrawInfo drawInfo) {
        // Without a view or a drawing, nothing changes and the badge keeps its previous state.
        if (ivImageLevel == null) {
            return;
        }
        if (drawInfo == null) {
            return;
        }

        // The label and colour come from isExcellent and specialType, each 0 or 1; for example,
        // isExcellent 1 with specialType 0 gives "优秀" in colour 3. Any other pair leaves the label
        // empty, so the view hides and colour 0 is never seen.
        String tipsContent = "";
        int badgeColor = this.growthData.getColorI(0);
        if (drawInfo.isExcellent == 0) {
            if (drawInfo.specialType == 0) {
                tipsContent = "普通";
                badgeColor = this.growthData.getColorI(1);
            } else if (drawInfo.specialType == 1) {
                tipsContent = "较好";
                badgeColor = this.growthData.getColorI(2);
            }
        } else if (drawInfo.isExcellent == 1) {
            if (drawInfo.specialType == 0) {
                badgeColor = this.growthData.getColorI(3);
                tipsContent = "优秀";
            } else if (drawInfo.specialType == 1) {
                badgeColor = this.growthData.getColorI(4);
                tipsContent = "精品";
            }
        }
        if (!TextUtils.isEmpty(tipsContent)) {
            ivImageLevel.setVisibility(View.VISIBLE);
            ivImageLevel.setBackgroundDrawable(new BadgeDrawable.Builder()
                    .type(BadgeDrawable.TYPE_ONLY_ONE_TEXT)
                    .badgeColor(badgeColor)
                    .text1(tipsContent)
                    .build());
        } else {
            ivImageLevel.setVisibility(View.GONE);
        }
    }


}
