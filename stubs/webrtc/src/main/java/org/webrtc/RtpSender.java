/*
 * Stand-in for org.webrtc (WebRTC for Android): the real library needs its native build, which
 * loads on no host JVM, so this plain Java replacement lets the app run without it. It carries no
 * media and opens no network of its own; only the members the app uses exist.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class RtpSender {
  private MediaStreamTrack track;
  final List<String> streamIds;
  private RtpParameters parameters = new RtpParameters(new ArrayList<>(List.of(new RtpParameters.Encoding(null, null))));

  RtpSender(MediaStreamTrack track, List<String> streamIds) {
    this.track = track;
    this.streamIds = streamIds;
  }

  public synchronized MediaStreamTrack track() {
    return track;
  }

  synchronized void setTrack(MediaStreamTrack track) {
    this.track = track;
  }

  public synchronized RtpParameters getParameters() {
    return parameters.copy();
  }

  public synchronized boolean setParameters(RtpParameters parameters) {
    if (parameters.encodings.size() != this.parameters.encodings.size()) return false;
    this.parameters = parameters.copy();
    return true;
  }
}
