/*
 * Creates a FlagFactory from the constructor's newFlow value and holds it in a final field.
 */
package app.rollout.impl;

import app.flag.FlagFactory;

public class RolloutListenerImpl implements FactoryOwner {

  private final FlagFactory factory;

  public RolloutListenerImpl(Boolean newFlow) {
    this.factory = new FlagFactory(newFlow);
  }
}
