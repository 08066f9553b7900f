/*
 * RecyclerView adapter that shows each banned LoginUser as a row with a circular avatar, a masked
 * account name, the nickname and a 1-based position number. The avatar comes from the small
 * variant of headImageUrl, or from the default drawable when there is no URL. DetailListener
 * passes a HeadImageInfo to updateUserHead and requires the context to be a SelectedHeadActivity.
 */
package company.szkj.quickdraw.mine;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.widget.recyclerview.RecyclerViewAdapterBase;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.common.CommonBusiness;
import company.szkj.quickdraw.common.GlideUtils;
import company.szkj.quickdraw.head.HeadImageInfo;
import company.szkj.quickdraw.head.SelectedHeadActivity;
import company.szkj.usersystem.LoginUser;

public class BlackListAdapter extends RecyclerViewAdapterBase<LoginUser> {
    public CommonBusiness commonBusiness;

    public BlackListAdapter(Activity context) {
        super(context);

        commonBusiness = new CommonBusiness(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(getLayoutInflater().inflate(R.layout.layout_black_list_item_view, viewGroup, false));
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only holders from onCreateContentViewHolder are bound; any other holder type is left
        // untouched.
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            LoginUser bean = getItem(position);

            if (!TextUtils.isEmpty(bean.headImageUrl)) {
                // The 35 dp size is converted to pixels for the current screen density.
                int defaultSize = SizeUtils.dp2px(mContext, 35);
                GlideUtils.LoadCircleImageBlack(mContext, GlideUtils.getImageSuffixSmall(bean.headImageUrl), viewHolder.ivHead, defaultSize);
            } else {
                GlideUtils.LoadCircleImageBlack(mContext, R.drawable.default_head_img, viewHolder.ivHead, SizeUtils.dp2px(mContext, 35));
            }

            if (!TextUtils.isEmpty(bean.getUsername())) {
                //获取账号
                String userName = bean.getUsername();
                // Keeps at most the first four characters, e.g. "abcdefg" becomes "abcd***" and
                // "ab" becomes "ab***".
                userName = userName.substring(0, Math.min(4, userName.length()));

                viewHolder.tvUserAccount.setText(userName + "***");
            } else {
                // An empty or null username shows a fixed placeholder label instead.
                viewHolder.tvUserAccount.setText("违反规定的账户");
            }

            viewHolder.tvUserName.setText(bean.getNickName());
            // The text size is set on every bind so that a recycled view always shows 13sp.
            viewHolder.tvUserTopNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

            // The number is the adapter position plus one, so the first row shows "1".
            viewHolder.tvUserTopNumber.setText((position + 1) + "");
        }

    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivHead = null;
        public TextView tvUserTopNumber = null;
        public TextView tvUserName = null;
        public TextView tvUserAccount = null;

        public ViewHolder(View itemView) {
            super(itemView);

            ivHead = itemView.findViewById(R.id.ivHead);
            tvUserTopNumber = itemView.findViewById(R.id.tvUserTopNumber);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            tvUserAccount = itemView.findViewById(R.id.tvUserAccount);

        }
    }

    class DetailListener implements View.OnClickListener {
        HeadImageInfo bean;

        public DetailListener(HeadImageInfo bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {

            ((SelectedHeadActivity) mContext).updateUserHead(bean);
        }
    }
}
