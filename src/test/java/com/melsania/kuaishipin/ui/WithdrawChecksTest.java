/*
 * Checks withdrawal rules in order: convert while logged out leads to login, then no choice gives
 * one toast, a product beyond the user's gold another, and a product that can no longer be
 * redeemed a third. The products reload after login with type1 chosen again, so it is pressed once
 * more to clear the choice.
 */
package com.melsania.kuaishipin.ui;

import android.app.Activity;
import android.widget.CheckBox;

import com.melsania.kuaishipin.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class WithdrawChecksTest extends MoneyFlow {
    // withdrawing checks login, then a choice, then enough gold, then that the product can be redeemed
    @Test
    public void checksInOrder() {
        Activity main = launchToMain();
        // Confirm on the red packet goes straight to the withdrawal screen, still logged out.
        redPacket(main).findViewById(R.id.confirm).performClick();
        Activity cm = next();
        CheckBox type1 = cm.findViewById(R.id.type1);
        waitFor("products", type1::isChecked);
        // Pressing type1 clears its default choice, yet convert while logged out opens login
        // first.
        press(type1);
        login(cm.findViewById(R.id.convert));
        waitFor("products reloaded", type1::isChecked);
        press(type1);
        click(cm, R.id.convert);
        assertEquals("请至少选中一个提现选项", ShadowToast.getTextOfLatestToast());
        press(cm.findViewById(R.id.type3));
        click(cm, R.id.convert);
        assertEquals("金币数量不足，无法兑换", ShadowToast.getTextOfLatestToast());
        press(cm.findViewById(R.id.type4));
        click(cm, R.id.convert);
        assertEquals("今日名额已抢完，明天再来", ShadowToast.getTextOfLatestToast());
    }
}
