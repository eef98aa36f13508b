/*
 * Stores, as a string, the class name that keys the view-model binding in the ViewModel map.
 */
package com.melletia.app.suggestions;

public final class SuggestionsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.melletia.app.suggestions.SuggestionsViewModel";

  static SuggestionsViewModel keepFieldType;
}
