/*
 * Shows the current user's liked videos in a three-column grid. initData sends one POST with the
 * app-wide request body, and the response fills both the data field and the adapter. Tapping a
 * cell posts that same list on the event bus and opens the player at the tapped position, so the
 * position indexes into the list the player receives.
 */
package com.melsania.kuaishipin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.adapter.MyLikeVideoAdapter;
import com.melsania.kuaishipin.base.BaseActivity;
import com.melsania.kuaishipin.bean.VideoListBean;
import com.melsania.kuaishipin.bean.dto.HttpResultDTO;
import com.melsania.kuaishipin.http.HttpOkHttp;
import com.melsania.kuaishipin.utils.LiveEventBus;
import com.melsania.kuaishipin.utils.StringUtils;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class MyLikeVideoListActivity extends BaseActivity {

	public static void start(Context context, String id) {
		Intent intent = new Intent(context, MyLikeVideoListActivity.class);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}

	private SwipeRecyclerView recyclerView;
	private MyLikeVideoAdapter adapter;
	/**
	 * Last successful response, shared by the request callback and the click listener; it stays
	 * null until a response with data arrives.
	 */
	private VideoListBean data;

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.act_my_like_video;
	}


	@Override
	protected void initId() {
		recyclerView = findViewById(R.id.recycler_view);
	}

	@Override
	protected void initViewAndEvents() {
		onUmengEvent("USER_EVENT_ME_FAVOURITE", null);
		setTitle("我的点赞");
		recyclerView.setLayoutManager(new GridLayoutManager(this, 3, SwipeRecyclerView.VERTICAL, false));
		recyclerView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The list is posted before the player starts, so the player can read the list
				// that the position refers to.
				LiveEventBus.get().with("VIDEO_LIST_SHOW_DATA").post(data);
				VideoListShowActivity.start(mContext, position);
			}
		});
		adapter = new MyLikeVideoAdapter();
		recyclerView.setAdapter(adapter);
	}


	@Override
	protected void initData() {
		requestDatas();
	}

	private void requestDatas() {
		// The body is the shared request bean, which also carries the login token that
		// SettingActivity clears on logout.
		String json = StringUtils.toJson(MyApplication.getRequestBodyBean());
		HttpOkHttp.getInstance().requestPost("user/userDiggVideo", json, new HttpOkHttp.OkHttpCallBack() {
			@Override
			public void requestSuccess(String responseBody) {
				// The TypeToken keeps the generic type so that data is parsed as VideoListBean; a
				// null result or missing data leaves the grid as it was.
				HttpResultDTO<VideoListBean> tempData = new Gson().fromJson(responseBody, new TypeToken<HttpResultDTO<VideoListBean>>() {}.getType());
				if (tempData != null && tempData.data != null) {
					data = tempData.data;
					adapter.setNewData(data.videos);
				}
			}

			@Override
			public void requestFailure(String errorMessage) { }
		});
	}

}
