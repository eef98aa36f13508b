/*
 * Stand-in for org.webrtc (WebRTC for Android): the real library needs its native build, which
 * loads on no host JVM, so this plain Java replacement lets the app run without it. It carries no
 * media and opens no network of its own; only the members the app uses exist.
 */
package org.webrtc;

public abstract class MediaStreamTrack {
  public static final String AUDIO_TRACK_KIND = "audio";
  public static final String VIDEO_TRACK_KIND = "video";

  private final String id;
  private boolean enabled = true;

  MediaStreamTrack(String id) {
    this.id = id;
  }

  public String id() {
    return id;
  }

  public abstract String kind();

  public synchronized boolean enabled() {
    return enabled;
  }

  public synchronized boolean setEnabled(boolean enable) {
    enabled = enable;
    return true;
  }

  public void dispose() {
  }
}
