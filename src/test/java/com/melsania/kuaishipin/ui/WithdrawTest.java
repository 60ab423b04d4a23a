package com.melsania.kuaishipin.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.ui.activity.ConvertMoneyDetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WithdrawTest extends MoneyFlow {
    // J16 and the 已领取 rule: new-user gold withdrawn as 0.5元, redeemed products drop out, reward video adds gold, details
    @Test
    public void withdraw() {
        Activity cm = withdrawalScreen();
        TextView type1 = cm.findViewById(R.id.type1);
        assertEquals("0.5元\n新人福利", type1.getText().toString());
        assertEquals(View.VISIBLE, cm.findViewById(R.id.type5).getVisibility());
        withdraw(cm);
        assertEquals("0.5元", data("user/userCashDetails").getAsJsonArray("torders").get(0).getAsJsonObject().get("money").getAsString());
        assertEquals(1000, data("user/userDetails").get("goldAmount").getAsInt());
        waitFor("redeemed products removed", () -> type1.getText().toString().startsWith("5元"));
        assertEquals(View.GONE, cm.findViewById(R.id.type5).getVisibility());
        click(cm, R.id.go_video);
        waitFor("reward gold", () -> data("user/userDetails").get("goldAmount").getAsInt() == 1100);
        click(cm, R.id.show_detail);
        assertEquals(ConvertMoneyDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
