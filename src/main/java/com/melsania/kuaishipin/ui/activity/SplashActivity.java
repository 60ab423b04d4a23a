/*
 * Drives app start-up. On first launch it shows a consent dialog, then asks for location and then
 * base permissions. It then fetches a token or reuses a stored one and fires the user, sign-in, ad
 * and global config requests. A location fix triggers a device upload, whose success loads the
 * first page of videos; the first video is preloaded and ad insertion runs before the list is
 * posted on the event bus and the opening-screen ad activity starts. A 10 s timer keeps re-running
 * the request step until navigation, and the startActivityFinished flag lets navigation happen at
 * most once.
 */
package com.melsania.kuaishipin.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.mmkv.MMKV;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.base.BaseActivity;
import com.melsania.kuaishipin.bean.AdConfig;
import com.melsania.kuaishipin.bean.GlobalConfigBean;
import com.melsania.kuaishipin.bean.RequestBodyBean;
import com.melsania.kuaishipin.bean.SignConfigBean;
import com.melsania.kuaishipin.bean.UserBean;
import com.melsania.kuaishipin.bean.UserContainerBean;
import com.melsania.kuaishipin.bean.VideoBean;
import com.melsania.kuaishipin.bean.VideoListBean;
import com.melsania.kuaishipin.bean.dto.HttpResultDTO;
import com.melsania.kuaishipin.config.Constance;
import com.melsania.kuaishipin.config.TTAdManagerHolder;
import com.melsania.kuaishipin.http.HttpOkHttp;
import com.melsania.kuaishipin.listener.MyLocationListener;
import com.melsania.kuaishipin.utils.ActivityUtils;
import com.melsania.kuaishipin.utils.DialogBean;
import com.melsania.kuaishipin.utils.DialogUtils;
import com.melsania.kuaishipin.utils.LiveEventBus;
import com.melsania.kuaishipin.utils.PermissionUtil;
import com.melsania.kuaishipin.utils.StringUtils;
import com.melsania.kuaishipin.utils.cache.PreloadManager;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";
    private RxPermissions rxPermissions;
    private DialogUtils dialogUtils;
    /**
     * Replaced by a new client on every startLocation call, so after a retry it no longer points
     * at the client whose fix may still be pending.
     */
    public LocationClient mLocationClient = null;
    /**
     * Written by the location callback and read by uploadUserInfo, which only runs from that
     * callback.
     */
    private BDLocation mLocation;
    /**
     * Set when the user leaves for system settings from the permission dialog; onRestart consumes
     * it once.
     */
    private boolean isSettingResult = false;
    /**
     * Cleared by the first getAdConfig call, so the ad config is requested at most once per
     * splash, whatever the outcome.
     */
    private boolean loadAdConfigOnce = true;
    /**
     * Set once navigation begins; it blocks a second navigation and blocks a new retry loop.
     */
    private boolean startActivityFinished = false;
    /**
     * Together with timerTask this is the retry loop; both are null when no loop is running.
     */
    private Timer timer;
    private TimerTask timerTask;

    protected void initId() {
        //全屏显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        onUmengEvent("USER_EVENT_APP_LUNCH", null);
        rxPermissions = new RxPermissions(this);
        // mTTAdNative is inherited from the base class; it is created here, before the start-up
        // flow begins.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        initAction();
    }

    private void initAction() {
        // An empty IS_FIRST_APP value means the consent dialog was never accepted; only choice "2"
        // writes "1", so reading the documents or closing keeps the dialog for the next launch.
        if (TextUtils.isEmpty(MMKV.defaultMMKV().decodeString("IS_FIRST_APP"))) {
            DialogBean dialogBean = new DialogBean();
            // Choices "0" and "1" open the agreement and privacy pages and start nothing else; "2"
            // accepts and continues; "3" closes the splash.
            dialogBean.showCustomerServiceDialog(this, 9, choice -> {
                if ("0".equals(choice)) {
                    WebViewActivity.start(this, "用户协议", "http://web.app.example/video/agreement/");
                } else if ("1".equals(choice)) {
                    WebViewActivity.start(this, "隐私政策", "http://web.app.example/video/privacy/");
                } else if ("2".equals(choice)) {
                    MMKV.defaultMMKV().encode("IS_FIRST_APP", "1");
                    startAction();
                } else if ("3".equals(choice)) {
                    finish();
                }
            });
            // Back and outside taps can't dismiss the dialog, so start-up only continues through
            // an explicit choice.
            dialogBean.setCancelable(false);
            dialogBean.setCanceledOnTouchOutside(false);
            dialogUtils = new DialogUtils(dialogBean);
            dialogUtils.show();
        } else {
            startAction();
        }
    }

    private void startAction() {
        // Location is asked first; requestLocationPermission moves on to the base permissions
        // whatever the answer, so a denied location does not stop start-up.
        if (!hasPermission(Constance.REQUEST_LOCATION)) {
            requestLocationPermission();
        } else {
            if (hasPermission(Constance.REQUEST_BASE_PERMISSION)) {
                startRequest();
            } else {
                requestPermission();
            }
        }
    }

    @Override
    protected void initData() {
    }

    private void getAdConfig() {
        // The flag is cleared before the request goes out, so timer retries never send a second ad
        // config request, even when the first one failed.
        if (!loadAdConfigOnce) return;
        loadAdConfigOnce = false;

        RequestBodyBean bean = MyApplication.getRequestBodyBean();
        bean.param = new HashMap<>();
        String postData = StringUtils.toJson(bean);
        HttpOkHttp.getInstance().requestPost("config/getAdConfig", postData, new HttpOkHttp.OkHttpCallBack() {
            @Override
            public void requestSuccess(String json) {
                HttpResultDTO<AdConfig> resultDTO = new Gson().fromJson(json, new TypeToken<HttpResultDTO<AdConfig>>() {
                }.getType());

                // Null data is still handed to MyApplication, but only non-null data overwrites
                // the cached AD_CONFIG entry.
                MyApplication.setAdConfig(resultDTO.data);
                if (resultDTO.data != null) {
                    MMKV.defaultMMKV().encode("AD_CONFIG", resultDTO.data);
                }
                if (resultDTO.data != null && resultDTO.data.ads != null && resultDTO.data.ads.size() > 0) {
                    // Only the first ad entry's appId is used; a missing or empty list leaves the
                    // app id as it was.
                    MyApplication.setAppIdAD(resultDTO.data.ads.get(0).appId);
                }

            }

            @Override
            public void requestFailure(String error) {

            }
        });
    }

    private void startRequest() {
        // Schedules the 10 s retry loop only once. Retries call back into this method while timer
        // is already set; a retry running while navigation stops the timer must not start a new one.
        if (timer == null && !startActivityFinished) {
            startAgainRequest();
        }
        // The default "" stands for no stored token; then requestUserToken fetches one and starts
        // the remaining requests itself, otherwise they run directly here.
        String tokenValue = MMKV.defaultMMKV().decodeString("TOKEN", "");
        if (TextUtils.isEmpty(tokenValue)) {
            requestUserToken();
        } else {
            startLocation();
            requestUserInfo();
            getIndexSignConfig();//获取签到配置
            getAdConfig();
            getGlobalConfig();
        }
    }

    private void getGlobalConfig() {
        RequestBodyBean bean = MyApplication.getRequestBodyBean();
        bean.param = new HashMap<>();
        String postData = StringUtils.toJson(bean);
        HttpOkHttp.getInstance().requestPost("config/getGlobalConfig", postData, new HttpOkHttp.OkHttpCallBack() {
            @Override
            public void requestSuccess(String json) {
                HttpResultDTO<GlobalConfigBean> resultDTO = new Gson().fromJson(json, new TypeToken<HttpResultDTO<GlobalConfigBean>>() {
                }.getType());
                // A response without data leaves the ad switch as it was.
                if (resultDTO.data != null) {
                    MyApplication.disableAd = resultDTO.data.disableAd;
                }
            }

            @Override
            public void requestFailure(String error) {

            }
        });
    }

    /**
     * Each call builds a new client with address lookup enabled, so the fix carries city, province
     * and district; the listener passes the fix to uploadUserInfo and stops the client that
     * produced it.
     */
    private void startLocation() {
        //声明LocationClient类
        mLocationClient = new LocationClient(getApplicationContext());
        // A retry may replace mLocationClient before this client's fix arrives.
        LocationClient client = mLocationClient;
        //声明监听函数
        MyLocationListener myLocationListener = new MyLocationListener();
        //声明LocationClientOption对象
        LocationClientOption option = new LocationClientOption();
        //注册监听函数
        mLocationClient.registerLocationListener(myLocationListener);
        //需将配置好的LocationClientOption对象，通过setLocOption方法传递给LocationClient对象使用
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        myLocationListener.setLocationCallBack(new MyLocationListener.LocationCallBack() {
            @Override
            public void getLocation(BDLocation location) {
                mLocation = location;
                Log.d(TAG, "receive location:" + location.getCity() + "," + location.getCountry());
                uploadUserInfo();
                // Stopping here means one upload per client; timer retries create new clients and
                // so new uploads.
                client.stop();
            }
        });
        mLocationClient.start();
    }

    private void requestPermission() {
        // requestEachCombined emits one Permission for the whole group: granted only when every
        // permission was granted, and shouldShowRequestPermissionRationale when at least one
        // denied permission can still be asked.
        rxPermissions.requestEachCombined(Constance.REQUEST_BASE_PERMISSION).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) {
                if (permission.granted) {
                    startRequest();
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // A plain denial asks again straight away; the loop ends only on a grant or on
                    // a denial the system will no longer prompt for.
                    requestPermission();
                } else {
                    DialogBean commonDialog = new DialogBean();
                    commonDialog.showCommonDialog(SplashActivity.this, 0, "权限申请", "为保证你正常使用app，请前往系统设置开启相应权限"
                            , "取消", "去设置", content -> finish(), content -> {
                                isSettingResult = true;
                                PermissionUtil.gotoPermission(SplashActivity.this);
                            });
                    dialogUtils = null;
                    commonDialog.setCancelable(false);
                    commonDialog.setCanceledOnTouchOutside(false);
                    dialogUtils = new DialogUtils(commonDialog);
                    dialogUtils.show();
                }
            }
        });
    }

    private void requestLocationPermission() {
        rxPermissions.requestEachCombined(Constance.REQUEST_LOCATION).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) {
                // The location answer itself is ignored; only the base permissions decide the next
                // step.
                if (hasPermission(Constance.REQUEST_BASE_PERMISSION)) {
                    startRequest();
                } else {
                    requestPermission();
                }
            }
        });
    }

    private void requestCacheDatas() {
        RequestBodyBean bean = MyApplication.getRequestBodyBean();
        // Always asks for the first page of the home feed.
        bean.page = 1;
        String postData = StringUtils.toJson(bean);
        HttpOkHttp.getInstance().requestPost("video/index", postData, new HttpOkHttp.OkHttpCallBack() {
            @Override
            public void requestSuccess(String json) {
                HttpResultDTO<VideoListBean> resultDTO = new Gson().fromJson(json, new TypeToken<HttpResultDTO<VideoListBean>>() {
                }.getType());
                // With no videos, the list (possibly null) is still posted and the app moves on,
                // so the splash never waits on an empty feed.
                if (resultDTO == null || resultDTO.data == null || resultDTO.data.videos == null || resultDTO.data.videos.size() == 0) {
                    LiveEventBus.get().with("FIST_PAGE_CACHE_VIDEO").post(resultDTO == null ? null : resultDTO.data);
                    startOpenADVActivity();
                    return;
                }
                cacheFirstVideo(resultDTO.data);
            }

            @Override
            public void requestFailure(String error) {

            }
        });
    }

    private void cacheFirstVideo(VideoListBean videoListBean) {
        if (videoListBean.videos == null) return;
        // Preloading and the ad step run whenever at least one video came back; the empty list is
        // handled before this is called.
        if (videoListBean.videos.size() > 0) {
            VideoBean videoBean = videoListBean.videos.get(0);
            // Only the first video's url is handed to the preload manager, at position 0.
            PreloadManager.getInstance(this).addPreloadTask(videoBean.url, 0);
            // formatVideoBeans and initAppAds come from the base class; on this path navigation
            // happens only through videoWithAdCallBack or appAdsCallBack.
            formatVideoBeans(videoListBean.videos);
            initAppAds();
        }
    }

    @Override
    protected void videoWithAdCallBack() {
        // Posts the base-class mVideoList, wrapped in a new VideoListBean, under the same key as
        // the empty-feed path, then navigates; startOpenADVActivity ignores repeat calls, so both
        // hooks firing still opens one screen.
        super.videoWithAdCallBack();
        VideoListBean videoListBean = new VideoListBean();
        videoListBean.videos = mVideoList;
        LiveEventBus.get().with("FIST_PAGE_CACHE_VIDEO").post(videoListBean);
        startOpenADVActivity();
    }

    @Override
    protected void appAdsCallBack() {
        // Same post-and-navigate step as videoWithAdCallBack, reached through the app ads hook
        // instead.
        super.appAdsCallBack();
        VideoListBean videoListBean = new VideoListBean();
        videoListBean.videos = mVideoList;
        LiveEventBus.get().with("FIST_PAGE_CACHE_VIDEO").post(videoListBean);
        startOpenADVActivity();
    }

    private void requestUserToken() {
        RequestBodyBean bean = MyApplication.getRequestBodyBean();
        String postData = StringUtils.toJson(bean);
        HttpOkHttp.getInstance().requestPost("user/getUserToken", postData, new HttpOkHttp.OkHttpCallBack() {
            @Override
            public void requestSuccess(String json) {
                HttpResultDTO<UserContainerBean> resultDTO = new Gson().fromJson(json, new TypeToken<HttpResultDTO<UserContainerBean>>() {
                }.getType());
                // Without data the in-memory token is cleared and nothing else starts; the next
                // timer run finds no stored token and asks again.
                if (resultDTO.data == null) {
                    MyApplication.getRequestBodyBean().token = "";
                } else {
                    // The token is stored in MMKV, so later launches skip this request, and is set
                    // on the body from MyApplication.getRequestBodyBean, which the following
                    // requests serialise.
                    MMKV.defaultMMKV().encode("TOKEN", resultDTO.data.token);
                    MyApplication.newUserRedPacket = resultDTO.data.newUserRedPacket;
                    MyApplication.getRequestBodyBean().token = resultDTO.data.token;
                    MyApplication.setUserBean(resultDTO.data.userInfo);
                    MyApplication.setGold(resultDTO.data.userInfo.goldAmount);

                    // These are the same calls startRequest makes with a stored token, minus
                    // requestUserInfo, since the user data came with this response.
                    startLocation();
                    getIndexSignConfig();//获取签到配置
                    getAdConfig();
                    getGlobalConfig();
                }
            }

            @Override
            public void requestFailure(String error) {

            }
        });
    }

    private void requestUserInfo() {
        RequestBodyBean bean = MyApplication.getRequestBodyBean();
        String postData = StringUtils.toJson(bean);
        HttpOkHttp.getInstance().requestPost("user/userDetails", postData, new HttpOkHttp.OkHttpCallBack() {
            @Override
            public void requestSuccess(String json) {
                HttpResultDTO<UserBean> resultDTO = new Gson().fromJson(json, new TypeToken<HttpResultDTO<UserBean>>() {
                }.getType());
                // No data clears only the in-memory token; the TOKEN entry in MMKV is left as is.
                if (resultDTO.data == null) {
                    MyApplication.getRequestBodyBean().token = "";
                } else {
                    MyApplication.setUserBean(resultDTO.data);
                    MyApplication.newUserRedPacket = resultDTO.data.newUserRedPacket;
                    MyApplication.setGold(resultDTO.data.goldAmount);
                }
            }

            @Override
            public void requestFailure(String error) {

            }
        });
    }

    /**
     * Reads mLocation, so it may only run after a fix; success continues start-up by loading the
     * video feed.
     */
    private void uploadUserInfo() {
        RequestBodyBean bean = MyApplication.getRequestBodyBean();
        Map<String, Object> map = new HashMap<>();
        // The city decides all three fields: a fix with city "" sends "" for province and district
        // too, even when the fix has a province name.
        map.put("city", TextUtils.isEmpty(mLocation.getCity()) ? "" : mLocation.getCity());
        map.put("province", TextUtils.isEmpty(mLocation.getCity()) ? "" : mLocation.getProvince());
        map.put("district", TextUtils.isEmpty(mLocation.getCity()) ? "" : mLocation.getDistrict());
        bean.param = map;
        String postData = StringUtils.toJson(bean);
        HttpOkHttp.getInstance().requestPost("device/updateDevice", postData, new HttpOkHttp.OkHttpCallBack() {
            @Override
            public void requestSuccess(String json) {
                // Failure does nothing here; the flow continues only through the next timer run.
                requestCacheDatas();
            }

            @Override
            public void requestFailure(String error) {

            }
        });
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.act_splash;
    }

    @Override
    protected void initViewAndEvents() {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("----->", "onRestart");
        try {
            // The flag is cleared after the re-request so a later restart that did not come from
            // settings doesn't ask again.
            if (isSettingResult) {
                requestPermission();
                isSettingResult = false;
            }
        } catch (Exception e) {

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash without reaching navigation must not leave the retries running.
        stopAgainRequest();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void getIndexSignConfig() {
        RequestBodyBean bean = MyApplication.getRequestBodyBean();
        bean.param = new HashMap<>();
        String postData = StringUtils.toJson(bean);
        HttpOkHttp.getInstance().requestPost("indexSign/getIndexSignConfig", postData, new HttpOkHttp.OkHttpCallBack() {
            @Override
            public void requestSuccess(String json) {
                HttpResultDTO<SignConfigBean> resultDTO = new Gson().fromJson(json, new TypeToken<HttpResultDTO<SignConfigBean>>() {
                }.getType());
                // Null data is stored as well, replacing any earlier sign-in config.
                MyApplication.setSignConfigsBean(resultDTO.data);
            }

            @Override
            public void requestFailure(String error) {

            }
        });
    }

    /**
     * Runs startRequest on the Timer's own background thread, first after 10 s and then every 10
     * s, until stopAgainRequest cancels it.
     */
    private void startAgainRequest() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                startRequest();
            }
        };
        timer.schedule(timerTask, 10000, 10000);
    }

    private void stopAgainRequest() {
        // Both are cancelled and nulled; a null timer would let startRequest schedule a new loop,
        // which startActivityFinished blocks once navigation has begun.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void startOpenADVActivity() {
        // Navigation happens once, whichever of the empty-feed path, the two ad hooks or a retry
        // gets here first.
        if (!startActivityFinished) {
            startActivityFinished = true;
            stopAgainRequest();
            goToMainActivity();
        }
    }

    private void goToMainActivity() {
        // With a WechatLoginActivity already open, the splash neither opens the ad screen nor
        // finishes; startActivityFinished is already set, so no later call navigates either.
        if (ActivityUtils.get().isActivityExist(WechatLoginActivity.class)) {
            return;
        }
        OpenScreenADVActivity.start(this);
        // Finishing removes the splash from the back stack, so back from the ad screen does not
        // return here.
        finish();
    }
}
