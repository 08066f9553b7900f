/*
 * Build and feature switches: the final fields are fixed at compile time, while the non-final
 * boolean flags are plain mutable statics that other code may change while the app runs.
 */
package company.szkj.quickdraw.common;

import company.szkj.quickdraw.R;

/**
 * 系统常量
 */

public class SystemConst {

    /**
     * @see #CONFIG_VERSION_USER_FLAG
     */
    public static final String CONFIG_VERSION = "kh_m192";


    /**
     * 版本标识
     */
    public static final String CONFIG_VERSION_USER_FLAG = "_tx";
    public static final String USER_FLAG_NO_COMMENT = "tx";

    public static boolean isOpenOnlineDraw = false;

    public static boolean isForbid = false;

    public static boolean isDrawNew = true;

    public static boolean adIsOpen = false;

    public static final boolean isForceNoOnline = false;

    /**
     * Picked when the class is initialized; with isForceNoOnline false it resolves to
     * R.string.reward_score_tip_only_draw.
     */
    public static final int GOLD_TIP = isForceNoOnline ? R.string.reward_score_tip : R.string.reward_score_tip_only_draw;

}
