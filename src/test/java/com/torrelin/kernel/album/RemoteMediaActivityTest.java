/*
 * Robolectric tests that run RemoteMediaActivity against a Drone that serves a temporary card
 * folder. Loading happens off the main thread, so tests poll with Wait.waitFor on the static data
 * lists of RemotePhotoAdapter and RemoteVideoAdapter until every item has its device metadata.
 * They then tap rows of the fragments' grids, drive the download, delete and cancel dialogs, and
 * check files on the card and in the local media folder. Each test builds its own drone, and
 * tearDown stops it after closing the activity.
 */
package com.torrelin.kernel.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.logan.camera.AlbumBean;
import com.torrelin.baselib.LocalFileManager;
import com.torrelin.kernel.R;
import com.torrelin.kernel.adapter.RemotePhotoAdapter;
import com.torrelin.kernel.adapter.RemoteVideoAdapter;
import com.torrelin.kernel.fragment.RemotePhotoFragment;
import com.torrelin.kernel.fragment.RemoteVideoFragment;
import com.torrelin.kernel.view.DownloadFileDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import standin.Drone;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class RemoteMediaActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Drone drone;
    private ActivityController<RemoteMediaActivity> controller;



    /**
     * Ready only when the list has exactly count items and each has its device album bean. For
     * example, three photos where one bean still lacks it give false, so waits continue until
     * every row's metadata has arrived.
     */
    static boolean loaded(List<AlbumBean> data, int count) {
        if (data == null || data.size() != count) return false;
        for (AlbumBean bean : data) if (bean.getDeviceAlbumBean() == null) return false;
        return true;
    }

    /**
     * Measures and lays out the list first, because without a size Robolectric binds no holders
     * and the lookup returns null.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 600);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static void tap(RecyclerView list, int position) {
        row(list, position).itemView.performClick();
    }

    /** The grid of the screen's fragment of this kind. */
    private static RecyclerView list(RemoteMediaActivity activity, Class<?> kind) {
        RecyclerView list = null;
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(fragment)) {
                assertNull(list);
                list = fragment.getView().findViewById(R.id.content_rv);
            }
        }
        return list;
    }

    /** The first row shows its thumbnail; bound again to an item whose thumbnail has not come, it shows none. */
    @SuppressWarnings("unchecked")
    private static void assertRowBoundAgainShowsNoThumbnail(RecyclerView list, List<AlbumBean> data) throws InterruptedException {
        RecyclerView.ViewHolder first = row(list, 0);
        final ImageView thumbnail = first.itemView.findViewById(R.id.iv_thumbnail);
        // Waits for the asynchronous thumbnail load so the later null check proves a reset rather
        // than a load that has not yet happened.
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                return thumbnail.getDrawable() != null;
            }
        });
        // A fresh AlbumBean has no thumbnail. Binding the same holder to it must clear the earlier
        // drawable, or the row would keep showing another item's picture.
        data.add(new AlbumBean());
        list.getAdapter().onBindViewHolder(first, data.size() - 1);
        assertNull(thumbnail.getDrawable());
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        drone.stop();
    }

    @Test
    public void browseDownloadDeleteCancelAndOpen() throws Exception {
        // Each drone gets its own card folder under the rule's temp folder, which JUnit deletes
        // after the test.
        drone = new Drone(tmp.newFolder("card"));
        for (int i = 1; i <= 3; i++) drone.takePhoto("p" + i + ".jpg");
        drone.record("v1", 2000);
        // v2 is far larger than v1, so its download lasts long enough to be cancelled midway.
        drone.record("v2", 3_000_000);
        drone.pointAppHere();
        final File media = new File(LocalFileManager.getInstance().getMediaDir());
        // Registers block counts for the media folder so any StatFs query the screen makes on it
        // reports room for the downloads.
        ShadowStatFs.registerStats(media, 100000, 100000, 100000);

        controller = Robolectric.buildActivity(RemoteMediaActivity.class).setup();
        final RemoteMediaActivity activity = controller.get();
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                return loaded(RemotePhotoAdapter.getData(), 3);
            }
        });
        final RecyclerView photos = activity.findViewById(R.id.content_rv);

        // The video tab loads its list only when shown, so it is opened once and waited on before
        // the test goes back to photos.
        activity.findViewById(R.id.tv_videos).performClick();
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                return loaded(RemoteVideoAdapter.getData(), 2);
            }
        });
        activity.findViewById(R.id.tv_photos).performClick();

        // Select two photos and download them.
        activity.findViewById(R.id.btn_select).performClick();
        tap(photos, 0);
        tap(photos, 1);
        activity.findViewById(R.id.btn_download).performClick();
        // The download button shows a DownloadFileDialog; it closes once the downloads end.
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof DownloadFileDialog);
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                // Waiting for the second item's flag as well as the dialog closing ensures both
                // downloads were recorded before the files are checked.
                return !progress.isShowing() && RemotePhotoAdapter.getData().get(1).isDownload();
            }
        });
        // Names are read from the beans because the adapter's order decides which photos positions
        // 0 and 1 are.
        final String first = RemotePhotoAdapter.getData().get(0).getDeviceAlbumBean().getSourceFileName();
        final String second = RemotePhotoAdapter.getData().get(1).getDeviceAlbumBean().getSourceFileName();
        assertTrue(new File(media, first).exists() && new File(media, second).exists());

        // Downloading them again only says so.
        activity.findViewById(R.id.btn_select).performClick();
        tap(photos, 0);
        tap(photos, 1);
        activity.findViewById(R.id.btn_download).performClick();
        assertEquals(activity.getString(R.string.dialog_files_are_downloaded), ShadowToast.getTextOfLatestToast());

        // Delete them from the card.
        activity.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                // Of three photos, only the unselected one is left after the deletion.
                return RemotePhotoAdapter.getData().size() == 1;
            }
        });
        assertFalse(new File(drone.card, "picture/" + first).exists());
        assertFalse(new File(drone.card, "picture/" + second).exists());

        // A tap outside select mode opens that photo.
        tap(photos, 0);
        assertEquals(RemoteShowPhotoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Cancel during a download of the big video stops it and leaves no file.
        activity.findViewById(R.id.tv_videos).performClick();
        // Looked up by fragment kind, because the photo grid also carries content_rv.
        final RecyclerView videos = list(activity, RemoteVideoFragment.class);
        activity.findViewById(R.id.btn_select).performClick();
        // The order of the two videos is not fixed, so v2's position is found by name: if position
        // 0 isn't v2, it must be 1.
        int big = RemoteVideoAdapter.getData().get(0).getDeviceAlbumBean().getSourceFileName().equals("v2.mp4") ? 0 : 1;
        tap(videos, big);
        activity.findViewById(R.id.btn_download).performClick();
        final File partial = new File(media, "v2.mp4");
        // Waiting for the partial file makes the cancel land during the transfer, not before it
        // starts.
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                return partial.exists();
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                // Cancel must both delete the partial file and leave select mode, which hides the
                // download button.
                return !partial.exists() && activity.findViewById(R.id.btn_download).getVisibility() == View.GONE;
            }
        });
        assertFalse(RemoteVideoAdapter.getData().get(big).isDownload());
    }

    @Test
    public void theScreenRecreatedBySystemShowsTheCardAgainAndRowsShowTheirOwnThumbnails() throws Exception {
        drone = new Drone(tmp.newFolder("card"));
        drone.takePhoto("p1.jpg");
        drone.record("v1", 2000);
        drone.pointAppHere();
        controller = Robolectric.buildActivity(RemoteMediaActivity.class).setup();
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                return loaded(RemotePhotoAdapter.getData(), 1);
            }
        });
        controller.get().findViewById(R.id.tv_videos).performClick();
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                return loaded(RemoteVideoAdapter.getData(), 1);
            }
        });

        // As after the process is restored: both tabs come back once each, the photos shown.
        controller.recreate();
        final RemoteMediaActivity activity = controller.get();
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                return loaded(RemotePhotoAdapter.getData(), 1);
            }
        });
        // After recreation the photo tab is the visible one and the video grid is present but
        // hidden.
        assertTrue(list(activity, RemotePhotoFragment.class).isShown());
        assertFalse(list(activity, RemoteVideoFragment.class).isShown());
        assertRowBoundAgainShowsNoThumbnail(list(activity, RemotePhotoFragment.class), RemotePhotoAdapter.getData());

        activity.findViewById(R.id.tv_videos).performClick();
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                return loaded(RemoteVideoAdapter.getData(), 1);
            }
        });
        assertRowBoundAgainShowsNoThumbnail(list(activity, RemoteVideoFragment.class), RemoteVideoAdapter.getData());
    }

    @Test
    public void withNoFtpServerBackLeavesTheScreen() throws Exception {
        drone = new Drone(tmp.newFolder("card"));
        drone.pointAppHere();
        // Stopping the drone before the screen opens leaves it pointed at a server that no longer
        // answers.
        drone.stop();
        controller = Robolectric.buildActivity(RemoteMediaActivity.class).setup();
        // The loading dialog stays up because the listing never arrives.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        loading.onBackPressed();
        // Idling runs the work posted by the back press, which finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void onePhotoFailingStillDownloadsTheOthers() throws Exception {
        drone = new Drone(tmp.newFolder("card"));
        for (int i = 1; i <= 3; i++) drone.takePhoto("p" + i + ".jpg");
        drone.pointAppHere();
        File media = new File(LocalFileManager.getInstance().getMediaDir());
        ShadowStatFs.registerStats(media, 100000, 100000, 100000);
        controller = Robolectric.buildActivity(RemoteMediaActivity.class).setup();
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                return loaded(RemotePhotoAdapter.getData(), 3);
            }
        });
        // p2.jpg is still listed on the card but can't be read from it.
        File p2 = new File(drone.card, "picture/p2.jpg");
        // Replacing the file with a folder of the same name keeps p2.jpg in the card listing, but
        // reading it as a file fails.
        assertTrue(p2.delete() && p2.mkdir());
        RecyclerView photos = controller.get().findViewById(R.id.content_rv);
        controller.get().findViewById(R.id.btn_select).performClick();
        // Selects all three photos, including the unreadable one.
        for (int i = 0; i < 3; i++) tap(photos, i);
        controller.get().findViewById(R.id.btn_download).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                return !progress.isShowing();
            }
        });
        // The failure of p2 must not stop the other two, and no empty p2.jpg is left behind.
        assertTrue(new File(media, "p1.jpg").exists() && new File(media, "p3.jpg").exists());
        assertFalse(new File(media, "p2.jpg").exists());
    }
}
