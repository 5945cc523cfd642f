/*
 * Configures the React Native host for the new architecture: it loads the autolinked package list,
 * names the JavaScript entry module index, supplies the app's TurboModule delegate builder, and
 * provides a JSI module package with a single UIManager spec that builds the Fabric renderer. When
 * that provider is requested, it fills a ComponentFactory with core and app components and pairs
 * it with view managers from the host's instance manager. Developer support is always turned off.
 */
package com.calberio.android.newarchitecture;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.JSIModulePackage;
import com.facebook.react.bridge.JSIModuleProvider;
import com.facebook.react.bridge.JSIModuleSpec;
import com.facebook.react.bridge.JSIModuleType;
import com.facebook.react.bridge.JavaScriptContextHolder;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.UIManager;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.react.fabric.CoreComponentsRegistry;
import com.facebook.react.fabric.EmptyReactNativeConfig;
import com.facebook.react.fabric.FabricJSIModuleProvider;
import com.facebook.react.uimanager.ViewManagerRegistry;
import com.calberio.android.newarchitecture.components.MainComponentsRegistry;
import com.calberio.android.newarchitecture.modules.MainApplicationTurboModuleManagerDelegate;

import java.util.ArrayList;
import java.util.List;

public class MainApplicationReactNativeHost extends ReactNativeHost {
  public MainApplicationReactNativeHost(Application application) {
    super(application);
  }

  @Override
  public boolean getUseDeveloperSupport() {
    // Returning false turns off developer support for every build that uses this host.
    return false;
  }

  @Override
  protected List<ReactPackage> getPackages() {
    // Only autolinked packages are returned; a module that is not autolinked is absent unless it
    // is added to this list.
    @SuppressWarnings("UnnecessaryLocalVariable") List<ReactPackage> packages = new PackageList(this).getPackages();
    return packages;
  }

  @Override
  protected String getJSMainModuleName() {
    // Name of the bundle's entry module as resolved by the JavaScript packager.
    return "index";
  }

  @NonNull
  @Override
  protected ReactPackageTurboModuleManagerDelegate.Builder getReactPackageTurboModuleManagerDelegateBuilder() {
    // Replaces the default delegate builder; the TurboModule manager uses the delegate it builds
    // to create modules.
    return new MainApplicationTurboModuleManagerDelegate.Builder();
  }

  @Nullable
  @Override
  protected JSIModulePackage getJSIModulePackage() {
    return new JSIModulePackage() {
      @Override
      public List<JSIModuleSpec> getJSIModules(final ReactApplicationContext reactApplicationContext, final JavaScriptContextHolder jsContext) {
        final List<JSIModuleSpec> specs = new ArrayList<>();
        specs.add(new JSIModuleSpec() {

          @Override
          public JSIModuleType getJSIModuleType() {
            return JSIModuleType.UIManager;
          }

          @Override
          public JSIModuleProvider<UIManager> getJSIModuleProvider() {
            // A new factory is built on each call and filled with core components first, then the
            // app's own.
            final ComponentFactory componentFactory = new ComponentFactory();
            CoreComponentsRegistry.register(componentFactory);

            // Register the app's own components with the factory
            MainComponentsRegistry.register(componentFactory);

            // View managers come from this host's instance manager, and so from the packages
            // returned by getPackages.
            final ReactInstanceManager reactInstanceManager = getReactInstanceManager();

            ViewManagerRegistry viewManagerRegistry =
                    new ViewManagerRegistry(
                            reactInstanceManager.getOrCreateViewManagers(
                                    reactApplicationContext));

            // EmptyReactNativeConfig supplies no overrides, so the renderer keeps its default
            // settings.
            return new FabricJSIModuleProvider(
                    reactApplicationContext,
                    componentFactory,
                    new EmptyReactNativeConfig(),
                    viewManagerRegistry);
          }
        });
        return specs;
      }
    };
  }
}
