/*
 * Hosts the draft list screen. It inflates the single-fragment layout, sets up the header with a
 * back button and the draft title, then places a new MyDraftFragment into the container view.
 */
package company.szkj.quickdraw.mine.draft;

import android.widget.FrameLayout;

import com.vellatec.platform.view.ViewInject;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.ABaseActivity;

/*我的画板*/
public class MyDraftActivity extends ABaseActivity {

    @ViewInject(R.id.container)
    private FrameLayout container;
    private MyDraftFragment myDraftFragment;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_only_fragment);
        initHeaderView();
        enableBack();
        setTitle(resources.getString(R.string.mine_draft));

        myDraftFragment = MyDraftFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(container.getId(), myDraftFragment).commit();
    }

}
