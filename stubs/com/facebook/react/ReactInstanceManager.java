// Stand-in for React Native's ReactInstanceManager: React Native cannot run on the JVM, so the
// manager only keeps what its builder was given and a context until it is destroyed, and runs no
// JavaScript.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    private final Builder builder;
    private ReactApplicationContext currentReactContext;

    private ReactInstanceManager(Builder builder) {
        this.builder = builder;
        // The context exists from build on, unlike React Native, where getCurrentReactContext
        // stays null until the context is created in the background.
        this.currentReactContext = new ReactApplicationContext(builder.application);
    }

    public ReactApplicationContext getCurrentReactContext() {
        return currentReactContext;
    }

    /** Releases the instance; the real one stops its JavaScript and native threads here. */
    public void destroy() {
        currentReactContext = null;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Application application;
        private String bundleAssetName;
        private String jsMainModuleName;
        private final List<ReactPackage> packages = new ArrayList<ReactPackage>();
        private boolean useDeveloperSupport;
        private LifecycleState initialLifecycleState;

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setBundleAssetName(String bundleAssetName) {
            this.bundleAssetName = bundleAssetName;
            return this;
        }

        public Builder setJSMainModuleName(String jsMainModuleName) {
            this.jsMainModuleName = jsMainModuleName;
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            packages.add(reactPackage);
            return this;
        }

        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            this.useDeveloperSupport = useDeveloperSupport;
            return this;
        }

        public Builder setInitialLifecycleState(LifecycleState initialLifecycleState) {
            this.initialLifecycleState = initialLifecycleState;
            return this;
        }

        public ReactInstanceManager build() {
            return new ReactInstanceManager(this);
        }
    }
}
