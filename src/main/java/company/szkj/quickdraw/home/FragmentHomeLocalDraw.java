/*
 * Home-screen fragment that routes taps on its menu tiles to the drawing, tracing, draft,
 * community and task screens. onResume shows the community tile and the sign-in text only when the
 * matching SystemConst flags are set. Every tile except home_menu_tools0 first passes
 * userSystemUtils.checkUserLoginStatus and is then dispatched by loginAfterDo. The three tiles
 * that start a new drawing refresh hasDraftNumber from the local draft database, run a storage
 * check, then ask getCreateDraftLocalInfo to insert a draft row, which is handed to
 * DrawHighActivity as "draft_info". getHomeData has to run before getCreateDraftLocalInfo, because
 * the limit check reads the count it stores.
 */
package company.szkj.quickdraw.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.framework.callback.OnLoadDataListener;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.TimeUtils;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.BaseFragment;
import company.szkj.quickdraw.circle.CircleTopActivity;
import company.szkj.quickdraw.common.NameData;
import company.szkj.quickdraw.common.OnSingleFileListener;
import company.szkj.quickdraw.common.SystemConst;
import company.szkj.quickdraw.database.DraftDataBase;
import company.szkj.quickdraw.database.DraftLocalInfo;
import company.szkj.quickdraw.draw.high.DrawHighActivity;
import company.szkj.quickdraw.draw.normal.DrawToolsActivity;
import company.szkj.quickdraw.mine.draft.MyDraftActivity;
import company.szkj.quickdraw.ui.linedraw.ImageToLineActivity;
import company.szkj.usersystem.USTaskRewardActivity;

import java.util.List;

/*
一些本地的功能操作入口
 */
public class FragmentHomeLocalDraw extends BaseFragment {

    /**
     * Number of drafts the logged-in user already has, compared against the creation limit in
     * getCreateDraftLocalInfo; only getHomeData updates it, so it holds the count from the last
     * draft-starting tap.
     */
    private int hasDraftNumber = 1;

    @ViewInject(R.id.home_menu_new_world)
    private View home_menu_new_world;

    @ViewInject(R.id.tvTodaySign)
    private TextView tvTodaySign;


    @Override
    public void lazyLoadData() {
        super.lazyLoadData();
    }

    @Override
    public int getContentView() {

        return R.layout.fragment_home_tools;
    }

    @Override
    public void initContentView(View mMainView) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Both views are hidden first and then re-shown per flag, so a flag that has been switched
        // off takes effect on the next resume.
        tvTodaySign.setVisibility(View.GONE);
        home_menu_new_world.setVisibility(View.GONE);

        if (SystemConst.isOpenOnlineDraw) {
            home_menu_new_world.setVisibility(View.VISIBLE);
        }

        if (SystemConst.adIsOpen) {
            tvTodaySign.setVisibility(View.VISIBLE);
        }

    }

    //统计当前用户已有的草稿数量
    private void getHomeData() {
        // Reached only from tiles that passed the login check in onClick, so a logged-in user is
        // expected here.
        String userID = ApplicationLL.instance.getLoginUser().getObjectId();

        List<DraftLocalInfo> list = DraftDataBase.Companion.getDataBase(ApplicationLL.getContext()).getDraftDao().queryDraftByUserID(userID);
        // The stored count is the number of rows returned for this user, e.g. 3 saved drafts gives
        // 3.
        hasDraftNumber = list.size();
    }

    @OnClick({R.id.home_menu_tools0,
            R.id.home_menu_tools1, R.id.home_menu_tools_draft,
            R.id.home_menu_tools_draw_as_photo, R.id.home_menu_tools_simple,
            R.id.home_menu_image_to_line, R.id.home_menu_new_world,
            R.id.tvTodaySign})
    private void onClick(final View p_v) {
        //没有用户系统限制的功能
        if (p_v.getId() == R.id.home_menu_tools0) {
            // This tool opens without any login or storage check.
            goActivity(DrawToolsActivity.class);
        } else if (userSystemUtils.checkUserLoginStatus(mActivity)) {
            // When the login check fails, nothing else happens on this tap.
            loginAfterDo(p_v);
        }
    }

    private void loginAfterDo(final View p_v) {
        switch (p_v.getId()) {
            case R.id.home_menu_tools1://手工绘制

                // The count is refreshed before the permission request, so the limit check in
                // loadSuccess sees the current number of drafts.
                getHomeData();
                userSystemUtils.checkStorage(mActivity, new OnLoadDataListener() {//检测并加载权限
                    @Override
                    public void loadSuccess() {
                        DraftLocalInfo _draftLocalInfo = getCreateDraftLocalInfo(DRAW_TYPE_DEFAULT, 0);

                        // Null means the draft limit was reached and a dialog was already shown,
                        // so no drawing screen opens.
                        if (_draftLocalInfo == null)
                            return;

                        Intent _intent = new Intent(mActivity, DrawHighActivity.class);
                        _intent.putExtra("draft_info", _draftLocalInfo);
                        startActivity(_intent);
                    }
                });
                break;
            case R.id.home_menu_image_to_line://图片快速成线
                userSystemUtils.checkStorage(mActivity, new OnLoadDataListener() {//检测并加载权限
                    @Override
                    public void loadSuccess() {
                        goActivity(ImageToLineActivity.class);
                    }
                });

                break;
            case R.id.home_menu_tools_draw_as_photo://照片描线-本地
                getHomeData();
                userSystemUtils.checkStorage(mActivity, new OnLoadDataListener() {//检测并加载权限
                    @Override
                    public void loadSuccess() {
                        pageJumpUtils.selectedImageNew(mActivity, new OnSingleFileListener() {
                            @Override
                            public void OnSelectedFile(String p_pathString) {
                                // The draft row is created only inside the picker callback, so no
                                // row is added until a file path arrives; that path travels
                                // separately as "draw_as_other_file_path".
                                DraftLocalInfo _draftLocalInfo = getCreateDraftLocalInfo(DRAW_TYPE_PHOTO, 0);

                                if (_draftLocalInfo == null)
                                    return;

                                Intent _intent = new Intent(mActivity, DrawHighActivity.class);
                                _intent.putExtra("draft_info", _draftLocalInfo);
                                _intent.putExtra("draw_as_other_file_path", p_pathString);
                                startActivity(_intent);
                            }
                        });
                    }
                });


                break;
            case R.id.home_menu_tools_draft://我的草稿
                userSystemUtils.checkStorage(mActivity, new OnLoadDataListener() {//检测并加载权限
                    @Override
                    public void loadSuccess() {
                        goActivity(MyDraftActivity.class);
                    }
                });
                break;
            case R.id.home_menu_tools_simple://简笔画-本地
                getHomeData();
                userSystemUtils.checkStorage(mActivity, new OnLoadDataListener() {//检测并加载权限
                    @Override
                    public void loadSuccess() {

                        int res_id;

                        // Builds a drawable name from the random number, padding single digits to
                        // two characters, e.g. 7 becomes "jbh_07" and 15 becomes "jbh_15".
                        int number = NameData.getInstance().getRandomNumber(20);
                        String img_name = number + "";

                        if (number < 10) {
                            img_name = "0" + number;
                        }

                        // jbh_00 is the fallback id that is kept when the name lookup below
                        // throws.
                        res_id = R.drawable.jbh_00;

                        try {
                            img_name = "jbh_" + img_name;
                            res_id = resources.getIdentifier(img_name, "drawable", mActivity.getPackageName());
                        } catch (Exception p_e) {
                            p_e.printStackTrace();
                        }

                        // The resolved resource id is stored on the draft together with the
                        // local-resource type, so the drawing screen can load that picture.
                        DraftLocalInfo _draftLocalInfo = getCreateDraftLocalInfo(DRAW_TYPE_LOCAL_RESOURCE, res_id);

                        if (_draftLocalInfo == null) {
                            return;
                        }
                        Intent _intent = new Intent(mActivity, DrawHighActivity.class);
                        _intent.putExtra("draft_info", _draftLocalInfo);
                        startActivity(_intent);
                    }
                });

                break;
            case R.id.home_menu_new_world://同好社区
                // The community screen opens after the login check only, with no storage check.
                goActivity(CircleTopActivity.class);
                break;
            case R.id.tvTodaySign:
                // The flag is checked again here, even though onResume already hides this view
                // when ads are off.
                if (SystemConst.adIsOpen)
                    goActivity(USTaskRewardActivity.class);
                break;
        }
    }

    //创建草稿记录，超出数量限制时提示并返回null
    public DraftLocalInfo getCreateDraftLocalInfo(int fromType, int res_id) {
        DraftLocalInfo _draftLocalInfo;

        // Creation is blocked once the count reaches the limit, e.g. with a limit of 5, 4 drafts
        // may add another but 5 may not.
        int createLimit = ApplicationLL.instance.getCreateDraftNumber();

        if (hasDraftNumber >= createLimit) {

            // The non-VIP text is the default; VIP users get a different text in a plain alert,
            // while others see it through showFreeDialog.
            String message = mActivity.getResources().getString(R.string.mine_draft_limit_no_vip_tip);

            if (ApplicationLL.instance.getLoginUser().isVip()) {
                message = mActivity.getResources().getString(R.string.mine_draft_limit_tip);
                AlertUtil.showDialogAlert(mActivity, message);
            } else {
                ApplicationLL.getUserSystemUtils().showFreeDialog(mActivity, message);
            }

            return null;
        }

        // The image file name and the second field are both built from the current time, as
        // "<time>.png" and "<time>_sp". The row is inserted before it is returned, so the draft
        // already exists when DrawHighActivity opens. hasDraftNumber is not incremented here; the
        // next getHomeData call refreshes it.
        _draftLocalInfo = new DraftLocalInfo(ApplicationLL.instance.getLoginUser().getObjectId(),
                TimeUtils.getCurTimeAllInt() + ".png"
                , TimeUtils.getCurTimeAllInt() + "_sp"
                , 0, fromType, res_id);
        _draftLocalInfo.setCreateTime(TimeUtils.getCurTimeString());
        DraftDataBase.Companion.getDataBase(ApplicationLL.getContext()).getDraftDao().addDraft(_draftLocalInfo);

        return _draftLocalInfo;
    }
}
