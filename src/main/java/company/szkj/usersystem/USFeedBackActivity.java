/*
 * Collects feedback text and a contact string, checks both lengths, and saves them as a
 * FeedBackInfo row. The row is tied to the current user's objectId when someone is logged in. The
 * submit button is disabled while the save runs and re-enabled in both the success and failure
 * callbacks, so one tap produces one save.
 */
package company.szkj.usersystem;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.StringOperationUtil;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.ABaseActivity;
import company.szkj.quickdraw.entity.FeedBackInfo;

public class USFeedBackActivity extends ABaseActivity{

    private EditText feedback_input,feedback_contact;
    private Button feedback_submit;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.us_activity_feed_back);
        initHeaderView();
        enableBack();
        setTitle(resources.getString(R.string.feedback_title));
        feedback_input = findViewById(R.id.feedback_input);
        feedback_contact = findViewById(R.id.feedback_contact);
        feedback_submit = findViewById(R.id.feedback_submit);
        // The listener field is set by its initializer when the object is built, before this
        // method runs, so it is non-null here.
        feedback_submit.setOnClickListener(onClickListener);
    }


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.feedback_submit:
                    String input = feedback_input.getText().toString();
                    String contact = feedback_contact.getText().toString();
                    // Content needs more than 5 characters, so 6 or more; a 5-character message is
                    // rejected with the too-short toast.
                    if(StringOperationUtil.IsNotEmpty(input)&&(input.length()>5)){
                        // Contact needs more than 7 characters: an 8-digit number passes, and a
                        // 7-character one opens the contact dialog. The content check runs first,
                        // so short content reports only the content error.
                        if(StringOperationUtil.IsNotEmpty(contact)&&(contact.length()>7)){
                            feedback_submit.setEnabled(false);
                            FeedBackInfo feedBackInfo = new FeedBackInfo();
                            // Anonymous feedback is still saved, with an empty imei instead of an
                            // objectId.
                            if(ApplicationLL.instance.getLoginUser()!=null){
                                feedBackInfo.imei = ApplicationLL.instance.getLoginUser().getObjectId();
                            }else{
                                feedBackInfo.imei = "";
                            }
                            feedBackInfo.content = input;
                            feedBackInfo.contact = "" + contact;
                            feedBackInfo.save(new SaveListener() {
                                @Override
                                public void done(Object o, BmobException e) {
                                    if (e == null) {
                                        AlertUtil.showLong(mActivity, ""+resources.getString(R.string.feedback_tip));
                                        // Only a successful save clears both inputs; on failure
                                        // the text stays so the user can resend it.
                                        feedback_input.setText("");
                                        feedback_contact.setText("");
                                        feedback_submit.setEnabled(true);
                                    } else {
                                        AlertUtil.showLong(mActivity, ""+resources.getString(R.string.failed_to_submit));
                                        feedback_submit.setEnabled(true);
                                    }
                                }
                            });
                        }else{
                            AlertUtil.showDialogAlert(mActivity, "请留下你的联系方式哦，方便客服及时处理和通知您(QQ，微信号都可以)!");
                        }
                    }else{
                        AlertUtil.showLong(mActivity, "意见内容字数太少!");
                    }
                    break;
            }
        }
    };
}
