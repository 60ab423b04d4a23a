/*
 * Withdraws once, then opens the detail screen and checks both tabs and the explanation dialog.
 * The first fragment lists gold records and the second lists withdrawals; only the selected tab is
 * shown. Each list is checked through its first row only.
 */
package com.melsania.kuaishipin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melsania.kuaishipin.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WithdrawDetailTest extends MoneyFlow {
    // gold records and withdrawal records tabs, and the 说明 dialog
    @Test
    public void details() {
        Activity cm = withdrawalScreen();
        // One withdrawal gives the cash tab its single row.
        withdraw(cm);
        click(cm, R.id.show_detail);
        Activity detail = next();
        // Tabs are taken in fragment order: 0 holds gold records, 1 holds withdrawal records.
        List<Fragment> tabs = ((FragmentActivity) detail).getSupportFragmentManager().getFragments();
        RecyclerView gold = tabs.get(0).getView().findViewById(R.id.recycler_view);
        RecyclerView cash = tabs.get(1).getView().findViewById(R.id.recycler_view);
        waitFor("gold records", () -> gold.getChildCount() == 1);
        assertRow(gold, "新人红包", "+6000");
        // The cash list stays hidden until its tab is chosen.
        assertFalse(cash.isShown());
        // In this screen frag_my_page is the tab that switches to withdrawal records.
        click(detail, R.id.frag_my_page);
        waitFor("withdrawal records", () -> cash.getChildCount() == 1);
        assertFalse(gold.isShown());
        assertRow(cash, "微信提现", "0.1元");
        click(detail, R.id.right);
        Dialog explain = ShadowDialog.getLatestDialog();
        assertTrue(explain.isShowing());
        explain.findViewById(R.id.confirm).performClick();
        assertFalse(explain.isShowing());
    }

    /**
     * Reads only the first child, so it checks the first visible row.
     */
    private static void assertRow(RecyclerView list, String type, String value) {
        View row = list.getChildAt(0);
        assertEquals(type, ((TextView) row.findViewById(R.id.type)).getText().toString());
        assertEquals(value, ((TextView) row.findViewById(R.id.value)).getText().toString());
    }
}
