/*
 * Second confirmation shown when the privacy policy is declined, reached through the shared
 * instance returned by Ins(). showDialog(Activity, listener) stores the listener and builds the
 * layout. Either button closes the dialog first; then the left button calls onSelectLeft and the
 * right one onSelectRight.
 */
package company.szkj.quickdraw.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vellatec.platform.widget.dailog.BaseDialog;

import company.szkj.quickdraw.R;

/**
 * 不同意隐私政策时的再次确认：左 仍不同意（只用简单画板），右 同意并继续
 */
public class USNotAgreeDialog extends BaseDialog {
    /**
     * Created lazily by Ins() and never cleared, so every caller shares one dialog and the
     * listener from the latest showDialog call replaces any earlier one.
     */
    private static USNotAgreeDialog instance;
    private OnSelectedListener onSelectedListener;

    public static USNotAgreeDialog Ins() {
        if (instance == null) {
            instance = new USNotAgreeDialog();
        }
        return instance;
    }

    public void showDialog(Activity activity, OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
        showDialog(activity);
    }

    @Override
    public void showDialog(Context mContext) {
        init(mContext, R.layout.dialog_us_not_agree);
        final TextView tvLeft = alertDialog.findViewById(R.id.tvNotAgreeLeft);
        final TextView tvRight = alertDialog.findViewById(R.id.tvNotAgreeRight);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLDialog();
                if (onSelectedListener == null) return;
                if (v == tvLeft) {
                    onSelectedListener.onSelectLeft();
                } else if (v == tvRight) {
                    onSelectedListener.onSelectRight();
                }
            }
        };
        tvLeft.setOnClickListener(clickListener);
        tvRight.setOnClickListener(clickListener);
        showDialog();
    }

    public interface OnSelectedListener {
        void onSelectRight();

        void onSelectLeft();
    }
}
