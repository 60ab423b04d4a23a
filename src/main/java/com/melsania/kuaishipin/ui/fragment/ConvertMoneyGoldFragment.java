/*
 * Lists the gold records returned by the user/userGoldDetails endpoint, using the same
 * recycler_view layout and reply type as the cash list but a ConvertMoneyAdapter. onCreateView
 * calls initView before initData, even though initView is declared later, so the adapter exists by
 * the time the reply is parsed. From the parsed reply only the goldRecords list of
 * ConvertMoneyBean is shown.
 */
package com.melsania.kuaishipin.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.adapter.ConvertMoneyAdapter;
import com.melsania.kuaishipin.base.BaseFragment;
import com.melsania.kuaishipin.bean.ConvertMoneyBean;
import com.melsania.kuaishipin.bean.RequestBodyBean;
import com.melsania.kuaishipin.bean.dto.HttpResultDTO;
import com.melsania.kuaishipin.http.HttpOkHttp;
import com.melsania.kuaishipin.utils.StringUtils;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ConvertMoneyGoldFragment extends BaseFragment {
    private View              view;
    private SwipeRecyclerView recyclerView;
    private ConvertMoneyAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(getContext(), R.layout.recycler_view, null);
        initView();
        initData();
        return view;
    }

    private void initData() {
        RequestBodyBean bodyBean = MyApplication.getRequestBodyBean();
        // The posted JSON carries an empty param map; nothing from this fragment is sent beyond
        // what the bean already holds.
        bodyBean.param = new HashMap<>();
        String json = StringUtils.toJson(bodyBean);

        HttpOkHttp.getInstance().requestPost("user/userGoldDetails", json, new HttpOkHttp.OkHttpCallBack() {
            @Override
            public void requestSuccess(String result) {
                Gson gson = new Gson();
                // TypeToken keeps the HttpResultDTO<ConvertMoneyBean> generic type at runtime so
                // Gson can build the nested bean.
                Type type = new TypeToken<HttpResultDTO<ConvertMoneyBean>>(){}.getType();
                HttpResultDTO<ConvertMoneyBean> model = gson.fromJson(result, type);

                // An absent data object, a null goldRecords or an empty list skips setNewData and
                // leaves the adapter contents unchanged.
                if(model.data != null && model.data.goldRecords != null && model.data.goldRecords.size() > 0) {
                    adapter.setNewData(model.data.goldRecords);
                }
            }

            @Override
            public void requestFailure(String errorString) {
            }
        });
    }

    private void initView() {
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Created before initData posts its request, since the success callback writes straight
        // into this adapter.
        adapter = new ConvertMoneyAdapter();
        recyclerView.setAdapter(adapter);
    }
}
