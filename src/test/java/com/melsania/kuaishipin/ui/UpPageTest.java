/*
 * Robolectric tests of the uploader page and VideoListShowActivity. Video lists reach the list
 * player through the "VIDEO_LIST_SHOW_DATA" bus channel, which is posted before
 * VideoListShowActivity.start, and the player opens at the position passed to start. Pages are
 * reached through FeedTest.page and their mTikTokView; the tests check profile texts, watch
 * uploads, replacement of the timer and a like from an empty count.
 */
package com.melsania.kuaishipin.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.melsania.kuaishipin.AppHarness;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.bean.VideoBean;
import com.melsania.kuaishipin.bean.VideoListBean;
import com.melsania.kuaishipin.ui.activity.VideoListShowActivity;
import com.melsania.kuaishipin.utils.LiveEventBus;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import static com.melsania.kuaishipin.ui.FeedTest.heart;
import static com.melsania.kuaishipin.ui.FeedTest.page;
import static com.melsania.kuaishipin.ui.FeedTest.playing;
import static com.melsania.kuaishipin.ui.FeedTest.swipe;
import static com.melsania.kuaishipin.ui.FeedTest.watches;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UpPageTest extends AppHarness {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Finds a view inside the TikTok view of the pager page at pos.
     */
    private static <V extends View> V view(ViewPager pager, int pos, int id) {
        return page(pager, pos).mTikTokView.findViewById(id);
    }

    @Test // avatar opens the uploader's profile and grid; a grid tap plays that video from UP_PAGE, whose avatar closes it
    public void uploaderPage() {
        Activity main = launchToMain();
        ViewPager feed = main.findViewById(R.id.vvp);
        waitFor("feed", () -> playing(feed, 0));
        // The avatar is tapped only once the first feed video plays.
        view(feed, 0, R.id.avatar).performClick();
        Activity up = next();
        waitFor("profile", () -> text(up, R.id.title).equals("小红的日常"));
        // Expected counts and texts are those the test server returns for this uploader.
        assertEquals("1.2w", text(up, R.id.fans));
        assertEquals("56", text(up, R.id.follow));
        assertEquals("35.6w", text(up, R.id.like));
        assertEquals("记录生活里的小美好", text(up, R.id.introduce));
        RecyclerView grid = up.findViewById(R.id.recycler_view);
        waitFor("grid", () -> grid.getChildCount() == 6);
        // The grid must hold six cells; tapping cell 2 opens the list player playing position 2.
        grid.getChildAt(2).performClick();
        Activity list = next();
        ViewPager pager = list.findViewById(R.id.vvp);
        waitFor("tapped video playing", () -> playing(pager, 2));
        assertEquals("三分钟学会番茄炒蛋", ((TextView) view(pager, 2, R.id.content)).getText().toString());
        // Opened from the uploader page, the avatar closes the list instead of opening a profile.
        view(pager, 2, R.id.avatar).performClick();
        assertTrue(list.isFinishing());
    }

    private Activity openList(int position) throws Exception {
        Activity main = launchToMain();
        // Fetches uploader u1002's videos and posts them on the bus before start, so the activity
        // has a list when it opens.
        VideoListBean data = new Gson().fromJson(ask("video/findUpUserVideo", MyApplication.getRequestBodyBean().token,
                Map.of("uid", "u1002")).get("data"), VideoListBean.class);
        LiveEventBus.get().with("VIDEO_LIST_SHOW_DATA").post(data);
        VideoListShowActivity.start(main, position);
        Activity list = next();
        // Returns only once the requested position plays.
        waitFor("start position playing", () -> playing(list.findViewById(R.id.vvp), position));
        return list;
    }

    @Test // the list player starts at the given position, uploads the page left, back closes it
    public void listPlayer() throws Exception {
        Activity list = openList(1);
        ViewPager pager = list.findViewById(R.id.vvp);
        assertEquals("你知道章鱼有三颗心脏吗", ((TextView) view(pager, 1, R.id.content)).getText().toString());
        // Two seconds of play before swiping make the uploaded watchTime at least 2000.
        idle(2000);
        // The count before the swipe marks the index where the new watch record will appear.
        int before = watches().size();
        swipe(pager, true);
        waitFor("next page playing", () -> playing(pager, 2));
        waitFor("watch uploaded", () -> watches().size() > before);
        // The record is for the page that was left, video 7004 at position 1.
        assertEquals("7004", watches().get(before).get("awemeId"));
        assertTrue((Long) watches().get(before).get("watchTime") >= 2000);
        click(list, R.id.back);
        assertTrue(list.isFinishing());
    }

    @Test // the list delivered again replaces the play-position timer, and the one replaced stops
    public void listDeliveredAgain() throws Exception {
        Activity list = openList(1);
        Timer first = (Timer) field(list, "timer");
        VideoListBean none = new VideoListBean();
        none.videos = new ArrayList<>();
        // Delivering an empty list replaces the "timer" field, and the timer read before must be
        // cancelled.
        LiveEventBus.get().with("VIDEO_LIST_SHOW_DATA").post(none);
        assertCancelled(first);
    }

    @Test // liking a video whose count is empty shows "1" and the red heart
    public void likeFromEmptyCount() {
        Activity main = launchToMain();
        VideoBean video = new VideoBean();
        video.awemeId = "7003";
        video.url = SERVER.baseUrl() + "media/v3.mp4";
        // An empty diggCount is shown as "0"; one click makes it "1" and switches to the red
        // heart.
        video.diggCount = "";
        VideoListBean data = new VideoListBean();
        data.videos = new ArrayList<>(List.of(video));
        LiveEventBus.get().with("VIDEO_LIST_SHOW_DATA").post(data);
        VideoListShowActivity.start(main, 0);
        ViewPager pager = next().findViewById(R.id.vvp);
        waitFor("video playing", () -> playing(pager, 0));
        TextView collect = view(pager, 0, R.id.collect);
        assertEquals("0", collect.getText().toString());
        collect.performClick();
        assertEquals("1", collect.getText().toString());
        assertEquals(R.mipmap.icon_heart_red, heart(collect));
    }
}
