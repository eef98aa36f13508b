/*
 * Hook that the singleton component implements to inject a MelletiaApplication's fields.
 */
package com.melletia.app;

public interface MelletiaApplication_GeneratedInjector {
  void injectMelletiaApplication(MelletiaApplication melletiaApplication);
}
