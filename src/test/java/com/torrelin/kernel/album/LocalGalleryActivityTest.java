/*
 * Robolectric tests that run LocalGalleryActivity on real files written into the media folder of
 * LocalFileManager. Each test creates empty files with chosen modification times, opens the screen
 * through open(), and reads the grid's view types, where 0 is a day head and 1 is a media row.
 * Taps go through holders that holder() first lays out. The controller field ties each test to
 * tearDown, which takes the activity down after every test.
 */
package com.torrelin.kernel.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrelin.baselib.LocalFile;
import com.torrelin.baselib.LocalFileManager;
import com.torrelin.baselib.enums.FileTypeEnum;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.kernel.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalGalleryActivityTest {
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms; the long suffix on the last factor keeps the product in
     * long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private ActivityController<LocalGalleryActivity> controller;

    /**
     * Creates an empty file whose modification time sets which day head it falls under. The file
     * name's extension decides whether it is listed as a photo or a video.
     */
    static File media(String name, long time) throws IOException {
        File file = new File(LocalFileManager.getInstance().getMediaDir(), name);
        new FileOutputStream(file).close();
        file.setLastModified(time);
        return file;
    }

    /**
     * setup() runs create, start and resume, but the adapter arrives later. So this polls up to
     * 200 times, 10 ms apart (about 2 s), idling the main looper so posted work runs. If no
     * adapter ever arrives it still returns, and later calls on the adapter fail.
     */
    private LocalGalleryActivity open() throws InterruptedException {
        controller = Robolectric.buildActivity(LocalGalleryActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller.get();
    }

    /**
     * Robolectric gives views no size by itself, so the list is measured and laid out at 800x600
     * first; without this, findViewHolderForAdapterPosition finds no bound holder and returns
     * null.
     */
    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 600);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static List<Integer> types(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) types.add(list.getAdapter().getItemViewType(i));
        return types;
    }

    /**
     * Position 0 is always a head row in these tests, so this reads the first day's title, whose
     * suffix carries the count.
     */
    private static String title(RecyclerView list) {
        return ((TextView) holder(list, 0).itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    @After
    public void tearDown() {
        // controller stays null if a test failed before open(), so teardown is skipped then.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void browseOpenSelectDeleteAndClose() throws Exception {
        long now = System.currentTimeMillis();
        File newer = media("a.jpg", now);
        // Two days back can never share a day with now, so the photos fall under two heads.
        File older = media("b.jpg", now - 2 * DAY);
        File video = media("c.mp4", now);
        // 75000 ms is 75 s, shown as 01:15 on the video row.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "75000");
        LocalGalleryActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        // Photos: a head row per day.
        assertEquals("[0, 1, 0, 1]", types(list).toString());

        // A tap outside select mode opens the viewer on that photo.
        holder(list, 1).itemView.performClick();
        // getNextStartedActivity consumes the intent, so the later call sees only the player
        // started afterwards.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewerLandActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), ((LocalFile) viewer.getSerializableExtra("data")).getAbsPath());

        // Videos, with their duration; a tap opens the player.
        activity.findViewById(R.id.tv_videos).performClick();
        assertEquals("[0, 1]", types(list).toString());
        assertEquals("01:15", ((TextView) holder(list, 1).itemView.findViewById(R.id.tv_video_time)).getText().toString());
        holder(list, 1).itemView.performClick();
        assertEquals(PlayerLandActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Select both photos and delete them: the files and their head rows go.
        activity.findViewById(R.id.tv_photos).performClick();
        activity.findViewById(R.id.btn_select).performClick();
        // Positions 1 and 3 are the two photo rows; 0 and 2 are their heads.
        holder(list, 1).itemView.performClick();
        holder(list, 3).itemView.performClick();
        activity.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertFalse(newer.exists());
        assertFalse(older.exists());
        // A count of 0 shows that heads left with no photos are removed along with the files.
        assertEquals(0, list.getAdapter().getItemCount());
        // Only photos were selected, so the video file must survive.
        assertTrue(video.exists());

        // The drone is lost: the gallery closes.
        EventDispatcher.get().sendEvent(99);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFolderShowsTheEmptyImage() throws Exception {
        LocalGalleryActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_none).getVisibility());
        // With no media there is nothing to select, so the select button is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_select).getVisibility());
    }

    @Test
    public void deletingOneOfTwoOnADayKeepsItsHead() throws Exception {
        long now = System.currentTimeMillis();
        media("a.jpg", now);
        // One second before a.jpg, so it sits under the same head as a.jpg.
        File same = media("b.jpg", now - 1000);
        media("c.jpg", now - 2 * DAY);
        LocalGalleryActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Newest first, one head for the two photos of today, with their count.
        assertEquals("[0, 1, 1, 0, 1]", types(list).toString());
        assertTrue(title(list).endsWith(" (2)"));
        // The manager's shared photo list lines up with the adapter, so its index 3 is the head of
        // the older day.
        assertEquals(FileTypeEnum.TYPE_HEAD, LocalFileManager.getInstance().getPhotoList().get(3).getFileTypeEnum());

        activity.findViewById(R.id.btn_select).performClick();
        // Position 2 is b.jpg, the second photo of today.
        holder(list, 2).itemView.performClick();
        activity.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertFalse(same.exists());
        // Today's head stays because a.jpg is still under it, and its count drops from 2 to 1.
        assertEquals("[0, 1, 0, 1]", types(list).toString());
        assertTrue(title(list).endsWith(" (1)"));
    }
}
