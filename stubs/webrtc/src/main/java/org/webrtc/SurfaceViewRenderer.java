/*
 * Stand-in for org.webrtc (WebRTC for Android): the real library needs its native build, which
 * loads on no host JVM, so this plain Java replacement lets the app run without it. It carries no
 * media and opens no network of its own; only the members the app uses exist.
 */
package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

/** A plain SurfaceView so Compose can host it; it draws no frames. */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
  private EglBase.Context eglContext;

  public SurfaceViewRenderer(Context context) {
    super(context);
  }

  public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
    if (eglContext != null) throw new IllegalStateException("Already initialized");
    eglContext = sharedContext;
  }

  public void setScalingType(RendererCommon.ScalingType scalingType) {
  }

  public void setEnableHardwareScaler(boolean enabled) {
  }

  public void setMirror(boolean mirror) {
  }

  public void release() {
    eglContext = null;
  }
}
