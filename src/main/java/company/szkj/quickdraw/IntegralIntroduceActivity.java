/*
 * Screen that inflates its layout into the base activity's content area and gives it a header with
 * back navigation and a localized title.
 */
package company.szkj.quickdraw;

import android.view.View;

import company.szkj.quickdraw.base.ABaseActivity;

public class IntegralIntroduceActivity extends ABaseActivity {

    private static final boolean isAdmin = false;

    /**
     * 向内容区添加布局
     */
    @Override
    public void addViewIntoContent() {
        // The layout goes in first, then the header is set up on top of it.
        addView(R.layout.activity_integral_introduce);

        // initHeaderView runs before enableBack and setTitle, which configure the header.
        initHeaderView();
        enableBack();
        setTitle(resources.getString(R.string.integral_introduce));
        if (isAdmin) {
            setRightTitle(resources.getString(R.string.app_name));
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        goActivity(Class.forName("company.szkj.quickdraw.admin.CheckAllActivity"));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
