/*
 * Stand-in for React Native's bridge to JS and the host side that drives it, which need React
 * Native's native library and a JS engine: a CatalystInstance whose JS modules record and print each
 * call that reaches JS, the React context built on it, and native modules and views created from
 * the host's packages by their JS names, as React Native does.
 */
package com.calberio.android.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.MessageQueueThreadImpl;
import com.facebook.react.bridge.queue.MessageQueueThreadSpec;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JsBridge {

    /** The arguments of each call that reached JS, in order. */
    public final List<Object[]> calls = new ArrayList<>();
    public final ReactApplicationContext context;
    public final List<ReactPackage> packages;
    private int nextTag = 1;

    @SuppressWarnings("unchecked")
    public JsBridge(Application app) throws ReflectiveOperationException {
        ReactNativeHost host = ((ReactApplication) app).getReactNativeHost();
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        packages = (List<ReactPackage>) getPackages.invoke(host);
        context = new ReactApplicationContext(app);
        MessageQueueThread mainThread = MessageQueueThreadImpl.create(MessageQueueThreadSpec.mainThreadSpec(),
                e -> { throw new RuntimeException(e); });
        ReactQueueConfiguration queues = proxy(ReactQueueConfiguration.class, (p, m, a) -> mainThread);
        context.initializeWithInstance(proxy(CatalystInstance.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getReactQueueConfiguration":
                    return queues;
                case "getJSModule":
                    Class<?> module = (Class<?>) a[0];
                    return proxy(module, (jsModule, call, args) -> {
                        System.out.println("-> JS " + module.getSimpleName() + "." + call.getName() + Arrays.toString(args));
                        calls.add(args);
                        return null;
                    });
                default:
                    return m.getReturnType() == boolean.class ? false : null;
            }
        }));
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    /** The map of the last call to JS that named this event, or null. */
    public ReadableMap lastEvent(String name) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            Object[] args = calls.get(i);
            if (Arrays.asList(args).contains(name)) {
                return (ReadableMap) args[args.length - 1];
            }
        }
        return null;
    }

    public NativeModule module(String name) {
        for (ReactPackage reactPackage : packages) {
            if (reactPackage instanceof TurboReactPackage) {
                NativeModule module = ((TurboReactPackage) reactPackage).getModule(name, context);
                if (module != null) {
                    return module;
                }
                continue;
            }
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                if (module.getName().equals(name)) {
                    return module;
                }
            }
        }
        return null;
    }

    public ViewManager viewManager(String name) {
        for (ReactPackage reactPackage : packages) {
            if (reactPackage instanceof MainReactPackage) {
                continue; // React Native's own view managers need Fresco and more, left off this class path
            }
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                if (manager.getName().equals(name)) {
                    return manager;
                }
            }
        }
        return null;
    }

    /** Creates a view as React Native's UI manager does, in the given activity's context. */
    @SuppressWarnings("unchecked")
    public <T extends View> T createView(ViewManager manager, Context activity) {
        return (T) manager.createView(nextTag++, new ThemedReactContext(context, activity), null, null, null);
    }

    /**
     * Runs the main looper's tasks, where the bridge's queues post theirs, one by one as time passes
     * on the device, until the given time has passed.
     */
    public static void runMainLooperFor(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        for (Duration next; !(next = looper.getNextScheduledTaskTime()).isZero() && next.toMillis() < end; ) {
            looper.runOneTask();
        }
    }

    /** Sets props given as name, value pairs, as React Native's UI manager does. */
    public static void update(ViewManager manager, View view, Object... props) {
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(props)));
    }
}
