package com.melsania.kuaishipin.ui;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.ui.activity.ConvertMoneyDetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WithdrawTest extends MoneyFlow {
    // withdrawal and the 已领取 rule: new-user gold withdrawn as 0.5元, then 0.1元; redeemed products drop out
    // (the beginner badge shows while five remain), the reloaded page chooses only its first option,
    // also when the choice was cleared while it reloaded
    @Test
    public void withdraw() {
        Activity cm = withdrawalScreen();
        CheckBox type1 = cm.findViewById(R.id.type1);
        CheckBox type2 = cm.findViewById(R.id.type2);
        View beginner = cm.findViewById(R.id.img_beginner);
        assertEquals("0.1元\n新人专享", type1.getText().toString());
        press(type2);
        withdraw(cm);
        press(type2);
        assertEquals("0.5元", data("user/userCashDetails").getAsJsonArray("torders").get(0).getAsJsonObject().get("money").getAsString());
        assertEquals(1000, data("user/userDetails").get("goldAmount").getAsInt());
        waitFor("0.5元 removed", () -> type2.getText().toString().startsWith("5元"));
        assertTrue(type1.isChecked());
        assertFalse(type2.isChecked());
        assertEquals(View.VISIBLE, beginner.getVisibility());
        withdraw(cm);
        waitFor("0.1元 removed", () -> type1.getText().toString().startsWith("5元"));
        assertEquals(View.GONE, cm.findViewById(R.id.type5).getVisibility());
        assertEquals(View.GONE, beginner.getVisibility());
        click(cm, R.id.go_video);
        waitFor("reward gold", () -> data("user/userDetails").get("goldAmount").getAsInt() == 100);
        click(cm, R.id.show_detail);
        assertEquals(ConvertMoneyDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
