/*
 * Holds what DialogUtils needs to build one dialog. Each show method calls init to set the
 * context, type and width, then fills only the fields its kind of dialog uses; none of them opens
 * anything. Fields a show method does not touch keep their defaults or earlier values, so reusing
 * a bean for a second dialog carries over what the first one set. Height stays WRAP_CONTENT, and
 * both cancel flags default to true.
 */
package com.melsania.kuaishipin.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

/**
 * DialogUtils 的配置：每个 show…Dialog 填好一种对话框需要的内容，再 new DialogUtils(bean).show()。
 * 宽高是窗口的像素值（宽为屏宽的比例，高自适应）。
 */
public class DialogBean {

    private Context context;
    private int dialogType;
    /**
     * In pixels, set by init from the screen width; it stays 0 until a show method has run.
     */
    private int width;
    private int height = WindowManager.LayoutParams.WRAP_CONTENT;
    private String title;
    private String content;
    private String leftButtonText;
    private String rightButtonText;
    private DialogUtils.DialogClickListener leftButtonListener;
    private DialogUtils.DialogClickListener rightButtonListener;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    /**
     * Set only by showSignDialog, for the ad shown inside the sign dialog.
     */
    public int adType;
    public TTNativeExpressAd ad;

    /**
     * Screen width times the ratio, truncated: a 1080 px screen gives 864 px at 0.8 and 972 px at
     * 0.9.
     */
    private void init(Context context, int dialogType, float widthRatio) {
        this.context = context;
        this.dialogType = dialogType;
        this.width = (int) (DisplayUtils.getScreenWidth(context) * widthRatio);
    }

    public void showCommonDialog(Context context, int dialogType, String title, String content, String leftText, String rightText,
                                 DialogUtils.DialogClickListener left, DialogUtils.DialogClickListener right) {
        init(context, dialogType, 0.8f);
        this.title = title;
        this.content = content;
        this.leftButtonText = leftText;
        this.rightButtonText = rightText;
        this.leftButtonListener = left;
        this.rightButtonListener = right;
    }

    /**
     * 签到弹窗：gold 显示为 "+gold"；左键是直接领取，右键是看视频翻倍。
     */
    public void showSignDialog(Activity context, int dialogType, String gold, int adType, TTNativeExpressAd ad,
                               Utils.StringCallBack left, Utils.StringCallBack right) {
        init(context, dialogType, 0.9f);
        // The gold amount goes into content; the title and button texts are not set.
        this.content = gold;
        this.adType = adType;
        this.ad = ad;
        // A bound method reference such as left::success throws NullPointerException at once when
        // left is null, so null is checked first and passed through unchanged.
        this.leftButtonListener = left == null ? null : left::success;
        this.rightButtonListener = right == null ? null : right::success;
    }

    public void showRedPackageDialog(Activity context, int dialogType, String title, String content, boolean cancelable,
                                     DialogUtils.DialogClickListener listener) {
        init(context, dialogType, 0.8f);
        this.title = title;
        this.content = content;
        this.cancelable = cancelable;
        // One flag drives both settings, so a non-cancelable dialog also ignores taps outside it.
        this.canceledOnTouchOutside = cancelable;
        this.leftButtonListener = listener;
    }

    /**
     * cancelable 为 false 即强制更新。
     */
    public void showUpdateDialog(Activity context, int dialogType, String title, String content, boolean cancelable,
                                 DialogUtils.DialogClickListener listener) {
        // Uses the same fields as the red package dialog; with cancelable false, the user cannot
        // dismiss it with back or an outside tap.
        showRedPackageDialog(context, dialogType, title, content, cancelable, listener);
    }

    /**
     * Only the right-button action is set; there is no title, content or left listener.
     */
    public void showCustomerServiceDialog(Activity context, int dialogType, DialogUtils.DialogClickListener right) {
        init(context, dialogType, 0.8f);
        this.rightButtonListener = right;
    }

    public void showConvertMoneyDialog(Context context, int dialogType) {
        // Sets only the sizing and the type; all text stays unset.
        init(context, dialogType, 0.8f);
    }

    public Context getContext() {
        return context;
    }

    public int getDialogType() {
        return dialogType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * 顶部伸出的图标高度与留白（dp），DialogUtils 据此把窗口上移；这些布局的图标都在卡片内，故为 0。
     */
    public int getIconHeight() {
        return 0;
    }

    public int getIconSpace() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLeftButtonText() {
        return leftButtonText;
    }

    public String getRightButtonText() {
        return rightButtonText;
    }

    public DialogUtils.DialogClickListener getLeftButtonListener() {
        return leftButtonListener;
    }

    public DialogUtils.DialogClickListener getRightButtonListener() {
        return rightButtonListener;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    /**
     * These setters let a caller override the cancel flags after a show method has set them.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }
}
