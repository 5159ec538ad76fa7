/*
 * Exposes openPhotoBrowser to JavaScript under the name PhotoBrowser and turns its arguments into
 * an Intent for PhotoBrowserActivity. The URL and refs arrays are copied into plain Java arrays so
 * they can travel as extras. The activity is then started from the static context the constructor
 * stores.
 */
package com.bellenix.react_native_photobrowsery.modules;

import android.content.Intent;

import com.bellenix.react_native_photobrowsery.activity.PhotoBrowserActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

/**
 * 从JS打开图片浏览
 */
public class PhotoBrowserModule extends ReactContextBaseJavaModule {

    /**
     * The context through which PhotoBrowserActivity sends its events to JS.
     */
    public static ReactApplicationContext mContext;

    public PhotoBrowserModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Static, so the most recently constructed module's context is the one every later call
        // and event uses.
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return "PhotoBrowser";
    }

    /**
     * Opens the browser on the given URLs. refs holds width, height, left and top in dp of each
     * image's thumbnail, flat; refs, rnPageName and isBanner may be null.
     */
    @ReactMethod
    public void openPhotoBrowser(ReadableArray urls, ReadableArray refs, int position, String rnPageName,
                                 String isBanner, String progressBarStyle) {
        String[] urlArray = new String[urls.size()];
        for (int i = 0; i < urlArray.length; i++) {
            urlArray[i] = urls.getString(i);
        }
        Intent intent = new Intent(mContext, PhotoBrowserActivity.class);
        // A start from an application context rather than an activity needs NEW_TASK, or Android
        // refuses it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("URL_ARRAY", urlArray);
        // With no refs the REFS_ARRAY extra is left out altogether rather than sent empty.
        if (refs != null) {
            double[] refArray = new double[refs.size()];
            for (int i = 0; i < refArray.length; i++) {
                refArray[i] = refs.getDouble(i);
            }
            intent.putExtra("REFS_ARRAY", refArray);
        }
        intent.putExtra("POSITION", position);
        intent.putExtra("RN_PAGE_NAME", rnPageName);
        intent.putExtra("IS_BANNER", isBanner);
        // A null style becomes an empty string, while rnPageName and isBanner pass through as
        // null.
        intent.putExtra("PROGRESSBAR_STYLE", progressBarStyle == null ? "" : progressBarStyle);
        mContext.startActivity(intent);
    }
}
