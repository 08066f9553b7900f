package company.szkj.quickdraw.draw;

import java.io.Serializable;

/**
 * 画作上传/保存本地时传给下一个界面的数据（Intent extra "upload_draw_entity"）
 */
public class UploadDrawEntity implements Serializable {
    //画作图片文件路径
    public String filePath;
    //画作笔数
    public int drawPaintNumber;
}
