/*
 * Builds the personal page. onCreateView inflates frag_my_page, registers event-bus observers,
 * looks up the avatar, name, gold and ad views, and fills them from the user and gold values held
 * by MyApplication. Posts on REFRESH_USER_DATA and REFRESH_USER_GOLD re-run the header and gold
 * refreshes. Clicks lead to the login, ConvertMoneyActivity, liked-video and settings screens,
 * with hasLogin gating the convert and header entries. A native express ad is requested each time
 * the fragment is shown again and placed in expressContainer once it renders.
 */
package com.melsania.kuaishipin.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.base.BaseFragment;
import com.melsania.kuaishipin.bean.UserBean;
import com.melsania.kuaishipin.config.TTAdManagerHolder;
import com.melsania.kuaishipin.ui.activity.ConvertMoneyActivity;
import com.melsania.kuaishipin.ui.activity.MyLikeVideoListActivity;
import com.melsania.kuaishipin.ui.activity.SettingActivity;
import com.melsania.kuaishipin.ui.activity.WechatLoginActivity;
import com.melsania.kuaishipin.utils.ImageLoaderManager;
import com.melsania.kuaishipin.utils.LiveEventBus;

import java.util.List;

public class MyPageFrag extends BaseFragment implements View.OnClickListener {
    /**
     * Root of the inflated layout, kept so initListener can look up its children after
     * onCreateView has inflated it.
     */
    private View             view;
    private FrameLayout      expressContainer;
    private SimpleDraweeView avatar;
    private TextView name;
    private TextView money_value;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports a named event through the base class once per fragment instance creation, not
        // each time the page is shown.
        onUmengEvent("USER_EVENT_ME_ICON_CLICK", null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(getContext(), R.layout.frag_my_page, null);
        initListener();
        // Must follow initListener, which assigns avatar and name; called earlier, those fields
        // would still be null.
        refreshHeadView();
        return view;
    }

    private void initListener() {
        LiveEventBus.get()
                .with("REFRESH_USER_DATA")
                .observe(this, new Observer<Object>() {
                    @Override
                    public void onChanged(@Nullable Object s) {
                        refreshHeadView();
                    }
                });

        LiveEventBus.get()
                .with("REFRESH_USER_GOLD")
                .observe(this, new Observer<Object>() {
                    @Override
                    public void onChanged(@Nullable Object s) {
                        refreshGold();
                    }
                });

        avatar = view.findViewById(R.id.avatar);
        name = view.findViewById(R.id.name);
        expressContainer = view.findViewById(R.id.express_container);
        money_value = view.findViewById(R.id.money_value);

        // Placed after money_value is looked up, since refreshGold writes to it.
        refreshGold();

        view.findViewById(R.id.my_like_con).setOnClickListener(this);
        view.findViewById(R.id.setting).setOnClickListener(this);
        view.findViewById(R.id.head_view).setOnClickListener(this);
        view.findViewById(R.id.confirm).setOnClickListener(this);

        // Stores the ad loader in the inherited mTTAdNative field, created against the host
        // activity.
        mTTAdNative = TTAdManagerHolder.get()
                .createAdNative(getActivity());

        // With ads disabled the container is hidden, so the ad slot takes no space on the page.
        if(MyApplication.disableAd){
            expressContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void nativeExpressAdCallBack(List<TTNativeExpressAd> list) {
        super.nativeExpressAdCallBack(list);
        // mTTAd is read right after the base call, so it has to be set by then; the listener is
        // bound before render() so the render callbacks reach it.
        bindAdListener(mTTAd);
        mTTAd.render();
    }

    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {

            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                //渲染成功
                expressContainer.removeAllViews();
                expressContainer.addView(view);
            }
        });

    }

    private void refreshGold() {
        // Concatenating with an empty string makes a String whatever type getGold returns; an int
        // passed straight to setText would be taken as a string resource id.
        money_value.setText("" + MyApplication.getGold());
    }

    private void refreshHeadView() {
        UserBean userBean = MyApplication.getUserBean();
        // Both branches call display; a null or empty avatar is passed as an empty string.
        if(!TextUtils.isEmpty(userBean.avatar)) {
            ImageLoaderManager.display(avatar, "" + MyApplication.getUserBean().avatar);
        } else {
            ImageLoaderManager.display(avatar, "");
        }

        // A null nickname shows as empty text.
        name.setText(userBean.nickname);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // The convert entry opens WechatLoginActivity until hasLogin is true, and
            // ConvertMoneyActivity after that.
            case R.id.confirm:
                if(!MyApplication.getUserBean().hasLogin) {
                    WechatLoginActivity.start(getContext());
                } else {
                    ConvertMoneyActivity.start(getContext());
                }
                break;
            case R.id.head_view:
                // A header tap from a signed-in user does nothing.
                if(!MyApplication.getUserBean().hasLogin) {
                    WechatLoginActivity.start(getContext());
                }
                break;
            case R.id.my_like_con:
                MyLikeVideoListActivity.start(getContext(), "");
                break;

            case R.id.setting:
                SettingActivity.start(getContext());
                break;

            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged fires only on hide and show changes, not on first display, so an ad is
        // requested here each time the page becomes visible again after being hidden.
        if(!hidden) {
            loadExpressAd(expressContainer);
        }
    }
}
