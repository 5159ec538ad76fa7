// Stand-in for React Native's DeviceEventManagerModule: only the emitter interface that JS modules
// are looked up by.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
