/*
 * Shows an uploader's profile page for the uid passed in the intent. One request fills the header
 * with name, avatar, signature and formatted counts; another fills a three-column grid with that
 * user's videos. The last loaded list is kept so a tap can hand the whole list over the event bus
 * to VideoListShowActivity together with the tapped position. Both requests put the uid into the
 * param map of the body from MyApplication.getRequestBodyBean before posting.
 */
package com.melsania.kuaishipin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.adapter.MyLikeVideoAdapter;
import com.melsania.kuaishipin.base.BaseActivity;
import com.melsania.kuaishipin.bean.RequestBodyBean;
import com.melsania.kuaishipin.bean.UserBean;
import com.melsania.kuaishipin.bean.UserContainerBean;
import com.melsania.kuaishipin.bean.VideoListBean;
import com.melsania.kuaishipin.bean.dto.HttpResultDTO;
import com.melsania.kuaishipin.http.HttpOkHttp;
import com.melsania.kuaishipin.utils.ImageLoaderManager;
import com.melsania.kuaishipin.utils.LiveEventBus;
import com.melsania.kuaishipin.utils.StringUtils;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.HashMap;
import java.util.Map;

public class UpPageActivity extends BaseActivity {
    private SimpleDraweeView avatar;
    private SwipeRecyclerView recyclerView;
    private TextView fans;
    private TextView follow;
    private TextView like;
    private TextView introduce;
    private MyLikeVideoAdapter adapter;
    /**
     * Read from the "uid" extra in initData and sent as the only param in both requests.
     */
    private String uid;
    /**
     * Stays null until findUpUserVideo returns data; the click handler posts it as it is.
     */
    private VideoListBean data;

    /**
     * The uid is stored under the "uid" extra, the key initData reads.
     */
    public static void start(Context context, String uid) {
        Intent intent = new Intent(context, UpPageActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        uid = getIntent().getStringExtra("uid");
        // The two requests are independent, and either may return first.
        requestUserDatas();
        requestDatas();
    }

    @Override
    protected void initId() {
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    protected void initViewAndEvents() {
        avatar = findViewById(R.id.avatar);
        fans = findViewById(R.id.fans);
        follow = findViewById(R.id.follow);
        like = findViewById(R.id.like);
        introduce = findViewById(R.id.introduce);

        // Three columns, scrolling vertically.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The whole list goes out under VIDEO_LIST_SHOW_DATA before the activity starts;
                // position is the grid index, which matches an index in data.videos because the
                // adapter shows that list.
                LiveEventBus.get().with("VIDEO_LIST_SHOW_DATA").post(data);
                VideoListShowActivity.start(mContext, position, VideoListShowActivity.UP_PAGE);
            }
        });
        adapter = new MyLikeVideoAdapter();
        recyclerView.setAdapter(adapter);

    }

    private void initHeadView(UserBean beanData) {
        setTitle(beanData.nickname + "");
        // A null avatar is passed as "" to the image loader.
        ImageLoaderManager.display(avatar, beanData.avatar == null ? "" : beanData.avatar);
        // Counts are turned into strings first because getFormatCount takes a string.
        fans.setText(StringUtils.getFormatCount(beanData.followerCount + ""));
        follow.setText(StringUtils.getFormatCount(beanData.followingCount + ""));
        like.setText(StringUtils.getFormatCount(beanData.totalFavorited + ""));
        introduce.setText(beanData.signature);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.act_up_page;
    }

    private void requestUserDatas() {
        RequestBodyBean bean = MyApplication.getRequestBodyBean();
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        bean.param = map;
        String postData = StringUtils.toJson(bean);
        HttpOkHttp.getInstance().requestPost("user/upUserDetails", postData, new HttpOkHttp.OkHttpCallBack() {
            @Override
            public void requestSuccess(String json) {
                HttpResultDTO<UserContainerBean> resultDTO = new Gson().fromJson(json, new TypeToken<HttpResultDTO<UserContainerBean>>() {
                }.getType());
                // Missing data or a missing user leaves the header as it was.
                if (resultDTO == null || resultDTO.data == null || resultDTO.data.upUser == null) return;
                initHeadView(resultDTO.data.upUser);
            }

            @Override
            public void requestFailure(String error) {

            }
        });
    }

    private void requestDatas() {
        RequestBodyBean bean = MyApplication.getRequestBodyBean();
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        bean.param = map;
        String postData = StringUtils.toJson(bean);
        HttpOkHttp.getInstance().requestPost("video/findUpUserVideo", postData, new HttpOkHttp.OkHttpCallBack() {
            @Override
            public void requestSuccess(String json) {
                HttpResultDTO<VideoListBean> resultDTO = new Gson().fromJson(json, new TypeToken<HttpResultDTO<VideoListBean>>() {
                }.getType());
                // No data leaves both the grid and the stored list unchanged.
                if (resultDTO == null || resultDTO.data == null) return;
                data = resultDTO.data;
                if (data != null) {
                    // data and the adapter get the same list, so grid positions line up with what
                    // the click handler posts.
                    adapter.setNewData(data.videos);
                }
            }

            @Override
            public void requestFailure(String error) {

            }
        });
    }

}
