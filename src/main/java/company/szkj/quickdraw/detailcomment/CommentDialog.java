/*
 * A comment-entry dialog that validates typed text before handing it on. showDialog inflates the
 * layout and wires the confirm view; each tap runs the checks in order (empty, blank, too much
 * whitespace, length, listed words). The first failing check shows a toast and leaves the dialog
 * open. Only text passing every check reaches the registered OnCommentListener, after which the
 * dialog closes.
 */
package company.szkj.quickdraw.detailcomment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.widget.dailog.BaseDialog;

import company.szkj.quickdraw.R;

public class CommentDialog extends BaseDialog {
    /**
     * Upper bound on the trimmed text's length in UTF-16 chars; the raw input may be longer.
     */
    public static final int maxPublicNumber = 256;
    /**
     * Set by setOnCommentListener; it may be null, in which case a valid comment is dropped.
     */
    public OnCommentListener onCommentListener;

    /**
     * Substrings that cause a comment to be rejected.
     */
    public static final String[] SensitiveWords = new String[]{
            "账号", "密码", "加Q", "加q", "qq", "QQ", "Qq", "qQ", "微信", "wx", "加微", "共产党", "阴道", "阴唇",
            "爱液", "法轮功", "傻逼", "鸡巴", "鸡鸡", "鸡儿", "骚逼", "眼瞎", "丑死", "杀人", "卖批", "卖逼", "奸杀",
            "强奸", "强暴", "轮奸", "诱奸", "这么丑", "送号", "触漫", "画世界", "摸胸", "娇喘", "呻吟", "搞黄色",
            "口交", "破处", "援交", "狗日", "日逼", "吸毒", "嫖娼", "人肉", "阳具", "去死吧", "操你", "艹你", "妈逼",
            "流水水", "抽插", "逗逼", "丑丑", "交流群", "钉钉", "活体器官", "邪教", "做爱", "水乳交融", "退党", "六四",
            "淫荡", "淫妇", "阴核", "玉穴", "自慰", "淫水", "金瓶梅", "招妓", "招鸡", "淫书", "一夜情", "一本道",
            "东京热", "幼女", "中共", "脱光衣服", "射了", "射在里面", "猛烈的抽搐", "吃屎", "衣服凌乱", "是瞎子",
            "TM的", "特丑", "sb", "眼睛瞎", "性生活"
    };


    /**
     * Does a plain, case-sensitive substring scan over the list and returns true on the first hit;
     * null or empty input returns false.
     */
    public static boolean isHasSensitiveWord(String contentNew) {
        if (TextUtils.isEmpty(contentNew)) return false;

        for (int i = 0; i < SensitiveWords.length; i++) {
            if (contentNew.contains(SensitiveWords[i])) return true;
        }
        return false;
    }

    @Override
    public void showDialog(final Context mContext) {
        // Runs first because the views below are looked up through alertDialog.
        init(mContext, R.layout.dialog_comment);
        final EditText dailog_input_content = alertDialog.findViewById(R.id.dailog_input_content);
        final TextView okView = alertDialog.findViewById(R.id.okView);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == okView) {
                    String content = dailog_input_content.getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        AlertUtil.showLong(mContext, "请输入评论内容!");
                        return;
                    }

                    //过滤后的新评论内容
                    String contentNew = content.trim();
                    if (TextUtils.isEmpty(contentNew)) {
                        AlertUtil.showLong(mContext, "请不要输入空格!");
                        return;
                    }

                    // Integer division sets the threshold; with 30 raw chars it is 10, so a 9-char
                    // trimmed text is rejected and a 10-char one passes. Only leading and trailing
                    // whitespace counts, since trim removes nothing inside.
                    if(contentNew.length() < content.length()/3){
                        AlertUtil.showLong(mContext, "请不要输入过多的空格!");
                        return;
                    }

                    if (contentNew.length() > maxPublicNumber) {
                        AlertUtil.showLong(mContext, "评论输入超过" + maxPublicNumber + "字!");
                        return;
                    }


                    if (isHasSensitiveWord(contentNew)) {
                        AlertUtil.showLong(mContext, "请不要输入敏感词汇!");
                        return;
                    }

                    if (onCommentListener != null) {
                        // Passes the trimmed text that the checks above measured.
                        onCommentListener.setComment(contentNew);
                    }
                    // Reached only when every check passes; each earlier return keeps the dialog
                    // open for editing.
                    closeLDialog();
                }
            }
        };
        okView.setOnClickListener(clickListener);
        showDialog();
    }


    public void setOnCommentListener(OnCommentListener onCommentListener) {
        this.onCommentListener = onCommentListener;
    }

    public interface OnCommentListener {
        void setComment(String comment);
    }

}
