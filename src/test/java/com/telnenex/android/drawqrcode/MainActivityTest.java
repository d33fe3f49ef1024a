/*
 * Robolectric tests that drive MainActivity only through its views, menus and snackbars, checking
 * the shown code, saving, sharing, help and the update check. setUp routes every AsyncTask's
 * background part into a list. settle() runs that list and then the main looper, so a UI action
 * followed by settle() sees its finished result on one thread. Each test calls start() first,
 * which launches the app through its launcher intent and settles.
 */
package com.telnenex.android.drawqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Background parts of the AsyncTasks, run by settle() after the UI work that queued them. */
    private final List<Runnable> background = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // From here on, AsyncTasks queue their background part in the list instead of a thread
        // pool, so the test decides when it runs. JUnit makes a new test object per test, so each
        // test starts with an empty list.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /** SnackbarManager is a singleton: let this test's snackbar go before the next test shows one. */
    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    private void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.telnenex.android.drawqrcode");
        // This checks that the manifest's launcher entry is MainActivity, so the tests start the
        // app the way a launcher would.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start, resume and makes the activity visible, so the views and
        // fragment exist before any lookup.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        // Work queued during startup, such as drawing the hint as a code, finishes here, so tests
        // can assert on it directly.
        settle();
    }

    private void settle() {
        // Tasks run first, then the looper delivers their results on the main thread. Those
        // results may start new tasks, so the loop repeats until idling leaves nothing queued.
        do {
            while (!background.isEmpty()) {
                // Taking from the front runs tasks in the order they were started.
                background.remove(0).run();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (!background.isEmpty());
    }

    private void encode(String text) {
        ((EditText) activity.findViewById(R.id.content_edit)).setText(text);
        // setText already fired the text watcher, so the button is enabled for any non-empty text
        // before this click.
        activity.findViewById(R.id.encode).performClick();
        settle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Bitmap shownBitmap() {
        // Any drawable other than a BitmapDrawable throws ClassCastException here and fails the
        // test.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qr_image)).getDrawable())
                .getBitmap();
    }

    private String snackText() {
        // The view id comes from the design library. The view exists only while a snackbar is
        // shown, otherwise this throws NullPointerException.
        return text(android.support.design.R.id.snackbar_text);
    }

    @Test
    public void startShowsTheHintAsCode() {
        start();
        String hint = ((EditText) activity.findViewById(R.id.content_edit)).getHint().toString();
        assertEquals(hint, text(R.id.content));
        // 21*21 is the smallest QR size, version 1 (17 + 4·1 modules per side).
        assertEquals("21*21", text(R.id.qrcode_size));
        // 23 cells of 17 pixels is 391: the 21 modules plus one cell on each side, which is why
        // module (1, 1) starts at pixel 17.
        assertEquals(23 * 17, shownBitmap().getWidth());
        assertFalse(activity.findViewById(R.id.encode).isEnabled());
        assertEquals("V 1.0", text(R.id.navit_version));
    }

    @Test
    public void encodeShowsEachTypedText() {
        start();
        RatingBar rating = (RatingBar) activity.findViewById(R.id.ratingbar);
        encode("a");
        assertEquals("a", text(R.id.content));
        assertEquals("21*21", text(R.id.qrcode_size));
        assertEquals(1f, rating.getRating(), 0f);
        // new char[200] holds 200 NUL characters, and replace turns them into 200 'x'.
        String longText = new String(new char[200]).replace('\0', 'x');
        encode(longText);
        assertEquals(longText, text(R.id.content));
        // 53 = 17 + 4·9, so 200 characters need version 9 at the current error level.
        assertEquals("53*53", text(R.id.qrcode_size));
        assertEquals(8, rating.getNumStars());
        assertEquals(6f, rating.getRating(), 0f);
    }

    @Test
    public void blankInputIsRefusedAndEmptyInputDisablesEncode() {
        start();
        Bitmap before = shownBitmap();
        // Spaces and a newline are not empty, so encode is clickable, yet the text counts as blank
        // and is refused.
        encode("  \n");
        assertEquals(activity.getString(R.string.snack_no_input), snackText());
        // assertSame demands the very same Bitmap object, so nothing was redrawn.
        assertSame(before, shownBitmap());
        EditText input = (EditText) activity.findViewById(R.id.content_edit);
        assertTrue(activity.findViewById(R.id.encode).isEnabled());
        input.setText("");
        assertFalse(activity.findViewById(R.id.encode).isEnabled());
    }

    @Test
    public void drawTypeRedrawsTheCode() {
        start();
        // Module (1, 1) is the top left corner of a finder pattern, 17 pixels a cell.
        assertEquals(Color.WHITE, shownBitmap().getPixel(19, 19));
        ((RadioButton) activity.findViewById(R.id.draw_normal_button)).setChecked(true);
        settle();
        // After the normal style is chosen, the same pixel turns black.
        assertEquals(Color.BLACK, shownBitmap().getPixel(19, 19));
        ((RadioButton) activity.findViewById(R.id.draw_glean_button)).setChecked(true);
        settle();
        // In the glean style, the first pixel of module (1, 1) is blue.
        assertEquals(Color.BLUE, shownBitmap().getPixel(17, 17));
    }

    @Test
    public void highErrorLevelReencodesTheLastText() {
        start();
        ((RadioButton) activity.findViewById(R.id.errorLevelQ)).setChecked(true);
        // Checking a level re-encodes the last text without pressing encode. At Q the hint needs
        // version 3 (17 + 4·3 = 29).
        settle();
        assertEquals("29*29", text(R.id.qrcode_size));
        ((RadioButton) activity.findViewById(R.id.errorLevelL)).setChecked(true);
        settle();
        // Back at level L, the code returns to version 1.
        assertEquals("21*21", text(R.id.qrcode_size));
    }

    @Test
    public void stateSurvivesRotationAndRestart() {
        start();
        encode("remember me, too");
        ((RadioButton) activity.findViewById(R.id.draw_normal_button)).setChecked(true);
        ((RadioButton) activity.findViewById(R.id.errorLevelM)).setChecked(true);
        settle();
        // recreate() acts as a configuration change, so the retained MainFragment carries the text
        // over.
        controller.recreate();
        activity = controller.get();
        settle();
        assertEquals("remember me, too", text(R.id.content));
        assertNotNull(shownBitmap());
        // After a full destroy, start() builds a new activity and fragment, so the text and both
        // checked buttons must come from storage that outlives the activity.
        controller.pause().stop().destroy();
        start();
        assertEquals("remember me, too", text(R.id.content));
        assertTrue(((RadioButton) activity.findViewById(R.id.draw_normal_button)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.errorLevelM)).isChecked());
        // Level M gives this text version 2 (17 + 4·2 = 25).
        assertEquals("25*25", text(R.id.qrcode_size));
    }

    @Test
    public void saveWritesThePictureAndOffersToView() throws Exception {
        start();
        activity.findViewById(R.id.save_button).performClick();
        settle();
        String snack = snackText();
        String saved = activity.getString(R.string.snack_saved);
        // The snackbar shows the saved prefix followed by the file name, and that name locates the
        // file below.
        assertTrue(snack, snack.startsWith(saved));
        File file = new File(new File(Environment.getExternalStorageDirectory(), "DrawQRCode"),
                snack.substring(saved.length()));
        // The width of the decoded file must match the width of the shown bitmap.
        assertEquals(shownBitmap().getWidth(), BitmapFactory.decodeFile(file.getPath()).getWidth());

        ComponentName viewer = new ComponentName("viewer", "viewer.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The intent must point at the saved file itself, as a file Uri.
        assertEquals(Uri.fromFile(file), view.getData());
    }

    @Test
    public void saveWithoutFolderShowsError() throws Exception {
        start();
        // A plain file takes the folder's name, so the folder cannot be made. assertTrue also
        // proves nothing existed there before.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DrawQRCode").createNewFile());
        activity.findViewById(R.id.save_button).performClick();
        settle();
        assertEquals(activity.getString(R.string.snack_cannot_save), snackText());
    }

    @Test
    public void shareSendsTheFileAndCleansEarlierOnes() throws Exception {
        start();
        File shareDir = activity.getExternalFilesDir("sharetemp");
        File old = new File(shareDir, "old.png");
        assertTrue(old.createNewFile());
        // The file is dated a minute back, so it predates the cleaner's start time and must be
        // deleted.
        assertTrue(old.setLastModified(System.currentTimeMillis() - 60000));
        activity.findViewById(R.id.share_button).performClick();
        settle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_to), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The newly written share file survives the cleaning.
        assertTrue(new File(uri.getPath()).exists());
        assertFalse(old.exists());
    }

    @Test
    public void helpOpensFromMenuAndDrawer() {
        start();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_help));
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        // The help list has four questions, and question 1 has four answers.
        assertEquals(4, helpActivity.getExpandableListAdapter().getGroupCount());
        // expandGroup returns true only when the group actually changed state.
        assertTrue(helpActivity.getExpandableListView().expandGroup(1));
        assertEquals(4, helpActivity.getExpandableListAdapter().getChildrenCount(1));

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        // Without drawn frames the open animation never advances, and isDrawerOpen stays false.
        drawFrames();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        NavigationView nav = (NavigationView) activity.findViewById(R.id.navigation_view);
        // Choosing help in the drawer must start HelpActivity and also close the drawer.
        assertTrue(nav.getMenu().performIdentifierAction(R.id.menu_help, 0));
        drawFrames();
        assertEquals(HelpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void updateCheckAsksForThisVersion() {
        start();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_force_update));
        boolean asked = false;
        // The update agent logs the package name and versionName it was asked about. Any matching
        // entry under its tag counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UmengUpdateAgent")) {
            asked |= item.msg.contains("com.telnenex.android.drawqrcode 1.0");
        }
        assertTrue(asked);
    }

    /** DrawerLayout only moves while it is drawn. */
    private void drawFrames() {
        // An 8×8 canvas is enough, since only the draw calls matter, not the pixels.
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        // 60 frames of 16 ms give the drawer about 960 ms of animation time to finish opening or
        // closing.
        for (int i = 0; i < 60; i++) {
            activity.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }
}
