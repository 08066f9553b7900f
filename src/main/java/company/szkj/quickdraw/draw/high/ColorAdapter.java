/*
 * Turns each color string in the list into a square swatch. getView inflates an item layout, sizes
 * its TextView to one twelfth of the screen width on each side, and sets a PageJumpUtils drawable
 * as its background.
 */
package company.szkj.quickdraw.draw.high;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellatec.platform.utils.LogUtil;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.common.PageJumpUtils;

public class ColorAdapter extends AdapterBase<String> {

    public ColorAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        view = getLayoutInflater().inflate(R.layout.high_layout_draw_color_item, null, false);
        TextView myCardItem = view.findViewById(R.id.tvColor);
        String mIndexColor = getItem(position);
        // Integer division: on a 1080-pixel-wide screen each swatch is 90 by 90 pixels, so twelve
        // of them span the screen width.
        int mCardItemWidth = getContext().getResources().getDisplayMetrics().widthPixels / 12;
        LogUtil.e("qx_hh", "mIndexColor" + mIndexColor);
        myCardItem.setLayoutParams(new LinearLayout.LayoutParams(mCardItemWidth, mCardItemWidth));
        PageJumpUtils pageJumpUtils = new PageJumpUtils(mContext);
        // The drawable gets the white color resource and the parsed item color. Color.parseColor
        // throws IllegalArgumentException on text it cannot read, so each item must be a color
        // string such as #RRGGBB.
        myCardItem.setBackgroundDrawable(pageJumpUtils.getGradientDrawable(2, mCardItemWidth * 2, mContext.getResources().getColor(R.color.white), Color.parseColor(mIndexColor)));
        return view;
    }
}
