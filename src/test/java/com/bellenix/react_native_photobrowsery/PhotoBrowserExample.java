/*
 * A command-line demo run as a Robolectric test. It opens the browser from the urls system
 * property as a host would and waits for each indicator to finish. It then prints the counter, and
 * for each page either the image size or that the image failed to load.
 */
package com.bellenix.react_native_photobrowsery;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellenix.react_native_photobrowsery.activity.PhotoBrowserActivity;
import com.bellenix.react_native_photobrowsery.modules.PhotoBrowserModule;
import com.bellenix.react_native_photobrowsery.progressbar.CustomProgress;
import com.bellenix.react_native_photobrowsery.progressbar.RingProgressBar;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does a React Native host's part: registers the package, calls the module as JS would, opens the
 * browser it starts and prints what the screen shows. Run it with
 * mvn -q test -Dtest=PhotoBrowserExample -Durls=file:///a.jpg,file:///b.jpg [-Dposition=0] [-Dstyle=normal]
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoBrowserExample {

    @Test
    public void start() throws Exception {
        ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        PhotoBrowserModule module = (PhotoBrowserModule) new PhotoBrowserPackage().createNativeModules(reactContext).get(0);
        // urls is required: without it getProperty returns null and split throws
        // NullPointerException. position defaults to 0 and style to ring.
        module.openPhotoBrowser(JavaOnlyArray.of((Object[]) System.getProperty("urls").split(",")), null,
                Integer.getInteger("position", 0), null, null, System.getProperty("style", "ring"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PhotoBrowserActivity activity = Robolectric.buildActivity(PhotoBrowserActivity.class, intent).setup().get();

        ViewGroup indicators = activity.findViewById(R.id.rl_view);
        for (int i = 0; i < indicators.getChildCount(); i++) {
            View indicator = indicators.getChildAt(i);
            // Waits per indicator for up to 1000 rounds of 10 ms, about ten seconds each; an
            // indicator still loading after that is passed over.
            for (int wait = 0; wait < 1000 && !(indicator instanceof RingProgressBar
                    ? ((RingProgressBar) indicator).getLoadingComplete() : ((CustomProgress) indicator).getLoadingComplete()); wait++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        System.out.println(((TextView) activity.findViewById(R.id.tv_number)).getText());
        ViewPager pager = activity.findViewById(R.id.pager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            // Jumps without smooth scrolling, then idles so the pager lays its pages out before
            // they are searched.
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                // The page in view is the child whose left edge equals the pager's scroll offset;
                // off-screen pages the pager keeps are skipped.
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    Drawable image = ((ImageView) pager.getChildAt(i)).getDrawable();
                    // A null drawable is how a failed load shows here.
                    System.out.println("page " + (page + 1) + ": " + (image == null ? "failed to load"
                            : image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight()));
                }
            }
        }
    }
}
