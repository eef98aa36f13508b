package com.melletia.app.ui.viewmodel;

public final class ChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  @SuppressWarnings("unused")
  static ChatViewModel keptType;

  /**
   * Has to stay equal to the binds key name above.
   */
  @SuppressWarnings("unused")
  public static String lazyClassKeyName = "com.melletia.app.ui.viewmodel.ChatViewModel";
}
