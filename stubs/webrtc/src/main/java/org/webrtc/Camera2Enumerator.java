/*
 * Stand-in for org.webrtc (WebRTC for Android): the real library needs its native build, which
 * loads on no host JVM, so this plain Java replacement lets the app run without it. It carries no
 * media and opens no network of its own; only the members the app uses exist.
 */
package org.webrtc;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import java.util.Arrays;

/** Lists the device's cameras through the system CameraManager; its capturers open none. */
public class Camera2Enumerator {
  private final CameraManager cameraManager;

  public Camera2Enumerator(Context context) {
    cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
  }

  public String[] getDeviceNames() {
    try {
      return cameraManager.getCameraIdList();
    } catch (CameraAccessException | RuntimeException e) {
      return new String[0];
    }
  }

  public boolean isFrontFacing(String deviceName) {
    try {
      Integer facing = cameraManager.getCameraCharacteristics(deviceName).get(CameraCharacteristics.LENS_FACING);
      return facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
    } catch (CameraAccessException | RuntimeException e) {
      return false;
    }
  }

  public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
    return new Capturer(deviceName);
  }

  /** Keeps the camera it would open; produces no frames. */
  private final class Capturer implements CameraVideoCapturer {
    private String cameraName;
    private boolean initialized;

    Capturer(String cameraName) {
      this.cameraName = cameraName;
    }

    @Override
    public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {
      initialized = true;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
      if (!initialized) throw new IllegalStateException("CameraCapturer must be initialized before startCapture");
    }

    @Override
    public void stopCapture() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isScreencast() {
      return false;
    }

    /** Moves to the next camera in the device's list, as the real capturer does. */
    @Override
    public synchronized void switchCamera(CameraSwitchHandler switchEventsHandler) {
      String[] names = getDeviceNames();
      if (names.length < 2) return;
      int index = Arrays.asList(names).indexOf(cameraName);
      cameraName = names[(index + 1) % names.length];
    }
  }
}
