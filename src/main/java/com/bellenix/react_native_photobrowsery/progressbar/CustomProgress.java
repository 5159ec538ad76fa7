/*
 * An indeterminate system spinner carrying a loadingComplete flag that its users set and read; the
 * view itself never changes the flag or its visibility.
 */
package com.bellenix.react_native_photobrowsery.progressbar;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The "normal" loading indicator: an indeterminate spinner.
 */
public class CustomProgress extends ProgressBar {

    private boolean loadingComplete;

    public CustomProgress(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public void setLoadingComplete(boolean loadingComplete) {
        this.loadingComplete = loadingComplete;
    }

    public boolean getLoadingComplete() {
        return loadingComplete;
    }
}
