/*
 * Supplies InviteLinkDispatcher objects to Dagger through one shared, stateless factory; each get
 * call builds a fresh dispatcher with its no-argument constructor.
 */
package com.melletia.app.ui.screens.contacts;

import dagger.internal.Factory;

public final class InviteLinkDispatcher_Factory implements Factory<InviteLinkDispatcher> {
  @Override
  public InviteLinkDispatcher get() {
    return newInstance();
  }

  public static InviteLinkDispatcher_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static InviteLinkDispatcher newInstance() {
    return new InviteLinkDispatcher();
  }

  /**
   * The holder defers building the shared factory until create first reads INSTANCE, and class
   * initialisation makes that happen once.
   */
  private static final class InstanceHolder {
    private static final InviteLinkDispatcher_Factory INSTANCE = new InviteLinkDispatcher_Factory();
  }
}
