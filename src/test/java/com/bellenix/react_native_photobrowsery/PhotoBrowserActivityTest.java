/*
 * Robolectric tests that drive PhotoBrowserActivity the way a React Native app would. Each test
 * calls the module from PhotoBrowserPackage, takes the Intent it started and builds the activity
 * from that Intent. It then waits until every loading indicator reports complete. Images are
 * random-pixel PNGs in a temporary folder, passed as file URLs, and JS events are read back from
 * the recording context. The helpers find a pager page by its left edge and synthesise single- or
 * multi-pointer touches.
 */
package com.bellenix.react_native_photobrowsery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellenix.react_native_photobrowsery.activity.PhotoBrowserActivity;
import com.bellenix.react_native_photobrowsery.modules.PhotoBrowserModule;
import com.bellenix.react_native_photobrowsery.progressbar.CustomProgress;
import com.bellenix.react_native_photobrowsery.progressbar.RingProgressBar;
import com.bellenix.react_native_photobrowsery.view.PhotoView;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoBrowserActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new instance per test, so each test starts with no recorded JS calls, and call
     * indexes count from the activity's first event.
     */
    private final ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());

    /**
     * Kept so a test can drive the lifecycle further, as rnPageRunsInLlUntilDestroyed does with
     * destroy.
     */
    private ActivityController<PhotoBrowserActivity> controller;

    /** Writes a PNG of random pixels and returns its file:// URL. */
    private String image(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Seeding with the width gives each size the same pixels on every run; two images of one
        // size have identical content.
        Random random = new Random(width);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        File file = folder.newFile();
        ImageIO.write(image, "png", file);
        return Uri.fromFile(file).toString();
    }

    /** Opens the browser as JS does, through the package's module, and waits until every image is done. */
    private PhotoBrowserActivity open(ReadableArray urls, ReadableArray refs, int position, String rnPageName,
                                      String isBanner, String style) throws Exception {
        PhotoBrowserModule module = (PhotoBrowserModule) new PhotoBrowserPackage().createNativeModules(reactContext).get(0);
        module.openPhotoBrowser(urls, refs, position, rnPageName, isBanner, style);
        // The module only asks for a start; Robolectric records the Intent instead of launching
        // it, so the test builds the activity from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhotoBrowserActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible in turn.
        controller = Robolectric.buildActivity(PhotoBrowserActivity.class, intent).setup();
        PhotoBrowserActivity activity = controller.get();
        ViewGroup indicators = activity.findViewById(R.id.rl_view);
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
        // work posted to the main thread runs.
        for (int i = 0; i < 500 && !complete(indicators); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(complete(indicators));
        return activity;
    }

    private static boolean complete(ViewGroup indicators) {
        for (int i = 0; i < indicators.getChildCount(); i++) {
            View indicator = indicators.getChildAt(i);
            // Every child of rl_view is taken to be one of the two indicator types; any other view
            // would throw ClassCastException.
            if (indicator instanceof RingProgressBar ? !((RingProgressBar) indicator).getLoadingComplete()
                    : !((CustomProgress) indicator).getLoadingComplete()) {
                return false;
            }
        }
        return true;
    }

    private static PhotoView page(PhotoBrowserActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            PhotoView view = (PhotoView) pager.getChildAt(i);
            // Pages sit side by side, so page n's left edge is n times the pager width; with a 480
            // px pager, page 1 starts at 480.
            if (view.getLeft() == position * pager.getWidth()) {
                return view;
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static void touch(View view, int action, float... xy) {
        // xy holds one x,y pair per pointer; an odd trailing value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now; the rest are meta and button state 0, precision 1, and
        // zero device, edge flags, source and flags.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        // The view posts its click on ACTION_UP rather than running it, so idling lets the click
        // happen before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensOnePagePerUrlWithCounterAndLoadedImages() throws Exception {
        PhotoBrowserActivity activity = open(JavaOnlyArray.of(image(40, 30), image(60, 50)), null, 0, null, null, null);

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The counter is one-based: position 0 of 2 shows 1/2.
        assertEquals("1/2", ((TextView) activity.findViewById(R.id.tv_number)).getText().toString());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        // Page 1's 60x50 intrinsic size shows the second file was decoded onto the second page.
        Drawable second = page(activity, 1).getDrawable();
        assertEquals(60, second.getIntrinsicWidth());
        assertEquals(50, second.getIntrinsicHeight());
    }

    @Test
    public void pagingUpdatesCounterAndSendsPositionToJs() throws Exception {
        PhotoBrowserActivity activity = open(JavaOnlyArray.of(image(40, 30), image(60, 50)), null, 1, null, null, "ring");
        TextView counter = activity.findViewById(R.id.tv_number);
        assertEquals("2/2", counter.getText().toString());

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);

        assertEquals("1/2", counter.getText().toString());
        List<List<Object>> calls = reactContext.getJSModuleCalls();
        assertEquals(2, calls.size());
        // Each recorded call is the method name followed by its arguments, so index 1 is the event
        // name and index 2 the map. Opening at position 1 already emitted the first call.
        assertEquals("emit", calls.get(1).get(0));
        assertEquals("onPageSelected", calls.get(1).get(1));
        assertEquals(1, ((WritableMap) calls.get(0).get(2)).getInt("position"));
        assertEquals(0, ((WritableMap) calls.get(1).get(2)).getInt("position"));
    }

    @Test
    public void ringShowsPercentWhileLoadingAndHidesWhenDoneOrFailed() throws Exception {
        // French puts a space before the percent sign.
        Locale.setDefault(Locale.FRANCE);
        PhotoBrowserActivity activity = open(JavaOnlyArray.of(image(400, 400), "file:///missing/none.png"), null, 0, null, null, "ring");

        // Counts the progress lines logged under the ImageLoader tag that end with a percent sign.
        long percents = ShadowLog.getLogsForTag("ImageLoader").stream().filter(log -> log.msg.endsWith("%")).count();
        assertTrue("progress updates: " + percents, percents >= 3);
        ViewGroup indicators = activity.findViewById(R.id.rl_view);
        for (int i = 0; i < 2; i++) {
            // Both pages get a ring, and both end GONE: the first after loading, the second after
            // failing on the missing file.
            assertTrue(indicators.getChildAt(i) instanceof RingProgressBar);
            assertEquals(View.GONE, indicators.getChildAt(i).getVisibility());
        }
    }

    @Test
    public void normalStyleSpinnerHidesOnceLoaded() throws Exception {
        PhotoBrowserActivity activity = open(JavaOnlyArray.of(image(40, 30)), null, 0, null, null, "normal");

        View spinner = ((ViewGroup) activity.findViewById(R.id.rl_view)).getChildAt(0);
        // The "normal" style swaps the ring for a CustomProgress.
        assertTrue(spinner instanceof CustomProgress);
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void zoomsInFromBannerThumbnail() throws Exception {
        // refs describes one thumbnail of 100x50 dp at left 20, top 80, and with isBanner set page
        // 1 still zooms in from it.
        PhotoBrowserActivity activity = open(JavaOnlyArray.of(image(40, 30), image(60, 50)),
                JavaOnlyArray.of(100, 50, 20, 80), 1, null, "true", "ring");
        PhotoView photo = page(activity, 1);
        float density = activity.getResources().getDisplayMetrics().density;

        // The animation starts from the scale the activity reports, and has run to full size.
        String start = "mScaleX:" + (100.0 * density / photo.getWidth()) + " ";
        // The log line must hold the expected double followed by a space, e.g. 100 dp at density 1
        // on a 320 px wide view gives 0.3125.
        assertTrue(ShadowLog.getLogsForTag("PhotoBrowserActivity").stream().anyMatch(log -> log.msg.contains(start)));
        // Scale back at 1 and a fully opaque root background show the zoom-in has run to its end.
        assertEquals(1, photo.getScaleX(), 0);
        assertEquals(255, activity.findViewById(R.id.rl_root).getBackground().getAlpha());
    }

    @Test
    public void tapAndBackZoomOutToThumbnailBeforeFinishing() throws Exception {
        // Runs the same checks once after a tap and once after the back key.
        for (boolean back : new boolean[] { false, true }) {
            // refs carries two thumbnails of four values each; page 0 uses the first, 100x50 dp at
            // 20,80.
            PhotoBrowserActivity activity = open(JavaOnlyArray.of(image(40, 30), image(60, 50)),
                    JavaOnlyArray.of(100, 50, 20, 80, 60, 40, 10, 300), 0, null, null, "ring");
            PhotoView photo = page(activity, 0);
            if (back) {
                activity.onBackPressed();
                // Back only starts the zoom-out; the activity finishes once idling lets the
                // animation end.
                assertFalse(activity.isFinishing());
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                tap(photo);
            }

            assertTrue(activity.isFinishing());
            float density = activity.getResources().getDisplayMetrics().density;
            int[] location = new int[2];
            photo.getLocationOnScreen(location);
            // A 1 px tolerance allows for rounding in the dp-to-px conversions.
            assertEquals(100 * density, photo.getScaleX() * photo.getWidth(), 1);
            assertEquals(50 * density, photo.getScaleY() * photo.getHeight(), 1);
            assertEquals(20 * density, location[0], 1);
            // The expected y subtracts getStatusHeight from the 80 dp top before converting, e.g.
            // 24 at density 2 gives 112 px.
            assertEquals((80 - activity.getStatusHeight()) * density, location[1], 1);
        }
    }

    @Test
    public void tapWithoutRefsFinishesAtOnce() throws Exception {
        PhotoBrowserActivity activity = open(JavaOnlyArray.of(image(40, 30)), null, 0, null, null, "ring");

        tap(page(activity, 0));

        // With no refs there is no thumbnail to shrink onto, so the activity finishes straight
        // away.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pinchEnlargesPhotoWithoutClosing() throws Exception {
        PhotoBrowserActivity activity = open(JavaOnlyArray.of(image(40, 30)), null, 0, null, null, "ring");
        PhotoView photo = page(activity, 0);
        float[] before = new float[9];
        photo.getImageMatrix().getValues(before);

        // The two fingers start 200 px apart and end 300 apart, a 1.5 pinch about x 160.
        touch(photo, MotionEvent.ACTION_DOWN, 60, 200);
        // The pointer index sits in the action's upper bits, making this the second finger's down.
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 200, 260, 200);
        touch(photo, MotionEvent.ACTION_MOVE, 40, 200, 280, 200);
        touch(photo, MotionEvent.ACTION_MOVE, 10, 200, 310, 200);
        touch(photo, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 200, 310, 200);
        touch(photo, MotionEvent.ACTION_UP, 10, 200);
        shadowOf(Looper.getMainLooper()).idle();

        float[] after = new float[9];
        photo.getImageMatrix().getValues(after);
        // Asks for more than 1.2 of the 1.5 the spread implies.
        assertTrue(after[Matrix.MSCALE_X] > before[Matrix.MSCALE_X] * 1.2f);
        // The second finger cancels the tap, so the pinch does not close the browser.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void longPressSavesPictureToGallery() throws Exception {
        PhotoBrowserActivity activity = open(JavaOnlyArray.of(image(40, 30)), null, 0, null, null, "ring");
        PhotoView photo = page(activity, 0);

        touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
        // Holding past the long-press timeout lets the pending long press fire before the finger
        // lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(photo, MotionEvent.ACTION_UP, 100, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // Item 0 of the dialog the long press opened is the save action.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);

        // Saved files go to a PhotoBrowser folder under external storage, named with 8 digits, a
        // dash, 6 digits and .jpg.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "PhotoBrowser").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("\\d{8}-\\d{6}\\.jpg") && saved[0].length() > 0);
        assertEquals(activity.getString(R.string.save_picture_success) + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // The saved file is announced with a media-scanner broadcast carrying its file URI.
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcast.getAction());
        assertEquals(Uri.fromFile(saved[0]), broadcast.getData());
    }

    @Test
    public void rnPageRunsInLlUntilDestroyed() throws Exception {
        PhotoBrowserActivity activity = open(JavaOnlyArray.of(image(40, 30)), null, 0, "Caption", null, "ring");

        // rnPageName "Caption" makes the activity start that JS module in a root view inside ll.
        ReactRootView rootView = (ReactRootView) ((LinearLayout) activity.findViewById(R.id.ll)).getChildAt(0);
        assertEquals("Caption", rootView.getJSModuleName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll).getVisibility());
        ReactInstanceManager manager = rootView.getReactInstanceManager();
        assertNotNull(manager.getCurrentReactContext());

        // Destroying the activity must also destroy its instance manager, which clears the
        // manager's current context.
        controller.pause().stop().destroy();

        assertNull(manager.getCurrentReactContext());
    }
}
