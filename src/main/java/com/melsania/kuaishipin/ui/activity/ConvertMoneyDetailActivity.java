/*
 * Shows the user's gold and a payout history split into two lists, switched by a radio group.
 * initViewAndEvents puts a gold list and a card list into one container with the gold list
 * visible, and each radio change hides both and shows the one picked. The right-hand title button
 * opens an explanation dialog, and show_detail closes the page.
 */
package com.melsania.kuaishipin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.base.BaseActivity;
import com.melsania.kuaishipin.ui.fragment.ConvertMoneyCardFragment;
import com.melsania.kuaishipin.ui.fragment.ConvertMoneyGoldFragment;
import com.melsania.kuaishipin.utils.DialogBean;
import com.melsania.kuaishipin.utils.DialogUtils;

/**
 * 兑换明细
 */

public class ConvertMoneyDetailActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, ConvertMoneyDetailActivity.class);
        context.startActivity(intent);
    }

    private RadioGroup radioGroup;
    private FragmentManager fragmentManager;
    private ConvertMoneyGoldFragment convertMoneyGoldFragment;
    private ConvertMoneyCardFragment convertMoneyCardFragment;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.act_convert_money_detail;
    }

    @Override
    protected void initId() {
        findViewById(R.id.show_detail).setOnClickListener(this);
        radioGroup = findViewById(R.id.radio_group);
        TextView money_value = findViewById(R.id.money_value);
        // The gold figure is read once here and is not updated while the page stays open.
        money_value.setText(MyApplication.getGold() + "");
    }

    @Override
    protected void initViewAndEvents() {
        // Both lists are built and added up front, so switching only hides and shows them and
        // neither is recreated.
        convertMoneyGoldFragment = new ConvertMoneyGoldFragment();
        convertMoneyCardFragment = new ConvertMoneyCardFragment();
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Lists restored after a recreation are removed, so they do not lie under the new ones.
        for (Fragment fragment : fragmentManager.getFragments()) {
            fragmentTransaction.remove(fragment);
        }
        // Both go into the same container; only the gold list is shown at first.
        fragmentTransaction.add(R.id.container, convertMoneyGoldFragment);
        fragmentTransaction.add(R.id.container, convertMoneyCardFragment);
        fragmentTransaction.show(convertMoneyGoldFragment);
        fragmentTransaction.hide(convertMoneyCardFragment);
        fragmentTransaction.commit();
        // frag_first_page picks the gold list and frag_my_page the card list; any other id changes
        // nothing.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.frag_first_page:
                        switchFrag(convertMoneyGoldFragment);
                        break;
                    case R.id.frag_my_page:
                        switchFrag(convertMoneyCardFragment);
                        break;
                }
            }
        });

    }

    private void switchFrag(Fragment fragment) {
        // Hides both lists and then shows the one given, so exactly one is visible; a null
        // argument leaves both hidden.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.hide(convertMoneyGoldFragment);
        ft.hide(convertMoneyCardFragment);
        if (fragment != null) {
            ft.show(fragment);
        }
        ft.commit();
    }

    @Override
    protected void initData() {
        setTitle("收支明细");
        // The title bar's right text becomes a 说明 button handled by onClick.
        TextView right = findViewById(R.id.right);
        right.setText("说明");
        right.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.show_detail:
                // This view closes the page.
                finish();

                break;
            case R.id.right:
                // Builds the explanation dialog through DialogBean and shows it.
                DialogBean dialogBean = new DialogBean();
                dialogBean.showConvertMoneyDialog(ConvertMoneyDetailActivity.this, 12);
                DialogUtils dialogUtils = new DialogUtils(dialogBean);
                dialogUtils.show();
                break;
        }
    }


}
