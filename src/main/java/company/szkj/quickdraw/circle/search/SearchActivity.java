/*
 * Hosts the search screen. It inflates a layout holding only a fragment container, sets up a
 * header with back navigation and a title, and reads the caller's "user_id" extra. It then puts a
 * new SearchFragment into the container, and that fragment handles the typed input and the
 * queries.
 */
package company.szkj.quickdraw.circle.search;

import android.widget.FrameLayout;

import com.vellatec.platform.view.ViewInject;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.ABaseActivity;

public class SearchActivity extends ABaseActivity {
    @ViewInject(R.id.container)
    private FrameLayout container;

    protected String userId;
    private SearchFragment fragment;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_only_fragment_no_title);
        initHeaderView();
        enableBack();
        setTitle("搜索世界");
        userId = getIntent().getStringExtra("user_id");
        fragment = new SearchFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(container.getId(), fragment)
                .commit();
    }

}
