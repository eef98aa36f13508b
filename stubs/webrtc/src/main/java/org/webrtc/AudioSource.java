/*
 * Stand-in for org.webrtc (WebRTC for Android): the real library needs its native build, which
 * loads on no host JVM, so this plain Java replacement lets the app run without it. It carries no
 * media and opens no network of its own; only the members the app uses exist.
 */
package org.webrtc;

public class AudioSource {
  AudioSource() {
  }

  public void dispose() {
  }
}
