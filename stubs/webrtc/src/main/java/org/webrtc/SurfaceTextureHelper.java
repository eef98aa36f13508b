/*
 * Stand-in for org.webrtc (WebRTC for Android): the real library needs its native build, which
 * loads on no host JVM, so this plain Java replacement lets the app run without it. It carries no
 * media and opens no network of its own; only the members the app uses exist.
 */
package org.webrtc;

/** Stands for the capture thread and its texture; no frames flow, so it holds nothing. */
public class SurfaceTextureHelper {
  private SurfaceTextureHelper() {
  }

  public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
    return new SurfaceTextureHelper();
  }

  public void dispose() {
  }
}
