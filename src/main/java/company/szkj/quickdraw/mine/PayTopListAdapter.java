/*
 * Binds LoginUser records into ranking rows: a circular avatar, the integral, the nickname, a VIP
 * or non-VIP icon, and a 1-based rank number whose text shrinks further down the list. The avatar
 * uses the small-size variant of the user's head image URL, or a default drawable when the URL is
 * empty. Row views are looked up once in ViewHolder when a row is inflated.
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

public class PayTopListAdapter extends RecyclerViewAdapterBase<LoginUser> {
	
	public CommonBusiness commonBusiness;
	
	public PayTopListAdapter(Activity context) {
		super(context);
		commonBusiness = new CommonBusiness(context);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(getLayoutInflater().inflate(R.layout.layout_pay_top_list_item_view, parent, false));
	}
	
	@Override
	public void onBindContentViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof ViewHolder) {
			ViewHolder viewHolder = (ViewHolder) holder;
			final LoginUser bean = getItem(position);
			// Both branches draw the avatar at 35dp, so rows keep the same size with or without a
			// custom image.
			if (!TextUtils.isEmpty(bean.headImageUrl)) {
				int imageSize = SizeUtils.dp2px(mContext, 35f);  //设置图片高度、宽度
				String imageUrl = GlideUtils.getImageSuffixSmall(bean.headImageUrl);
				GlideUtils.LoadCircleImageBlack(mContext, imageUrl, viewHolder.ivHead, imageSize);
			} else {
				GlideUtils.LoadCircleImageBlack(mContext, R.drawable.default_head_img, viewHolder.ivHead, SizeUtils.dp2px(mContext, 35f));
			}
			// Concatenating with an empty string makes this the text overload of setText; passing
			// an int alone would be read as a resource id.
			viewHolder.tvUserPayAmount.setText("" + bean.integral);
			viewHolder.tvUserName.setText("" + bean.getNickName());
			if (bean.isVip) {
				viewHolder.ivVipFlag.setImageResource(R.drawable.icon_vip);
			} else {
				viewHolder.ivVipFlag.setImageResource(R.drawable.icon_vip_no);
			}
			// Rank text starts at 32sp for the first row and drops 1sp per position, with a floor
			// of 15sp. Position 5 gets 27sp, and position 20 would give 12, which is raised to 15.
			int textSize = 32 - position;
			if (textSize <= 15) {
				textSize = 15;
			}
			viewHolder.tvUserTopNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			viewHolder.tvUserTopNumber.setText("" + (position + 1));
		}
	}
	
	static class ViewHolder extends RecyclerView.ViewHolder {
		
		public ImageView ivHead = null;
		public ImageView ivVipFlag = null;
		public TextView tvUserTopNumber = null;
		public TextView tvUserName = null;
		public TextView tvUserPayAmount = null;
		
		public ViewHolder(View convertView) {
			super(convertView);
			ivHead = convertView.findViewById(R.id.ivHead);
			ivVipFlag = convertView.findViewById(R.id.ivVipFlag);
			tvUserTopNumber = convertView.findViewById(R.id.tvUserTopNumber);
			tvUserName = convertView.findViewById(R.id.tvUserName);
			tvUserPayAmount = convertView.findViewById(R.id.tvUserPayAmount);
		}
	}
	
	/**
	 * On click, casts mContext to SelectedHeadActivity and passes the HeadImageInfo to
	 * updateUserHead. The cast throws ClassCastException if the adapter was built with any other
	 * activity.
	 */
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
