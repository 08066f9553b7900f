/*
 * Shows a screen holding one DrawFragment, created with newInstance(1), inside the container
 * frame. It has a header with a back action and a right-hand button that opens
 * IntegralIntroduceActivity. Everything is set up in addViewIntoContent. The layout is added first
 * so the header and container exist before they are configured and the fragment is placed.
 */
package company.szkj.quickdraw.rankinglist;

import android.view.View;
import android.widget.FrameLayout;

import com.vellatec.platform.view.ViewInject;

import company.szkj.quickdraw.DrawFragment;
import company.szkj.quickdraw.IntegralIntroduceActivity;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.ABaseActivity;

public class ExcellentRankingListActivity extends ABaseActivity {

    @ViewInject(R.id.container)
    private FrameLayout container;
    private DrawFragment drawFragment;
    protected String userId;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_only_fragment);
        initHeaderView();
        enableBack();
        setTitle("最新优秀作品");
        setRightTitle(resources.getString(R.string.integral_introduce));
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goActivity(IntegralIntroduceActivity.class);
            }
        });
        // Null when the launching intent carries no "user_id" extra.
        userId = getIntent().getStringExtra("user_id");
        drawFragment = DrawFragment.newInstance(1);
        // replace, rather than add, leaves the container holding only this one fragment.
        getSupportFragmentManager().beginTransaction().replace(container.getId(),
                drawFragment).commit();

    }

}
