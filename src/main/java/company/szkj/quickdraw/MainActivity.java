/*
 * Hosts the app's four main tabs in a ViewPager driven by a custom bottom bar, plus a central
 * button that opens drawing. initSavedInstanceStateData restores the four fragments from saved
 * state or creates them, and onSaveInstanceState stores them under the same keys. initFragmentData
 * hands them to the pager in list order. currentTabIndex survives recreation and is applied by
 * switchBottomBtn. When content is set up, an MD5 of the signing certificate is checked against a
 * fixed prefix and suffix; a mismatch closes every activity. Back opens an exit dialog instead of
 * finishing.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.framework.callback.OnLoadDataListener;
import com.vellatec.platform.common.ViewPagerAdapter;
import com.vellatec.platform.utils.AppInstallationUtil;
import com.vellatec.platform.utils.AppManager;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LDialog;

import company.szkj.quickdraw.base.ABaseActivity;
import company.szkj.quickdraw.base.BaseFragment;
import company.szkj.quickdraw.circle.CircleFragment;
import company.szkj.quickdraw.classification.FindClassificationFragment;
import company.szkj.quickdraw.dialog.AppUpdateDialog;
import company.szkj.quickdraw.dialog.SelectedDrawModeDialog;
import company.szkj.quickdraw.draw.normal.DrawToolsActivity;
import company.szkj.quickdraw.home.FragmentHomeLocalDraw;
import company.szkj.quickdraw.mine.FragmentMine;
import company.szkj.quickdraw.mine.draft.MyDraftActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class MainActivity extends ABaseActivity {

    /**
     * Kept as fields so onSaveInstanceState can store each one under its own key.
     */
    public FragmentHomeLocalDraw fragmentHome;
    public CircleFragment circleFragment;
    public FindClassificationFragment findClassificationFragment;
    public FragmentMine fragmentMine;

    @ViewInject(R.id.main_pager_main)
    private ViewPager main_pager_main;
    @ViewInject(R.id.llDrawEnter)
    private LinearLayout llDrawEnter;
    @ViewInject(R.id.bottomTab0)
    private TextView bottomTab0;
    @ViewInject(R.id.bottomTab1)
    private TextView bottomTab1;
    @ViewInject(R.id.bottomTab2)
    private TextView bottomTab2;
    @ViewInject(R.id.bottomTab3)
    private TextView bottomTab3;

    /**
     * Selected tab, 0 to 3; saved in onSaveInstanceState, read back on recreation, and applied
     * through switchBottomBtn.
     */
    public int currentTabIndex = 0;

    /**
     * List position is the pager page and tab index: 0 home, 1 circle, 2 classification, 3 mine.
     */
    private ArrayList<BaseFragment> fragmentsList = new ArrayList<>();

    /**
     * These key names must match between putFragment in onSaveInstanceState and getFragment here.
     */
    private static final String CURRENT_TAB_INDEX = "currentTabIndex";
    private static final String HOME_FRAGMENT_KEY = "fragmentHome";
    private static final String CIRCLE_FRAGMENT_KEY = "circleFragment";
    private static final String FIND_CLASSIFICATION_KEY = "findClassificationFragment";
    private static final String MINE_FRAGMENT_KEY = "fragmentMine";


    /**
     * 初始化数据 或者处理保存的数据
     *
     * @param savedInstanceState
     */
    @Override
    public void initSavedInstanceStateData(Bundle savedInstanceState) {
        // On recreation, getFragment hands back the instances the FragmentManager itself restored,
        // so the fields point at what it re-attaches and no extra copies are made. A fresh start
        // builds new fragments and leaves the tab at 0.
        super.initSavedInstanceStateData(savedInstanceState);
        LogUtil.e("MainActivity", "MainActivity initSavedInstanceStateData");
        // Clearing first keeps the list at exactly four entries if this runs again.
        fragmentsList.clear();
        if (savedInstanceState != null) {
            fragmentHome = (FragmentHomeLocalDraw) getSupportFragmentManager().getFragment(savedInstanceState, HOME_FRAGMENT_KEY);
            circleFragment = (CircleFragment) getSupportFragmentManager().getFragment(savedInstanceState, CIRCLE_FRAGMENT_KEY);
            findClassificationFragment = (FindClassificationFragment) getSupportFragmentManager().getFragment(savedInstanceState, FIND_CLASSIFICATION_KEY);
            fragmentMine = (FragmentMine) getSupportFragmentManager().getFragment(savedInstanceState, MINE_FRAGMENT_KEY);
            fragmentsList.add(fragmentHome);
            fragmentsList.add(circleFragment);
            fragmentsList.add(findClassificationFragment);
            fragmentsList.add(fragmentMine);
            currentTabIndex = savedInstanceState.getInt(CURRENT_TAB_INDEX, 0);
        } else {
            fragmentHome = new FragmentHomeLocalDraw();
            fragmentsList.add(fragmentHome);

            circleFragment = new CircleFragment();
            fragmentsList.add(circleFragment);

            findClassificationFragment = new FindClassificationFragment();
            fragmentsList.add(findClassificationFragment);

            fragmentMine = new FragmentMine();
            fragmentsList.add(fragmentMine);
        }
    }

    /**
     * 保存数据
     *
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only non-null fragments are stored; the tab index is written every time.
        LogUtil.e("MainActivity", "MainActivity onSaveInstanceState");
        if (fragmentHome != null) {
            getSupportFragmentManager().putFragment(outState, HOME_FRAGMENT_KEY, fragmentHome);
        }
        if (findClassificationFragment != null) {
            getSupportFragmentManager().putFragment(outState, FIND_CLASSIFICATION_KEY, findClassificationFragment);
        }
        if (circleFragment != null) {
            getSupportFragmentManager().putFragment(outState, CIRCLE_FRAGMENT_KEY, circleFragment);
        }
        if (fragmentMine != null) {
            getSupportFragmentManager().putFragment(outState, MINE_FRAGMENT_KEY, fragmentMine);
        }
        outState.putInt(CURRENT_TAB_INDEX, currentTabIndex);
        super.onSaveInstanceState(outState);
    }

    /**
     * 向内容区添加布局
     */
    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_main_view);
        // Auto-login is started before the tabs are built and shown.
        userSystemUtils.autoLogin(ApplicationLL.getContext(), spUtils);

        // The pager needs its adapter before switchBottomBtn can select the restored or default
        // page.
        initFragmentData();
        switchBottomBtn(currentTabIndex);

        // An empty string, returned when the package lookup fails, skips the check. Any other
        // digest that does not start and end with the fixed hex groups closes all activities.
        String nowSign = getSMd5Str();
        if (!TextUtils.isEmpty(nowSign)) {
            if (!(nowSign.startsWith("5d16") && nowSign.endsWith("3b8a"))) {
                AppManager.getAppManager().finishAllActivity();
            }
        }
        llDrawEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the isFirstShow preference set, the mode dialog is skipped and the drawing
                // tools open directly.
                if (userSystemUtils.getSpUtils().getBoolean("isFirstShow", false)) {
                    goActivity(DrawToolsActivity.class);
                } else {
                    SelectedDrawModeDialog selectedDrawModeDialog = new SelectedDrawModeDialog();
                    selectedDrawModeDialog.setOnSelectedMode(new SelectedDrawModeDialog.OnSelectedMode() {
                        @Override
                        public void setMode(int position) {
                            // Position 1 opens the drawing tools. Position 2 opens drafts only
                            // after the login check passes and checkStorage reports success. Any
                            // other value does nothing.
                            switch (position) {
                                case 1:
                                    goActivity(DrawToolsActivity.class);
                                    break;
                                case 2:
                                    if (!userSystemUtils.checkUserLoginStatus(mActivity)) {
                                        return;
                                    } else {
                                        userSystemUtils.checkStorage(mActivity, new OnLoadDataListener() {
                                            @Override
                                            public void loadSuccess() {
                                                goActivity(MyDraftActivity.class);
                                            }
                                        });
                                    }
                                    break;
                            }
                        }
                    });
                    selectedDrawModeDialog.showDialog(mActivity, resources.getString(R.string.draw_mode_selected), 1);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The version check runs on every resume, including returns from other screens.
        AppUpdateDialog.checkThisAppVersion(mActivity);
    }

    /**
     * 返回应用签名的MD5值
     */
    public String getSMd5Str() {
        // Hashes the first certificate from the package's GET_SIGNATURES info into 32 lowercase
        // hex characters, or returns an empty string if the package lookup throws.
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        Signature[] signatures = packageInfo.signatures;
        byte[] cert = signatures[0].toByteArray();
        // 将签名转换为字符串
        String sig = encryptionMD5(cert);
        return sig;
    }

    // Md5加密 然后转换成小写的十六进制字符串
    public static String encryptionMD5(byte[] exposeKey) {
        // Builds a lowercase hex MD5 digest: 16 digest bytes become 32 characters. If MD5 is
        // unavailable the buffer stays empty and an empty string is returned.
        MessageDigest md5 = null;
        // 需要使用一个容器来存储生成的签名
        StringBuffer sb = new StringBuffer();
        try {
            // 获取MD5对象
            md5 = MessageDigest.getInstance("MD5");
            // 每次使用前重置
            md5.reset();
            // 生成
            md5.update(exposeKey);
            // 生成拆分存入数组中
            byte[] update = md5.digest();
            // 循环保存
            for (int i = 0; i < update.length; i++) {
                // Masking with 0xff turns a signed byte into 0 to 255, e.g. -1 gives 255 and "ff".
                // Single-digit values get a leading zero, e.g. 10 gives "a" and then "0a", so
                // every byte takes two characters.
                if (Integer.toHexString((0x000000ff & update[i])).length() == 1) {
                    sb.append("0").append(Integer.toHexString((0x000000ff & update[i])));
                } else {
                    sb.append(Integer.toHexString((0x000000ff & update[i])));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Expects fragmentsList to already hold four entries, in tab order.
     */
    private void initFragmentData() {
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.appendFragment(fragmentsList.get(0));
        viewPagerAdapter.appendFragment(fragmentsList.get(1));
        viewPagerAdapter.appendFragment(fragmentsList.get(2));
        viewPagerAdapter.appendFragment(fragmentsList.get(3));

        main_pager_main.setAdapter(viewPagerAdapter);
        // A limit equal to the page count (4) keeps every page attached, so switching tabs does
        // not destroy their views.
        main_pager_main.setOffscreenPageLimit(viewPagerAdapter.getCount());
    }

    /**
     * First calls sysCheckVipIsLost with the current login user, then records the index and jumps
     * to the page without animation. All four tabs are reset to the normal icon and black text
     * before the chosen one is highlighted. Any position other than 0 to 2 highlights tab 3; e.g.
     * 1 gives tab 1 the home_tab_circle1 icon and deep-orange text.
     */
    private void switchBottomBtn(int position) {
        if (ApplicationLL.instance != null) {
            userSystemUtils.sysCheckVipIsLost(ApplicationLL.instance.getLoginUser(), spUtils);
        }
        currentTabIndex = position;
        main_pager_main.setCurrentItem(position, false);
        Drawable drawable0 = resources.getDrawable(R.drawable.tab_home_n);
        Drawable drawable1 = resources.getDrawable(R.drawable.home_tab_circle0);
        Drawable drawable2 = resources.getDrawable(R.drawable.tab_find_n);
        Drawable drawable3 = resources.getDrawable(R.drawable.tab_me_n);

        Drawable drawable00 = resources.getDrawable(R.drawable.tab_home_p);
        Drawable drawable01 = resources.getDrawable(R.drawable.home_tab_circle1);
        Drawable drawable02 = resources.getDrawable(R.drawable.tab_find_p);
        Drawable drawable03 = resources.getDrawable(R.drawable.tab_me_p);

        bottomTab0.setCompoundDrawablesWithIntrinsicBounds(null, drawable0, null, null);
        bottomTab1.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
        bottomTab2.setCompoundDrawablesWithIntrinsicBounds(null, drawable2, null, null);
        bottomTab3.setCompoundDrawablesWithIntrinsicBounds(null, drawable3, null, null);

        bottomTab0.setTextColor(resources.getColor(R.color.cool_black));
        bottomTab1.setTextColor(resources.getColor(R.color.cool_black));
        bottomTab2.setTextColor(resources.getColor(R.color.cool_black));
        bottomTab3.setTextColor(resources.getColor(R.color.cool_black));

        int textSelectedColor = resources.getColor(R.color.material_deep_orange);

        if (position == 0) {
            bottomTab0.setCompoundDrawablesWithIntrinsicBounds(null, drawable00, null, null);
            bottomTab0.setTextColor(textSelectedColor);
        } else if (position == 1) {
            bottomTab1.setCompoundDrawablesWithIntrinsicBounds(null, drawable01, null, null);
            bottomTab1.setTextColor(textSelectedColor);
        } else if (position == 2) {
            bottomTab2.setCompoundDrawablesWithIntrinsicBounds(null, drawable02, null, null);
            bottomTab2.setTextColor(textSelectedColor);
        } else {
            bottomTab3.setCompoundDrawablesWithIntrinsicBounds(null, drawable03, null, null);
            bottomTab3.setTextColor(textSelectedColor);
        }
    }

    /**
     * Each tab id maps to its page index, which must stay in step with the order of fragmentsList.
     */
    @OnClick({R.id.bottomTab0, R.id.bottomTab1, R.id.bottomTab2, R.id.bottomTab3})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottomTab0:
                switchBottomBtn(0);
                break;
            case R.id.bottomTab1:
                switchBottomBtn(1);
                break;
            case R.id.bottomTab2:
                switchBottomBtn(2);
                break;
            case R.id.bottomTab3:
                switchBottomBtn(3);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the activity is not finished by the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void showExitDialog() {
        String buttonValue = resources.getString(R.string.exit_ok);
        String buttonValueCancle = resources.getString(R.string.exit_cancel);
        String message = resources.getString(R.string.exit_tip);
        String title = "温馨提示";

        LDialog.openMessageDialog(buttonValue, buttonValueCancle, title, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping cancleView clears the logged-in user and configInfo, then finishes every
                // activity; okView only closes the dialog and the app keeps running.
                switch (v.getId()) {
                    case R.id.cancleView:
                        LDialog.closeLDialog();
                        if (ApplicationLL.instance != null) {
                            ApplicationLL.instance.setLoginUser(null);
                            ApplicationLL.instance.configInfo = null;
                        }
                        AppManager.getAppManager().finishAllActivity();
                        break;
                    case R.id.okView:
                        LDialog.closeLDialog();
                        boolean showTip = false;
                        if (showTip) {
                            AppInstallationUtil.pingjiaMyApp(mActivity);
                        }
                        break;
                    default:
                        break;
                }
            }
        }, mActivity);
    }

}
