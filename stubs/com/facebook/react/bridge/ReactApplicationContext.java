// Stand-in for React Native's ReactApplicationContext: no JavaScript runs, so every call made on a
// JS module it hands out is kept, in order, where the host can read it.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReactApplicationContext extends ContextWrapper {

    /** Each call as the method's name followed by its arguments. */
    private final List<List<Object>> jsModuleCalls = new ArrayList<List<Object>>();

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(),
                new Class<?>[] { jsInterface }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        List<Object> call = new ArrayList<Object>();
                        call.add(method.getName());
                        if (args != null) {
                            call.addAll(Arrays.asList(args));
                        }
                        jsModuleCalls.add(call);
                        // Records the call and returns null, where React Native's context sends it
                        // across the bridge to JavaScript.
                        return null;
                    }
                }));
    }

    public List<List<Object>> getJSModuleCalls() {
        return jsModuleCalls;
    }
}
