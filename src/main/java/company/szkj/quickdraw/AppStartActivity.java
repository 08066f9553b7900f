/*
 * Startup screen that fetches the newest remote config record and then opens the main screen. The
 * one query callback does both jobs: on success it copies the record into the application object
 * and into the shared flags in SystemConst, and on failure it leaves them alone. In every case it
 * then hands off to goMain, which checks isFinishing before opening the next screen.
 */
package company.szkj.quickdraw;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.vellatec.platform.utils.LogUtil;

import company.szkj.quickdraw.base.ABaseActivity;
import company.szkj.quickdraw.common.SystemConst;
import company.szkj.quickdraw.entity.ConfigInfo;

import java.util.List;

/**
 * 启动页：读取远程配置（广告开关、线上作画开关等）后进入主页。
 * 读取失败或没有配置时保持默认值，照常进入主页。
 */
public class AppStartActivity extends ABaseActivity {

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_app_start);
        // The query runs asynchronously, so the layout stays on screen until the callback fires.
        loadConfigInfo();
    }

    private void loadConfigInfo() {
        BmobQuery<ConfigInfo> query = new BmobQuery<>();
        // Newest record first, and with the limit of 1 only the latest config is read.
        query.order("-createdAt");
        query.setLimit(1);
        query.findObjects(new FindListener<ConfigInfo>() {
            @Override
            public void done(List<ConfigInfo> list, BmobException e) {
                // An error, a null list and an empty list all take the fallback path and leave the
                // defaults in place.
                if (e == null && list != null && list.size() > 0) {
                    ConfigInfo configInfo = list.get(0);
                    ApplicationLL.instance.configInfo = configInfo;
                    SystemConst.adIsOpen = configInfo.adIsOpen;
                    SystemConst.isOpenOnlineDraw = configInfo.isOpenOnlineDraw;
                } else {
                    LogUtil.e("qx_hh", "读取配置失败：" + (e != null ? e.getMessage() : "没有配置"));
                }
                // Runs on both paths, so a config failure never keeps the user on the startup
                // screen.
                goMain();
            }
        });
    }

    private void goMain() {
        // The callback can arrive after the user has left this screen; this check stops the main
        // screen from opening then.
        if (isFinishing()) {
            return;
        }
        goActivity(MainActivity.class);
        finish();
    }
}
