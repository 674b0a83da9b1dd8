package app.rollout.impl;

/**
 * A holder of a flag factory.
 */
public interface FactoryOwner {
}
