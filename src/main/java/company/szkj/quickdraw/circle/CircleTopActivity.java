/*
 * Activity that shows CircleFragment full-screen in a single container, under a header bar with a
 * back button and the draw-sea-world title.
 */
package company.szkj.quickdraw.circle;

import android.widget.FrameLayout;

import com.vellatec.platform.view.ViewInject;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.ABaseActivity;

public class CircleTopActivity extends ABaseActivity {

    @ViewInject(R.id.container)
    private FrameLayout container;

    @Override
    public void addViewIntoContent() {
        // The layout is inflated first, because the injected container must exist before its id is
        // used in the transaction below.
        addView(R.layout.activity_only_fragment);
        initHeaderView();
        enableBack();
        setTitle(resources.getString(R.string.draw_sea_world));
        getSupportFragmentManager().
                beginTransaction().
                replace(container.getId(), CircleFragment.newInstance()).
                commit();
    }
}
