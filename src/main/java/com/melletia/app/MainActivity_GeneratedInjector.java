/*
 * Hook that the activity component implements to inject a MainActivity's fields.
 */
package com.melletia.app;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
