package com.renlalio.trident.app.frameworks.eventbus;

/// <summary>
/// Base Event class where xxxEvent will extend from
/// </summary>
public abstract class Event {
    /**
     * Every event subclass has to supply its own toString, because the base class redeclares it
     * abstract.
     */
    @Override
    public abstract String toString();
}
