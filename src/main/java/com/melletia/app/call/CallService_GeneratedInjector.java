/*
 * Lets a component inject CallService's members through a single method.
 */
package com.melletia.app.call;

public interface CallService_GeneratedInjector {
  void injectCallService(CallService callService);
}
