/*
 * Runs the home tab: a vertical pager of short videos with ad pages mixed in, plus timed gold
 * rewards and sign-in popups. Video lists arrive from a sticky cache event or from paged
 * "video/index" requests, pass through the base-class formatters into the adapter, and startPlay
 * moves the one shared VideoView onto whichever page is selected. While a video plays, goldTimer
 * posts ticks to the handler every 200 ms, which fill moneyProgress up to 20000 and then claim
 * watch gold from the server. Other timers run the banner cooldown (kept in MMKV), reload the
 * bottom banner every 30 seconds and show the sign popup 10 seconds after start. Reward-video
 * results return through completeRewardVideoAdCallBack, which picks the reward by currentAdType.
 */
package com.melsania.kuaishipin.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.util.L;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.adapter.Tiktok2Adapter;
import com.melsania.kuaishipin.base.BaseFragment;
import com.melsania.kuaishipin.bean.AddWatchGoldBean;
import com.melsania.kuaishipin.bean.RequestBodyBean;
import com.melsania.kuaishipin.bean.VideoBean;
import com.melsania.kuaishipin.bean.VideoListBean;
import com.melsania.kuaishipin.bean.dto.HttpResultDTO;
import com.melsania.kuaishipin.config.TTAdManagerHolder;
import com.melsania.kuaishipin.controller.TikTokController;
import com.melsania.kuaishipin.http.HttpOkHttp;
import com.melsania.kuaishipin.utils.CountDownTimerUtils;
import com.melsania.kuaishipin.utils.DialogBean;
import com.melsania.kuaishipin.utils.DialogUtils;
import com.melsania.kuaishipin.utils.LiveEventBus;
import com.melsania.kuaishipin.utils.Logger;
import com.melsania.kuaishipin.utils.StringUtils;
import com.melsania.kuaishipin.utils.T;
import com.melsania.kuaishipin.utils.Utils;
import com.melsania.kuaishipin.utils.cache.PreloadManager;
import com.melsania.kuaishipin.widget.ProgressView;
import com.melsania.kuaishipin.widget.VerticalViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页
 */
public class FirstPageFrag extends BaseFragment implements View.OnClickListener, Tiktok2Adapter.AdStateListener {

    private static final String TAG = "FirstPageFrag";

    /**
     * When fewer than this many items remain from the selected page to the end, the next page is
     * fetched; with 10 items and page 6 selected, 10 - 6 = 4 < 5 triggers requestDatas.
     */
    private static final int DEFAULT_PRELOAD_NUMBER = 5;

    /**
     * Set to 3 by the sign popup, 4 by the clock sign card and 5 by the banner button.
     * completeRewardVideoAdCallBack reads it to decide which reward to grant, and it is also sent
     * as goldType; the initial 0 matches none of those branches.
     */
    int currentAdType = 0;

    private VerticalViewPager mViewPager;

    private View view;
    private TikTokController mController;
    private ProgressBar progress_bar;
    private VideoView mVideoView;
    private Tiktok2Adapter mTiktok2Adapter;
    private PreloadManager mPreloadManager;
    /**
     * Sampling timer created in startInitVideo and cancelled in onDestroy; it feeds
     * currentVideoBarPositionMax.
     */
    private Timer timer;
    private ImageView ad_clock, ad_banner;
    private TextView clock;
    private LinearLayout clock_bg;
    /**
     * Countdown shown in the clock views; startClockTime cancels it before creating a new one, so
     * at most one runs.
     */
    private CountDownTimerUtils timerUtils;
    private TTNativeExpressAd mBottomAd;
    FrameLayout bottom_banner_container;
    private ImageView bottom_ad_close;

    /**
     * Page number sent with the next list request. It starts at 1, and page == 1 is how the
     * completion paths know the first batch has arrived and playback must start; it goes up only
     * after a batch is actually added.
     */
    private int page = 1;


    /**
     * Stops onPageSelected from starting overlapping requests; it is set there and cleared by
     * every completion path, including empty or failed responses.
     */
    private boolean loading = false;
    private TextView add_gold;
    /**
     * Ad object of the ad page most recently played; startPlay destroys it when a different ad
     * page is played.
     */
    private TTNativeExpressAd adOriginal;

    /**
     * Earning-bar value, raised by 200 per qualifying tick and matching moneyProgress's maximum of
     * 20000; checkWatchGold resets it to 0 when it claims gold.
     */
    int progress = 0;

    ProgressView moneyProgress;

    /**
     * Cleared by the close button or by the global ad switch; once false, startPlay keeps the
     * bottom container hidden for every page.
     */
    private boolean showBottomBanner = true;//是否展示底部横幅

    /**
     * Debounce for the reward-video button in the dialogs: a click sets it false and a timer sets
     * it back to true one second later, so repeated taps load only one ad.
     */
    boolean adCanClicked = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initId must run first because initView's initAdGlobalConfig uses ad_banner and clock_bg.
        // initVideo creates the adapter over the still-empty list so that later
        // notifyDataSetChanged calls have something to refresh.
        view = View.inflate(getContext(), R.layout.frag_first_page, null);
        initId();
        initVideo();
        initView();

        // The spinner stays up until startInitVideo hides it when the first batch is shown.
        progress_bar.setVisibility(View.VISIBLE);
        // Being sticky, this observer also receives a list posted before the fragment existed. A
        // null or empty cached list falls back to fetching the current page from the server.
        LiveEventBus.get()
                .with("FIST_PAGE_CACHE_VIDEO", VideoListBean.class)
                .observeSticky(this, new Observer<VideoListBean>() {
                    @Override
                    public void onChanged(VideoListBean videoDataBean) {
                        if (videoDataBean == null || videoDataBean.videos == null || videoDataBean.videos.size() == 0) {
                            requestDatas();
                        } else {
                            initVideosData(videoDataBean.videos);
                        }
                    }
                });
        // Reloads the index sign configuration and may schedule the sign popup again if the user
        // has not signed yet.
        LiveEventBus.get()
                .with("FIST_PAGE_REFRESH_AD_CONFIG", Object.class)
                .observeSticky(this, new Observer<Object>() {
                    @Override
                    public void onChanged(Object data) {
                        getIndexSignConfig();
                        startTodaySignAd();
                    }
                });
        loadAd();
        return view;
    }

    /**
     * Built on the thread that creates the fragment, so the timer threads below post their
     * messages here and the UI work in each case runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted by loadTodaySignAd ten seconds later. The checks from startTodaySignAd
                // are repeated because sign state, gold and the ad switch can change during the
                // delay.
                case 999:
                    // 签到加倍广告
                    if (MyApplication.getUserBean() == null || MyApplication.getUserBean().userSignModel == null || MyApplication.getUserBean().userSignModel.haveSign) {
                        return;
                    }
                    if (MyApplication.getDaySignGold() == 0) {
                        return;
                    }
                    if(MyApplication.disableAd){
                        return;
                    }
                    // A fragment destroyed during the delay has no activity to show the dialog in.
                    if (getActivity() == null) {
                        return;
                    }
                    // Marked before the dialog is shown, so startTodaySignAd and this case skip
                    // the popup from now on, even if the dialog is then dismissed.
                    MyApplication.getUserBean().userSignModel.haveSign = true;
                    // Preloads the express ad that the dialog gets through mTTAd.
                    loadExpressAd(null, 305.0F, 244.0F);
                    currentAdType = 3;
                    DialogBean dialogBean = new DialogBean();
                    // The first callback claims the plain reward with multiple 1. The second
                    // starts a reward video whose result comes back to
                    // completeRewardVideoAdCallBack with currentAdType 3.
                    dialogBean.showSignDialog(getActivity(), 13, MyApplication.getDaySignGold() + "", currentAdType, mTTAd, new Utils.StringCallBack() {
                        @Override
                        public void success(String s) {
                            Map map = new HashMap();
                            map.put("gold", MyApplication.getDaySignGold());
                            map.put("goldType", currentAdType);
                            map.put("multiple", 1);
                            map.put("userId", MyApplication.getUserBean().id);
                            requestAddSignGold(map);
                            MyApplication.addGold(MyApplication.getDaySignGold() + "");
                        }
                    }, new Utils.StringCallBack() {
                        @Override
                        public void success(String s) {
                            if(!adCanClicked){
                                return;
                            }
                            adCanClicked = false;
                            loadRewardVideoAd(MyApplication.getAdIdFromType(2), 1);
                            TimerTask timerTask = new TimerTask() {
                                @Override
                                @MainThread
                                public void run() {
                                    adCanClicked = true;
                                }
                            };
                            Timer timer = new Timer();
                            timer.schedule(timerTask, 1000);
                        }
                    });
                    dialog = new DialogUtils(dialogBean);
                    dialog.show();
                    break;
                // Posted by the bottom-banner timer each time its counter reaches 30.
                case 998:
                    loadBottomBannerAd(MyApplication.getAdIdFromType(5), bottom_banner_container);
                    break;
                // Posted every 200 ms by goldTimer. arg1 is the player position for a normal
                // video, or the milliseconds counted since the timer started on an ad page.
                case 0:
                    // 首页赚钱进度条
                    int duration = msg.arg1;
                    Log.e("timer", progress + "-->" + isFinishVideo()+"-->"+duration);
                    // Runs first so that a bar filled on the previous tick is paid out and reset
                    // to 0 before the check below.
                    checkWatchGold();
                    // When the bar is full or more than 90% of the video has been watched, the
                    // video is recorded in hasVideosGold, so STATE_PLAYING and adStart will not
                    // start the gold timer for it again.
                    if (progress >= 20000 || isFinishVideo()) {
                        MyApplication.hasVideosGold.put(mVideoList.get(mCurPos).awemeId, "1");
                    } else {
                        // Progress only grows while arg1 is under 15000, so roughly the first 15
                        // seconds of each video count. The bar needs 20000 / 200 = 100 such ticks,
                        // which is about 20 seconds of counted playback spread over several
                        // videos.
                        if (duration < 15000) {
                            progress += 200;
                            moneyProgress.setProgress(progress);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Sets up every ad feature at start: preloads an express ad, starts the sign-card countdown
     * and the bottom-banner timer, starts the banner cooldown only when banner ads exist, and
     * schedules the sign popup.
     */
    private void loadAd() {
        // 插屏广告
        loadExpressAd(null, 305.0F, 244.0F);
        startClockTime();
        startBottomBannerTimer();
        if (MyApplication.getBannerAds().size() != 0)
            startBannerTimer();

        startTodaySignAd();
    }

    /**
     * Nothing is scheduled if the user or sign model isn't loaded, the user has already signed, or
     * today's sign gold is 0.
     */
    private void startTodaySignAd() {
        if (MyApplication.getUserBean() == null || MyApplication.getUserBean().userSignModel == null || MyApplication.getUserBean().userSignModel.haveSign) {
            return;
        }
        if (MyApplication.getDaySignGold() == 0) {
            return;
        }
        loadTodaySignAd();
    }

    @Override
    protected void completeRewardVideoAdCallBack(double[] multiple) {
        super.completeRewardVideoAdCallBack(multiple);
        if (currentAdType == 5) {
            if (multiple[0] == -1) {
                // 取消观看
                bannerTime = 60;
                return;
            }
            addBannerAdSignGold(multiple);
        } else if (currentAdType == 3) {
            if (multiple[0] == -1) {
                multiple[0] = 1;
            }
            Map map = new HashMap();
            map.put("gold", MyApplication.getDaySignGold());
            map.put("goldType", currentAdType);
            map.put("multiple", multiple[0]);
            map.put("userId", MyApplication.getUserBean().id);
            requestAddSignGold(map);
            MyApplication.addGold(MyApplication.getDaySignGold() * multiple[0] + "");
            justShowGoldDialog((int) (MyApplication.getDaySignGold() * multiple[0]) + "");
        } else if (currentAdType == 4) {
            if (multiple[0] == -1) {
                multiple[0] = 1;
            }
            Map map = new HashMap();
            map.put("gold", MyApplication.getTodaySignCardIndexGold());
            map.put("goldType", currentAdType);
            map.put("multiple", multiple[0]);
            map.put("userId", MyApplication.getUserBean().id);
            requestAddSignGold(map);
            MyApplication.addGold(MyApplication.getTodaySignCardIndexGold() * multiple[0] + "");
            justShowGoldDialog((int) (MyApplication.getTodaySignCardIndexGold() * multiple[0]) + "");
            // Consumes the sign ad just used, stores today's date plus the current millis under
            // the MMKV key, and restarts the countdown from getTodaySignCardLeftDuration.
            if (MyApplication.getIndexSignAds().size() > 0)
                MyApplication.getIndexSignAds().remove(0);

            MMKV.defaultMMKV().encode("TODAY_SIGN_CARD_INDEX_LEFT_DURATION", StringUtils.getCurrentDateStr() + StringUtils.getSystemTimeMillis());
            startClockTime();
        }
    }


    @Override
    protected void loadBottomBannerAdCallBack(List<TTNativeExpressAd> ads) {
        super.loadBottomBannerAdCallBack(ads);
        mBottomAd = ads.get(0);
        mBottomAd.render();
    }

    /**
     * Each call creates its own Timer for a single run ten seconds later, which posts message 999
     * to the handler.
     */
    private void loadTodaySignAd() {
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            @MainThread
            public void run() {
                Message message = new Message();
                message.what = 999;
                handler.sendMessage(message);
            }
        };
        timer.schedule(timerTask, 1000*10);//延时十秒弹出签到弹窗
    }

    /**
     * banner广告签到
     *
     * @param multiple
     */
    private void addBannerAdSignGold(double[] multiple) {
        startBannerTimer();
        if (MyApplication.getBannerAds().size() == 1) {
            ad_banner.setVisibility(View.GONE);
            MMKV.defaultMMKV().encode("BANNER_TIME", 60);
            stopBannerTimer();
            bannerTime = 60;
        }
        loadExpressAd(null, 305.0F, 244.0F);
        DialogBean dialogBean = new DialogBean();
        dialogBean.showSignDialog(getActivity(), 13, MyApplication.getBannerAds().get(0).gold + "", currentAdType, mTTAd, new Utils.StringCallBack() {
            @Override
            public void success(String s) {
                Map map = new HashMap();
                map.put("gold", MyApplication.getBannerAds().get(0).gold);
                map.put("goldType", currentAdType);
                map.put("multiple", 1);
                map.put("userId", MyApplication.getUserBean().id);
                requestAddSignGold(map);
                MyApplication.addGold(MyApplication.getBannerAds().get(0).gold + "");
                MyApplication.getBannerAds().remove(0);
            }
        }, new Utils.StringCallBack() {
            @Override
            public void success(String s) {
            }
        });
        dialog = new DialogUtils(dialogBean);
        dialog.show();
    }

    /**
     * Opened by tapping the clock views, with type 4. Claiming consumes the first index sign ad,
     * stamps the time in MMKV and restarts the countdown, the same steps as the type-4 branch of
     * completeRewardVideoAdCallBack.
     */
    private void loadSignCardAd() {
        loadExpressAd(null, 305.0F, 244.0F);
        currentAdType = 4;
        DialogBean dialogBean = new DialogBean();
        dialogBean.showSignDialog(getActivity(), 13, MyApplication.getTodaySignCardIndexGold() + "", currentAdType, mTTAd, new Utils.StringCallBack() {
            @Override
            public void success(String s) {
                Map map = new HashMap();
                map.put("gold", MyApplication.getTodaySignCardIndexGold());
                map.put("goldType", currentAdType);
                map.put("multiple", 1);
                map.put("userId", MyApplication.getUserBean().id);
                requestAddSignGold(map);
                MyApplication.addGold(MyApplication.getTodaySignCardIndexGold() + "");
                if (MyApplication.getIndexSignAds().size() > 0)
                    MyApplication.getIndexSignAds().remove(0);

                MMKV.defaultMMKV().encode("TODAY_SIGN_CARD_INDEX_LEFT_DURATION", StringUtils.getCurrentDateStr() + StringUtils.getSystemTimeMillis());
                startClockTime();
            }
        }, new Utils.StringCallBack() {
            @Override
            public void success(String s) {
                if(!adCanClicked){
                    return;
                }
                adCanClicked = false;
                loadRewardVideoAd(MyApplication.getAdIdFromType(2), 1);
                TimerTask timerTask = new TimerTask() {
                    @Override
                    @MainThread
                    public void run() {
                        adCanClicked = true;
                    }
                };
                Timer timer = new Timer();
                timer.schedule(timerTask, 1000);
            }
        });
        dialog = new DialogUtils(dialogBean);
        dialog.show();
    }

    private void initId() {
        clock = view.findViewById(R.id.clock);
        progress_bar = view.findViewById(R.id.progress_bar);
        ad_clock = view.findViewById(R.id.ad_clock);
        ad_clock.setOnClickListener(this);
        clock.setOnClickListener(this);

        clock_bg = view.findViewById(R.id.clock_bg);

        ad_banner = view.findViewById(R.id.ad_banner);
        ad_banner.setOnClickListener(this);

        // With no banner rewards configured the button starts hidden; refreshIndexSignConfig can
        // show it later.
        if (MyApplication.getBannerAds().size() == 0) {
            ad_banner.setVisibility(View.GONE);
        }

        bottom_banner_container = view.findViewById(R.id.bottom_banner_container);

        bottom_ad_close = view.findViewById(R.id.bottom_ad_close);
        bottom_ad_close.setOnClickListener(this);
    }

    private void initView() {
        // A single player for the whole pager; startPlay releases it and moves it into the
        // selected page's container.
        mVideoView = new VideoView<>(getContext());
        mVideoView.setLooping(true);
        // 设置全面屏
        mVideoView.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP);

        //使用自定义的控制器
        mController = new TikTokController(getContext());
        mVideoView.setVideoController(mController);

        add_gold = view.findViewById(R.id.add_gold);

        moneyProgress = view.findViewById(R.id.money_progress);
        moneyProgress.setOnClickListener(this);
        // The maximum equals the 20000 thresholds used by the handler and checkWatchGold.
        moneyProgress.setMax(20000);

        // Restored from MMKV with a default of 60, so a cooldown stopped partway carries on from
        // its stored count; 60 means ready.
        bannerTime = MMKV.defaultMMKV().decodeInt("BANNER_TIME", 60);

        initAdGlobalConfig();
        initVideoViewListener();
    }


    /**
     * 广告全局开关
     */
    private void initAdGlobalConfig() {
        if(MyApplication.disableAd){
            ad_banner.setVisibility(View.GONE);
            clock_bg.setVisibility(View.GONE);
            showBottomBanner = false;
        }
    }

    /**
     * 开始签到加倍倒计时
     */
    private void startClockTime() {
        if (timerUtils != null)
            timerUtils.cancel();
        timerUtils = null;
        if (MyApplication.getIndexSignAds().size() > 0 && !MyApplication.disableAd) {
            clock_bg.setVisibility(View.VISIBLE);
            ad_clock.setVisibility(View.VISIBLE);
            clock.setVisibility(View.VISIBLE);
            timerUtils = new CountDownTimerUtils(clock_bg, ad_clock, clock, MyApplication.getTodaySignCardLeftDuration(), 1000);
            timerUtils.start();
        } else {
            clock_bg.setVisibility(View.GONE);
            ad_clock.setVisibility(View.GONE);
            clock.setVisibility(View.GONE);
        }

    }

    /**
     * Requests the current page. An empty or failed response only clears loading, leaving page
     * unchanged so the next trigger asks for the same page again. If app ads are not yet loaded
     * and ads are enabled, the base class merges them and finishes in videoWithAdCallBack;
     * otherwise the list is formatted and finished here.
     */
    private void requestDatas() {
        RequestBodyBean bodyBean = MyApplication.getRequestBodyBean();
        bodyBean.page = page;
        String json = StringUtils.toJson(bodyBean);
        HttpOkHttp.getInstance().requestPost("video/index", json, new HttpOkHttp.OkHttpCallBack() {
            @Override
            public void requestSuccess(String response) {
                HttpResultDTO<VideoListBean> httpResultDTO = new Gson().fromJson(response, new TypeToken<HttpResultDTO<VideoListBean>>() {
                }.getType());
                if (httpResultDTO == null || httpResultDTO.data == null || httpResultDTO.data.videos == null || httpResultDTO.data.videos.size() == 0) {
                    loading = false;
                    return;
                }
                if (MyApplication.ads.size() == 0 && !MyApplication.disableAd) {
                    requestDataWithAppAds(httpResultDTO.data.videos);
                } else {
                    formatVideoBeans(httpResultDTO.data.videos);
                    formatVideoCallBack();
                }
            }

            @Override
            public void requestFailure(String response) {
                loading = false;
            }
        });
    }

    /**
     * Completion path for lists that were merged with the app's own ads by the base class.
     */
    @Override
    protected void appAdsCallBack(List<VideoBean> videoBeans) {
        super.appAdsCallBack(videoBeans);
        formatVideoBeans(videoBeans);
        formatVideoCallBack();
    }

    /**
     * Clears the request guard, refreshes the pager, starts playback on the first batch and
     * advances to the next page.
     */
    private void formatVideoCallBack() {
        loading = false;
        mTiktok2Adapter.notifyDataSetChanged();
        if (page == 1) {
            startInitVideo();
        }
        page++;
    }

    @Override
    protected void videoWithAdCallBack(boolean success) {
        super.videoWithAdCallBack(success);
        loading = false;
        mTiktok2Adapter.notifyDataSetChanged();
        if (page == 1) {
            startInitVideo();
        }
        if (success) {
            page++;
        }
    }

    /**
     * 预加载视频数据
     *
     * @param videoBeans
     */
    private void initVideosData(List<VideoBean> videoBeans) {
        formatVideoBeansDeleteAd(videoBeans);
        mTiktok2Adapter.notifyDataSetChanged();
        if (page == 1) {
            startInitVideo();
        }
        page++;
    }

    /**
     * startPlay is posted so it runs after the pager has laid out its children, since it finds the
     * page by scanning child views and their tags.
     */
    private void startInitVideo() {
        // 初始化视频
        progress_bar.setVisibility(View.GONE);
        mViewPager.setCurrentItem(0);
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                startPlay(0);
            }
        });

        // Every 500 ms it records the furthest playback position reached, which isFinishVideo
        // uses. A new Timer is created on each call.
        timer = new Timer();
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (currentVideoBarPositionMax < mVideoView.getCurrentPosition()) {
                    currentVideoBarPositionMax = mVideoView.getCurrentPosition();
                }
            }
        };
        timer.schedule(timerTask, 0, 500);
    }

    /**
     * Furthest position reached in the current video; startPlay resets it to 0 for each new page.
     */
    private long currentVideoBarPositionMax = 0;

    /**
     * Integer percentage of the furthest position. With duration 10000, a maximum of 9200 gives 92
     * and returns true, while 9000 gives exactly 90 and returns false. A duration of 0 before
     * preparation returns false without dividing.
     */
    final boolean isFinishVideo() {
        return mVideoView.getDuration() > 0 && currentVideoBarPositionMax * 100 / mVideoView.getDuration() > 90;
    }

    private void initVideo() {
        mViewPager = view.findViewById(R.id.vvp);
        // Keeps up to four pages on each side attached, so startPlay can find the selected page
        // among the pager's children.
        mViewPager.setOffscreenPageLimit(4);

        mTTAdNative = TTAdManagerHolder.get().createAdNative(getActivity());
        mTiktok2Adapter = new Tiktok2Adapter(mVideoList, getActivity());
        mTiktok2Adapter.setAdStateListener(this);
        mViewPager.setAdapter(mTiktok2Adapter);

        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mPreloadManager = PreloadManager.getInstance(getContext());

        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // mCurItem is the page when the drag began; mIsReverseScroll records whether the swipe
            // goes back up, for the preload manager.
            private int mCurItem;
            private boolean mIsReverseScroll;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                if (position == mCurItem) return;
                mIsReverseScroll = position < mCurItem;
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Selecting the page that is already playing changes nothing.
                if (position == mCurPos) return;
                // The first forward swipe lands on page 1 and offers the new-user red packet,
                // which shows at most once per flag.
                if (position == 1) {
                    // 新人红包
                    showNewUserRedPackage();
                }
                // Moving backwards means the page just left is position + 1. It stops earning and,
                // unless it is an ad page (videoType 2), its watch record is uploaded. The player
                // still holds that video here because startPlay runs below, and more than 90%
                // watched is reported as the full duration.
                if (position < mCurItem) {
                    // 向上翻页
                    int previousPosition = position + 1;
                    if (previousPosition < mVideoList.size()) {
                        // 向上翻下一页不赚钱
                        MyApplication.hasVideosGold.put(mVideoList.get(previousPosition).awemeId, "1");
                    }
                    if (previousPosition < mVideoList.size() && mVideoList.get(previousPosition).videoType != 2) {
                        Map map = new HashMap();
                        map.put("awemeId", mVideoList.get(previousPosition).awemeId);
                        map.put("watchTime", isFinishVideo() ? mVideoView.getDuration() :
                                mVideoView.getCurrentPosition());
                        map.put("videoTime", mVideoView.getDuration());
                        uploadWatchVideo(map);
                    }

                } else {
                    // 向下翻页
                    int previousPosition = position - 1;
                    if (previousPosition >= 0) {
                        // 向下翻下一页不赚钱
                        MyApplication.hasVideosGold.put(mVideoList.get(previousPosition).awemeId, "1");
                    }
                    if (previousPosition >= 0 && mVideoList.get(previousPosition).videoType != 2) {
                        Map map = new HashMap();
                        map.put("awemeId", mVideoList.get(previousPosition).awemeId);
                        map.put("watchTime", isFinishVideo() ? mVideoView.getDuration() :
                                mVideoView.getCurrentPosition());
                        map.put("videoTime", mVideoView.getDuration());
                        uploadWatchVideo(map);
                    }
                }
                // Runs after the uploads so they read the previous video's position and duration
                // before the player is released.
                startPlay(position);

                int size = mVideoList.size();
                // The selected page is the last one loaded, so the user is asked to wait while
                // more arrive.
                if (size == position + 1) {
                    T.showT("视频加载中，请稍等");
                }

                if (size - position < DEFAULT_PRELOAD_NUMBER) {
                    if (!loading) {
                        loading = true;
                        requestDatas();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // The page at the start of a drag is recorded for the direction test. Preloading
                // resumes around the current page when the pager is idle and is paused during a
                // drag or settle.
                if (state == ViewPager.SCROLL_STATE_DRAGGING)
                    mCurItem = mViewPager.getCurrentItem();
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mPreloadManager.resumePreload(mCurPos, mIsReverseScroll);
                } else {
                    mPreloadManager.pausePreload(mCurPos, mIsReverseScroll);
                }
            }
        });
    }

    /**
     * Index of the playing page, which the handler, state listener and ad callbacks all read; only
     * startPlay sets it, and only when it finds that page's view.
     */
    int mCurPos;

    /**
     * 开始播放
     *
     * @param position
     */
    private void startPlay(int position) {

        int childCount = mViewPager.getChildCount();
        if (showBottomBanner) {
            if (mVideoList.get(position).videoType == 2) {
                bottom_banner_container.setVisibility(View.GONE);
            } else {
                bottom_banner_container.setVisibility(View.VISIBLE);
            }
        } else {
            bottom_banner_container.setVisibility(View.GONE);
        }
        for (int i = 0; i < childCount; i++) {
            View itemView = mViewPager.getChildAt(i);
            Tiktok2Adapter.ViewHolder viewHolder = (Tiktok2Adapter.ViewHolder) itemView.getTag();
            if (viewHolder == null) continue;
            final int index = viewHolder.mPosition;
            if (index == position) {
                mVideoView.release();
                Utils.removeViewFromParent(mVideoView);
                VideoBean videoBean = mVideoList.get(position);
                if (videoBean.videoType != 2) {
                    String playUrl = mPreloadManager.getPlayUrl(videoBean.url);
                    L.i("startPlay: " + "position: " + position + "  url: " + playUrl);
                    mVideoView.setUrl(playUrl);
                    mController.addControlComponent(viewHolder.mTikTokView, true);
                    viewHolder.mPlayerContainer.addView(mVideoView, 0);
                    mVideoView.start();
                    Logger.d(TAG, "current play video video id =%s", videoBean.awemeId);
                    Map map = new HashMap();
                    map.put("video_id", videoBean.awemeId);
                    map.put("enter_from", "feed");
                    onUmengEvent("USER_EVENT_VIDEO_PLAY", map);
                } else {
                    progress_bar.setVisibility(View.GONE);
                    if (adOriginal != null && adOriginalIndex != position) {
                        adOriginal.destroy();
                        adOriginal = null;
                        mVideoList.get(adOriginalIndex).ad = null;
                    }
                    adOriginal = videoBean.ad;
                    adOriginalIndex = position;
                }
                currentVideoBarPositionMax = 0;
                mCurPos = position;
                break;
            }
        }

    }

    /**
     * Position of the ad page whose object is in adOriginal; it is used to clear that page's bean
     * when the ad is destroyed.
     */
    private int adOriginalIndex = 0;


    /**
     * 新人红包
     */
    private void showNewUserRedPackage() {
        if (MyApplication.newUserRedPacket) return;
        MyApplication.newUserRedPacket = true;
        DialogBean dialogBean = new DialogBean();
        dialogBean.showRedPackageDialog(getActivity(), 11, "123", "123", true, null);
        dialog = new DialogUtils(dialogBean);
        dialog.show();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mVideoView.pause();
        } else {
            mVideoView.resume();
            bottomBannerTime = 30;//从其他页切过来继续播放
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null)
            mVideoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only while the tab is visible, so a hidden home tab stays paused when the
        // activity returns.
        if (mVideoView != null && !isHidden())
            mVideoView.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoView != null)
            mVideoView.release();
        stopBannerTimer();
        stopBottomBannerTimer();
        if (timer != null)
            timer.cancel();
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Links the gold timer to playback. Preparing stops it and shows the spinner; playing hides
     * the spinner and starts the timer only for videos not yet in hasVideosGold; completion sends
     * an analytics event; every other state stops the timer.
     */
    private void initVideoViewListener() {
        mVideoView.addOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {
                Log.e("onPlayerStateChanged", playerState + "");
            }

            @Override
            public void onPlayStateChanged(int playState) {
                Log.e("onPlayStateChanged", playState + "");
                switch (playState) {
                    case VideoView.STATE_PREPARING:
                        stopGoldTimer();
                        progress_bar.setVisibility(View.VISIBLE);
                        break;
                    case VideoView.STATE_PLAYING:
                        progress_bar.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(MyApplication.hasVideosGold.get(mVideoList.get(mCurPos).awemeId))) {
                            // 开始加进度
                            startGoldTimer();
                        }
                        break;
                    case VideoView.STATE_PLAYBACK_COMPLETED:
                        Map map = new HashMap();
                        map.put("video_id", mVideoList.get(mCurPos).awemeId);
                        onUmengEvent("USER_EVENT_VIDEO_PLAY_FINISH", map);
                        break;
                    default:
                        stopGoldTimer();
                        break;
                }
            }
        });
    }

    /**
     * Both non-null means the gold timer is running; stopGoldTimer sets both back to null.
     */
    private Timer goldTimer = null;
    private TimerTask goldTimerTask = null;

    /**
     * Returns at once if the timer is already running, so two timers never tick together. ad_time
     * is a one-element array so the anonymous task can change it, and it counts 200 ms per tick
     * from 0 each time the timer is created, standing in for the position on ad pages.
     */
    private void startGoldTimer() {
        int[] ad_time = {0};
        if (goldTimer != null && goldTimerTask != null) {
            return;
        }
        if (goldTimer == null) {
            goldTimer = new Timer();
        }
        if (goldTimerTask == null) {
            goldTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 0;
                    if (mVideoList.get(mCurPos).videoType == 2) {
                        ad_time[0] += 200;
                        message.arg1 = ad_time[0];
                    } else {
                        ad_time[0] = 0;
                        message.arg1 = (int) mVideoView.getCurrentPosition();
                    }
                    handler.sendMessage(message);
                }
            };
        }
        Log.e("timer", "startGoldTimer");
        if (goldTimer != null && goldTimerTask != null)
            goldTimer.schedule(goldTimerTask, 0, 200);
    }


    /**
     * A cancelled Timer cannot be scheduled again, so both references are dropped and
     * startGoldTimer builds new ones.
     */
    private void stopGoldTimer() {
        if (goldTimer != null) {
            goldTimer.cancel();
            goldTimer = null;
        }
        if (goldTimerTask != null) {
            goldTimerTask.cancel();
            goldTimerTask = null;
        }
    }

    /**
     * Resets the bar before requesting gold, so the request is sent once even if the response is
     * slow or fails.
     */
    final void checkWatchGold() {
        if (progress >= 20000) {
            progress = 0;
            addWatchGold();
        }
    }

    /**
     * Clock taps open the sign card. Banner taps enforce a 60-second cooldown; at bannerTime 45
     * the toast asks to wait 60 - 45 = 15 seconds. Closing the bottom banner stops its timer and
     * keeps it hidden for the rest of this fragment's life.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ad_clock:
            case R.id.clock:
                loadSignCardAd();
                break;
            case R.id.ad_banner:
                if (bannerTime < 60) {
                    T.showT("不能频繁观看视频，请" + (60 - bannerTime) + "秒后重试");
                    return;
                }
                bannerTime = 0;
                currentAdType = 5;
                loadRewardVideoAd(MyApplication.getAdIdFromType(2), 1);
                break;
            case R.id.bottom_ad_close:
                bottom_ad_close.setVisibility(View.GONE);
                bottom_banner_container.setVisibility(View.GONE);
                showBottomBanner = false;
                stopBottomBannerTimer();
                break;
        }
    }

    /**
     * Sends multiple 1 through the shared request body. A failure or an empty gold field is
     * ignored, and the progress that was reset is not restored.
     */
    private void addWatchGold() {
        RequestBodyBean bodyBean = MyApplication.getRequestBodyBean();
        bodyBean.param = new HashMap<>();
        bodyBean.param.put("multiple", 1);
        String json = StringUtils.toJson(bodyBean);
        HttpOkHttp.getInstance().requestPostSecret("gold/addWatchGold", json, new HttpOkHttp.OkHttpCallBack() {
            @Override
            public void requestSuccess(String response) {
                HttpResultDTO<AddWatchGoldBean> httpResultDTO = new Gson().fromJson(response, new TypeToken<HttpResultDTO<AddWatchGoldBean>>() {
                }.getType());
                if (httpResultDTO == null || httpResultDTO.data == null || TextUtils.isEmpty(httpResultDTO.data.gold)) {
                    return;
                }
                setAddGoldView(httpResultDTO.data.gold);
            }

            @Override
            public void requestFailure(String response) {
            }
        });
    }

    /**
     * Adds the gold, shows and fades a "+gold" label, and redraws the bar with the progress value
     * that was just reset.
     */
    private void setAddGoldView(String gold) {
        MyApplication.addGold(gold);
        add_gold.setVisibility(View.VISIBLE);
        add_gold.setText("+" + gold);
        fadeOut(add_gold);
        moneyProgress.setProgress(progress);
    }

    /**
     * Seconds since the last banner reward started; 60 or more allows another.
     */
    private int bannerTime = 60;

    private Timer bannerTimer = null;
    private TimerTask bannerTimerTask = null;

    /**
     * Counts once a second, storing each value in MMKV so the cooldown survives a restart, and
     * stops itself at 60.
     */
    private void startBannerTimer() {
        if (bannerTimer == null) {
            bannerTimer = new Timer();
        }
        if (bannerTimerTask == null) {
            bannerTimerTask = new TimerTask() {
                @Override
                public void run() {
                    bannerTime += 1;
                    MMKV.defaultMMKV().encode("BANNER_TIME", bannerTime);
                    if (bannerTime >= 60)
                        stopBannerTimer();
                }
            };
        }
        Log.e("timer", "startGoldTimer");
        if (bannerTimer != null && bannerTimerTask != null) {
            bannerTimer.schedule(bannerTimerTask, 0, 1000);
        }
    }

    private void stopBannerTimer() {
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
        if (bannerTimerTask != null) {
            bannerTimerTask.cancel();
            bannerTimerTask = null;
        }
    }

    /**
     * Starts at 30, so the first tick gives 31 and loads the banner at once; after that the
     * counter resets to 0 and the banner reloads every 30 seconds.
     */
    private int bottomBannerTime = 30;

    private Timer bottomBannerTimer = null;
    private TimerTask bottomBannerTimerTask = null;

    private void startBottomBannerTimer() {
        if (bottomBannerTimer == null) {
            bottomBannerTimer = new Timer();
        }
        if (bottomBannerTimerTask == null) {
            bottomBannerTimerTask = new TimerTask() {
                @Override
                public void run() {
                    bottomBannerTime += 1;
                    if (bottomBannerTime >= 30) {
                        bottomBannerTime = 0;
                        Message message = new Message();
                        message.what = 998;
                        handler.sendMessage(message);
                    }
                }
            };
        }
        if (bottomBannerTimer != null && bottomBannerTimerTask != null) {
            bottomBannerTimer.schedule(bottomBannerTimerTask, 0, 1000);
        }
    }

    private void stopBottomBannerTimer() {
        if (bottomBannerTimer != null) {
            bottomBannerTimer.cancel();
            bottomBannerTimer = null;
        }
        if (bottomBannerTimerTask != null) {
            bottomBannerTimerTask.cancel();
            bottomBannerTimerTask = null;
        }
    }

    /**
     * Only ad pages (videoType 2) stop the gold timer here; adComplete below does the same.
     */
    @Override
    public void adPause() {
        if (mVideoList.get(mCurPos).videoType == 2) {
            stopGoldTimer();
        }
    }

    @Override
    public void adStart() {
        // Starts earning on an ad page unless that entry is already recorded in hasVideosGold.
        if (TextUtils.isEmpty(MyApplication.hasVideosGold.get(mVideoList.get(mCurPos).awemeId)))
            startGoldTimer();
    }

    @Override
    public void adComplete() {
        if (mVideoList.get(mCurPos).videoType == 2) {
            stopGoldTimer();
        }
    }

    @Override
    public void adsEmpty() {
        initAppAds();
    }

    @Override
    protected void refreshIndexSignConfig() {
        if (MyApplication.getIndexSignAds().size() > 0) {
            clock_bg.setVisibility(View.VISIBLE);
            ad_clock.setVisibility(View.VISIBLE);
            clock.setVisibility(View.VISIBLE);
        } else {
            clock_bg.setVisibility(View.GONE);
            ad_clock.setVisibility(View.GONE);
            clock.setVisibility(View.GONE);
        }
        if (MyApplication.getBannerAds().size() == 0) {
            ad_banner.setVisibility(View.GONE);
        } else {
            ad_banner.setVisibility(View.VISIBLE);
        }

        initAdGlobalConfig();
    }

}
