/*
 * Registers the photo browser with a React Native host. Each createNativeModules call builds a new
 * PhotoBrowserModule on the given context. No view managers are offered, because the browser opens
 * as its own activity rather than as a JS view.
 */
package com.bellenix.react_native_photobrowsery;

import com.bellenix.react_native_photobrowsery.modules.PhotoBrowserModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * The package an app adds to its React Native host.
 */
public class PhotoBrowserPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Every call makes a fresh module, and that module's constructor overwrites the static
        // context.
        return Collections.<NativeModule>singletonList(new PhotoBrowserModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
