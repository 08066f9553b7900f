/*
 * Shows the drawing tools screen by setting a single-container layout and placing a
 * FragmentDrawTools in it, created with false so its save and exit controls stay visible.
 */
package company.szkj.quickdraw.draw.normal;

import android.widget.FrameLayout;

import com.vellatec.platform.view.ViewInject;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.ABaseActivity;

public class DrawToolsActivity extends ABaseActivity {

    @ViewInject(R.id.container)
    private FrameLayout container;


    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_only_fragment_no_title);

        getSupportFragmentManager().beginTransaction().replace(container.getId(), FragmentDrawTools.newInstance(false)).commit();
    }

}
