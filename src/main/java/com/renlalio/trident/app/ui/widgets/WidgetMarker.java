/*
 * Empty interface. Implementing it adds no methods or behaviour.
 */
package com.renlalio.trident.app.ui.widgets;

public interface WidgetMarker
{
}
