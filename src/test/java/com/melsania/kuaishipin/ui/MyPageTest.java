/*
 * Robolectric tests of the my-page tab. The first test checks that the express ad is added only
 * once the tab is opened, that name and gold match the server's user details, and which screen
 * each row starts before and after login. The second likes two videos through the API, then taps
 * the second cell of the liked grid and checks that the player opens on it.
 */
package com.melsania.kuaishipin.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.ui.activity.ConvertMoneyActivity;
import com.melsania.kuaishipin.ui.activity.MyLikeVideoListActivity;
import com.melsania.kuaishipin.ui.activity.SettingActivity;
import com.melsania.kuaishipin.ui.activity.WechatLoginActivity;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyPageTest extends MoneyFlow {
    // my page shows the user and its gold, an ad once shown, and opens login, withdrawal, likes, settings
    @Test
    public void myPage() {
        Activity main = launchToMain();
        View my = myPage(main);
        ViewGroup express = my.findViewById(R.id.express_container);
        // Before the tab is opened the express container is empty; after the switch and 100 ms of
        // idling it must hold exactly one child.
        assertEquals(0, express.getChildCount());
        click(main, R.id.frag_my_page);
        idle(100);
        assertEquals(1, express.getChildCount());
        // Expected texts come from the server's user details for the current token, not from fixed
        // values.
        JsonObject user = data("user/userDetails");
        assertEquals(user.get("nickname").getAsString(), ((TextView) my.findViewById(R.id.name)).getText().toString());
        assertEquals(user.get("goldAmount").getAsString(), ((TextView) my.findViewById(R.id.money_value)).getText().toString());
        assertStarts(my, R.id.head_view, WechatLoginActivity.class);
        // Both the head view and confirm lead to login before login; after login() the same
        // confirm opens ConvertMoneyActivity.
        assertStarts(my, R.id.confirm, WechatLoginActivity.class);
        assertStarts(my, R.id.my_like_con, MyLikeVideoListActivity.class);
        assertStarts(my, R.id.setting, SettingActivity.class);
        login(my.findViewById(R.id.head_view));
        assertStarts(my, R.id.confirm, ConvertMoneyActivity.class);
    }

    // a tap in the liked-videos grid plays that list from the tapped video
    @Test
    public void myLikes() throws Exception {
        Activity main = launchToMain();
        String token = MyApplication.getRequestBodyBean().token;
        // The grid is expected to hold exactly these two liked videos, so it waits for two
        // children.
        ask("video/diggVideo", token, Map.of("awemeId", "7001", "digg", true));
        ask("video/diggVideo", token, Map.of("awemeId", "7003", "digg", true));
        click(main, R.id.frag_my_page);
        click(main, R.id.my_like_con);
        Activity likes = next();
        RecyclerView grid = likes.findViewById(R.id.recycler_view);
        waitFor("liked videos", () -> grid.getChildCount() == 2);
        // Tapping cell 1 should open a player holding both liked videos with current item 1, so
        // playback starts at the tapped video.
        grid.getChildAt(1).performClick();
        ViewPager pager = next().findViewById(R.id.vvp);
        idle(100);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Clicks the view and consumes the next started intent, comparing only its component class
     * name; the started screen is never built.
     */
    private void assertStarts(View page, int id, Class<? extends Activity> screen) {
        page.findViewById(id).performClick();
        assertEquals(screen.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
