/*
 * Shows the excellent drawings of one category. It reads the "type_tag" extra, sets a header title
 * for categories 1 to 5, and hosts a ClassficationFragment built for that type, which does the
 * querying and paging.
 */
package company.szkj.quickdraw.classification;

import android.widget.FrameLayout;

import com.vellatec.platform.view.ViewInject;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.ABaseActivity;

public class ClassficationActivity extends ABaseActivity {
    @ViewInject(R.id.container)
    private FrameLayout container;

    protected int type;
    private ClassficationFragment fragment;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_only_fragment);
        initHeaderView();
        enableBack();
        // A missing extra falls back to 1; a value outside 1 to 5 sets no title here, but the
        // value is still passed on to the fragment.
        type = getIntent().getIntExtra("type_tag", 1);
        if (type == 1) {
            setTitle("动漫优秀作品");
        } else if (type == 2) {
            setTitle("风景优秀作品");
        } else if (type == 3) {
            setTitle("萌宠优秀作品");
        } else if (type == 4) {
            setTitle("趣味优秀作品");
        } else if (type == 5) {
            setTitle("创意优秀作品");
        }
        fragment = ClassficationFragment.newInstance(type);
        getSupportFragmentManager().beginTransaction()
                .replace(container.getId(), fragment)
                .commit();
    }

}
