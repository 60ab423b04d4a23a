/*
 * Builds app dialogs on one Dialog subclass, and the constructor picks the builder from the bean's
 * dialog type. Each builder first inflates its layout through createDialogView, which stores
 * contentView. It then sizes and places the window with setParams, looks up children with
 * findChildViewById, and wires clicks to dismiss() and to the bean's left or right
 * DialogClickListener. That order is required, because child lookup reads contentView. show()
 * applies the bean's cancel flags again after the window appears.
 */
package com.melsania.kuaishipin.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.bean.AddWatchGoldBean;
import com.melsania.kuaishipin.bean.RequestBodyBean;
import com.melsania.kuaishipin.bean.dto.HttpResultDTO;
import com.melsania.kuaishipin.http.HttpOkHttp;
import com.melsania.kuaishipin.ui.activity.ConvertMoneyActivity;

import java.util.HashMap;

public class DialogUtils extends Dialog {

    /**
     * Taken from the bean and used for dp-to-pixel conversion in setParams and initCommonDialog.
     */
    private Context context;
    private DialogBean dialogBean;
    /**
     * Root of the most recently inflated layout; findChildViewById searches only this view.
     */
    private ConstraintLayout contentView;


    public DialogUtils(DialogBean dialogBean) {
        //给对话框添加默认样式
        super(dialogBean.getContext(), R.style.commonDialog);
        this.dialogBean = dialogBean;
        this.context = dialogBean.getContext();
        //根据类型判断要显示什么类型的dialog
        switch (dialogBean.getDialogType()) {
            // Types 0 to 3 share the common layout and dismiss on any button. Type 8 uses the same
            // layout but leaves dismissing to the caller. Types not listed here set no content
            // view.
            case 0:
            case 1:
            case 2:
            case 3:
                initCommonDialog(dialogBean);
                break;
            case 6:
                showUpdateDialog(dialogBean);
                break;
            case 8:
                initCommonDialog(dialogBean, false);
                break;
            case 9:
                showCustomerService(dialogBean);
                break;
            case 11:
                showRedPackageDialog(dialogBean);
                break;
            case 12:
                showConvertMoneyDialog(dialogBean);
                break;
            case 13:
                showSignDialog(dialogBean);
                break;
            default:
                break;
        }
    }

    /**
     * Sign dialog with a fixed 20 dp upward offset, the reward amount prefixed with "+", an
     * optional express ad, and two buttons that dismiss before calling their listener.
     */
    private void showSignDialog(DialogBean dialogBean) {
        setContentView(createDialogView(R.layout.dialog_sign_layout));
        setParams(dialogBean.getWidth(), dialogBean.getHeight(), 20);

        TextView title = (TextView) findChildViewById(R.id.title);
        TextView gold = (TextView) findChildViewById(R.id.gold);
        ImageView close = (ImageView) findChildViewById(R.id.close);
        FrameLayout expressContainer = (FrameLayout) findChildViewById(R.id.expressContainer);
        TextView confirmTimes = (TextView) findChildViewById(R.id.confirmTimes);
        TextView confirm = (TextView) findChildViewById(R.id.confirm);
        ConstraintLayout confirmTimesCon = (ConstraintLayout) findChildViewById(R.id.confirmTimesCon);

        gold.setText("+" + dialogBean.getContent());

        // adType 5 hides the container holding the second button, and adType 3 replaces the title
        // with the sign-in success text.
        if (dialogBean.adType == 5) {
            confirmTimesCon.setVisibility(View.GONE);
        }
        if (dialogBean.adType == 3) {
            title.setText("签到成功");
        }
        close.setOnClickListener(v -> dismiss());
        // The listener is bound before render() so that the render-success callback can place the
        // ad view into the container.
        if (dialogBean.ad != null) {
            bindAdListener(dialogBean.ad, expressContainer);
            dialogBean.ad.render();
        }
        // The second button reports to the right listener and the main confirm button to the left
        // listener, both with an empty string.
        confirmTimes.setOnClickListener(v -> {
            dismiss();
            if (dialogBean.getRightButtonListener() != null) {
                dialogBean.getRightButtonListener().onDialogClick("");
            }
        });
        confirm.setOnClickListener(v -> {
            dismiss();
            if (dialogBean.getLeftButtonListener() != null) {
                dialogBean.getLeftButtonListener().onDialogClick("");
            }
        });
    }

    private void bindAdListener(TTNativeExpressAd ad, FrameLayout expressContainer) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Clearing first keeps at most one ad view in the container if rendering succeeds
                // more than once.
                expressContainer.removeAllViews();
                expressContainer.addView(view);
            }

            @Override
            public void onRenderFail(View view, String msg, final int code) {
            }
        });
    }

    private void showConvertMoneyDialog(DialogBean dialogBean) {
        setContentView(createDialogView(R.layout.dialog_convert_money_desc));
        // Offset example: an icon height of 80 and an icon space of 20 give (80 - 20) / 2 = 30, so
        // the window is lifted 30 dp.
        setParams(dialogBean.getWidth(), dialogBean.getHeight(), (dialogBean.getIconHeight() - dialogBean.getIconSpace()) / 2);

        TextView confirm = (TextView) findChildViewById(R.id.confirm);

        confirm.setOnClickListener(v -> {
            dismiss();
        });
    }

    /**
     * Two-step red packet: step1 offers an open button that requests new-user gold, and on success
     * step2 shows the amount and a confirm button that opens the money conversion screen.
     */
    private void showRedPackageDialog(DialogBean dialogBean) {
        setContentView(createDialogView(R.layout.dialog_red_package_layout));
        setParams(dialogBean.getWidth(), dialogBean.getHeight(), (dialogBean.getIconHeight() - dialogBean.getIconSpace()) / 2);

        ImageView open = (ImageView) findChildViewById(R.id.open);
        ImageView confirm = (ImageView) findChildViewById(R.id.confirm);
        TextView des = (TextView) findChildViewById(R.id.des);
        TextView content = (TextView) findChildViewById(R.id.content);
        ImageView close = (ImageView) findChildViewById(R.id.close);
        ConstraintLayout step1 = (ConstraintLayout) findChildViewById(R.id.step1);
        ConstraintLayout step2 = (ConstraintLayout) findChildViewById(R.id.step2);

        open.setOnClickListener(v -> {
            //请求新用户金币
            RequestBodyBean requestBodyBean = MyApplication.getRequestBodyBean();
            // The new-user gold request sends an empty param map on the request bean returned by
            // MyApplication.
            requestBodyBean.param = new HashMap<>();
            String jsonString = StringUtils.toJson(requestBodyBean);
            HttpOkHttp.getInstance().requestPostSecret("gold/addNewUserGold", jsonString, new HttpOkHttp.OkHttpCallBack() {
                @Override
                public void requestSuccess(String result) {
                    HttpResultDTO<AddWatchGoldBean> httpResultDTO = new Gson().fromJson(result, new TypeToken<HttpResultDTO<AddWatchGoldBean>>() {
                    }.getType());
                    // Code "0" means success: the gold is shown, added to the app total, and the
                    // view swaps from step1 to step2. Any other code shows the server message as a
                    // toast and closes the dialog.
                    if ("0".equals(httpResultDTO.code)) {
                        content.setText(httpResultDTO.data.gold);
                        MyApplication.addGold(httpResultDTO.data.gold);
                        step1.setVisibility(View.GONE);
                        step2.setVisibility(View.VISIBLE);
                    } else {
                        T.showT(dialogBean.getContext(), httpResultDTO.msg);
                        dismiss();
                    }
                }

                @Override
                public void requestFailure(String errorMsg) {

                }
            });
        });

        confirm.setOnClickListener(v -> {
            ConvertMoneyActivity.start(dialogBean.getContext());
            dismiss();
        });

        close.setOnClickListener(v -> dismiss());

    }

    /**
     * Update prompt whose close icon and cancel behaviour depend on isCancelable(); a
     * non-cancelable bean acts as a forced update.
     */
    private void showUpdateDialog(final DialogBean dialogBean) {
        setContentView(createDialogView(R.layout.dialog_update_layout));
        setParams(dialogBean.getWidth(), dialogBean.getHeight(), (dialogBean.getIconHeight() - dialogBean.getIconSpace()) / 2);

        TextView confirmUpdate = (TextView) findChildViewById(R.id.update);
        ImageView noUpdate = (ImageView) findChildViewById(R.id.no_update);
        // Dialog.findViewById works here as well as findChildViewById because setContentView has
        // already run.
        TextView title = findViewById(R.id.title);
        TextView content = findViewById(R.id.content);

        if (!dialogBean.isCancelable()) {
            noUpdate.setVisibility(View.GONE);//强制升级的时候不显示
        } else {
            noUpdate.setVisibility(View.VISIBLE);
        }

        // Title and content are replaced only when the bean has text, so empty values keep the
        // layout's own text.
        if (!TextUtils.isEmpty(dialogBean.getTitle())) {
            title.setText(dialogBean.getTitle());
        }
        if (!TextUtils.isEmpty(dialogBean.getContent())) {
            content.setText(dialogBean.getContent());
        }

        confirmUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left listener receives the bean's content. The dialog closes only when
                // cancelable, so a forced update stays on screen after the tap.
                if (dialogBean.getLeftButtonListener() != null)
                    dialogBean.getLeftButtonListener().onDialogClick(dialogBean.getContent());
                //强制更新的时候，点击更新不隐藏
                if (dialogBean.isCancelable()) {
                    dismiss();
                }
            }
        });

        noUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // With cancelable false, the back key and outside taps cannot close a forced update
        // either.
        setCanceledOnTouchOutside(dialogBean.isCanceledOnTouchOutside());
        setCancelable(dialogBean.isCancelable());

    }

    /**
     * Terms consent dialog. The two linked titles and both buttons all report to the right
     * listener with a code: "0" for the agreement, "1" for the privacy policy, "2" for confirm and
     * "3" for exit. Only the buttons dismiss.
     */
    private void showCustomerService(final DialogBean dialogBean) {
        setContentView(createDialogView(R.layout.dialog_customer_service_layout));

        //设置大小,位置(相对于中心),在重力中的位置
        setParams(dialogBean.getWidth(), dialogBean.getHeight(), (dialogBean.getIconHeight() - dialogBean.getIconSpace()) / 2);

        //控件的id要和dialog中使用的名字一样
        TextView confirm = (TextView) findChildViewById(R.id.confirm);
        TextView exit = (TextView) findChildViewById(R.id.exit);
        TextView content = (TextView) findChildViewById(R.id.content);

        //弹性字符串
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        String markText = getContext().getString(R.string.app_name);
        String text = String.format("欢迎您使用%sAPP！在您使用时，需要连接数据网络或者WLAN网络，产生的流量费用请咨询当地运营商。%s非常重视您的隐私保护和个人信息保护。在使用%sAPP前，请您认真阅读", markText, markText, markText);
        // The len values mark where each linked title starts and ends. If the prefix is N chars,
        // the 8-char agreement title spans N to N+8, the connector makes len3 N+9, and the 6-char
        // privacy title ends at N+15.
        int len1 = text.length();
        text += "《用户服务协议》";

        int len2 = text.length();
        text += "及";
        int len3 = text.length();
        text += "《隐私政策》";

        int len4 = text.length();
        text += "全部条款，您同意并接受全部条款后再开始使用我们的服务。";
        spannableString.append(text);

        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (dialogBean.getRightButtonListener() != null)
                    dialogBean.getRightButtonListener().onDialogClick("0");
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (dialogBean.getRightButtonListener() != null)
                    dialogBean.getRightButtonListener().onDialogClick("1");
            }
        };
        // EXCLUSIVE_EXCLUSIVE keeps each span from growing if text is inserted at its edges.
        spannableString.setSpan(agreementSpan, len1, len2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        content.setText(spannableString);

        spannableString.setSpan(privacySpan, len3, len4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpans; without it the
        // titles are not clickable.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(spannableString);

        // The colour spans cover the same ranges as the clickable spans, so the link text is
        // highlighted. The final setText then shows every span.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4bb8ef")), len1, len2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4bb8ef")), len3, len4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setMovementMethod(LinkMovementMethod.getInstance()) ;
        content.setText(spannableString);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //回调给实现者
                if (dialogBean.getRightButtonListener() != null) {
                    dialogBean.getRightButtonListener().onDialogClick("2");
                }
                dismiss();
            }
        });
        exit.setOnClickListener(v -> {
            if (dialogBean.getRightButtonListener() != null) {
                dialogBean.getRightButtonListener().onDialogClick("3");
            }
            dismiss();
        });

        //设置显示dialog的时候是否可取消
        setCanceledOnTouchOutside(false);
        // show() later applies the bean's own flags, so these false values hold only until the
        // dialog is shown.
        setCancelable(false);
    }


    private void initCommonDialog(DialogBean dialogBean) {
        initCommonDialog(dialogBean, true);
    }

    /**
     * isHandleDismiss decides whether a button tap closes the dialog before calling the listener.
     * When it is false, the caller must dismiss the dialog itself.
     */
    private void initCommonDialog(final DialogBean dialogBean, final boolean isHandleDismiss) {
        setContentView(createDialogView(R.layout.dialog_common_layout));
        //设置大小,位置(相对于中心),在重力中的位置
        setParams(dialogBean.getWidth(), dialogBean.getHeight(), (dialogBean.getIconHeight() - dialogBean.getIconSpace()) / 2);
        //控件的id要和dialog中使用的名字一样
        TextView confirmTV = (TextView) findChildViewById(R.id.confirm_btn);
        TextView cancelTV = (TextView) findChildViewById(R.id.cancel_btn);

        TextView title = (TextView) findChildViewById(R.id.title_view);
        TextView content = (TextView) findChildViewById(R.id.message);

        //获取当前View的布局参数
        ImageView icon = (ImageView) findChildViewById(R.id.icon);
        ViewGroup.LayoutParams iconParams = icon.getLayoutParams();
        ViewGroup.MarginLayoutParams iconMarginParams;
        boolean iconHasMarginParams = iconParams instanceof ViewGroup.MarginLayoutParams;
        if (iconHasMarginParams) {
            iconMarginParams = (ViewGroup.MarginLayoutParams) iconParams;
        } else {
            iconMarginParams = new ViewGroup.MarginLayoutParams(iconParams);
        }

        dialogBean.getDialogType();

        // The title, message and both buttons are made visible only when the bean gives them text.
        if (!TextUtils.isEmpty(dialogBean.getTitle())) {
            title.setVisibility(View.VISIBLE);
            title.setText(dialogBean.getTitle());
        }
        if (!TextUtils.isEmpty(dialogBean.getContent())) {
            content.setVisibility(View.VISIBLE);
            // Messages longer than 14 chars get an 11 dp top margin.
            if (dialogBean.getContent().length() > 14) {
                ViewGroup.MarginLayoutParams mlp;
                ViewGroup.LayoutParams lp = content.getLayoutParams();
                if (iconHasMarginParams) {
                    mlp = (ViewGroup.MarginLayoutParams) lp;
                } else {
                    mlp = new ViewGroup.MarginLayoutParams(lp);
                }
                mlp.setMargins(0, DisplayUtils.dip2px(context, 11), 0, 0);
            }
            // The content is parsed as HTML, so tags in the text are rendered as formatting.
            content.setText(Html.fromHtml(dialogBean.getContent()));
        }
        // The left text drives confirm_btn and the right text drives cancel_btn; each calls its
        // listener with an empty string.
        if (!TextUtils.isEmpty(dialogBean.getLeftButtonText())) {
            confirmTV.setVisibility(View.VISIBLE);
            confirmTV.setText(dialogBean.getLeftButtonText());
            confirmTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //回调给实现者。让实现者继续操作、这里不mdismiss了的话，外面需要手动dismiss
                    if (isHandleDismiss) {
                        dismiss();
                    }

                    if (dialogBean.getLeftButtonListener() != null) {
                        dialogBean.getLeftButtonListener().onDialogClick("");
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(dialogBean.getRightButtonText())) {
            cancelTV.setVisibility(View.VISIBLE);
            cancelTV.setText(dialogBean.getRightButtonText());
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //回调给实现者。让实现者继续操作、这里不mdismiss了的话，外面需要手动dismiss
                    if (isHandleDismiss) {
                        dismiss();
                    }
                    if (dialogBean.getRightButtonListener() != null) {
                        dialogBean.getRightButtonListener().onDialogClick("");
                    }
                }
            });
        }
    }

    /**
     * 设置Dialog的显示效果
     */
    public void setParams(int width, int height, int yOffset) {
        // Width and height go into the window attributes unchanged. The yOffset is taken as dp and
        // has its sign flipped before DisplayUtils.dip2px converts it, so a positive offset lifts
        // the dialog above the centre.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        params.height = height;
        //x和y的显示位置是相对于中心点位置的偏移,默认为中心点
        params.y = DisplayUtils.dip2px(context, -yOffset);
        this.getWindow().setAttributes(params);
    }

    /**
     * 依据布局id,加载显示的Dialog
     */
    private ConstraintLayout createDialogView(int layoutId) {
        // Inflating with a null parent drops the root's XML layout params, so the window size
        // comes from setParams. The cast requires each layout's root to be a ConstraintLayout.
        contentView = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(layoutId, null);
        return contentView;
    }

    /**
     * 查找当前View中ID的对应的内容
     */
    public View findChildViewById(int id) {
        // Must run after createDialogView, because contentView is null until then.
        return contentView.findViewById(id);
    }


    @Override
    public void show() {
        // The flags are applied after super.show(), so they override any values a builder set
        // earlier.
        super.show();
        setCanceledOnTouchOutside(dialogBean.isCanceledOnTouchOutside());
        setCancelable(dialogBean.isCancelable());
    }

    /**
     * The meaning of the string depends on the dialog: it is empty for the common and sign
     * buttons, the bean's content for update, and "0" to "3" for the consent dialog.
     */
    public interface DialogClickListener {
        void onDialogClick(String content);
    }
}
