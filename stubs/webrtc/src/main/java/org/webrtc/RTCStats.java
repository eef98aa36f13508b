/*
 * Stand-in for org.webrtc (WebRTC for Android): the real library needs its native build, which
 * loads on no host JVM, so this plain Java replacement lets the app run without it. It carries no
 * media and opens no network of its own; only the members the app uses exist.
 */
package org.webrtc;

import java.util.Map;

public class RTCStats {
  private final String type;
  private final Map<String, Object> members;

  RTCStats(String type, Map<String, Object> members) {
    this.type = type;
    this.members = members;
  }

  public String getType() {
    return type;
  }

  public Map<String, Object> getMembers() {
    return members;
  }
}
