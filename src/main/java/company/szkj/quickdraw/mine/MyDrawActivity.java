/*
 * Hosts MyDrawFragment inside the shared single-fragment layout, under a header with a back button
 * and a title for the user's uploaded drawings.
 */
package company.szkj.quickdraw.mine;

import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.vellatec.platform.view.ViewInject;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.ABaseActivity;

public class MyDrawActivity extends ABaseActivity {

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_only_fragment);
        initView();
    }

    @ViewInject(R.id.container)
    private FrameLayout container;

    private void initView() {
        initHeaderView();
        enableBack();
        setTitle(resources.getString(R.string.mine_upload_draw));

        FragmentManager manager = getSupportFragmentManager();

        // Using replace rather than add leaves exactly one fragment in the container each time
        // this runs.
        manager.beginTransaction().replace(container.getId(), MyDrawFragment.newInstance()).commit();
    }
}
