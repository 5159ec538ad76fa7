// Stand-in for React Native's ReactRootView: an empty FrameLayout that keeps the manager and the
// module name it was started with; no JavaScript runs.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

    private ReactInstanceManager reactInstanceManager;
    private String jsModuleName;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
                                      Bundle initialProperties) {
        // Only keeps both; React Native's also starts that JS module in this view.
        this.reactInstanceManager = reactInstanceManager;
        this.jsModuleName = moduleName;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    public String getJSModuleName() {
        return jsModuleName;
    }
}
