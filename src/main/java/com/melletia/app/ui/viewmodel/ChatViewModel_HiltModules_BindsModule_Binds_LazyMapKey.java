package com.melletia.app.ui.viewmodel;

public final class ChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  @SuppressWarnings("unused")
  static ChatViewModel keptType;

  /**
   * Must match ChatViewModel's fully qualified class name exactly.
   */
  @SuppressWarnings("unused")
  public static String lazyClassKeyName = "com.melletia.app.ui.viewmodel.ChatViewModel";
}
