/*
 * Shows a dialog anchored to the bottom of the screen that lists the comments on one video and
 * lets the user add one. getInstance puts the video id in the fragment arguments. onCreateView
 * reads the id back, builds the list and its adapter in initView, then requestDatas posts
 * comment/list and fills the adapter when the reply arrives. The send button checks for a login
 * token, puts the typed text at the top of the list and logs an analytics event.
 */
package com.melsania.kuaishipin.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.adapter.CommentAdapter;
import com.melsania.kuaishipin.bean.CommentBean;
import com.melsania.kuaishipin.bean.CommentListBean;
import com.melsania.kuaishipin.bean.RequestBodyBean;
import com.melsania.kuaishipin.bean.UserBean;
import com.melsania.kuaishipin.bean.dto.HttpResultDTO;
import com.melsania.kuaishipin.http.HttpOkHttp;
import com.melsania.kuaishipin.ui.activity.WechatLoginActivity;
import com.melsania.kuaishipin.utils.DeviceUtil;
import com.melsania.kuaishipin.utils.StringUtils;
import com.melsania.kuaishipin.utils.T;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class BottomDialog extends DialogFragment {
    private CommentAdapter adapter;
    private EditText comment;
    /**
     * Holds the dialog most recently built by getInstance; each call replaces it.
     */
    private static BottomDialog fragment;

    private String awemeId;
    public BottomDialog() {
    }

    /**
     * Always returns a new dialog, since the field is cleared just before the null check; the id
     * travels in the arguments Bundle under the key awemeId, which onCreateView reads back.
     */
    public static BottomDialog getInstance(String id){
        fragment = null;
        if (fragment == null) {
            fragment = new BottomDialog();

        }
        Bundle bundle = new Bundle();
        bundle.putString("awemeId",id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the dialog starts, its window is made full width, placed at the bottom, given
        // a transparent background and the enter and exit animation.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;// 设置靠下
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // 透明背景
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 出入场动画
        window.setWindowAnimations(R.style.pattern_switch_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature is requested before the layout is inflated and returned, while window
        // features can still be set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_common_bottom, container, false);
        // The id must be read before requestDatas, which sends it as the awemeId param.
        awemeId = getArguments().getString("awemeId");
        // initView runs first because the request callback writes to the adapter it creates.
        initView(view);
        requestDatas();
        return view;
    }

    private void requestDatas() {
        // The request body from MyApplication gets the video id and a page size of 50, then is
        // turned into JSON.
        RequestBodyBean requestBodyBean = MyApplication.getRequestBodyBean();
        Map<String, Object> param = new HashMap<>();
        param.put("awemeId", awemeId);
        requestBodyBean.param = param;
        requestBodyBean.size = 50;
        String requestBodyJson = StringUtils.toJson(requestBodyBean);
        HttpOkHttp.getInstance().requestPost("comment/list", requestBodyJson, new HttpOkHttp.OkHttpCallBack() {
            @Override
            public void requestSuccess(String response) {
                Type type = new TypeToken<HttpResultDTO<CommentListBean>>() {
                }.getType();
                HttpResultDTO<CommentListBean> httpResultDTO = new Gson().fromJson(response, type);
                // HttpOkHttp calls this on the main thread, so the adapter can be updated here;
                // the fetched comments replace whatever was shown.
                adapter.setNewData(httpResultDTO.data.comments);
            }

            // Failures are ignored, so the list stays as it was, which is empty on first load.
            @Override
            public void requestFailure(String errorMsg) {

            }
        });

    }

    private void initView(View view) {
        comment = view.findViewById(R.id.comment);
        RecyclerView dialogRecyclerView = view.findViewById(R.id.recycler);
        dialogRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CommentAdapter();
        dialogRecyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(dialogRecyclerView);
        view.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a token the login screen opens and nothing is added.
                if (TextUtils.isEmpty(MyApplication.getRequestBodyBean().token)) {
                    WechatLoginActivity.start(getContext());
                    return;
                }
                String content = comment.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    UserBean userBean = MyApplication.getUserBean();
                    CommentBean commentBean = new CommentBean();
                    commentBean.avatar = userBean.avatar;
                    commentBean.nickname = userBean.nickname;
                    commentBean.text = content;
                    // The new comment, built from the current user's avatar and nickname, goes in
                    // at position 0 so it shows first, and the input is cleared; this handler
                    // sends no comment request itself.
                    adapter.addData(0, commentBean);
                    comment.setText("");
                    // Analytics event parameters are the video id, the device id and the current
                    // user id.
                    Map<String, String> map = new HashMap<>();
                    map.put("video_id", awemeId);
                    map.put("device_id", DeviceUtil.getMEID(getActivity()));
                    map.put("user_id", MyApplication.getCurrentUserId());
                    MobclickAgent.onEvent(getActivity(), "USER_EVENT_VIDEO_COMMENT_POST", map);
                } else {
                    // Empty text only shows a toast.
                    T.showT(getContext(), "评论不能为空");
                }


            }
        });
    }
}
