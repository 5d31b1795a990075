/*
 * Drives the online wallpaper list fragment and the wallpaper detail screen end to end against a
 * real HTTP server process that serves a temp folder of files. The server starts once for the
 * class on a loopback port. Before each test the folder is reset to twelve files, a01.png to
 * a12.png, and the application's Resources are swapped so that the wallpaper_server string returns
 * the volatile url. Tests point url at a port where nothing listens to make requests fail, and
 * back at live to recover. Screens are built with Robolectric controllers recorded in opened and
 * torn down after every test. The app's state is observed through views, Robolectric shadows and
 * reflection into private fields.
 */
package com.velretia.tonio.photoeditor.ui.wallpaper;

import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velretia.tonio.common.bean.wallpaper.WallpaperShowData;
import com.velretia.tonio.common.bean.wallpaper.WallpaperBean;
import com.velretia.tonio.common.utils.wallpaper.WallpaperUtils;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.beans.wallpaper.DyWallPlayer;
import com.velretia.tonio.photoeditor.service.DyneWallyService;
import com.velretia.tonio.photoeditor.ui.ScreenshotEditorlActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * The online wallpaper list and detail against stubs/wallpaper-server, started on a free loopback
 * port over a temp folder of pictures; the app's wallpaper_server string is pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineWallpaperTest {
    /**
     * Bytes of every file the tests put in the folder; the download test compares the saved file
     * with them, and openDetail gives their length as filesize.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    /**
     * Folder the server serves; shared by all tests and refilled before each one.
     */
    private static File dir;
    /**
     * Server child process, started once for the class and destroyed after it.
     */
    private static Process server;
    /**
     * Base URL of the running server. The server builds file URLs in list replies from the
     * request's Host header, so they begin with this same text, which lets tests compare
     * image_small with live + "files/a01.png".
     */
    private static String live;
    /**
     * What the app gets for wallpaper_server; a test sets it to a free but unbound port to make
     * every request fail. It is volatile so that a value written by the test thread is seen by any
     * other thread that reads it.
     */
    private static volatile String url;
    /**
     * Controllers of the screens opened in this test; JUnit 4 makes a new test instance per
     * method, so the list starts empty every time.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        dir = Files.createTempDirectory("wallpapers").toFile();
        // The free port is found by briefly binding one; the server binds it next.
        int port = freePort();
        // Runs the server's source file with this JVM's own java launcher, which compiles and runs
        // a single .java file without a build step. The relative path resolves from the basedir
        // system property when it is set, else from the working folder; inheritIO sends the
        // server's output to the test log.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/wallpaper-server/WallpaperServer.java", dir.getPath(), String.valueOf(port))
                .directory(new File(System.getProperty("basedir", "."))).inheritIO().start();
        live = "http://127.0.0.1:" + port + "/";
        // Polls up to 600 times at 100 ms, about a minute, because compiling the source delays the
        // listen; the first accepted connection ends the wait, and each refused one sleeps and
        // retries.
        for (int i = 0; i < 600; i++) {
            try (Socket ignored = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        // With no accepted connection after about 60 seconds, every test in the class fails here.
        throw new AssertionError("wallpaper server did not start");
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void pointAppAtServer() throws Exception {
        // Deletes what earlier tests added, such as a00.png or a13.png to a22.png, then writes
        // a01.png to a12.png; %02d pads to two digits so the names sort in number order. The tests
        // see these twelve files as a first page of ten and a second page of two.
        for (File f : dir.listFiles()) f.delete();
        for (int i = 1; i <= 12; i++) Files.write(new File(dir, String.format("a%02d.png", i)).toPath(), PNG);
        // Each test starts with the server reachable.
        url = live;
        Application app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        // Replaces the field behind the base context's resources with a Resources built on the
        // same assets, metrics and configuration, so every lookup answers as before. Only
        // getString(int) for wallpaper_server differs: it returns url as read at call time, which
        // is what lets a test move the app between the live server and a dead one mid-test.
        ReflectionHelpers.setField(app.getBaseContext(), "mResources",
                new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.wallpaper_server ? url : super.getString(id);
                    }
                });
    }

    @After
    public void closeScreens() {
        // Takes each screen through pause, stop and destroy so that no activity or fragment
        // outlives its test.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system pick a free port, and the socket closes on return, so the port is
        // unbound afterwards. Tests also use this to build a URL where nothing listens, so every
        // request to it is refused.
        try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    private FragmentActivity showList() {
        // A bare FragmentActivity hosts the fragment. setup takes it to resumed, and commitNow
        // adds the fragment at once, so its views exist when this returns.
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        opened.add(c);
        c.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new WallpaperOrdinaryFragment()).commitNow();
        return c.get();
    }

    private static RecyclerView list(FragmentActivity a) {
        return a.findViewById(R.id.ordinay_recycle_view);
    }

    private static String smallOf(FragmentActivity a, int position) throws Exception {
        // Reads the adapter's private list field by reflection and casts the item to DataListBean;
        // a renamed field or another item type makes this throw.
        List<?> items = ReflectionHelpers.getField(list(a).getAdapter(), "list");
        return ((WallpaperBean.DataBean.DataListBean) items.get(position)).image_small;
    }

    @Test
    public void listShowsFirstPageAndPullDownReloads() throws Exception {
        FragmentActivity a = showList();
        // The first page holds ten of the twelve files, with a01 first.
        waitFor(() -> list(a).getAdapter().getItemCount() == 10);
        assertEquals(live + "files/a01.png", smallOf(a, 0));
        // a00.png sorts before a01.png, so a reload that really fetches page one must put it at
        // position 0.
        Files.write(new File(dir, "a00.png").toPath(), PNG);
        // The refresh listener is fired directly through SwipeRefreshLayout's private mListener,
        // as a pull gesture would fire it.
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        // Still ten items, now with a00 first: the reload replaced the list rather than adding to
        // it.
        assertEquals(10, list(a).getAdapter().getItemCount());
        assertEquals(live + "files/a00.png", smallOf(a, 0));
    }

    @Test
    public void failedRefreshStopsTheSpinnerAndFailedNextPageCanBeRetried() throws Exception {
        FragmentActivity a = showList();
        waitFor(() -> list(a).getAdapter().getItemCount() == 10);
        // A freshly freed port makes the refresh request fail, and the spinner must still stop.
        url = "http://127.0.0.1:" + freePort() + "/";
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        // Scrolling far past the end asks for page two, which also fails, so the count stays at
        // ten.
        list(a).scrollBy(0, 100000);
        waitFor(() -> list(a).getAdapter().getItemCount() == 10);
        url = live;
        // With the server back, each poll that still sees ten items scrolls up a little and back
        // to the end to trigger loading again, until page two adds a11 and a12 to make 12.
        waitFor(() -> {
            if (list(a).getAdapter().getItemCount() == 10) {
                list(a).scrollBy(0, -100);
                list(a).scrollBy(0, 100000);
            }
            return list(a).getAdapter().getItemCount() == 12;
        });
        // Position 10 is the first item of page two, the eleventh file.
        assertEquals(live + "files/a11.png", smallOf(a, 10));
    }

    @Test
    public void listBackFromTheBackStackShowsPageOneOnce() throws Exception {
        FragmentActivity a = showList();
        waitFor(() -> list(a).getAdapter().getItemCount() == 10);
        list(a).scrollBy(0, 100000);
        waitFor(() -> list(a).getAdapter().getItemCount() == 12);
        FragmentManager fm = a.getSupportFragmentManager();
        WallpaperOrdinaryFragment online = (WallpaperOrdinaryFragment) fm.findFragmentById(android.R.id.content);
        // Replacing the fragment and adding the change to the back stack destroys the list's view
        // while the fragment object stays.
        fm.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        fm.executePendingTransactions();
        // A successful but empty data event is delivered while the fragment has no view, as a
        // reply arriving late would be.
        WallpaperShowData late = new WallpaperShowData();
        late.loadDataForSuccess = true;
        late.rountData = new ArrayList<>();
        online.onEvent(late);
        // Coming back must show page one exactly once: ten items starting with a01, so neither the
        // two pages loaded before nor a doubled page.
        fm.popBackStackImmediate();
        waitFor(() -> list(a).getAdapter().getItemCount() == 10);
        assertEquals(live + "files/a01.png", smallOf(a, 0));
    }

    @Test
    public void scrollingToTheEndLoadsNextPagesUntilAllAreShown() throws Exception {
        FragmentActivity a = showList();
        waitFor(() -> list(a).getAdapter().getItemCount() == 10);
        // The first scroll to the end asks for page two.
        list(a).scrollBy(0, 100000);
        // Scrolling on while the next page loads lays out its loading footer.
        list(a).scrollBy(0, 100000);
        // Page two brings the last two files, so a12 sits at position 11.
        waitFor(() -> list(a).getAdapter().getItemCount() == 12);
        assertEquals(live + "files/a12.png", smallOf(a, 11));
        // Ten more files are now on the server; a13 to a22 all sort after a12.
        for (int i = 13; i <= 22; i++) Files.write(new File(dir, "a" + i + ".png").toPath(), PNG);
        // Up and back to the end is the move that triggers loading in the other tests.
        list(a).scrollBy(0, -100);
        list(a).scrollBy(0, 100000);
        // Runs main-thread work due within the next second, sleeps 300 ms of real time for work
        // off the main thread, then runs whatever that posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Still 12: after the short last page, no further page is shown, even though the server
        // now has 22 files.
        assertEquals(12, list(a).getAdapter().getItemCount());
    }

    @Test
    public void cachedFirstPageShowsWhenTheServerIsDown() throws Exception {
        FragmentActivity first = showList();
        waitFor(() -> list(first).getAdapter().getItemCount() == 10);
        // The server goes away only after the first screen has loaded page one.
        url = "http://127.0.0.1:" + freePort() + "/";
        FragmentActivity again = showList();
        // A second list screen still fills with ten items, which must come from what the first
        // load kept.
        waitFor(() -> list(again).getAdapter().getItemCount() == 10);
    }

    @Test
    public void serverDownShowsRetryTextAndTapRetries() throws Exception {
        // The server is dead before the screen opens, so the first load fails.
        url = "http://127.0.0.1:" + freePort() + "/";
        FragmentActivity a = showList();
        TextView retry = a.findViewById(R.id.oridnay_defaulttext);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.click_refresh_data), retry.getText().toString());
        url = live;
        // Tapping the hint retries against the now live server, and success hides the hint.
        retry.performClick();
        waitFor(() -> list(a).getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void tapOpensTheDetail() throws Exception {
        FragmentActivity a = showList();
        waitFor(() -> list(a).getAdapter().getItemCount() == 10);
        // Waits until position 2 is laid out, so there is a view holder to click.
        waitFor(() -> list(a).findViewHolderForAdapterPosition(2) != null);
        list(a).findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WallpaperDetailvActivity.class.getName(), next.getComponent().getClassName());
        WallpaperBean.DataBean.DataListBean bean = (WallpaperBean.DataBean.DataListBean)
                next.getSerializableExtra(WallpaperUtils.WALLPAPERDETAILKEY);
        // The server numbers items from 1 by their place in the sorted folder, so position 2 is id
        // 3 and file a03.png.
        assertEquals(3, bean.id);
        assertEquals(live + "files/a03.png", bean.image_big);
    }

    private WallpaperDetailvActivity openDetail(String name) {
        // Builds the item the list would pass. Id 5 gives the saved file its name, 5.jpg, in the
        // download tests, and both image URLs point at name, which may be a file the server lacks.
        WallpaperBean.DataBean.DataListBean bean = new WallpaperBean.DataBean.DataListBean();
        bean.id = 5;
        bean.image_small = bean.image_big = live + "files/" + name;
        // filesize matches the number of bytes the server sends for a folder file.
        bean.filesize = PNG.length;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperDetailvActivity.class)
                .putExtra(WallpaperUtils.WALLPAPERDETAILKEY, bean);
        ActivityController<WallpaperDetailvActivity> c = Robolectric.buildActivity(WallpaperDetailvActivity.class, intent).setup();
        opened.add(c);
        return c.get();
    }

    @Test
    public void downloadedVideoPlaysStartsTheLiveWallpaperServiceAndResumes() throws Exception {
        String video = new File(dir, "7.mp4").getPath();
        // 7.mp4 never exists on disk; registering it with ShadowMediaPlayer as a 5000 ms clip with
        // no preparation delay lets the shadow player open it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The player seeks to 0 before it has a video, which a device ignores; here it must not
        // report a seek.
        List<MediaPlayer> players = new ArrayList<>();
        // Every player the activity creates is recorded, so the test can reach the first one
        // later.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setSeekDelay(-1);
            players.add(player);
        });
        // The item is already downloaded and finished, with its local path at the registered
        // video, so the screen plays it without downloading.
        WallpaperBean.DataBean.DataListBean bean = new WallpaperBean.DataBean.DataListBean();
        bean.id = 7;
        bean.video_path = live + "files/7.mp4";
        bean.isDownLoaded = true;
        bean.fileDownLoadStauts = WallpaperUtils.DOWN_FINISH;
        bean.filelocalsavepath = video;
        // ISDAYWALLPAPER is true; with it the screen starts DyneWallyService during setup, as the
        // next assertion checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperDetailvActivity.class)
                .putExtra(WallpaperUtils.WALLPAPERDETAILKEY, bean).putExtra(WallpaperUtils.ISDAYWALLPAPER, true);
        ActivityController<WallpaperDetailvActivity> c = Robolectric.buildActivity(WallpaperDetailvActivity.class, intent).setup();
        opened.add(c);
        WallpaperDetailvActivity a = c.get();
        // The service start is checked right after setup, before any waiting.
        assertEquals(DyneWallyService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        waitFor(() -> a.findViewById(R.id.wallpaper_image).getVisibility() == View.GONE);
        // From here the first player applies the platform's state rules in EMULATE mode, so
        // resumePlay passes only if it moves the player through states the platform allows.
        shadowOf(players.get(0)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The player wrapper is read from the activity's private playDyWall field.
        DyWallPlayer player = ReflectionHelpers.getField(a, "playDyWall");
        player.resumePlay();
        waitFor(player::isPlaying);
    }

    private WallpaperDetailvActivity downloaded() throws Exception {
        // Opens the detail for a05.png and downloads it; the button disappearing marks the end.
        WallpaperDetailvActivity a = openDetail("a05.png");
        a.findViewById(R.id.download).performClick();
        waitFor(() -> a.findViewById(R.id.download).getVisibility() == View.GONE);
        return a;
    }

    @Test
    public void downloadFetchesTheFileWithProgressAndHidesTheButton() throws Exception {
        WallpaperDetailvActivity a = downloaded();
        // The file is saved as the item id plus .jpg, whatever extension the server used.
        File file = new File(WallpaperUtils.createWallaperDir(false), "5.jpg");
        assertArrayEquals(PNG, Files.readAllBytes(file.toPath()));
        // The item the screen holds must now carry the saved file's path.
        assertEquals(file.getPath(), a.getMIntentData().filelocalsavepath);
        assertEquals(1000, ((android.widget.ProgressBar) a.findViewById(R.id.downprogressbar)).getProgress());
    }

    @Test
    public void afterDownloadSetShareAndEditUseThePicture() throws Exception {
        WallpaperDetailvActivity a = downloaded();
        a.findViewById(R.id.setwallpaper).performClick();
        // Set as wallpaper starts its chooser only after a wait, while share and edit below are
        // read at once.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The chooser wraps the real request in EXTRA_INTENT: an ATTACH_DATA intent carrying the
        // picture's Uri.
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertNotNull(attach.getData());
        a.findViewById(R.id.sheareimage).performClick();
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Edit opens the screenshot editor with the saved path under index_select_file_path.
        a.findViewById(R.id.edits).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(ScreenshotEditorlActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(a.getMIntentData().filelocalsavepath, edit.getStringExtra("index_select_file_path"));
    }

    @Test
    public void reopeningFindsTheDownloadInTheDatabase() throws Exception {
        downloaded();
        // The new screen's bean carries no download state, so the hidden button and DOWN_FINISH
        // can only come from what the first download recorded.
        WallpaperDetailvActivity again = openDetail("a05.png");
        waitFor(() -> again.findViewById(R.id.download).getVisibility() == View.GONE);
        assertTrue(again.isDownLoadEd());
        assertEquals(WallpaperUtils.DOWN_FINISH, again.getMIntentData().fileDownLoadStauts);
    }

    @Test
    public void failedDownloadStopsAndKeepsTheButton() throws Exception {
        // gone.png is not in the folder, so the server answers 404.
        WallpaperDetailvActivity a = openDetail("gone.png");
        a.findViewById(R.id.download).performClick();
        // The failure shows up as a toast with this literal English text.
        waitFor(() -> "Stop Download".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.download).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.downprogressbar).getVisibility());
        // No partial file is left under the item's name.
        assertTrue(!new File(WallpaperUtils.createWallaperDir(false), "5.jpg").exists());
    }

    @Test
    public void noNetworkShowsTheNoNetworkToast() {
        WallpaperDetailvActivity a = openDetail("a05.png");
        Context app = RuntimeEnvironment.getApplication();
        // Setting the active network to null makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.findViewById(R.id.download).performClick();
        // One idle pass is enough, with no waitFor, because the no-network toast comes from
        // main-thread work alone.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.download).getVisibility());
    }
}
