/*
 * Declares the hook that sets a MelletiaNtfyService's injected fields on an existing instance.
 */
package com.melletia.app.push;

public interface MelletiaNtfyService_GeneratedInjector {
  void injectMelletiaNtfyService(MelletiaNtfyService service);
}
