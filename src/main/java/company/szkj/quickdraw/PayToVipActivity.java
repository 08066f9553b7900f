/*
 * Membership purchase screen. The user picks a monthly or yearly plan, which updates the highlight
 * and the price on the pay button. Pressing pay checks the login, saves an unfinished pre-payment
 * record, and only after that save succeeds starts a WeChat payment for the same order id.
 * Membership itself is not changed here.
 */
package company.szkj.quickdraw;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.quickdraw.base.ABaseActivity;
import company.szkj.quickdraw.common.NameData;
import company.szkj.quickdraw.entity.PrePayInfo;
import company.szkj.quickdraw.wxapi.WX_Pay;
import company.szkj.usersystem.LoginUser;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 开通会员：选择月度 / 年度会员，先记录未完成的预支付订单，再通过微信支付下单。
 * 会员只在支付结果确认后开通，这里不改变会员状态。
 */
public class PayToVipActivity extends ABaseActivity {

    //会员价格（元）和天数
    private static final double PRICE_MONTH = 9.9;
    /**
     * The prices are doubles and are turned into whole fen only when payment starts.
     */
    private static final double PRICE_YEAR = 39.9;
    /**
     * The day counts are stored on the order record as the number of days to grant.
     */
    private static final int DAYS_MONTH = 31;
    private static final int DAYS_YEAR = 365;

    @ViewInject(R.id.llVipMonth)
    private LinearLayout llVipMonth;
    @ViewInject(R.id.llVipYear)
    private LinearLayout llVipYear;
    @ViewInject(R.id.tvVipMonthPrice)
    private TextView tvVipMonthPrice;
    @ViewInject(R.id.tvVipYearPrice)
    private TextView tvVipYearPrice;
    @ViewInject(R.id.tvPayToVip)
    private TextView tvPayToVip;

    //0月度会员 1年度会员
    private int selectedType = 1;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_pay_to_vip);
        initHeaderView();
        enableBack();
        setTitle("开通会员");
        tvVipMonthPrice.setText("¥" + PRICE_MONTH);
        tvVipYearPrice.setText("¥" + PRICE_YEAR);
        showSelected();
    }

    @OnClick({R.id.llVipMonth, R.id.llVipYear, R.id.tvPayToVip})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.llVipMonth:
                selectedType = 0;
                showSelected();
                break;
            case R.id.llVipYear:
                selectedType = 1;
                showSelected();
                break;
            case R.id.tvPayToVip:
                // createPrePay reads the logged-in user without a null check, so it must only run
                // after this login check has passed.
                if (userSystemUtils.checkUserLoginStatus(mActivity)) {
                    createPrePay();
                }
                break;
        }
    }

    private void showSelected() {
        // The chosen plan gets the tinted background and the other is reset to white, so exactly
        // one plan appears selected.
        llVipMonth.setBackgroundColor(Color.parseColor(selectedType == 0 ? "#FFE0B2" : "#FFFFFF"));
        llVipYear.setBackgroundColor(Color.parseColor(selectedType == 1 ? "#FFE0B2" : "#FFFFFF"));
        double price = selectedType == 0 ? PRICE_MONTH : PRICE_YEAR;
        // Displays the double as Java prints it, so the month plan reads 微信支付 ¥9.9.
        tvPayToVip.setText("微信支付 ¥" + price);
    }

    /**
     * 记录预支付订单（未完成），成功后发起微信支付
     */
    private void createPrePay() {
        final LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        final double money = selectedType == 0 ? PRICE_MONTH : PRICE_YEAR;
        final int days = selectedType == 0 ? DAYS_MONTH : DAYS_YEAR;
        final String descript = selectedType == 0 ? "开通月度会员" : "开通年度会员";
        // The order id joins a fixed prefix, a millisecond timestamp and the random part. The same
        // id goes into the saved record and into the payment request, which ties the two together.
        final String orderId = "KHHB" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
                + NameData.getInstance().getRandomNumber(10);

        PrePayInfo prePayInfo = new PrePayInfo();
        prePayInfo.oderId = orderId;
        // Status "0" marks the order as not yet paid.
        prePayInfo.orderStatus = "0";
        prePayInfo.descript = descript;
        prePayInfo.money = money;
        prePayInfo.buyVipDay = days;
        prePayInfo.isZfb = false;
        prePayInfo.downloadChannel = "kh_m192_tx";
        prePayInfo.imei = loginUser.getObjectId();
        // Falls back to a random name when the user has no nickname, so the record never stores
        // null there.
        prePayInfo.nickName = loginUser.nickName != null ? loginUser.nickName : NameData.getInstance().getRandomName();
        // The loading dialog stays open after a successful save; on failure the code below closes
        // it, and otherwise WX_Pay does.
        LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "正在下单...");
        prePayInfo.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                if (e != null) {
                    LProgressLoadingDialog.closeDialog();
                    AlertUtil.showLong(mActivity, "下单失败，请稍后再试!");
                    return;
                }
                // 微信支付金额以分为单位
                int fen = (int) Math.round(money * 100);
                // 下单结果由 WX_Pay 提示并关闭加载框
                new WX_Pay(mActivity).pay(fen, descript, orderId, null);
            }
        });
    }
}
