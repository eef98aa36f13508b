/*
 * Stand-in for org.webrtc (WebRTC for Android): the real library needs its native build, which
 * loads on no host JVM, so this plain Java replacement lets the app run without it. It carries no
 * media and opens no network of its own; only the members the app uses exist.
 */
package org.webrtc;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Negotiates on SDP text it writes and reads itself: one m-section per transceiver (unified plan,
 * one bundle), offer/answer states checked as in the real connection. Setting a local description
 * gathers one host candidate (handed to the observer); once both descriptions are set and the
 * signaling state is stable, ICE goes CHECKING then CONNECTED. Remote sections that send become
 * remote tracks (onAddTrack). Stats describe the negotiated streams; with no media the counters
 * stay zero. Observer callbacks run on the calling thread, outside the connection's lock.
 */
public class PeerConnection {
  public enum IceGatheringState { NEW, GATHERING, COMPLETE }

  public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

  public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

  public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

  public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

  public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

  public enum KeyType { RSA, ECDSA }

  public static class IceServer {
    public final List<String> urls;
    public final String username;
    public final String password;

    private IceServer(List<String> urls, String username, String password) {
      this.urls = urls;
      this.username = username;
      this.password = password;
    }

    public static Builder builder(String uri) {
      return new Builder(Collections.singletonList(uri));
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
    public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
    public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
    public KeyType keyType = KeyType.ECDSA;

    public RTCConfiguration(List<IceServer> iceServers) {
      this.iceServers = iceServers;
    }
  }

  public interface Observer {
    void onSignalingChange(SignalingState newState);

    void onIceConnectionChange(IceConnectionState newState);

    void onIceConnectionReceivingChange(boolean receiving);

    void onIceGatheringChange(IceGatheringState newState);

    void onIceCandidate(IceCandidate candidate);

    void onIceCandidatesRemoved(IceCandidate[] candidates);

    void onAddStream(MediaStream stream);

    void onRemoveStream(MediaStream stream);

    void onDataChannel(DataChannel dataChannel);

    void onRenegotiationNeeded();

    default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {}
  }

  /** One m-section: its kind, mid, sender, the remote track it receives and both directions. */
  private static final class Transceiver {
    final String kind;
    final RtpSender sender = new RtpSender(null, new ArrayList<>());
    String mid;
    RtpReceiver receiver;
    String localDirection = "recvonly";
    String remoteDirection = "inactive";

    Transceiver(String kind) {
      this.kind = kind;
    }
  }

  /** What the stand-in reads back from an SDP m-section. */
  private static final class Section {
    String kind;
    String mid;
    String direction = "sendrecv";
    String trackId;
  }

  private final Observer observer;
  private final SecureRandom random = new SecureRandom();
  private final long sessionId = Math.abs(random.nextLong() >> 1);
  private final String fingerprint = hex(32, ":");
  private final int port = 49152 + random.nextInt(16383);
  private final List<Transceiver> mLines = new ArrayList<>();
  private final List<Transceiver> unnegotiated = new ArrayList<>();
  private final List<IceCandidate> remoteCandidates = new ArrayList<>();
  private final List<Runnable> pending = new ArrayList<>();
  private int sessionVersion;
  private String ufrag = hex(4, "");
  private String pwd = hex(12, "");
  private String gatheredUfrag;
  private SignalingState signalingState = SignalingState.STABLE;
  private IceConnectionState iceConnectionState = IceConnectionState.NEW;
  private SessionDescription localDescription;
  private SessionDescription remoteDescription;
  private boolean closed;

  /**
   * The configuration is not kept, so ICE servers, bundle and mux policies and key type change
   * nothing here, while a real connection gathers through its configured servers and applies those
   * policies.
   */
  PeerConnection(RTCConfiguration config, Observer observer) {
    this.observer = observer;
  }

  /**
   * There is no check for a track that already has a sender, so adding it again gives it a second
   * sender here, while the real connection rejects the duplicate and the Java call throws.
   */
  public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
    Transceiver t = null;
    synchronized (this) {
      if (closed) throw new IllegalStateException("PeerConnection is closed.");
      for (Transceiver c : all()) {
        if (c.kind.equals(track.kind()) && c.sender.track() == null && c.sender.streamIds.isEmpty()) t = c;
      }
      if (t == null) {
        t = new Transceiver(track.kind());
        unnegotiated.add(t);
      }
      t.sender.setTrack(track);
      t.sender.streamIds.addAll(streamIds);
      pending.add(observer::onRenegotiationNeeded);
    }
    return flush(t.sender);
  }

  public synchronized List<RtpSender> getSenders() {
    List<RtpSender> senders = new ArrayList<>();
    if (closed) return senders;
    // Senders whose track was removed are left out here, while the real connection keeps listing
    // them with a null track.
    for (Transceiver t : all()) {
      if (t.sender.track() != null) senders.add(t.sender);
    }
    return senders;
  }

  public boolean removeTrack(RtpSender sender) {
    synchronized (this) {
      if (closed || sender.track() == null) return false;
      sender.setTrack(null);
      pending.add(observer::onRenegotiationNeeded);
    }
    return flush(true);
  }

  public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
    String sdp;
    synchronized (this) {
      if (closed) {
        sdpObserver.onCreateFailure("PeerConnection is closed.");
        return;
      }
      if ("true".equals(constraints.get("IceRestart"))) {
        ufrag = hex(4, "");
        pwd = hex(12, "");
      }
      for (String kind : new String[] {"audio", "video"}) {
        boolean present = false;
        for (Transceiver t : all()) present |= t.kind.equals(kind);
        if (!present && "true".equals(constraints.get(kind.equals("audio") ? "OfferToReceiveAudio" : "OfferToReceiveVideo"))) {
          unnegotiated.add(new Transceiver(kind));
        }
      }
      for (Transceiver t : unnegotiated) {
        int next = mLines.size();
        while (byMid(String.valueOf(next)) != null) next++;
        t.mid = String.valueOf(next);
        mLines.add(t);
      }
      unnegotiated.clear();
      for (Transceiver t : mLines) {
        String receive = constraints.get(t.kind.equals("audio") ? "OfferToReceiveAudio" : "OfferToReceiveVideo");
        t.localDirection = direction(t.sender.track() != null, !"false".equals(receive));
      }
      sdp = write(true);
    }
    sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp));
  }

  public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
    String sdp;
    synchronized (this) {
      if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
        sdpObserver.onCreateFailure("PeerConnection cannot create an answer in a state other than have-remote-offer or have-local-pranswer.");
        return;
      }
      for (Transceiver t : mLines) {
        boolean remoteSends = sends(t.remoteDirection);
        boolean remoteReceives = t.remoteDirection.equals("sendrecv") || t.remoteDirection.equals("recvonly");
        t.localDirection = direction(t.sender.track() != null && remoteReceives, remoteSends);
      }
      sdp = write(false);
    }
    sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp));
  }

  public void setLocalDescription(SdpObserver sdpObserver, SessionDescription desc) {
    synchronized (this) {
      SignalingState next = desc.type == SessionDescription.Type.OFFER
          && (signalingState == SignalingState.STABLE || signalingState == SignalingState.HAVE_LOCAL_OFFER)
          ? SignalingState.HAVE_LOCAL_OFFER
          : desc.type == SessionDescription.Type.ANSWER && signalingState == SignalingState.HAVE_REMOTE_OFFER
              ? SignalingState.STABLE : null;
      if (closed || next == null || parse(desc.description) == null) {
        String error = next == null ? "Called in wrong state: " + signalingState : "Failed to parse SessionDescription.";
        pending.add(() -> sdpObserver.onSetFailure(error));
      } else {
        localDescription = desc;
        changeSignalingState(next);
        pending.add(sdpObserver::onSetSuccess);
        gather(desc.description);
        connectWhenStable();
      }
    }
    flush(null);
  }

  public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription desc) {
    synchronized (this) {
      boolean offer = desc.type == SessionDescription.Type.OFFER;
      SignalingState next = offer && (signalingState == SignalingState.STABLE || signalingState == SignalingState.HAVE_REMOTE_OFFER)
          ? SignalingState.HAVE_REMOTE_OFFER
          : !offer && desc.type == SessionDescription.Type.ANSWER && signalingState == SignalingState.HAVE_LOCAL_OFFER
              ? SignalingState.STABLE : null;
      List<Section> sections = parse(desc.description);
      String error = closed || next == null ? "Called in wrong state: " + signalingState
          : sections == null ? "Failed to parse SessionDescription."
          : !offer && !sameOrder(sections) ? "The order of m-lines in answer doesn't match order in offer. Rejecting answer."
          : null;
      if (error != null) {
        pending.add(() -> sdpObserver.onSetFailure(error));
      } else {
        for (Section s : sections) {
          Transceiver t = byMid(s.mid);
          if (t == null && offer) {
            for (Transceiver c : unnegotiated) {
              if (t == null && c.kind.equals(s.kind)) t = c;
            }
            if (t == null) t = new Transceiver(s.kind);
            unnegotiated.remove(t);
            t.mid = s.mid;
            mLines.add(t);
          }
          t.remoteDirection = s.direction;
          if (sends(s.direction) && s.trackId != null
              && (t.receiver == null || !t.receiver.track().id().equals(s.trackId))) {
            MediaStreamTrack track = s.kind.equals("video") ? new VideoTrack(s.trackId) : new AudioTrack(s.trackId);
            RtpReceiver receiver = new RtpReceiver(track);
            t.receiver = receiver;
            MediaStream[] streams = {new MediaStream()};
            pending.add(() -> observer.onAddTrack(receiver, streams));
          }
        }
        remoteDescription = desc;
        changeSignalingState(next);
        pending.add(sdpObserver::onSetSuccess);
        connectWhenStable();
      }
    }
    flush(null);
  }

  /** False while there is no remote description, as in the real connection. */
  public boolean addIceCandidate(IceCandidate candidate) {
    synchronized (this) {
      if (closed || remoteDescription == null) return false;
      // Candidates are only stored: no connectivity checks run against them, unlike in the real
      // connection, and the ICE state moves to CONNECTED from the descriptions alone in
      // connectWhenStable.
      remoteCandidates.add(candidate);
      return true;
    }
  }

  public void getStats(RTCStatsCollectorCallback callback) {
    Map<String, RTCStats> stats = new LinkedHashMap<>();
    synchronized (this) {
      if (!closed && iceConnectionState == IceConnectionState.CONNECTED) {
        stats.put("CP-" + port, stat("candidate-pair",
            "state", "succeeded", "nominated", true, "currentRoundTripTime", 0.0));
      }
      for (Transceiver t : closed ? Collections.<Transceiver>emptyList() : mLines) {
        if (t.receiver != null && sends(t.remoteDirection)) {
          stats.put("IT-" + t.mid, stat("inbound-rtp", "kind", t.kind,
              "jitter", 0.0, "packetsLost", 0, "packetsReceived", 0L));
          stats.put("RO-" + t.mid, stat("remote-outbound-rtp", "kind", t.kind,
              "roundTripTime", 0.0));
        }
        if (t.sender.track() != null && sends(t.localDirection)) {
          stats.put("OT-" + t.mid, stat("outbound-rtp", "kind", t.kind,
              "bytesSent", BigInteger.ZERO));
        }
      }
    }
    callback.onStatsDelivered(new RTCStatsReport(stats));
  }

  public void close() {
    synchronized (this) {
      if (closed) return;
      closed = true;
      iceConnectionState = IceConnectionState.CLOSED;
      pending.add(() -> observer.onIceConnectionChange(IceConnectionState.CLOSED));
      changeSignalingState(SignalingState.CLOSED);
    }
    flush(null);
  }

  /** Closes the connection first, as the real dispose does. */
  public void dispose() {
    // Only close runs here; the real dispose also releases its senders, receivers, transceivers
    // and native connection.
    close();
  }

  private <T> T flush(T result) {
    List<Runnable> run;
    synchronized (this) {
      run = new ArrayList<>(pending);
      pending.clear();
    }
    for (Runnable r : run) r.run();
    return result;
  }

  private List<Transceiver> all() {
    List<Transceiver> list = new ArrayList<>(mLines);
    list.addAll(unnegotiated);
    return list;
  }

  private Transceiver byMid(String mid) {
    for (Transceiver t : mLines) {
      if (t.mid.equals(mid)) return t;
    }
    return null;
  }

  private boolean sameOrder(List<Section> sections) {
    if (sections.size() != mLines.size()) return false;
    for (int i = 0; i < sections.size(); i++) {
      if (!sections.get(i).mid.equals(mLines.get(i).mid)) return false;
    }
    return true;
  }

  private void changeSignalingState(SignalingState next) {
    if (next == signalingState) return;
    signalingState = next;
    pending.add(() -> observer.onSignalingChange(next));
  }

  /** One host candidate per new set of ICE credentials, on the bundle's first m-section. */
  private void gather(String sdp) {
    String descUfrag = null;
    for (String line : sdp.split("\r?\n")) {
      if (descUfrag == null && line.startsWith("a=ice-ufrag:")) descUfrag = line.substring(12);
    }
    if (descUfrag == null || descUfrag.equals(gatheredUfrag) || mLines.isEmpty()) return;
    gatheredUfrag = descUfrag;
    // The single candidate always names the loopback address and this connection's random port,
    // while the real connection gathers candidates from the device's interfaces and any STUN or
    // TURN servers.
    IceCandidate candidate = new IceCandidate(mLines.get(0).mid, 0,
        "candidate:" + (sessionId % 1000000000L) + " 1 udp 2122260223 127.0.0.1 " + port
            + " typ host generation 0 ufrag " + descUfrag);
    pending.add(() -> observer.onIceGatheringChange(IceGatheringState.GATHERING));
    pending.add(() -> observer.onIceCandidate(candidate));
    pending.add(() -> observer.onIceGatheringChange(IceGatheringState.COMPLETE));
  }

  private void connectWhenStable() {
    if (signalingState != SignalingState.STABLE || localDescription == null || remoteDescription == null
        || iceConnectionState == IceConnectionState.CONNECTED) {
      return;
    }
    iceConnectionState = IceConnectionState.CONNECTED;
    pending.add(() -> observer.onIceConnectionChange(IceConnectionState.CHECKING));
    pending.add(() -> observer.onIceConnectionChange(IceConnectionState.CONNECTED));
  }

  private String write(boolean offer) {
    StringBuilder sb = new StringBuilder("v=0\r\n")
        .append("o=- ").append(sessionId).append(' ').append(++sessionVersion).append(" IN IP4 127.0.0.1\r\n")
        .append("s=-\r\nt=0 0\r\na=group:BUNDLE");
    for (Transceiver t : mLines) sb.append(' ').append(t.mid);
    sb.append("\r\n");
    for (Transceiver t : mLines) {
      boolean audio = t.kind.equals("audio");
      sb.append("m=").append(t.kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(audio ? "111" : "96").append("\r\n")
          .append("c=IN IP4 0.0.0.0\r\n")
          .append("a=ice-ufrag:").append(ufrag).append("\r\n")
          .append("a=ice-pwd:").append(pwd).append("\r\n")
          .append("a=fingerprint:sha-256 ").append(fingerprint).append("\r\n")
          .append("a=setup:").append(offer ? "actpass" : "active").append("\r\n")
          .append("a=mid:").append(t.mid).append("\r\n")
          .append("a=").append(t.localDirection).append("\r\n")
          .append("a=rtcp-mux\r\n")
          .append(audio ? "a=rtpmap:111 opus/48000/2\r\n" : "a=rtpmap:96 VP8/90000\r\n");
      MediaStreamTrack track = t.sender.track();
      if (track != null && sends(t.localDirection)) {
        String stream = t.sender.streamIds.isEmpty() ? "-" : t.sender.streamIds.get(0);
        sb.append("a=msid:").append(stream).append(' ').append(track.id()).append("\r\n");
      }
    }
    return sb.toString();
  }

  /** The m-sections of an SDP, or null when the text is no SDP or a section lacks its mid. */
  private static List<Section> parse(String sdp) {
    if (sdp == null || !sdp.startsWith("v=0")) return null;
    List<Section> sections = new ArrayList<>();
    Section current = null;
    for (String line : sdp.split("\r?\n")) {
      if (line.startsWith("m=")) {
        current = new Section();
        current.kind = line.substring(2).split(" ")[0];
        sections.add(current);
      } else if (current != null && line.startsWith("a=mid:")) {
        current.mid = line.substring(6);
      } else if (current != null && line.startsWith("a=msid:")) {
        String[] ids = line.substring(7).split(" ");
        current.trackId = ids.length > 1 ? ids[1] : null;
      } else if (current != null && line.matches("a=(sendrecv|sendonly|recvonly|inactive)")) {
        current.direction = line.substring(2);
      }
    }
    for (Section s : sections) {
      if (s.mid == null) return null;
    }
    return sections;
  }

  private static boolean sends(String direction) {
    return direction.equals("sendrecv") || direction.equals("sendonly");
  }

  private static String direction(boolean send, boolean receive) {
    return send ? (receive ? "sendrecv" : "sendonly") : (receive ? "recvonly" : "inactive");
  }

  private static RTCStats stat(String type, Object... keyValues) {
    Map<String, Object> members = new LinkedHashMap<>();
    for (int i = 0; i < keyValues.length; i += 2) members.put((String) keyValues[i], keyValues[i + 1]);
    return new RTCStats(type, members);
  }

  private String hex(int bytes, String separator) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < bytes; i++) {
      if (i > 0) sb.append(separator);
      sb.append(String.format("%02X", random.nextInt(256)));
    }
    return sb.toString();
  }
}
