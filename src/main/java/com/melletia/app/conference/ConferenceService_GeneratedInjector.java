/*
 * Declares the single hook through which a component fills the injected dependencies of an
 * existing ConferenceService instance.
 */
package com.melletia.app.conference;

public interface ConferenceService_GeneratedInjector {
  void injectConferenceService(ConferenceService conferenceService);
}
