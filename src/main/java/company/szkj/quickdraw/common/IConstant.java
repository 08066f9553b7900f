/*
 * Shared constants for preference keys, intent extra keys, ad slot IDs, draw types and usage
 * limits; classes that implement the interface, such as PageJumpUtils, use them without
 * qualification.
 */
package company.szkj.quickdraw.common;

public interface IConstant {

    String BMOB_APPLICATION_ID = "YOUR_BMOB_APPLICATION_ID";

    String SP_DEFAULT_NAME = "kh_draw";

    String APP_TAG = "qx_hh";

    int LIST_MAX_COUNT = 200;

    String USER_ID = "user_id";

    /**
     * banner ID
     */
    String SpotPosID = "YOUR_SPOT_POS_ID";
    String DrawToolsBannerID = "YOUR_DRAW_TOOLS_BANNER_ID";

    /**
     * 开屏 ID
     */
    String SplashPosID = "YOUR_SPLASH_POS_ID";

    /**
     * 插屏 ID
     */
    String NativeExpressPosID = "YOUR_NATIVE_EXPRESS_POS_ID";
    /**
     * 激励 ID
     */
    String TaskFreeGetVideoID = "YOUR_TASK_FREE_GET_VIDEO_ID";

    String APPID = "YOUR_AD_APP_ID";

    /**
     * =============================  Intent 跳转   =========================================
     */
    String TYPE_TAG = "type_tag";

    /**
     * SharedPreferences 保存相关
     */
    String DRAFT_INFO = "draft_info";
    String DRAW_INFO = "draw_info";
    String DRAFT_INFO_AUTO_SAVE_JSON = "automatically_save";
    String DRAFT_INFO_AUTO_SAVE_PATH = "automatically.png";

    String DRAW_INFO_IS_LOAD_AGAIN = "draw_info_is_load_again";

    //作画其他类型
    int DRAW_TYPE_DEFAULT = 0;
    //拍照
    int DRAW_TYPE_PHOTO = 3011;
    //作画免费使用的内置素材类型
    int DRAW_TYPE_LOCAL_RESOURCE = 3012;

    float IMAGE_RATIO = 0.642F;
    String LOGIN_USER_BEAN = "login_user_bean";

    String DRAW_AS_OTHER_FILE_PATH = "draw_as_other_file_path";
    String IMAGE_PATH = "image_path";

    //非会员草稿箱限制
    int LOCAL_DRAFT_LIMIT_NO_VIP = 3;
    //会员草稿箱
    int LOCAL_DRAFT_LIMIT_MONTH_VIP = 6;
    int LOCAL_DRAFT_LIMIT_YEAR_VIP = 20;

    /**
     * 上传作品限制
     */
    int UPLOAD_DRAW_LIMIT = SystemConst.isOpenOnlineDraw ? 37 : LOCAL_DRAFT_LIMIT_NO_VIP;
    /**
     * 兑换vip 所需金币
     */
    int EXCHANGE_VIP_LIMIT = 1000;

    static String SERVICE_OUT_SET = "服务器拥挤,获取数据较慢稍后再试...";
    String UPLOAD_DRAW_ENTITY = "upload_draw_entity";

    //自定义请求码
    int REQUEST_CODE_CHOOSE_IMAGE = 2011;
}
