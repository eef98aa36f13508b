/*
 * Stand-in for org.webrtc (WebRTC for Android): the real library needs its native build, which
 * loads on no host JVM, so this plain Java replacement lets the app run without it. It carries no
 * media and opens no network of its own; only the members the app uses exist.
 */
package org.webrtc;

import android.content.Intent;
import android.media.projection.MediaProjection;

/** Takes the projection grant as the real capturer does; no screen is captured. */
public class ScreenCapturerAndroid implements VideoCapturer {
  private boolean initialized;

  public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData,
      MediaProjection.Callback mediaProjectionCallback) {
  }

  @Override
  public void initialize(SurfaceTextureHelper helper, android.content.Context context, CapturerObserver observer) {
    initialized = true;
  }

  @Override
  public void startCapture(int width, int height, int ignoredFramerate) {
    if (!initialized) throw new IllegalStateException("ScreenCapturerAndroid must be initialized before startCapture");
  }

  @Override
  public void stopCapture() {
  }

  @Override
  public void dispose() {
  }

  @Override
  public boolean isScreencast() {
    return true;
  }
}
