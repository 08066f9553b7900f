/*
 * Shows a user centre screen: it makes the status bar translucent, adds a layout with one
 * container, and fills that container with a UserCenterFragment built from the passed user.
 */
package company.szkj.quickdraw.mine;

import android.view.WindowManager;
import android.widget.FrameLayout;

import com.vellatec.platform.view.ViewInject;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.ABaseActivity;
import company.szkj.usersystem.LoginUser;

public class UserCenterActivity extends ABaseActivity {
    @ViewInject(R.id.container)
    private FrameLayout container;

    protected LoginUser loginUser;

    @Override
    public void addViewIntoContent() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        addView(R.layout.activity_only_fragment_no_title);
        loginUser = (LoginUser) getIntent().getSerializableExtra("login_user_bean");
        // The container comes from the layout added just above, so addView must run first; a
        // missing "login_user_bean" extra reaches the fragment as null.
        getSupportFragmentManager().beginTransaction().replace(container.getId(), UserCenterFragment.newInstance(loginUser)).commit();
    }

}
