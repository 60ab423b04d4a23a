/*
 * Checks the two video page adapters against the local server replacement through one shared
 * routine, and checks the image loader's request URIs. checkPage gets a fresh token and shows the
 * adapter in a RecyclerView inside a bare host activity. It then clicks through copying the id,
 * the comment sheet, the avatar (before and after the source is set to the uploader page) and a
 * like round trip, confirming each like on the server. imageLoader reads the URI back out of the
 * drawee controller's text form.
 */
package com.melsania.kuaishipin.adapter;

import android.content.ClipboardManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melsania.kuaishipin.AppHarness;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.bean.UserBean;
import com.melsania.kuaishipin.bean.VideoBean;
import com.melsania.kuaishipin.dialog.BottomDialog;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.ui.activity.UpPageActivity;
import com.melsania.kuaishipin.ui.activity.VideoListShowActivity;
import com.melsania.kuaishipin.utils.ImageLoaderManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.melsania.kuaishipin.ui.FeedTest.liked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdaptersTest extends AppHarness {

    /**
     * Built per test instance, and every page and dialog attaches to this plain activity.
     */
    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /**
     * One video with id 7003 and 967 likes, wrapped in an ArrayList so the adapter gets a mutable
     * list.
     */
    private static List<VideoBean> videos() {
        VideoBean video = new VideoBean();
        video.awemeId = "7003";
        video.url = SERVER.baseUrl() + "media/v3.mp4";
        video.diggCount = "967";
        video.user = new UserBean();
        video.user.uid = "u1001";
        return new ArrayList<>(List.of(video));
    }

    private void checkPage(RecyclerView.Adapter<?> adapter, Consumer<String> from) throws Exception {
        // The like checks need a token the server knows, so the reply's data.token is stored where
        // requests read it.
        MyApplication.getRequestBodyBean().token = ask("user/getUserToken", null, Map.of()).getAsJsonObject("data").get("token").getAsString();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);
        // Lets the layout pass run so the first page exists as child 0.
        idle(10);
        View page = list.getChildAt(0);
        page.findViewById(R.id.info).performClick();
        assertEquals("7003", host.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.comment).performClick();
        idle(10);
        assertTrue(host.getSupportFragmentManager().getFragments().get(0) instanceof BottomDialog);
        page.findViewById(R.id.avatar).performClick();
        assertEquals(UpPageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Once the source is the uploader page, the avatar closes the host instead of opening
        // another uploader page.
        from.accept(VideoListShowActivity.UP_PAGE);
        page.findViewById(R.id.avatar).performClick();
        assertTrue(host.isFinishing());
        TextView collect = page.findViewById(R.id.collect);
        collect.performClick();
        // The count changes at once on click, from 967 to 968, before the server answers; waitFor
        // then polls the server's like list.
        assertEquals("968", collect.getText().toString());
        waitFor("like kept", () -> liked("7003"));
        collect.performClick();
        assertEquals("967", collect.getText().toString());
        waitFor("like removed", () -> !liked("7003"));
    }

    @Test // VideoAdapter page: copy id, comments, uploader page (or close from UP_PAGE), like
    public void videoAdapter() throws Exception {
        VideoAdapter adapter = new VideoAdapter(host);
        adapter.setNewData(videos());
        checkPage(adapter, adapter::setVideoFrom);
    }

    @Test // VideoNewAdapter page: copy id, comments, uploader page (or close from UP_PAGE), like
    public void videoNewAdapter() throws Exception {
        VideoNewAdapter adapter = new VideoNewAdapter();
        adapter.setNewData(videos());
        checkPage(adapter, adapter::setVideoFrom);
    }

    private static Uri shown(SimpleDraweeView view) {
        // Takes the URI from the controller's toString, from "uri=" up to the next comma, so it
        // depends on the image request's text form.
        Matcher m = Pattern.compile("request=ImageRequest\\{uri=([^,]+),").matcher(String.valueOf(view.getController()));
        assertTrue(m.find());
        return Uri.parse(m.group(1));
    }

    @Test // displayNoCache shows the url, displayLocal a file path
    public void imageLoader() {
        SimpleDraweeView view = new SimpleDraweeView(host);
        ImageLoaderManager.displayNoCache(view, SERVER.baseUrl() + "media/a1.png");
        assertEquals(Uri.parse(SERVER.baseUrl() + "media/a1.png"), shown(view));
        ImageLoaderManager.displayLocal(view, "/sdcard/a1.png");
        // A local path is shown as a file URI with the same path.
        assertEquals("file", shown(view).getScheme());
        assertEquals("/sdcard/a1.png", shown(view).getPath());
    }
}
