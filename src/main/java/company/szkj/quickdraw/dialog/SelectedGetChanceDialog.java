/*
 * Dialog offering two ways to earn another use. A caller passes the message and a type to
 * showDialog(Activity, String, int), which stores them and then builds the layout. The video
 * option is hidden unless type is 1, and the dialog closes itself before reporting the choice as 0
 * or 1 through OnSelectedMode. Both options share one click listener, which tells them apart by
 * comparing view identity.
 */
package company.szkj.quickdraw.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vellatec.platform.widget.dailog.BaseDialog;

import company.szkj.quickdraw.R;

/**
 * 获取使用机会：0 开通会员，1 观看激励视频（type 为 1 即视频广告已加载时才显示）
 */
public class SelectedGetChanceDialog extends BaseDialog {
    /**
     * Receives 0 for the member option and 1 for the video option; while it is null, clicks only
     * close the dialog.
     */
    public OnSelectedMode onSelectedMode;
    private String content;
    private int type;

    public void showDialog(Activity activity, String content, int type) {
        this.content = content;
        this.type = type;
        showDialog(activity);
    }

    @Override
    public void showDialog(Context mContext) {
        init(mContext, R.layout.dialog_selected_get_chance);
        TextView tvContent = alertDialog.findViewById(R.id.tvGetChanceContent);
        final TextView tvVip = alertDialog.findViewById(R.id.tvGetChanceVip);
        final TextView tvVideo = alertDialog.findViewById(R.id.tvGetChanceVideo);
        tvContent.setText(content);
        // Any type other than 1 removes the video option from the layout (GONE), so only the
        // member choice can be made.
        tvVideo.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the null check, so a click dismisses it even when no
                // listener is set.
                closeLDialog();
                if (onSelectedMode == null) return;
                if (v == tvVip) {
                    onSelectedMode.setMode(0);
                } else if (v == tvVideo) {
                    onSelectedMode.setMode(1);
                }
            }
        };
        tvVip.setOnClickListener(clickListener);
        tvVideo.setOnClickListener(clickListener);
        showDialog();
    }

    /**
     * While alertDialog is still null the call is ignored, so it has effect only once the dialog
     * has been built.
     */
    public void setCancelable(boolean cancelable) {
        if (alertDialog != null) {
            alertDialog.setCancelable(cancelable);
        }
    }

    public void setOnSelectedMode(OnSelectedMode onSelectedMode) {
        this.onSelectedMode = onSelectedMode;
    }

    public interface OnSelectedMode {
        void setMode(int mode);
    }
}
