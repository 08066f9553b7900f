/*
 * Hosts a two-page ViewPager (home and "mine" fragments) with bottom tab buttons, and keeps the
 * selected tab across recreation. The fragments are created or restored in
 * initSavedInstanceStateData, attached to the pager in addViewIntoContent, and saved back in
 * onSaveInstanceState. The tab index maps one-to-one to the position in fragmentsList. The
 * activity also hashes its own signing certificate and closes every activity when that hash does
 * not match a fixed prefix and suffix. The back key opens an exit dialog instead of closing the
 * activity.
 */
package company.szkj.quickdraw;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.vellatec.platform.common.ViewPagerAdapter;
import com.vellatec.platform.utils.AppInstallationUtil;
import com.vellatec.platform.utils.AppManager;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LDialog;

import company.szkj.quickdraw.base.ABaseActivity;
import company.szkj.quickdraw.base.BaseFragment;
import company.szkj.quickdraw.dialog.AppUpdateDialog;
import company.szkj.quickdraw.home.FragmentHomeLocalDraw;
import company.szkj.quickdraw.mine.FragmentMine;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class MainToolsActivity extends ABaseActivity {
	/**
	 * Selected page and tab; 0 is home, 1 is mine. It is persisted under CURRENT_TAB_INDEX.
	 */
	public int currentTabIndex = 0;
	// 首页
	public FragmentHomeLocalDraw fragmentHome;
	// 我的页
	public FragmentMine fragmentMine;

	private static final String HOME_FRAGMENT_KEY = "fragmentHome";
	private static final String MINE_FRAGMENT_KEY = "fragmentMine";

	private static final String CURRENT_TAB_INDEX = "currentTabIndex";
	private ArrayList<BaseFragment> fragmentsList = new ArrayList<BaseFragment>();

	@ViewInject(R.id.main_pager_main)
	private ViewPager main_pager_main;
	@ViewInject(R.id.bottomTab0)
	private TextView bottomTab0;
	@ViewInject(R.id.bottomTab1)
	private TextView bottomTab1;

	@Override
	public void initSavedInstanceStateData(Bundle savedInstanceState) {
		super.initSavedInstanceStateData(savedInstanceState);
		LogUtil.e("MainActivity", "MainActivity initSavedInstanceStateData");
		// Clearing first keeps exactly two entries even if this runs again on the same instance.
		fragmentsList.clear();
		if (savedInstanceState != null) {
			fragmentHome = (FragmentHomeLocalDraw) getSupportFragmentManager().getFragment(savedInstanceState, HOME_FRAGMENT_KEY);
			fragmentMine = (FragmentMine) getSupportFragmentManager().getFragment(savedInstanceState, MINE_FRAGMENT_KEY);
			// Restored fragments go in the same order as new ones, so index 0 is always home and
			// index 1 is always mine.
			fragmentsList.add(fragmentHome);
			fragmentsList.add(fragmentMine);
			// Defaults to 0 when the key was never saved.
			currentTabIndex = savedInstanceState.getInt(CURRENT_TAB_INDEX, 0);
		} else {
			fragmentHome = new FragmentHomeLocalDraw();
			fragmentsList.add(fragmentHome);
			fragmentMine = new FragmentMine();
			fragmentsList.add(fragmentMine);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtil.e("MainActivity", "MainActivity onSaveInstanceState");
		// The null checks skip fragments that were never created, so putFragment is not handed a
		// null fragment.
		if (fragmentHome != null)
			getSupportFragmentManager().putFragment(outState, HOME_FRAGMENT_KEY,
					fragmentHome);
		if (fragmentMine != null)
			getSupportFragmentManager().putFragment(outState, MINE_FRAGMENT_KEY,
					fragmentMine);
		outState.putInt(CURRENT_TAB_INDEX, currentTabIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void addViewIntoContent() {
		addView(R.layout.activity_main_tools_view);
		userSystemUtils.autoLogin(ApplicationLL.getContext(), spUtils);
		// The adapter must be attached before switchBottomBtn so that setCurrentItem has pages to
		// land on.
		initFragmentData();
		switchBottomBtn(currentTabIndex);
		String sMd5Str = getSMd5Str();
		// An empty string means hashing or the package lookup failed, and in that case the check
		// is skipped.
		if (!TextUtils.isEmpty(sMd5Str)) {
			// Both the prefix and the suffix of the 32-character hex digest must match, otherwise
			// the app closes.
			if (!sMd5Str.startsWith("5d16") || !sMd5Str.endsWith("3b8a")) {
				AppManager.getAppManager().finishAllActivity();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUpdateDialog.checkThisAppVersion(mActivity);
	}

	public String getSMd5Str() {
		String sMd5Str = "";
		try {
			PackageInfo firstPackageInfo = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature[] signatures = firstPackageInfo.signatures;
			// Only the first signature is hashed. Any further certificates are ignored.
			byte[] result = signatures[0].toByteArray();
			sMd5Str = encryptionMD5(result);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Returns "" when the package lookup throws.
		return sMd5Str;
	}

	/***
	 * MD5加码 生成32位md5码
	 */
	public static String encryptionMD5(byte[] result) {
		MessageDigest md5 = null;
		StringBuffer hexString = new StringBuffer();
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(result);
			byte[] digest = md5.digest();
			for (int i = 0; i < digest.length; i++) {
				// Pads single-digit bytes. For example, byte 0x0A gives "a", which becomes "0a",
				// and byte -1 is masked to 255, which gives "ff". A 16-byte digest therefore
				// always yields 32 characters.
				if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
					hexString.append("0").append(Integer.toHexString(0xFF & digest[i]));
				} else {
					hexString.append(Integer.toHexString(0xFF & digest[i]));
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Returns an empty string if MD5 is unavailable.
		return hexString.toString();
	}


	private void initFragmentData() {
		ViewPagerAdapter adapter = new ViewPagerAdapter(
				getSupportFragmentManager());
		adapter.appendFragment(fragmentsList.get(0));
		adapter.appendFragment(fragmentsList.get(1));
		main_pager_main.setAdapter(adapter);
		// The limit equals the page count (2), so neither fragment is destroyed when the user
		// swipes away from it.
		main_pager_main.setOffscreenPageLimit(adapter.getCount());
	}

	private void switchBottomBtn(int index) {
		if (ApplicationLL.instance != null) {
			userSystemUtils.sysCheckVipIsLost(ApplicationLL.instance.getLoginUser(), spUtils);
		}

		// This only records the selection; saving the index happens in onSaveInstanceState.
		currentTabIndex = index;
		// Passing false jumps to the page without a scroll animation.
		main_pager_main.setCurrentItem(index, false);
		Drawable drawable1 = resources.getDrawable(R.drawable.tab_home_n);
		Drawable drawable2 = resources.getDrawable(R.drawable.tab_me_n);
		Drawable drawable1Checked = resources.getDrawable(R.drawable.tab_home_p);
		Drawable drawable2Checked = resources.getDrawable(R.drawable.tab_me_p);
		// Both tabs are first reset to their unselected icon and colour, then only the chosen one
		// is highlighted. An index other than 0 or 1 leaves both tabs unselected.
		bottomTab0.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null,
				null);
		bottomTab1.setCompoundDrawablesWithIntrinsicBounds(null, drawable2, null,
				null);
		bottomTab0.setTextColor(resources.getColor(R.color.cool_black));
		bottomTab1.setTextColor(resources.getColor(R.color.cool_black));
		if (index == 0) {
			bottomTab0.setCompoundDrawablesWithIntrinsicBounds(null,
					drawable1Checked, null, null);
			bottomTab0.setTextColor(resources.getColor(R.color.material_deep_orange));
		} else if (index == 1) {
			bottomTab1.setCompoundDrawablesWithIntrinsicBounds(null,
					drawable2Checked, null, null);
			bottomTab1.setTextColor(resources.getColor(R.color.material_deep_orange));
		}
	}

	@OnClick(value = {R.id.bottomTab0, R.id.bottomTab1, R.id.bottomTab2,
			R.id.bottomTab3})
	private void onClick(View v) {
		switch (v.getId()) {
			case R.id.bottomTab0:
				// Tab IDs map straight to pager positions. The bottomTab2 and bottomTab3 cases
				// below change nothing.
				switchBottomBtn(0);
				break;
			case R.id.bottomTab1:
				switchBottomBtn(1);
				break;
			case R.id.bottomTab2:
				break;
			case R.id.bottomTab3:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				showExitDialog();
				// Returning true consumes the back key, so the default back handling never closes
				// the activity directly.
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示软件退出对话框
	 */
	private void showExitDialog() {
		String sMarketOk = resources.getString(R.string.exit_ok);
		String sMarketCancle = resources.getString(R.string.exit_cancel);
		String exit_message = resources.getString(R.string.exit_tip);
		LDialog.openMessageDialog(sMarketOk, sMarketCancle, "温馨提示",
				exit_message, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
							// This branch clears the logged-in user and the config before
							// finishing all activities, so no login state remains in the
							// application object.
							case R.id.cancleView:
								LDialog.closeLDialog();
								// 退出程序之前 先清除下登录信息
								if (ApplicationLL.instance != null) {
									ApplicationLL.instance.setLoginUser(null);
									ApplicationLL.instance.configInfo = null;
								}
								AppManager.getAppManager().finishAllActivity();
								break;
							case R.id.okView:
								LDialog.closeLDialog();
								// The market jump below runs only when this flag is true, so this
								// branch just closes the dialog.
								boolean isJumpMarket = false;
								if (isJumpMarket) {
									// 跳转应用市场到当前app的评分界面
									AppInstallationUtil
											.pingjiaMyApp(mActivity);
								}
								break;
						}
					}
				}, mActivity);
	}
}
