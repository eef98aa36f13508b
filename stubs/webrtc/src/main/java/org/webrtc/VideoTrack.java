/*
 * Stand-in for org.webrtc (WebRTC for Android): the real library needs its native build, which
 * loads on no host JVM, so this plain Java replacement lets the app run without it. It carries no
 * media and opens no network of its own; only the members the app uses exist.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack extends MediaStreamTrack {
  private final List<VideoSink> sinks = new ArrayList<>();

  VideoTrack(String id) {
    super(id);
  }

  @Override
  public String kind() {
    return VIDEO_TRACK_KIND;
  }

  /** Adding the same sink twice keeps one entry, as the real track does. */
  public synchronized void addSink(VideoSink sink) {
    if (sink == null) throw new IllegalArgumentException("The VideoSink is not allowed to be null");
    if (!sinks.contains(sink)) sinks.add(sink);
  }

  public synchronized void removeSink(VideoSink sink) {
    sinks.remove(sink);
  }
}
