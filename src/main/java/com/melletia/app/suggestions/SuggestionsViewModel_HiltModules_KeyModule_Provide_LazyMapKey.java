/*
 * Stores, as a string, the class name that keys KeyModule's Boolean flag entry.
 */
package com.melletia.app.suggestions;

public final class SuggestionsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.melletia.app.suggestions.SuggestionsViewModel";

  static SuggestionsViewModel keepFieldType;
}
