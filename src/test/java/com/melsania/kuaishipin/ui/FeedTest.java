/*
 * Tests the main video feed pager against the stub server: playback of the current page, neighbour
 * preloading, paging by swipes, ad cells, watch uploads on leaving a page, likes and the comment
 * sheet. Helpers find a page's view holder by position among the pager's current children and read
 * the server's per-token state through reflection. They also simulate a vertical swipe with a
 * short touch sequence followed by looper time. feed() launches to the main screen and waits for
 * page 0 to play before a test goes on.
 */
package com.melsania.kuaishipin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dueeeke.videoplayer.player.VideoView;
import com.google.gson.JsonElement;
import com.melsania.kuaishipin.AppHarness;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.adapter.Tiktok2Adapter;
import com.melsania.kuaishipin.bean.VideoListBean;
import com.melsania.kuaishipin.dialog.BottomDialog;
import com.melsania.kuaishipin.ui.activity.SettingActivity;
import com.melsania.kuaishipin.ui.activity.WechatLoginActivity;
import com.melsania.kuaishipin.utils.cache.PreloadManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedTest extends AppHarness {
    private ViewPager vvp;

    /**
     * Searches only the pages the pager currently holds as children and returns null for any other
     * position. Each child's tag must be a Tiktok2Adapter.ViewHolder, or the cast fails.
     */
    static Tiktok2Adapter.ViewHolder page(ViewPager pager, int pos) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            Tiktok2Adapter.ViewHolder h = (Tiktok2Adapter.ViewHolder) pager.getChildAt(i).getTag();
            if (h.mPosition == pos) return h;
        }
        return null;
    }

    /**
     * Playing means the page's container holds a VideoView as its first child and the cover is
     * hidden, which the overlay does on the playing state.
     */
    static boolean playing(ViewPager pager, int pos) {
        Tiktok2Adapter.ViewHolder h = page(pager, pos);
        return h != null && h.mPlayerContainer.getChildAt(0) instanceof VideoView
                && h.mTikTokView.findViewById(R.id.img_thumb).getVisibility() == View.GONE;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> watches() {
        Object tokens = field(field(SERVER, "state"), "tokens");
        return (List<Map<String, Object>>) field(((Map<String, Object>) tokens).get(MyApplication.getRequestBodyBean().token), "watches");
    }

    private Activity feed() {
        Activity main = launchToMain();
        vvp = main.findViewById(R.id.vvp);
        waitFor("first page playing", () -> playing(vvp, 0));
        return main;
    }

    private TextView view(int pos, int id) {
        return page(vvp, pos).mTikTokView.findViewById(id);
    }

    // an ad cell shows its ad alone: the video overlay is not on the page at all
    private boolean isAd(int pos) {
        // An ad cell leaves the overlay detached, so a null parent marks it.
        return page(vvp, pos).mTikTokView.getParent() == null;
    }

    @Test // pager of videos and ad cells, current page plays, neighbours cached, next page, watch of the page left uploaded
    public void feedPlaysPreloadsAndPages() {
        Activity main = feed();
        assertEquals(View.GONE, main.findViewById(R.id.progress_bar).getVisibility());
        // The first page of the feed holds 12 cells.
        assertEquals(12, vvp.getAdapter().getCount());
        PreloadManager preload = PreloadManager.getInstance(app);
        waitFor("neighbours cached", () -> preload.getPlayUrl(SERVER.baseUrl() + "media/v2.mp4").startsWith("/")
                && preload.getPlayUrl(SERVER.baseUrl() + "media/v3.mp4").startsWith("/"));
        // Stays 3 s on page 0 so the uploaded watch time is at least 3000 ms.
        idle(3000);
        int before = watches().size();
        swipe(vvp, true);
        waitFor("second page playing", () -> playing(vvp, 1));
        waitFor("watch uploaded", () -> watches().size() > before);
        Map<String, Object> watch = watches().get(before);
        assertEquals("7001", watch.get("awemeId"));
        // 10000 matches the 10 s duration the harness gives every media file.
        assertEquals(10000L, watch.get("videoTime"));
        assertTrue(watch.toString(), (Long) watch.get("watchTime") >= 3000);
        // Seven more swipes land on position 8, and the count then grows to 25 once the next page
        // has been added.
        for (int i = 2; i <= 8; i++) {
            swipe(vvp, true);
        }
        assertTrue(isAd(4) && isAd(9) && !isAd(8) && !isAd(10));
        waitFor("next page", () -> vvp.getAdapter().getCount() == 25);
        swipe(vvp, true);
        // Position 12 is the first cell after the first 12.
        assertEquals("阳台上的小花开了", view(12, R.id.content).getText().toString());
    }

    @SuppressWarnings("unchecked")
    @Test // a next page that comes back empty is asked for again on the next swipe
    public void emptyPageAskedAgain() {
        Activity main = feed();
        Object frag = ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0);
        // Swaps the server's video/index route for one that restores the original and answers with
        // an empty list, so only the first next-page request comes back empty.
        Map<String, Function<Object, Object>> routes = (Map<String, Function<Object, Object>>) field(SERVER, "routes");
        Function<Object, Object> index = routes.get("video/index");
        routes.put("video/index", c -> {
            routes.put("video/index", index);
            return new VideoListBean();
        });
        vvp.setCurrentItem(8);
        // Waits until the empty answer was served and the fragment's loading flag is cleared, so a
        // later page change may ask again.
        waitFor("empty page handled", () -> routes.get("video/index") == index && !(Boolean) field(frag, "loading"));
        // Moving to 9 must trigger another request, which the restored route answers with real
        // videos.
        vvp.setCurrentItem(9);
        waitFor("next page", () -> vvp.getAdapter().getCount() > 12);
    }

    /**
     * Asks the server directly for the current token's liked videos and reports whether awemeId is
     * among them. Failures become unchecked so the check can serve as a waitFor condition.
     */
    public static boolean liked(String awemeId) {
        try {
            for (JsonElement v : ask("user/userDiggVideo", MyApplication.getRequestBodyBean().token, Map.of())
                    .getAsJsonObject("data").getAsJsonArray("videos")) {
                if (v.getAsJsonObject().get("awemeId").getAsString().equals(awemeId)) return true;
            }
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the resource id the top compound drawable was created from, which tells the red
     * heart from the white one.
     */
    static int heart(TextView collect) {
        return shadowOf(collect.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    /**
     * Forward drags from 80% to 20% of the height and backward the reverse, as one down, five
     * moves 20 ms apart and an up at 100 ms. For a height of 1000 going forward, the moves go 800
     * to 680, 560, 440, 320 and 200.
     */
    static void swipe(ViewPager pager, boolean forward) {
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f, from = pager.getHeight() * (forward ? 0.8f : 0.2f), to = pager.getHeight() - from;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 5, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, to, 0));
        // After 500 ms of looper time, the two direct computeScroll calls advance the pager's
        // scroll, and the last idle runs what the page change posts.
        idle(500);
        pager.computeScroll();
        pager.computeScroll();
        idle(100);
    }

    @Test // swiping back uploads the watch of the page left (the one below)
    public void swipeBackUploadsPageLeft() {
        feed();
        swipe(vvp, true);
        waitFor("second page playing", () -> playing(vvp, 1));
        // Counts before swiping back so the check looks only at the new record.
        int before = watches().size();
        swipe(vvp, false);
        waitFor("first page playing again", () -> playing(vvp, 0));
        waitFor("watch uploaded", () -> watches().size() > before);
        // The page left is position 1, video 7002.
        assertEquals("7002", watches().get(before).get("awemeId"));
    }

    @Test // like and unlike on the current page: count, heart, and the server's like list
    public void likeAndUnlike() {
        feed();
        swipe(vvp, true);
        waitFor("second page playing", () -> playing(vvp, 1));
        TextView collect = view(1, R.id.collect);
        // The second video starts at 8421 likes; each click changes the shown count and the heart
        // at once.
        assertEquals("8421", collect.getText().toString());
        collect.performClick();
        assertEquals("8422", collect.getText().toString());
        assertEquals(R.mipmap.icon_heart_red, heart(collect));
        waitFor("like kept", () -> liked("7002"));
        collect.performClick();
        assertEquals("8421", collect.getText().toString());
        assertEquals(R.mipmap.icon_heart_white, heart(collect));
        waitFor("like removed", () -> !liked("7002"));
    }

    @Test // comment sheet rows, empty text refused, a comment goes on top, logged out it asks for login
    public void comments() {
        Activity main = feed();
        view(0, R.id.comment).performClick();
        idle(10);
        Dialog sheet = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            // requireDialog gives the sheet's dialog, whose views hold the rows and the input box.
            if (f instanceof BottomDialog) sheet = ((BottomDialog) f).requireDialog();
        }
        RecyclerView rows = sheet.findViewById(R.id.recycler);
        // The first video's comment list on the server has three rows.
        waitFor("comments", () -> rows.getChildCount() == 3);
        assertEquals("看着就很香", ((TextView) rows.getChildAt(0).findViewById(R.id.content)).getText().toString());
        // With the box still empty, commit is refused with a toast.
        sheet.findViewById(R.id.commit).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        EditText box = sheet.findViewById(R.id.comment);
        box.setText("拍得真好");
        sheet.findViewById(R.id.commit).performClick();
        idle(100);
        // The new comment shows as the top of four rows under the user's nickname, and the box is
        // cleared.
        assertEquals(4, rows.getChildCount());
        assertEquals("拍得真好", ((TextView) rows.getChildAt(0).findViewById(R.id.content)).getText().toString());
        assertEquals(MyApplication.getUserBean().nickname, ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("", box.getText().toString());

        // Logs out through the settings screen's exit button, then empties the started-activity
        // queue so the next check sees only what the commit starts.
        click(start(SettingActivity.class), R.id.exit);
        shadowOf(app).clearNextStartedActivities();
        box.setText("再来一条");
        sheet.findViewById(R.id.commit).performClick();
        assertEquals(WechatLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The comment refused while logged out is not added, so there are still four items.
        assertEquals(4, rows.getAdapter().getItemCount());
    }
}
