/*
 * Keeps the app-wide logged-in LoginUser, held by ApplicationLL, in step with the Bmob backend.
 * Most mutators change the cached object first and store it back with setLoginUser. They then push
 * the change with an asynchronous update whose callback only logs or notifies a listener. Gate
 * methods such as verificationUser read that cache to decide whether a feature may run, spending
 * points or opening the VIP purchase dialog. Login helpers read saved credentials and the
 * auto-login flag from the "kh_draw" SPUtils store and start USLoginActivity when needed; other
 * users are reached by id through Bmob queries, where the id's length picks between the LoginUser
 * and UserInfo tables.
 */
package company.szkj.usersystem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.framework.callback.OnLoadDataListener;
import com.framework.check.ICheckPermission;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.utils.MoneyUtils;
import com.vellatec.platform.utils.SPUtils;
import com.vellatec.platform.widget.BadgeDrawable;
import com.vellatec.platform.widget.dailog.LDialog;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.PayToVipActivity;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.common.DevicesUtil;
import company.szkj.quickdraw.common.IConstant;
import company.szkj.quickdraw.common.NameData;
import company.szkj.quickdraw.common.PkgUtil;
import company.szkj.quickdraw.common.SystemConst;
import company.szkj.quickdraw.entity.OrderInfo;
import company.szkj.quickdraw.entity.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Helpers for the logged-in user: points, VIP state, login and related dialogs.
 */

public class UserSystemUtils implements IConstant {
    /**
     * Keys into the "kh_draw" preferences: autoLogin reads all three, and needLoginAgain writes
     * IS_AUTO_LOGIN as false so the next autoLogin call skips the saved account.
     */
    public final static String IS_AUTO_LOGIN = "is_auto_login";
    public final static String LOGIN_ACCOUNT = "login_account";
    public final static String LOGIN_PASSWORD = "login_password";
    /**
     * Built when the instance is created, so ApplicationLL.getContext() must already return a
     * context at that point; the click handler in checkIsFirstShow uses this field directly.
     */
    private SPUtils spUtils = new SPUtils(ApplicationLL.getContext(), "kh_draw");

    public SPUtils getSpUtils() {
        // Recreates the same "kh_draw" store if the field was ever cleared, so callers get a
        // non-null instance.
        if (spUtils == null) {
            spUtils = new SPUtils(ApplicationLL.getContext(), "kh_draw");
        }
        return spUtils;
    }

    /**
     * Reverses the password, inserts a random char after the third character
     * and wraps the result in two more random chars.
     */
    public String getSafeCodeString(String pwd) {
        // Holds three salt characters: index 0 becomes the prefix, index 1 is inserted after the
        // third reversed character, and index 2 becomes the suffix.
        StringBuffer formatPwdBuffer = new StringBuffer("");
        NameData mNameData = NameData.getInstance();
        // The 64-character table below is indexed with these values, so getRandomNumber(64) must
        // return 0 to 63 or charAt throws.
        int start = mNameData.getRandomNumber(64);
        int first = mNameData.getRandomNumber(64);
        int end = mNameData.getRandomNumber(64);
        formatPwdBuffer.append("0123456789abcdefghigklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ@.".charAt(start));
        formatPwdBuffer.append("0123456789abcdefghigklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ@.".charAt(first));
        formatPwdBuffer.append("0123456789abcdefghigklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ@.".charAt(end));
        String myPwd = "";
        // Walks the password from its last character. Example: "abcdef" with salts P, M, S gives
        // "fed", then "fedM", then "fedMcba", and finally "PfedMcbaS". Passwords shorter than
        // three characters never reach length 3 here, so they get no middle salt and grow by two
        // characters instead of three.
        for (int i = (pwd.length() - 1); i >= 0; i--) {
            myPwd = myPwd + pwd.charAt(i);
            if (myPwd.length() == 3) {
                myPwd = myPwd + formatPwdBuffer.toString().charAt(1);
            }
        }
        myPwd = formatPwdBuffer.toString().charAt(0)
                + myPwd
                + formatPwdBuffer.toString().charAt(2);
        return myPwd;
    }

    /**
     * Ordered from highest level to lowest. fillUserLevel indexes both arrays with length - level,
     * so level 8 maps to index 0 and level 1 to index 7; the two arrays must keep the same length
     * and order.
     */
    public static final String[] LEVELS = {"\u753b\u795e", "\u753b\u5723", "\u753b\u5e1d", "\u753b\u738b", "\u753b\u5b97", "\u753b\u5c0a", "\u5927\u753b\u5e08", "\u753b\u5e08"};
    public static final String[] LEVELS_COLORS = {"#c00400", "#111111", "#F2CA13", "#E2741F", "#E169A1", "#884898", "#0000FE", "#50CB00"};

    /**
     * Uses the user cached in ApplicationLL.instance; nothing is drawn when it is null.
     */
    public void fillUserLevel(final TextView txtLevel) {
        fillUserLevel(txtLevel, ApplicationLL.instance.getLoginUser());
    }

    /**
     * Shows the user's level badge, computed from use count, points and money spent.
     */
    public void fillUserLevel(final TextView txtLevel, LoginUser mLoginUser) {
        if (txtLevel != null && mLoginUser != null) {
            int level = 1;
            int levelScore = mLoginUser.useCounts;
            // Each use weighs 2, each point 1 and each unit of money 50, with fractions cut off by
            // the int casts. Example: 10 uses, 200 points and 9.9 spent give 20 + 200 + 495 = 715,
            // which falls in level 2.
            levelScore = (levelScore * 2 + (int) mLoginUser.integral + (int) (50 * mLoginUser.spentMoney));
            // Bands are half-open: a score of exactly 1000 is level 3, and anything from 150000
            // upward is level 8.
            if (levelScore < 100) {
                level = 1;
            } else if (levelScore >= 100 && levelScore < 1000) {
                level = 2;
            } else if (levelScore >= 1000 && levelScore < 2000) {
                level = 3;
            } else if (levelScore >= 2000 && levelScore < 4000) {
                level = 4;
            } else if (levelScore >= 4000 && levelScore < 15000) {
                level = 5;
            } else if (levelScore >= 15000 && levelScore < 50000) {
                level = 6;
            } else if (levelScore >= 50000 && levelScore < 150000) {
                level = 7;
            } else {
                level = 8;
            }
            String levelCount = "" + level;
            // Level 2 reads LEVELS[6] and LEVELS_COLORS[6], so level must stay within 1 to 8 for
            // these indexes to be valid.
            String levelName = LEVELS[LEVELS.length - level];
            // The format resource takes the level number first, then the level name.
            String levelText = txtLevel.getResources().getString(R.string.mine_level, levelCount, levelName);
            // The text is cleared because the badge drawable set as the background carries the
            // level text itself.
            txtLevel.setText("");
            txtLevel.setBackgroundDrawable(getBadgeDrawable(levelText, Color.parseColor(LEVELS_COLORS[LEVELS_COLORS.length - level])));
            LogUtil.e("qx_hh", "fillUserShareCount success");
        }
    }

    /**
     * Builds a single-text badge in the given colour, used as the level TextView's background.
     */
    private BadgeDrawable getBadgeDrawable(final String text, int color) {
        return new BadgeDrawable.Builder()
                .type(BadgeDrawable.TYPE_ONLY_ONE_TEXT)
                .badgeColor(color)
                .text1(text).build();
    }

    /**
     * Loads a user by id; short ids are looked up as LoginUser objectId,
     * longer ones in UserInfo by userID.
     */
    public void loadUserInfo(final String imei, final OnQueryLoginUserListener listener) {
        // An empty or null id is answered synchronously with an empty LoginUser and the flag true,
        // without any query.
        if (TextUtils.isEmpty(imei)) {
            LoginUser loginUser = new LoginUser();
            if (listener != null) {
                listener.querySuccess(loginUser, true);
            }
            return;
        }
        // Ids of at most 13 characters are treated as LoginUser objectIds and answered with the
        // flag false. Longer ids are looked up in UserInfo by userID and answered with the flag
        // true.
        if (imei.length() <= 13) {
            BmobQuery<LoginUser> bmobQuery = new BmobQuery<>();
            bmobQuery.addWhereEqualTo("objectId", imei);
            bmobQuery.findObjects(new FindListener<LoginUser>() {
                @Override
                public void done(List<LoginUser> list, BmobException e) {
                    LoginUser loginUser;
                    // A failed query or no match still calls querySuccess with a blank LoginUser,
                    // so listeners cannot tell a failed lookup from a user with empty fields.
                    if (e == null && list != null && list.size() > 0) {
                        loginUser = list.get(0);
                    } else {
                        LogUtil.e("qx_hh", "\u4e22\u5931\u7528\u6237--->loadUserInfo=== " + imei);
                        loginUser = new LoginUser();
                    }
                    if (listener != null) {
                        listener.querySuccess(loginUser, false);
                    }
                }
            });
        } else {
            BmobQuery<UserInfo> bmobQuery = new BmobQuery<>();
            bmobQuery.addWhereEqualTo("userID", imei);
            bmobQuery.findObjects(new FindListener<UserInfo>() {
                @Override
                public void done(List<UserInfo> list, BmobException e) {
                    // Copies the first matching UserInfo into a fresh LoginUser; experience takes
                    // the integral value, since no separate experience field is read from
                    // UserInfo.
                    LoginUser loginUser = new LoginUser();
                    if (e == null && list != null && list.size() > 0) {
                        UserInfo userInfo = list.get(0);
                        if (userInfo != null) {
                            loginUser.setBindImei(userInfo.userID);
                            loginUser.setNickName(userInfo.name);
                            loginUser.setHeadImageUrl(userInfo.headImageUrl);
                            loginUser.setIntegral(userInfo.integral);
                            loginUser.setExperience(userInfo.integral);
                            loginUser.setVip(userInfo.isVip);
                            loginUser.setUseCounts(userInfo.useCounts);
                            loginUser.setSpentMoney(userInfo.spentMoney);
                        }
                    } else {
                        LogUtil.e("qx_hh", "\u4e22\u5931\u7528\u6237--->loadUserInfo=== " + imei);
                        loginUser = new LoginUser();
                    }
                    if (listener != null) {
                        listener.querySuccess(loginUser, true);
                    }
                }
            });
        }
    }


    public void updateUserIntegral(final float integral, final OnLoadDataListener iBeanUpdateListener) {
        LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        // Does nothing when no user is logged in. The cached user is changed and stored back at
        // once, before the server answers, so local state runs ahead of the backend until the
        // update lands.
        if (loginUser != null) {
            loginUser.integral = loginUser.integral + integral;
            loginUser.experience = loginUser.experience + integral;
            loginUser.update(loginUser.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    LogUtil.e("qx_hh", "\u7528\u6237\u7b7e\u540d\u5e01\u53d8\u52a8!" + integral);
                    // loadSuccess fires even when e is non-null, so callers only learn that the
                    // request finished.
                    if (iBeanUpdateListener != null) {
                        iBeanUpdateListener.loadSuccess();
                    }
                }
            });
            ApplicationLL.instance.setLoginUser(loginUser);
        }
    }

    public void spentUserIntegral(int spentJB) {
        LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        if (loginUser != null) {
            // No balance check is made here; verificationUser checks that the balance exceeds the
            // cost before calling this, and a direct call can leave integral negative.
            loginUser.integral = loginUser.integral - spentJB;
            // The server result is only logged; the cached value set below is kept either way.
            loginUser.update(loginUser.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    LogUtil.e("qx_hh", "\u7528\u6237\u5e01\u53d8\u52a8!");
                }
            });
            ApplicationLL.instance.setLoginUser(loginUser);
        }
    }

    /**
     * Makes the user VIP, adds bonus points by amount paid and the VIP days.
     */
    public void toBeVip(double spentMoney, int addData, final OnLoadDataListener iBeanUpdateListener) {
        LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        if (loginUser != null) {
            loginUser.setVip(true);
            // Bonus tiers use strict bounds on the amount paid: 9.9 earns 300, exactly 30 earns
            // 800, 30.01 earns 3000, and 3 or less earns nothing.
            if (spentMoney > 30) {
                loginUser.integral += 3000;
            } else if (spentMoney > 10) {
                loginUser.integral += 800;
            } else if (spentMoney > 3) {
                loginUser.integral += 300;
            } else {
                loginUser.integral = loginUser.integral;
            }
            // addData is added to the remaining VIP days, and spentMoney accumulates, which also
            // raises the level score in fillUserLevel.
            loginUser.remainUseDay = loginUser.remainUseDay + addData;
            loginUser.spentMoney = loginUser.spentMoney + spentMoney;
            loginUser.update(loginUser.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if (e == null) {
                        // On success the same object is stored again before the listener is told;
                        // on failure the listener is never called.
                        ApplicationLL.instance.setLoginUser(loginUser);
                        LogUtil.e("qx_hh", "\u7528\u6237\u6210\u529f\u6210\u4e3aVip,\u82b1\u8d39!" + spentMoney);
                        if (iBeanUpdateListener != null) {
                            iBeanUpdateListener.loadSuccess();
                        }
                    } else {
                        LogUtil.e("qx_hh", "\u66f4\u65b0\u5931\u8d25\uff1a" + e.getMessage());
                    }
                }
            });
            // Runs before the server replies, so the cache already shows VIP while the update is
            // in flight.
            ApplicationLL.instance.setLoginUser(loginUser);
        }
    }

    /**
     * Exchanges 1000 points for VIP and records an order.
     */
    public void toBeVipExchange(final OnLoadDataListener iBeanUpdateListener) {
        LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        if (loginUser != null) {
            loginUser.setVip(true);
            // Deducts a fixed 1000 points without checking the balance here, so callers must check
            // it first.
            loginUser.integral = loginUser.integral - 1000;
            loginUser.update(loginUser.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if (e == null) {
                        ApplicationLL.instance.setLoginUser(loginUser);
                        // The order record is written only after the user update succeeds, using
                        // the one-argument createOrderId that logs a 30-day exchange.
                        createOrderId(loginUser);
                        LogUtil.e("qx_hh", "\u7528\u6237\u5151\u6362\u6210\u529f\u6210\u4e3aVip!");
                        if (iBeanUpdateListener != null) {
                            iBeanUpdateListener.loadSuccess();
                        }
                    } else {
                        LogUtil.e("qx_hh", "\u66f4\u65b0\u5931\u8d25\uff1a" + e.getMessage());
                    }
                }
            });
            ApplicationLL.instance.setLoginUser(loginUser);
        }
    }

    /**
     * Gives 30 points; the looked-up string is passed as content, which rewardUserIntegral does
     * not read.
     */
    public static void passToNormal(final String userId, final Context mContext, final OnLoadDataListener iBeanUpdateListener) {
        rewardUserIntegral(userId, mContext.getResources().getString(R.string.see_pass), 30, iBeanUpdateListener);
    }

    /**
     * Gives 100 points through the same path as passToNormal.
     */
    public static void passToExcellent(final String userId, final Context mContext, final OnLoadDataListener iBeanUpdateListener) {
        rewardUserIntegral(userId, mContext.getResources().getString(R.string.see_is_good), 100, iBeanUpdateListener);
    }

    /**
     * Gives 20 points through the same path as passToNormal.
     */
    public static void passToSpecial(final String userId, final Context mContext, final OnLoadDataListener iBeanUpdateListener) {
        rewardUserIntegral(userId, mContext.getResources().getString(R.string.see_is_special), 20, iBeanUpdateListener);
    }

    /**
     * Adds reward points to another user's account.
     *
     * @param content not used
     * @param score   points to add
     */
    public static void rewardUserIntegral(final String userId, final String content, final int score, final OnLoadDataListener iBeanUpdateListener) {
        // An empty id reports completion at once, with no change.
        if (TextUtils.isEmpty(userId)) {
            if (iBeanUpdateListener != null) {
                iBeanUpdateListener.loadSuccess();
            }
            return;
        }
        // Here the cut-off between LoginUser objectIds and UserInfo userIDs is 10 characters, not
        // the 13 used by loadUserInfo. An 11- to 13-character id therefore goes to UserInfo here
        // but to LoginUser there.
        if (userId.length() <= 10) {
            BmobQuery<LoginUser> bmobQuery = new BmobQuery<>();
            bmobQuery.addWhereEqualTo("objectId", userId);
            bmobQuery.findObjects(new FindListener<LoginUser>() {
                @Override
                public void done(List<LoginUser> list, BmobException e) {
                    // Every branch below ends in loadSuccess, whether the query finds nobody, the
                    // update fails or it succeeds, so the listener only signals that the attempt
                    // is over.
                    if (e == null && list != null && list.size() > 0) {
                        final LoginUser queryLoginUser = list.get(0);
                        // The first match is read, raised by score and written back by objectId.
                        queryLoginUser.integral = queryLoginUser.integral + score;
                        queryLoginUser.update(queryLoginUser.getObjectId(), new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                if (e == null) {
                                    LogUtil.e("qx_hh", "\u5956\u52b1:" + score);
                                    if (iBeanUpdateListener != null) {
                                        iBeanUpdateListener.loadSuccess();
                                    }
                                } else {
                                    if (iBeanUpdateListener != null) {
                                        iBeanUpdateListener.loadSuccess();
                                    }
                                    LogUtil.e("qx_hh", "\u66f4\u65b0\u5931\u8d25\uff1a" + e.getMessage());
                                }
                            }
                        });
                    } else {
                        if (iBeanUpdateListener != null) {
                            iBeanUpdateListener.loadSuccess();
                        }
                    }
                }
            });
        } else {
            BmobQuery<UserInfo> bmobQuery = new BmobQuery<>();
            bmobQuery.addWhereEqualTo("userID", userId);
            bmobQuery.findObjects(new FindListener<UserInfo>() {
                @Override
                public void done(List<UserInfo> list, BmobException e) {
                    // Same flow for UserInfo records, matched by userID instead of objectId.
                    if (e == null && list != null && list.size() > 0) {
                        final UserInfo queryUserInfo = list.get(0);
                        queryUserInfo.integral = queryUserInfo.integral + score;
                        queryUserInfo.update(queryUserInfo.getObjectId(), new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                if (e == null) {
                                    LogUtil.e("qx_hh", "\u5956\u52b1:" + score);
                                    if (iBeanUpdateListener != null) {
                                        iBeanUpdateListener.loadSuccess();
                                    }
                                } else {
                                    if (iBeanUpdateListener != null) {
                                        iBeanUpdateListener.loadSuccess();
                                    }
                                    LogUtil.e("qx_hh", "\u66f4\u65b0\u5931\u8d25\uff1a" + e.getMessage());
                                }
                            }
                        });
                    } else {
                        if (iBeanUpdateListener != null) {
                            iBeanUpdateListener.loadSuccess();
                        }
                    }
                }
            });
        }
    }

    /**
     * Adds bought points for the paid amount.
     */
    public void buyIntegral(double spentMoney) {
        LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        int _d = 0;
        // The amount must equal one of these exact double values: 3.00 buys 300 points, 8.00 buys
        // 1000 and 20.00 buys 3000. Any other amount, such as 9.9, adds no points but is still
        // added to spentMoney below.
        if (spentMoney == 3.00) {
            _d = 300;
        } else if (spentMoney == 8.00) {
            _d = 1000;
        } else if (spentMoney == 20.00) {
            _d = 3000;
        }
        // Points are worked out before this check, so an absent user just returns with nothing
        // stored.
        if (loginUser == null) {
            return;
        }
        if (loginUser != null) {
            loginUser.spentMoney = loginUser.spentMoney + spentMoney;
            loginUser.integral = loginUser.integral + _d;
            loginUser.update(loginUser.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    LogUtil.e("qx_hh", "\u7528\u6237\u5e01\u53d8\u52a8!");
                }
            });
            ApplicationLL.instance.setLoginUser(loginUser);
        }
    }

    public interface OnUpdateHeadListener {
        void success();
    }

    public void updateUserHead(final Context mActivity, final String headImageUrl, final OnUpdateHeadListener listener) {
        LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        // headImageUrl must be non-null, since equals is called on it. An unchanged URL skips the
        // update and never calls the listener.
        if (loginUser != null && !headImageUrl.equals(loginUser.headImageUrl)) {
            loginUser.headImageUrl = headImageUrl;
            loginUser.update(loginUser.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    // Errors are shown to the user as a long toast with the server message, and
                    // the listener is called only on success.
                    if (e != null) {
                        AlertUtil.showLong(mActivity, "\u66f4\u65b0\u5931\u8d25\uff1a" + e.getMessage());
                        return;
                    }
                    AlertUtil.showLong(mActivity, "\u66f4\u65b0\u5934\u50cf\u6210\u529f!");
                    LogUtil.e("qx_hh", "\u7528\u6237\u6210\u529f\u66f4\u65b0\u5934\u50cf");
                    if (listener != null) {
                        listener.success();
                    }
                }
            });
            // Cached before the reply, so the local user carries the new URL even if the update
            // later fails.
            ApplicationLL.instance.setLoginUser(loginUser);
        }
    }

    /**
     * Writes one OrderInfo with the given description, amount and VIP days; a missing nickname is
     * replaced by a random one from NameData, and the save result is ignored.
     */
    private void createOrderId(final LoginUser loginUser, String comeDescript, double money, int days) {
        OrderInfo orderIN = new OrderInfo();
        orderIN.oderId = "2222222222222";
        orderIN.orderStatus = "\u6210\u529f\u5151\u6362";
        orderIN.money = money;
        orderIN.buyVipDay = days;
        orderIN.isZfb = false;
        orderIN.descript = comeDescript;
        orderIN.downloadChannel = "kh_m192_tx";
        orderIN.nickName = loginUser.nickName != null ? loginUser.nickName : NameData.getInstance().getRandomName();
        // The imei field receives the user's objectId, linking the order to the account.
        orderIN.imei = loginUser.getObjectId();
        orderIN.save(new SaveListener<String>() {

            @Override
            public void done(String s, BmobException e) {
            }

        });
    }

    /**
     * Records the order for a VIP month exchanged with points.
     */
    private void createOrderId(final LoginUser currentLoginUser) {
        // Fixed values for a points exchange: money 1, 30 days and isZfb true.
        OrderInfo orderIN = new OrderInfo();
        orderIN.oderId = "2222222222222";
        orderIN.orderStatus = "\u6210\u529f\u5151\u6362";
        orderIN.money = 1;
        orderIN.buyVipDay = 30;
        orderIN.isZfb = true;
        orderIN.descript = "\u91d1\u5e01\u5151\u6362\u6708Vip";
        orderIN.downloadChannel = "kh_m192_tx";
        orderIN.nickName = currentLoginUser != null ? currentLoginUser.nickName : NameData.getInstance().getRandomName();
        // currentLoginUser must not be null here, since getObjectId is called on it.
        orderIN.imei = currentLoginUser.getObjectId();
        orderIN.save(new SaveListener<String>() {

            @Override
            public void done(String s, BmobException e) {
            }

        });
    }

    /**
     * isAdd raises both integral and experience by score, while the other branch lowers only
     * integral, so experience never goes down here. The cached object is changed in place but,
     * unlike the other mutators, is not passed back to setLoginUser.
     */
    public void updateUserScore(boolean isAdd, int score) {
        LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        if (loginUser != null) {
            if (isAdd) {
                loginUser.integral = loginUser.integral + score;
                loginUser.experience = loginUser.experience + score;
            } else {
                loginUser.integral = loginUser.integral - score;
            }
            loginUser.update(loginUser.getObjectId(), new UpdateListener() {

                @Override
                public void done(BmobException e) {
                    LogUtil.e("qx_hh", "\u66f4\u65b0\u6210\u529f:");
                }

            });
        }
    }

    /**
     * Returns true if the user is VIP or can pay 50 points (which are then spent).
     */
    public boolean verificationUser() {
        // With adIsOpen false every caller passes and nothing is charged.
        if (SystemConst.adIsOpen) {
            LoginUser user = ApplicationLL.instance.getLoginUser();
            // Non-VIP users need strictly more than 50 points, so a balance of exactly 50 is
            // refused. The charge is sent asynchronously and true is returned without waiting for
            // it.
            if (user != null && (user.isVip || user.integral > 50)) {
                if (!user.isVip) {
                    spentUserIntegral(50);
                }
            } else {
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    public boolean verificationUser(Activity activity, String content) {
        return verificationUser(activity, content, 50);
    }

    /**
     * spentJb sets both the required balance, which must be strictly greater, and the amount
     * charged; VIP users pass for free.
     */
    public boolean verificationUser(final Activity activity, String content, int spentJb) {

        if (SystemConst.adIsOpen) {
            LoginUser user = ApplicationLL.instance.getLoginUser();
            if (user != null && (user.isVip || user.integral > spentJb)) {
                if (!user.isVip) {
                    spentUserIntegral(spentJb);
                }
            } else {
                // A refusal opens the VIP dialog built from content before returning false.
                showFreeDialog(activity, content);
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    public void showFreeDialog(final Activity activity, String content) {
        // The cancel label comes from the XPopup library's resources; the other texts come from
        // this app's resources.
        String cancel = activity.getResources().getString(com.lxj.xpopup.R.string.cancel);
        LDialog.openMessageDialog(activity.getResources().getString(R.string.vip_ok), cancel, content, activity.getResources().getString(R.string.vip_spent_tip),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // okView closes the dialog and opens PayToVipActivity, cancleView only
                        // closes it, and other ids are ignored.
                        switch (v.getId()) {
                            case R.id.okView:
                                LDialog.closeLDialog();
                                activity.startActivity(new Intent(activity, PayToVipActivity.class));
                                break;
                            case R.id.cancleView:
                                LDialog.closeLDialog();
                                break;
                        }

                    }
                }, activity);
        LDialog.setLDialogCancel(false);
    }

    public static final String TAG = "USLoginActivity";
    public static final String APP_PRIVACY_URL = "http://www.quickdraw-app.example/AppHtml/khhbAppYscl.html";
    public static final String APP_USER_URL = "http://www.quickdraw-app.example/AppHtml/khhbAppYhzcxy.html";
    public static final String APP_VIP_URL = "http://www.quickdraw-app.example/AppHtml/khhbVipxy.html";

    public boolean checkIsVip() {
        LoginUser user = ApplicationLL.instance.getLoginUser();

        if (user != null && user.isVip) {
            return true;
        }
        return false;
    }

    /**
     * More than three recorded uses counts as heavy use; with no user this returns false.
     */
    public boolean checkIsUseTooMuch() {
        LoginUser user = ApplicationLL.instance.getLoginUser();
        boolean isUseTooMuch = false;
        if (user != null && user.useCounts > 3) {
            isUseTooMuch = true;
        }
        return isUseTooMuch;
    }

    /**
     * Any total spend above 1 marks the user as having paid before; with no user this returns
     * false.
     */
    public boolean checkIsOpenVipOld() {
        LoginUser user = ApplicationLL.instance.getLoginUser();
        boolean isUseTooMuch = false;
        if (user != null && user.spentMoney > 1) {
            isUseTooMuch = true;
        }
        return isUseTooMuch;
    }

    /**
     * These prefixes come from MoneyUtils.getCurTimeInt(), evaluated once when the class loads, so
     * a long-lived process keeps the prefix it started with.
     */
    public static final String UPDATE_NICK_NAME_CHANCE = MoneyUtils.getCurTimeInt() + "_update_nickname";
    /**
     * Task tags; the dated ones reset every day.
     */
    public static final String TASK_TAG_SIGN = MoneyUtils.getCurTimeInt() + "_sign";
    public static final String TASK_TAG_SHARE = MoneyUtils.getCurTimeInt() + "_share";
    public static final String TASK_TAG_VIDEO = MoneyUtils.getCurTimeInt() + "_look_video";
    /**
     * Keys without a prefix, such as these three, never change with the prefix value.
     */
    public static final String TASK_TAG_COMMENT = "task_comment";
    public static final String TASK_TAG_BOX_FIRST = "task_tag_box_first";
    public static final String TASK_TAG_BOX_SECOND = "task_tag_box_second";
    public static final String TASK_TAG_PUBLISH = MoneyUtils.getCurTimeInt() + "_publish";

    /**
     * Logs in with the saved account if auto login is on and nobody is logged in.
     */
    public void autoLogin(final Context mContext, final SPUtils spUtils) {
        // Only runs when nobody is cached as logged in and a preference store is given.
        LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        if (spUtils != null && loginUser == null) {
            // Auto login defaults to on when the flag was never saved; needLoginAgain turns it
            // off.
            boolean isAutoLogin = spUtils.getBoolean(IS_AUTO_LOGIN, true);
            String account = spUtils.getString(LOGIN_ACCOUNT);
            String pwd = spUtils.getString(LOGIN_PASSWORD);
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd) && isAutoLogin) {
                LoginUser user = new LoginUser();
                user.setUsername(account);
                user.setPassword(pwd);
                user.login(new SaveListener<LoginUser>() {
                    @Override
                    public void done(final LoginUser bmobUser, BmobException e) {
                        if (e == null) {
                            // After login the current user is read back from BmobUser. Its use
                            // count is raised by one, and the channel, app version and device name
                            // are filled in before saving.
                            final LoginUser currentUser = BmobUser.getCurrentUser(LoginUser.class);
                            currentUser.useCounts = currentUser.useCounts + 1;
                            currentUser.downloadChannel = "kh_m192_tx";
                            currentUser.currentVersion = PkgUtil.getAppVersionName(mContext);
                            currentUser.mobileName = DevicesUtil.getPhoneName() + "_" + DevicesUtil.getPhoneType();
                            currentUser.update(new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    // The user is cached in this callback whatever e holds, and
                                    // only after the round trip, so code that runs earlier still
                                    // sees no user.
                                    ApplicationLL.instance.setLoginUser(currentUser);
                                    LogUtil.e("qx_hh", "\u81ea\u52a8\u767b\u5f55\u6210\u529f");
                                }
                            });
                        } else {
                            // A failed login is only logged; the saved credentials are kept.
                            LogUtil.e("qx_hh", "\u81ea\u52a8\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u8d26\u53f7\u5bc6\u7801\u662f\u5426\u6b63\u786e\uff01");
                        }
                    }
                });
            }
        }
    }

    /**
     * If a payment was flagged but the user is not VIP, grants a month of VIP and records the order;
     * otherwise clears the flag.
     */
    public void sysCheckVipIsLost(final LoginUser loginUser, SPUtils spUtils) {
        if (spUtils != null && loginUser != null) {
            // The flag is read from the passed store, which need not be the one held by this
            // class.
            boolean isFromWechatPayReturn = spUtils.getBoolean("pay_result_flag_draw", false);
            // A grant happens only when the flag is set and the user is not VIP. It adds 9.9 to
            // spentMoney and, once the update call returns, records a 31-day order of 9.9 whatever
            // e holds.
            if (isFromWechatPayReturn && !loginUser.isVip) {
                loginUser.setVip(true);
                loginUser.spentMoney = loginUser.spentMoney + 9.9;
                loginUser.update(new UpdateListener() {
                    @Override
                    public void done(BmobException e) {
                        createOrderId(loginUser, "\u5fae\u4fe1\u6389\u5355\u6682\u8865\u6708\u5361", 9.9, 31);
                    }
                });
            } else {
                // The flag is cleared only on this branch, so after a grant it stays set until a
                // later call sees the user as VIP.
                spUtils.putBoolean("pay_result_flag_draw", false);
            }

        }
    }

    public void updateUserCenterBg(final Context mActivity, final String _centerBg, final OnUpdateHeadListener listener) {
        LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        // Empty and unchanged values are skipped; only a new value is saved, and the listener is
        // called only on success.
        if (loginUser != null && !TextUtils.isEmpty(_centerBg) && !_centerBg.equals(loginUser.centerBgRName)) {
            loginUser.centerBgRName = _centerBg;
            loginUser.update(loginUser.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if (e != null) {
                        AlertUtil.showLong(mActivity, "\u66f4\u65b0\u5931\u8d25\uff1a" + e.getMessage());
                        return;
                    }
                    AlertUtil.showLong(mActivity, "\u66f4\u65b0\u4e2a\u4eba\u4e2d\u5fc3\u80cc\u666f\u76ae\u80a4\u6210\u529f!");
                    LogUtil.e("qx_hh", "\u7528\u6237\u4e2a\u4eba\u4e2d\u5fc3\u80cc\u666f\u76ae\u80a4\u5934\u50cf");
                    if (listener != null) {
                        listener.success();
                    }
                }
            });
            // Cached before the reply, as in updateUserHead.
            ApplicationLL.instance.setLoginUser(loginUser);
        }
    }

    public void needLoginAgain(final Context mContext) {
        // Clearing the cache and the auto-login flag together stops autoLogin from logging the
        // saved account back in.
        ApplicationLL.instance.setLoginUser(null);
        SPUtils spUtils = new SPUtils(mContext, "kh_draw");
        spUtils.putBoolean(IS_AUTO_LOGIN, false);
        Intent mIntent = new Intent(mContext, USLoginActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
        // application context.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(mIntent);
    }

    public void needLogin(final Context mContext) {
        Intent mIntent = new Intent(mContext, USLoginActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(mIntent);
    }

    public static final String NO_AGREE_TIP = "\u4f60\u6ca1\u6709\u540c\u610f\u76f8\u5173\u534f\u8bae\u548c\u4f7f\u7528\u8bfb\u53d6\u5b58\u50a8\u548c\u4fdd\u5b58\u56fe\u7247\u76f8\u5173\u7684\u6743\u9650\u6240\u4ee5\u65e0\u6cd5\u8fdb\u884c\u8fd9\u9879\u64cd\u4f5c\uff0c\u5982\u9700\u4f7f\u7528\u8bf7\u91cd\u65b0\u6253\u5f00\u8f6f\u4ef6\u5148\u540c\u610f\u76f8\u5173\u534f\u8bae\u548c\u6743\u9650...";
    public static final String NO_AGREE_OK = "\u9a6c\u4e0a\u53bb\u540c\u610f";
    public static final String NO_AGREE_CANCEL = "\u4e0d\u540c\u610f";


    /**
     * If the user declined the agreement and permissions, shows a dialog leading back to them.
     *
     * @return true if the dialog was shown
     */
    public boolean checkIsFirstShow(final Activity activity) {
        // Reads "isFirstShow", which is false when unset, so by default nothing is shown.
        final boolean isCanShow = getSpUtils().getBoolean("isFirstShow", false);
        if (isCanShow) {
            LDialog.openMessageDialog(NO_AGREE_OK, NO_AGREE_CANCEL, "\u6e29\u99a8\u63d0\u793a", NO_AGREE_TIP, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.okView:
                            LDialog.closeLDialog();
                            // Writes the int key "isCanShow" through the field, then opens
                            // USFirstAlertActivity in a new task.
                            spUtils.putInt("isCanShow", 0);
                            Intent mIntent = new Intent(activity, USFirstAlertActivity.class);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(mIntent);
                            break;
                        case R.id.cancleView:
                            LDialog.closeLDialog();
                            break;
                    }

                }
            }, activity);
        }
        // The return value reports whether the dialog was opened, letting callers such as
        // checkStorage stop there.
        return isCanShow;
    }

    public void checkStorage(final Activity mActivity, final OnLoadDataListener onLoadDataListener) {
        // A missing or finishing activity gets no dialog and no callback.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (checkIsFirstShow(mActivity)) {
            return;
        }
        // onLoadDataListener is forwarded only the success callback of the permission check.
        ICheckPermission.Ins().checkStorage(mActivity, "\uff08\u8bfb\u53d6\u672c\u5730\u7f13\u5b58\u8349\u7a3f,\u4fdd\u5b58\u56fe\u7247\u5230\u76f8\u518c\u7b49\u4ea7\u54c1\u529f\u80fd\uff09", new OnLoadDataListener() {
            @Override
            public void loadSuccess() {
                if (onLoadDataListener != null) {
                    onLoadDataListener.loadSuccess();
                }
            }
        });
    }

    /**
     * Opens the login screen if nobody is logged in.
     */
    public boolean checkUserLoginStatus(final Context mContext) {
        // Returns false after starting USLoginActivity and showing a long toast; callers should
        // stop the action on false.
        if (ApplicationLL.instance.getLoginUser() == null) {
            needLogin(mContext);
            AlertUtil.showLong(mContext, "\u4f7f\u7528\u9700\u8981\u5148\u767b\u5f55\u5662\uff0c\u5feb\u53bb\u767b\u5f55\u5427\uff01(\u9009\u62e9QQ\u6388\u6743\u767b\u5f55\u53ea\u9700\u4e00\u952e\u64cd\u4f5c\u5f88\u5feb\u7684\u54e6)");
            return false;
        }
        return true;
    }

    /**
     * Builds a timestamped file name, including the user's id when logged in.
     */
    public String getCurrentUserFileNameNow(String preName, String suffixName) {
        LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        // The pattern yields a 17-digit timestamp down to milliseconds, formatted in the device's
        // default time zone.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        // Example with a logged-in user: prefix "draw" and suffix ".png" give draw_<objectId>_<17
        // digits>.png. Without a user the result is draw<17 digits>.png, with no separators.
        String toFileName = preName + timestamp + suffixName;
        if(loginUser == null) {
            toFileName = preName + timestamp + suffixName;
        }else{
            toFileName = preName + "_" + loginUser.getObjectId() + "_" + timestamp + suffixName;
        }
        return toFileName;
    }

    public String getCurrentUserFileNameNowUseDrawPng() {
        // PNG names use the "draw" prefix.
        return getCurrentUserFileNameNow("draw", ".png");
    }

    public String getCurrentUserFileNameNowUseDrawJpg() {
        // JPG names use the "yljt" prefix.
        return getCurrentUserFileNameNow("yljt", ".jpg");
    }
}
