/*
 * Records the ConferenceViewModel class name that serves as the lazy map key for the BindsModule
 * entry.
 */
package com.melletia.app.conference;

public final class ConferenceViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ConferenceViewModel keepFieldType;

  public static String lazyClassKeyName = "com.melletia.app.conference.ConferenceViewModel";
}
