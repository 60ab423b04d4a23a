/*
 * Lets a user trade gold coins for cash on WeChat by picking one of up to five listed products.
 * refresh loads the user's avatar, name and gold, then posts cashProduct/list; its reply fills
 * mCashProducts, and refreshConvertView turns each entry into a checkbox and preselects the first.
 * checkIndex, shared by the tap handler, the detail view and the convert path, says which entry is
 * chosen. The convert button runs its checks, then a confirm dialog, then cash/wxCash; a finished
 * reward video posts ad/watchAdVido. A good result from either request, or a
 * REFRESH_CASH_PRODUCT_LIST event, runs refresh again.
 */
package com.melsania.kuaishipin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.base.BaseActivity;
import com.melsania.kuaishipin.bean.CashProductBean;
import com.melsania.kuaishipin.bean.RequestBodyBean;
import com.melsania.kuaishipin.bean.dto.HttpResultDTO;
import com.melsania.kuaishipin.config.TTAdManagerHolder;
import com.melsania.kuaishipin.http.HttpOkHttp;
import com.melsania.kuaishipin.utils.DialogBean;
import com.melsania.kuaishipin.utils.DialogUtils;
import com.melsania.kuaishipin.utils.ImageLoaderManager;
import com.melsania.kuaishipin.utils.LiveEventBus;
import com.melsania.kuaishipin.utils.StringUtils;
import com.melsania.kuaishipin.utils.T;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 现金兑换页面
 */

public class ConvertMoneyActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Opens the exchange page with no extras; all data is loaded in initData.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ConvertMoneyActivity.class);
        context.startActivity(intent);
    }

    private TextView money_value, convert_name, explain_title, explain_content, go_video, gold;
    private SimpleDraweeView avatar;
    ConstraintLayout explain_con;
    private TextView convert;
    private ImageView img_beginner;
    private CheckBox type1, type2, type3, type4, type5;
    /**
     * Index into mCashProducts of the chosen option, 0 to 4 for type1 to type5, or -1 when none is
     * chosen.
     */
    private int checkIndex = 0;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.act_convert_money;
    }

    @Override
    protected void initId() {
        money_value = findViewById(R.id.money_value);
        avatar = findViewById(R.id.avatar);
        convert_name = findViewById(R.id.convert_name);
        explain_title = findViewById(R.id.explain_title);
        explain_content = findViewById(R.id.explain_content);
        explain_con = findViewById(R.id.explain_con);
        go_video = findViewById(R.id.go_video);
        gold = findViewById(R.id.gold);
        go_video.setOnClickListener(this);

        type1 = findViewById(R.id.type1);
        type1.setOnCheckedChangeListener(this);
        type2 = findViewById(R.id.type2);
        type2.setOnCheckedChangeListener(this);
        type3 = findViewById(R.id.type3);
        type3.setOnCheckedChangeListener(this);
        type4 = findViewById(R.id.type4);
        type4.setOnCheckedChangeListener(this);
        type5 = findViewById(R.id.type5);
        type5.setOnCheckedChangeListener(this);

        img_beginner = findViewById(R.id.img_beginner);

        convert = findViewById(R.id.convert);
        convert.setOnClickListener(this);
        findViewById(R.id.show_detail).setOnClickListener(this);
    }

    @Override
    protected void initViewAndEvents() {
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        // Posting this event anywhere reloads the products and the user's gold.
        LiveEventBus.get().with("REFRESH_CASH_PRODUCT_LIST").observe(this, new Observer<Object>() {
            @Override
            public void onChanged (Object str) {
                refresh();
            }
        });
    }

    @Override
    protected void initData() {
        setTitle("兑换提现");
        refresh();
    }

    private void refresh() {
        // The first option becomes the default choice again; the list itself arrives later in the
        // request callback.
        checkIndex = 0;
        ImageLoaderManager.display(avatar, MyApplication.getUserBean().avatar);
        convert_name.setText(MyApplication.getUserBean().nickname);
        money_value.setText(MyApplication.getGold() + "");

        RequestBodyBean bodyBean = MyApplication.getRequestBodyBean();
        // The product list takes no parameters, so an empty map is sent.
        bodyBean.param = new HashMap<>();
        String json = StringUtils.toJson(bodyBean);

        HttpOkHttp.getInstance().requestPost("cashProduct/list", json, new HttpOkHttp.OkHttpCallBack() {
            @Override
            public void requestSuccess(String json) {
                HttpResultDTO<CashProductBean> bean = new Gson().fromJson(json, new TypeToken<HttpResultDTO<CashProductBean>>() {
                }.getType());
                // A missing or empty list returns early, leaving the previous options and details
                // on screen.
                if (bean.data == null || bean.data.cashProducts == null || bean.data.cashProducts.size() <= 0) {
                    return;
                }
                // Replaces the whole list, so a checkIndex from before the reload is reset by
                // refreshConvertView.
                mCashProducts = bean.data.cashProducts;
                refreshConvertView();

            }

            @Override
            public void requestFailure(String error) {
            }
        });

    }

    /**
     * Null until the first non-empty list arrives; refreshConvertView may remove entries from it
     * in place.
     */
    private List<CashProductBean.CashProductsBean> mCashProducts;

    /**
     * Draws the options from mCashProducts: hides all five boxes, drops claimed entries from the
     * first two slots, then fills one box per remaining entry.
     */
    private void refreshConvertView() {
        //设置显示的样式
        resetVisibilityView();
        // Slot 1 is checked before slot 0 so that slot 0's index has not shifted yet. Example: [A
        // claimed, B claimed, C] loses B (size 3 > 2), then A (size 2 > 1), leaving [C]; a single
        // claimed entry is kept, since size 1 is not > 1.
        if (mCashProducts.size() > 2) {
            if ("已领取".equals(mCashProducts.get(1).describe)) {
                mCashProducts.remove(1);
            }
        }
        if (mCashProducts.size() > 1) {
            if ("已领取".equals(mCashProducts.get(0).describe)) {
                mCashProducts.remove(0);
            }
        }
        // Entries past the fifth get no box, since the switch has no case above 4.
        for (int i = 0; i < mCashProducts.size(); i++) {
            CashProductBean.CashProductsBean bean = mCashProducts.get(i);
            // Name and specification go on two lines; with name "AB" and specification "XY" the
            // text is "AB\nXY", style0 covers 0–2 and style1 covers 2–5, the newline included.
            SpannableString builder = new SpannableString(bean.name + "\n" + bean.specification);
            builder.setSpan(new TextAppearanceSpan(this, R.style.style0), 0, bean.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new TextAppearanceSpan(this, R.style.style1), bean.name.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            switch (i) {
                case 0:
                    type1.setVisibility(View.VISIBLE);
                    type1.setText(builder, TextView.BufferType.SPANNABLE);
                    // Checked in code, not by touch, so onCheckedChanged ignores it and this
                    // branch clears the option chosen before and updates the details itself.
                    clearOtherCheckState();
                    type1.setChecked(true);
                    // The beginner badge shows only when exactly five options remain after the
                    // claimed ones are dropped.
                    img_beginner.setVisibility(mCashProducts.size() == 5 ? View.VISIBLE : View.GONE);
                    // The user may have changed or cleared the choice while the list was loading,
                    // so checkIndex is set to the first option again before the details use it.
                    checkIndex = 0;
                    refreshViewAfterCheck();
                    changeCheckState(type1, true);
                    if (MyApplication.getGold() >= mCashProducts.get(0).goldprice) {
                        explain_con.setVisibility(View.VISIBLE);
                    } else {
                        explain_con.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    type2.setVisibility(View.VISIBLE);
                    type2.setText(builder, TextView.BufferType.SPANNABLE);
                    break;
                case 2:
                    type3.setVisibility(View.VISIBLE);
                    type3.setText(builder, TextView.BufferType.SPANNABLE);
                    break;
                case 3:
                    type4.setVisibility(View.VISIBLE);
                    type4.setText(builder, TextView.BufferType.SPANNABLE);
                    break;
                case 4:
                    type5.setVisibility(View.VISIBLE);
                    type5.setText(builder, TextView.BufferType.SPANNABLE);
                    break;
            }

        }

    }


    /**
     * Hides and blanks all five boxes so a shorter new list does not leave options from the last
     * one on screen.
     */
    private void resetVisibilityView() {
        type1.setVisibility(View.GONE);
        type1.setText("");
        type2.setVisibility(View.GONE);
        type2.setText("");
        type3.setVisibility(View.GONE);
        type3.setText("");
        type4.setVisibility(View.GONE);
        type4.setText("");
        type5.setVisibility(View.GONE);
        type5.setText("");
    }


    /**
     * Fills the details from mCashProducts at checkIndex, so checkIndex must be a valid index and
     * the list non-null when this is called.
     */
    private void refreshViewAfterCheck() {
        gold.setText(mCashProducts.get(checkIndex).goldprice + "");
        explain_title.setText(mCashProducts.get(checkIndex).name + "提现兑换说明");
        explain_content.setText(mCashProducts.get(checkIndex).describe);
        // The watch-video button appears only for productTpye 1 and only while ads are not
        // switched off in MyApplication.
        if (mCashProducts.get(checkIndex).productTpye == 1 && !MyApplication.disableAd) {
            go_video.setVisibility(View.VISIBLE);
        } else {
            go_video.setVisibility(View.GONE);
        }
        // When disable is true the button is styled active and enabled; the other branch only
        // greys it, and a tap still reaches convertMoney, which then shows the describe text.
        if (mCashProducts.get(checkIndex).disable) {
            convert.setBackground(getResources().getDrawable(R.drawable.rect_shape_99_ff4d56));
            convert.setTextColor(getResources().getColor(R.color.color_ffffff));
            convert.setEnabled(true);
        } else {
            convert.setBackground(getResources().getDrawable(R.drawable.rect_shape_18_f0f0f0));
            convert.setTextColor(getResources().getColor(R.color.color_999999));
        }
        // The explanation block shows only when the user's gold covers the price, e.g. 500 gold
        // against a price of 300.
        if (MyApplication.getGold() >= mCashProducts.get(checkIndex).goldprice) {
            explain_con.setVisibility(View.VISIBLE);
        } else {
            explain_con.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.convert:
                convertMoney();

                break;
            case R.id.go_video:
                loadRewardVideoAd(MyApplication.getAdIdFromType(2), 1);
                break;
            case R.id.show_detail:
                // The payout history needs a logged-in user, so a guest is sent to WeChat login
                // instead.
                if (!MyApplication.getUserBean().hasLogin) {
                    WechatLoginActivity.start(this);
                    return;
                }
                ConvertMoneyDetailActivity.start(this);

                break;
        }
    }


    @Override
    protected void completeRewardVideoAdCallBack() {
        // Reports the finished reward video to the server, which reloads the page on success.
        watchAdVidoRequest();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Changes made in code, not by a touch, return here, including the unchecking that
        // clearOtherCheckState does on the other boxes.
        if (!compoundButton.isPressed()) {
            return;
        }
        // All boxes are cleared first so at most one stays checked; the tapped box is then set
        // again by changeCheckState.
        clearOtherCheckState();
        // The badge is hidden for any tap and shown again only when type1 is chosen with five
        // options listed.
        img_beginner.setVisibility(View.GONE);
        switch (compoundButton.getId()) {
            case R.id.type1:
                changeCheckState(type1, isChecked);
                checkIndex = 0;
                if (isChecked) {
                    if (mCashProducts.size() == 5) {
                        img_beginner.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.type2:
                checkIndex = 1;
                changeCheckState(type2, isChecked);
                break;
            case R.id.type3:
                checkIndex = 2;
                changeCheckState(type3, isChecked);
                break;
            case R.id.type4:
                checkIndex = 3;
                changeCheckState(type4, isChecked);
                break;
            case R.id.type5:
                checkIndex = 4;
                changeCheckState(type5, isChecked);
                break;
            default:
                checkIndex = -1;
                break;
        }
        // Unchecking the chosen box leaves checkIndex at -1, so convertMoney asks for a choice;
        // the details keep the last product shown.
        if (!isChecked) {
            checkIndex = -1;
        } else {
            refreshViewAfterCheck();
        }

    }

    /**
     * Unchecks all five boxes and gives them the dark text colour, the tapped one included, which
     * its caller then restores.
     */
    private void clearOtherCheckState() {
        type1.setChecked(false);
        type2.setChecked(false);
        type3.setChecked(false);
        type4.setChecked(false);
        type5.setChecked(false);

        type1.setTextColor(getResources().getColor(R.color.color_15232e));
        type2.setTextColor(getResources().getColor(R.color.color_15232e));
        type3.setTextColor(getResources().getColor(R.color.color_15232e));
        type4.setTextColor(getResources().getColor(R.color.color_15232e));
        type5.setTextColor(getResources().getColor(R.color.color_15232e));

    }

    /**
     * Keeps a box's text colour in step with its state: white when checked, dark when not.
     */
    private void changeCheckState(CheckBox checkBox, boolean checked) {
        checkBox.setChecked(checked);
        if (checked) {
            checkBox.setTextColor(getResources().getColor(R.color.color_ffffff));
        } else {
            checkBox.setTextColor(getResources().getColor(R.color.color_15232e));
        }
    }

    /**
     * Sends the chosen product's id to cash/wxCash through the secret post; code "0" reloads the
     * page and confirms, any other code shows the server's msg, and a failed request shows
     * nothing.
     */
    private void convertMoneyRequest() {
        RequestBodyBean bodyBean = MyApplication.getRequestBodyBean();
        Map<String, Object> param = new HashMap<>();
        param.put("id", mCashProducts.get(checkIndex).id);
        bodyBean.param = param;
        String json = StringUtils.toJson(bodyBean);
        HttpOkHttp.getInstance().requestPostSecret("cash/wxCash", json, new HttpOkHttp.OkHttpCallBack() {
            @Override
            public void requestSuccess(String json) {
                HttpResultDTO<Object> bean = new Gson().fromJson(json, new TypeToken<HttpResultDTO<Object>>() {
                }.getType());
                if ("0".equals(bean.code)) {
                    refresh();
                    T.showT(ConvertMoneyActivity.this, "提现成功");
                } else {
                    T.showT(ConvertMoneyActivity.this, bean.msg);
                }

            }

            @Override
            public void requestFailure(String error) {
            }
        });

    }

    /**
     * Reports a watched reward video with an empty param map; any successful reply reloads the
     * page, whatever its content.
     */
    private void watchAdVidoRequest() {
        RequestBodyBean bodyBean = MyApplication.getRequestBodyBean();
        bodyBean.param = new HashMap<>();
        String json = StringUtils.toJson(bodyBean);
        HttpOkHttp.getInstance().requestPostSecret("ad/watchAdVido", json, new HttpOkHttp.OkHttpCallBack() {
            @Override
            public void requestSuccess(String json) {
                refresh();
            }

            @Override
            public void requestFailure(String error) {
            }
        });
    }

    /**
     * Checks in order login, a choice, that the list holds checkIndex, enough gold and the disable
     * flag, and stops with a message at the first that fails; only then asks for confirmation.
     */
    private void convertMoney() {
        if (!MyApplication.getUserBean().hasLogin) {
            WechatLoginActivity.start(this);
            return;
        }
        if (checkIndex < 0) {
            T.showT(this, "请至少选中一个提现选项");
            return;
        }
        // Covers a list not yet loaded or shorter than the index: with 3 entries and checkIndex 3,
        // 3 < 4 returns quietly.
        if (mCashProducts == null || mCashProducts.size() < (checkIndex + 1)) {
            return;
        }
        if (MyApplication.getGold() < mCashProducts.get(checkIndex).goldprice) {
            T.showT(this, "金币数量不足，无法兑换");
            return;
        }
        // A product whose disable flag is false cannot be cashed here; its describe text is shown
        // as the reason.
        if (!mCashProducts.get(checkIndex).disable) {
            T.showT(this, mCashProducts.get(checkIndex).describe);
            return;
        }

        // The cancel listener does nothing; only the confirm button sends the cash request.
        DialogBean dialogBean = new DialogBean();
        dialogBean.showCommonDialog(this, 0, "", "确定提现" + mCashProducts.get(checkIndex).name + "到微信账户:" + MyApplication.getUserBean().nickname, "取消",
                "确定", new DialogUtils.DialogClickListener() {
                    @Override
                    public void onDialogClick(String content) {
                    }
                }, new DialogUtils.DialogClickListener() {
                    @Override
                    public void onDialogClick(String content) {
                        convertMoneyRequest();
                    }
                });
        DialogUtils dialogUtils = new DialogUtils(dialogBean);
        dialogUtils.show();
    }

}
