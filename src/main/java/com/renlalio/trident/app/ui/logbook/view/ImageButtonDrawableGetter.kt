/*
 * Exposes an ImageButton's current drawable as a function, which may return null.
 */
package com.renlalio.trident.app.ui.logbook.view

import android.graphics.drawable.Drawable
import android.widget.ImageButton

internal object ImageButtonDrawableGetter : (ImageButton) -> Drawable? {
    override fun invoke(button: ImageButton): Drawable? {
        return button.drawable
    }
}
