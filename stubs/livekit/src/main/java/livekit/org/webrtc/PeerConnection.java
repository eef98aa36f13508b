/*
 * Stand-in for the LiveKit Android SDK (io.livekit:livekit-android): the SDK needs its own native
 * WebRTC build, which loads on no host JVM, and artifacts not served here, so this plain replacement
 * lets the app run without it. It carries no media and reaches no LiveKit server; only the members
 * the app uses exist.
 */
package livekit.org.webrtc;

import java.util.List;

/**
 * The ICE configuration the app hands to ConnectOptions, and the members it reaches on the SDK's
 * publisher connection. No media flows here, so a connection has no senders and no stats; the
 * SDK's renamed WebRTC types are the org.webrtc stand-in's.
 */
public class PeerConnection {
  public List<org.webrtc.RtpSender> getSenders() {
    return java.util.Collections.emptyList();
  }

  public void getStats(org.webrtc.RTCStatsCollectorCallback callback) {}

  public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

  public static class IceServer {
    public final List<String> urls;
    public final String username;
    public final String password;

    private IceServer(List<String> urls, String username, String password) {
      this.urls = urls;
      this.username = username;
      this.password = password;
    }

    public static Builder builder(List<String> urls) {
      return new Builder(urls);
    }

    public static class Builder {
      private final List<String> urls;
      private String username = "";
      private String password = "";

      private Builder(List<String> urls) {
        if (urls == null || urls.isEmpty()) throw new IllegalArgumentException("urls == null || urls.isEmpty(): " + urls);
        this.urls = urls;
      }

      public Builder setUsername(String username) {
        this.username = username;
        return this;
      }

      public Builder setPassword(String password) {
        this.password = password;
        return this;
      }

      public IceServer createIceServer() {
        return new IceServer(urls, username, password);
      }
    }
  }

  public static class RTCConfiguration {
    public List<IceServer> iceServers;
    public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;

    public RTCConfiguration(List<IceServer> iceServers) {
      this.iceServers = iceServers;
    }
  }
}
