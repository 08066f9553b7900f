/*
 * Fragment counterpart of ABaseActivity: initCreateData takes the host activity as an
 * ABaseActivity and builds the same helpers around it, and initHeaderView and initLoadingView look
 * up the header and loading views in a given root view. The rest switches between content and the
 * loading frame, pauses Glide while a list is dragged, hides the soft keyboard and starts
 * activities with one extra. Header setters tolerate missing views, but the loading switches need
 * initLoadingView to have run first.
 */
package company.szkj.quickdraw.base;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vellatec.platform.common.BaseInjectFragment;
import com.vellatec.platform.utils.SPUtils;
import com.vellatec.platform.widget.recyclerview.PtrRecyclerView;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.common.CommonBusiness;
import company.szkj.quickdraw.common.IConstant;
import company.szkj.quickdraw.common.PageJumpUtils;
import company.szkj.usersystem.UserSystemUtils;

import java.io.Serializable;

/**
 * 说明：Fragment基类
 */
public abstract class BaseFragment extends BaseInjectFragment implements IConstant {
    /**
     * Set only in initCreateData; until then it is null, and goActivity and the back arrow depend
     * on it.
     */
    protected ABaseActivity mActivity;
    public CommonBusiness commonBusiness;                 //公共业务
    public PageJumpUtils pageJumpUtils;                   //页面跳转工具
    public SPUtils spUtils;
    public UserSystemUtils userSystemUtils;

    //Header视图
    protected ImageView ivLeft;
    protected ImageView ivRight;
    protected TextView tvTitle;
    protected TextView tvRight;
    protected LinearLayout ll_head_layout;

    //loading
    protected FrameLayout fLLoading;

    /**
     * The cast throws ClassCastException unless the host activity extends ABaseActivity;
     * preferences use the same kh_draw name as the activity, and no GrowthData is created here.
     */
    @Override
    public void initCreateData() {
        mActivity = (ABaseActivity) getActivity();
        commonBusiness = new CommonBusiness(mActivity);
        pageJumpUtils = new PageJumpUtils(mActivity);
        spUtils = new SPUtils(mActivity, "kh_draw");
        userSystemUtils = new UserSystemUtils();
    }

    /**
     * Searches the supplied root view because the fragment's views are not reachable through
     * findViewById on the fragment; missing ids leave nulls that the setters check.
     */
    public void initHeaderView(View rootView) {
        ll_head_layout = rootView.findViewById(R.id.ll_head_layout);
        ivLeft = rootView.findViewById(R.id.ivLeft);
        ivRight = rootView.findViewById(R.id.ivRight);
        tvTitle = rootView.findViewById(R.id.tvTitle);
        tvRight = rootView.findViewById(R.id.tvRight);
    }

    public void initLoadingView(View rootView) {
        fLLoading = rootView.findViewById(R.id.fLLoading);
    }

    /**
     * A null view makes this a no-op; otherwise fLLoading is used without a check, so
     * initLoadingView must have found it or this throws NullPointerException.
     */
    public void showContent(View linearLayout) {
        if (linearLayout == null) return;
        linearLayout.setVisibility(View.VISIBLE);
        fLLoading.setVisibility(View.GONE);
    }

    /**
     * Mirror of showContent: content is hidden and the loading frame shown, so the two are always
     * in opposite states after either call.
     */
    public void showLoading(View linearLayout) {
        if (linearLayout == null) return;
        linearLayout.setVisibility(View.GONE);
        fLLoading.setVisibility(View.VISIBLE);
    }

    public void enableBack() {
        if (ivLeft != null) {
            ivLeft.setVisibility(View.VISIBLE);
            ivLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes the host activity rather than just leaving the fragment.
                    mActivity.finish();
                }
            });
        }
    }

    public void setTitle(CharSequence title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setRightTitle(CharSequence title) {
        if (tvRight != null) {
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(title);
        }
    }

    public void setTitleBg(int resId) {
        if (ll_head_layout != null) {
            ll_head_layout.setBackgroundColor(resId);
        }
    }

    /**
     * 增加滑动图片加载限制
     */
    public void enableImageLoaderLimit(final ABaseActivity mActivity, PtrRecyclerView ptrRecyclerView) {
        // Requests pause when a drag starts and resume only at idle; a fling (SETTLING) hits the
        // default branch, so loading stays paused from the drag until the list stops.
        ptrRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        imageResume(mActivity);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        imagePause(mActivity);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only delegates to the superclass; scroll offsets play no part in the pausing.
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Same pause and resume wiring as the overload above, for the ad-aware list view.
     */
    public void enableImageLoaderLimit(final ABaseActivity mActivity, PtrAdRecyclerView ptrRecyclerView) {
        ptrRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        imageResume(mActivity);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        imagePause(mActivity);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * 暂停加载
     */
    public void imagePause(ABaseActivity mActivity) {
        // Glide.with(activity) returns the request manager tied to that activity, so only that
        // page's image loads pause.
        Glide.with(mActivity).pauseRequests();

    }

    /**
     * 恢复加载
     */
    public void imageResume(ABaseActivity mActivity) {
        // Undoes imagePause for the same activity's request manager.
        Glide.with(mActivity).resumeRequests();
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        // The keyboard is hidden only when the input method is active and some view has focus with
        // a window token; HIDE_NOT_ALWAYS hides it only if it was not forced open.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getActivity().getCurrentFocus() != null) {
            if (getActivity().getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 页面跳转
     */
    @Override
    protected void goActivity(Class<?> classname) {
        // Uses mActivity as the Intent context, so initCreateData must have run before any jump.
        startActivity(new Intent(mActivity, classname));
    }

    @Override
    protected void goActivity(Class<?> classname, String name, int id) {
        // The int is stored under the given key, so the target must read it back as an int extra
        // with the same key.
        Intent intent = new Intent(mActivity, classname);
        intent.putExtra(name, id);
        startActivity(intent);
    }

    @Override
    protected void goActivity(Class<?> classname, String name, String id) {
        Intent intent = new Intent(mActivity, classname);
        intent.putExtra(name, id);
        startActivity(intent);
    }

    @Override
    protected void goActivity(Class<?> classname, String name, Serializable obj) {
        // The object travels in the Intent extras, so it and everything it references must be
        // serializable.
        Intent intent = new Intent(mActivity, classname);
        intent.putExtra(name, obj);
        startActivity(intent);
    }
}
