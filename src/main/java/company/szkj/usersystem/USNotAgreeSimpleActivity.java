/*
 * Shows a restricted screen that holds the drawing-tools fragment, created with true. The button
 * stores isCanShow as 0, opens USFirstAlertActivity as a new task and closes this page.
 */
package company.szkj.usersystem;

import android.content.Intent;
import android.view.View;

import com.vellatec.platform.view.OnClick;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.ABaseActivity;
import company.szkj.quickdraw.draw.normal.FragmentDrawTools;

/**
 * 用户第一次使用展示的提示页面(非同意使用页面)
 */
public class USNotAgreeSimpleActivity extends ABaseActivity {

    @Override
    public void addViewIntoContent() {
        addView(R.layout.us_first_not_agree_simple_use);
        getSupportFragmentManager().beginTransaction()
                .replace(com.vellatec.platform.R.id.container, FragmentDrawTools.newInstance(true))
                .commit();
    }

    @OnClick({R.id.btnUseAll})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.btnUseAll:
                // Stored before USFirstAlertActivity starts, so that page can read the new value.
                spUtils.putInt("isCanShow", 0);
                Intent intent = new Intent(mActivity, USFirstAlertActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
                finish();
            break;
        }
    }
}
