/*
 * Stand-in for org.webrtc (WebRTC for Android): the real library needs its native build, which
 * loads on no host JVM, so this plain Java replacement lets the app run without it. It carries no
 * media and opens no network of its own; only the members the app uses exist.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class RtpParameters {
  public static class Encoding {
    public Integer maxBitrateBps;
    public Integer maxFramerate;

    Encoding(Integer maxBitrateBps, Integer maxFramerate) {
      this.maxBitrateBps = maxBitrateBps;
      this.maxFramerate = maxFramerate;
    }
  }

  public final List<Encoding> encodings;

  RtpParameters(List<Encoding> encodings) {
    this.encodings = encodings;
  }

  /** A copy, so changes take effect only through RtpSender.setParameters, as on the real sender. */
  RtpParameters copy() {
    List<Encoding> list = new ArrayList<>();
    for (Encoding e : encodings) list.add(new Encoding(e.maxBitrateBps, e.maxFramerate));
    return new RtpParameters(list);
  }
}
