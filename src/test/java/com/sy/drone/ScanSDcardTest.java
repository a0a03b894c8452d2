/*
 * Checks the card browser against the camera the base class serves from a card folder. Each test
 * fills the card with files of seeded random bytes and opens FilesActivity in phone mode. It then
 * opens ScanSDcard for photos or for videos and drives its grid by calling the item click listener
 * directly, answering the dialogs that follow. The tests cover downloading, opening and deleting
 * local copies, the counts brought back to the file screen, the reason shown when the card cannot
 * be listed, a failed download, cancelling a queued download and replacing an existing copy.
 * Downloads land in the local sdsnapshot and sdrecord folders, which are emptied before each test.
 */
package com.sy.drone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.sy.dronesdcard.ScanAdapter;
import com.sy.dronesdcard.ScanImage;
import com.sy.dronesdcard.ScanSDcard;
import com.zenvevan.tyco.R;
import com.zenvevan.utils.FileManageSys;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

public class ScanSDcardTest extends AppTestBase {

    @Before
    public void emptyTheDownloadFolders() {
        for (String folder : new String[] {FileManageSys.get_sdsnapshot_path(), FileManageSys.get_sdrecord_path()}) {
            for (File file : list(folder, "")) {
                file.delete();
            }
        }
    }

    /**
     * Seeding Random with the path's hashCode gives the same bytes for the same path, and the
     * returned bytes are later compared with the downloaded copy.
     */
    private static byte[] put(File card, String path, int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(path.hashCode()).nextBytes(bytes);
        File file = new File(card, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    /** FilesActivity in phone mode first (its listener gets the counts), then the SD browser. */
    private static FilesActivity showFiles() {
        FilesActivity.weathersdcard = false;
        FilesActivity files = Robolectric.buildActivity(FilesActivity.class).setup().get();
        // Waits briefly so the file screen's own phone counts come in before the card's counts can
        // replace them.
        settle(100); // its own (phone) counts first
        return files;
    }

    private static ScanSDcard browse(boolean photos) {
        // SCAN_PHOTO set to true lists the card's photos, and false lists its recordings.
        Intent intent = new Intent(app(), ScanSDcard.class).putExtra(ScanSDcard.SCAN_PHOTO, photos);
        return Robolectric.buildActivity(ScanSDcard.class, intent).setup().get();
    }

    private static ScanAdapter listing(ScanSDcard scan, int count) {
        waitFor("the card's listing", () -> scan.scangrid.getAdapter() != null
                && scan.scangrid.getAdapter().getCount() == count);
        return (ScanAdapter) scan.scangrid.getAdapter();
    }

    /**
     * The cell is built through the adapter and passed to the click listener directly, so no
     * layout pass is needed; position doubles as the item id.
     */
    private static View tap(ScanSDcard scan, int position) {
        GridView grid = scan.scangrid;
        View view = grid.getAdapter().getView(position, null, grid);
        grid.getOnItemClickListener().onItemClick(grid, view, position, position);
        return view;
    }

    /** Taps a card item and answers the "Options" dialog with Download. */
    private static void download(ScanSDcard scan, int position) {
        tap(scan, position);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Options", shadowOf(options).getTitle());
        options.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    private static void waitForToast(String text) {
        waitFor("\"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Returns null when the file is absent, so tests can assert that nothing was downloaded.
     */
    private static byte[] local(String folder, String name) throws Exception {
        File file = new File(folder, name);
        return file.exists() ? Files.readAllBytes(file.toPath()) : null;
    }

    @Test
    public void listsTheCardDownloadsOpensAndDeletesLocalCopies() throws Exception {
        File card = newFolder("card");
        byte[] photo = put(card, "snapshot/p1.jpg", 3000);
        byte[] video = put(card, "record/a.mov", 5000);
        byte[] cover = put(card, "record/a.jpg", 2000);
        useOldCamera(card, 3);
        FilesActivity files = showFiles();

        ScanSDcard photos = browse(true);
        ScanAdapter adapter = listing(photos, 1);
        // The card's record folder holds a.mov and its cover a.jpg, yet the video count must read
        // 1.
        waitFor("the card's counts", () -> "1".equals(files.photoCountView.getText().toString())
                && "1".equals(files.videoCountView.getText().toString()));
        ScanImage p1 = adapter.getItem(0);
        assertEquals("p1.jpg", p1.getFileName());
        download(photos, 0);
        waitForToast("Download complete!");
        assertArrayEquals(photo, local(FileManageSys.get_sdsnapshot_path(), "p1.jpg"));
        // The tests expect load mode 3 for an item with a local copy, 2 while queued, and 1 for an
        // item that is not downloaded.
        assertEquals(3, p1.getLoadmode());
        View cell = adapter.getView(0, null, photos.scangrid);
        // A fresh cell for a downloaded item shows 100%.
        assertEquals("100%", ((ScanAdapter.ScanHolder) cell.getTag()).downcompleted.getText().toString());

        tap(photos, 0);
        ShadowAlertDialog downloaded = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[Download, Play, Return]", Arrays.toString(downloaded.getItems()));
        // Item 1, Play, opens the local copy rather than the card's file.
        downloaded.clickOnItem(1);
        Intent view = shadowOf(photos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(new File(FileManageSys.get_sdsnapshot_path(), "p1.jpg"), new File(view.getData().getPath()));

        photos.selectbtn.performClick();
        tap(photos, 0);
        photos.deletebtn.performClick();
        // In select mode the marked item is deleted after the confirmation's negative button;
        // idling the main looper lets the deletion finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, local(FileManageSys.get_sdsnapshot_path(), "p1.jpg"));
        // Deleting the local copy sets the item back to not downloaded.
        assertEquals(1, p1.getLoadmode());

        ScanSDcard videos = browse(false);
        listing(videos, 1);
        download(videos, 0);
        // Downloading a recording starts the player once done, with its path set to the local
        // copy.
        waitFor("the player", () -> shadowOf(videos).peekNextStartedActivity() != null);
        assertEquals(MyVideoPlayer.class.getName(),
                shadowOf(videos).getNextStartedActivity().getComponent().getClassName());
        assertEquals(new File(FileManageSys.get_sdrecord_path(), "a.mov"), new File(MyVideoPlayer.uri));
        assertArrayEquals(video, local(FileManageSys.get_sdrecord_path(), "a.mov"));
        // The recording's cover is downloaded along with it.
        assertArrayEquals(cover, local(FileManageSys.get_sdrecord_path(), "a.jpg"));
    }

    @Test
    public void theOldLiveViewsSdButtonListsTheCardsRecordingsAndBringsBackItsCounts() throws Exception {
        File card = newFolder("card");
        put(card, "snapshot/p1.jpg", 3000);
        put(card, "snapshot/p2.jpg", 3000);
        put(card, "record/a.mov", 5000);
        put(card, "record/a.jpg", 2000);
        useOldCamera(card, 3);
        OldlibVjActivity live = Robolectric.buildActivity(OldlibVjActivity.class).setup().get();
        // The SD button on the live view starts the file screen, which is then built from that
        // very intent.
        live.findViewById(R.id.sdfiles_vga).performClick();
        ActivityController<FilesActivity> files =
                Robolectric.buildActivity(FilesActivity.class, shadowOf(live).getNextStartedActivity()).setup();

        files.get().videoIcon.performClick();
        Intent intent = shadowOf(files.get()).getNextStartedActivity();
        assertEquals(ScanSDcard.class.getName(), intent.getComponent().getClassName());
        // The file screen is paused and stopped while the browser is in front, and is restarted
        // afterwards, as on a device.
        files.pause().stop();
        ScanSDcard videos = Robolectric.buildActivity(ScanSDcard.class, intent).setup().get();
        assertEquals("a.mov", listing(videos, 1).getItem(0).getFileName());
        videos.finish();
        files.restart().start().resume();
        // After the browser closes, the file screen must show the card's counts: 2 photos and 1
        // recording.
        waitFor("the card's counts", () -> "2".equals(files.get().photoCountView.getText().toString())
                && "1".equals(files.get().videoCountView.getText().toString()));
    }

    @Test
    public void tellsWhyTheCardCannotBeListed() throws Exception {
        useOldCamera(newFolder("card"), 3);
        showFiles();
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // An empty Wi-Fi connection info must bring the not-connected message.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        browse(true);
        waitForToast("Please connect Kestrel Drone.");

        // A camera with no card folder stands for one without SD support.
        camera(null);
        browse(true);
        waitForToast("The device does not support the SD card.");

        // A card folder that does not exist stands for a missing card.
        camera(new File(newFolder("card"), "missing"));
        browse(true);
        waitForToast("Please insert SD card.");

        camera(newFolder("card"));
        ScanSDcard empty = browse(false);
        waitForToast("SD card is empty!");
        // With an empty card the select button stays disabled.
        assertFalse(empty.selectbtn.isEnabled());
    }

    /**
     * Stops the running camera server before serving the new card, so only one server runs at a
     * time.
     */
    private void camera(File card) throws Exception {
        server.stop();
        useOldCamera(card, 3);
    }

    /** Downloads the item and tells whether the app reported it as failed. */
    private static boolean failed(ScanSDcard scan, int position) {
        // Toasts are reset first so that a message from an earlier download cannot answer this
        // wait.
        ShadowToast.reset();
        download(scan, position);
        waitFor("the download's end", () -> ShadowToast.showedToast("Error file!")
                || ShadowToast.showedToast("Download complete!"));
        return ShadowToast.showedToast("Error file!");
    }

    @Test
    public void aDownloadThatFailsIsReportedAndPlaysNothing() throws Exception {
        File card = newFolder("card");
        put(card, "record/a.mov", 5000);
        put(card, "record/a.jpg", 2000);
        useOldCamera(card, 3);
        showFiles();
        ScanSDcard videos = browse(false);
        ScanAdapter adapter = listing(videos, 1);
        new File(card, "record/a.mov").delete(); // the camera now answers 404
        assertTrue(failed(videos, 0));
        // After the failure the item goes back to not downloaded, no player starts, and the cover
        // is not kept.
        assertEquals(1, adapter.getItem(0).getLoadmode());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(videos).getNextStartedActivity());
        assertEquals(null, local(FileManageSys.get_sdrecord_path(), "a.jpg"));
    }

    @Test
    public void aQueuedDownloadCanBeCancelled() throws Exception {
        File card = newFolder("card");
        byte[] q1 = put(card, "snapshot/q1.jpg", 3000);
        put(card, "snapshot/q2.jpg", 3000);
        useOldCamera(card, 3);
        showFiles();
        ScanSDcard scan = browse(true);
        ScanAdapter adapter = listing(scan, 2);

        // Two quick taps: q2 joins the queue before q1's download has finished.
        for (int i = 0; i < 2; i++) {
            download(scan, i);
            // Runs main-looper tasks one at a time until the item reports queued (2), and fails
            // after 100 tasks; this lets q2 join the queue before q1 finishes.
            for (int task = 0; adapter.getItem(i).getLoadmode() != 2; task++) {
                assertTrue("not queued", task < 100);
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        tap(scan, 1);
        ShadowAlertDialog queued = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // A queued item offers only Cancel Download and Return.
        assertEquals("[Cancel Download, Return]", Arrays.toString(queued.getItems()));
        queued.clickOnItem(0);
        // Cancelling puts q2 back to not downloaded at once, and it stays so after q1 completes.
        assertEquals(1, adapter.getItem(1).getLoadmode());

        waitForToast("Download complete!");
        assertArrayEquals(q1, local(FileManageSys.get_sdsnapshot_path(), "q1.jpg"));
        assertEquals(null, local(FileManageSys.get_sdsnapshot_path(), "q2.jpg"));
        assertEquals(1, adapter.getItem(1).getLoadmode());
    }

    @Test
    public void replaceWritesTheCardsFileOverTheLocalCopy() throws Exception {
        File card = newFolder("card");
        byte[] fresh = put(card, "snapshot/r1.jpg", 2000);
        File old = new File(FileManageSys.get_sdsnapshot_path(), "r1.jpg");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[5000]); // longer than the card's
        useOldCamera(card, 3);
        showFiles();
        ScanSDcard scan = browse(true);
        assertEquals(3, listing(scan, 1).getItem(0).getLoadmode()); // already on the phone

        tap(scan, 0);
        // Item 0 is Download; for a file already on the phone it asks first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog replace = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("File already exists", shadowOf(replace).getTitle());
        // The negative button is the replacing answer here.
        replace.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForToast("Download complete!");
        // The local copy must equal the card's 2000 bytes, so a write that kept the old 5000-byte
        // length would fail this check.
        assertArrayEquals(fresh, local(FileManageSys.get_sdsnapshot_path(), "r1.jpg"));
    }
}
