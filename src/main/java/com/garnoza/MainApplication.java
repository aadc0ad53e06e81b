/*
 * The application: hosts React Native through a DefaultReactNativeHost with the app's package,
 * starts SoLoader and gives WorkManager its configuration for the location worker.
 */
package com.garnoza;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.soloader.SoLoader;

import java.util.Collections;
import java.util.List;

public class MainApplication extends Application implements ReactApplication, Configuration.Provider {
  private final ReactNativeHost mReactNativeHost = new DefaultReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      return Collections.singletonList(new MainPackage());
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    SoLoader.init(this, /* native exopackage */ false);
  }

  @NonNull
  @Override
  public Configuration getWorkManagerConfiguration() {
    return new Configuration.Builder().build();
  }
}
