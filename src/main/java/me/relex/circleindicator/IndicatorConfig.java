/*
 * Carries the layout, animator, drawable and behavior settings for an indicator, with defaults set
 * by a package-private constructor, so only code in this package can create one or read its
 * fields.
 */
package me.relex.circleindicator;

import android.view.Gravity;
import android.widget.LinearLayout;

public class IndicatorConfig {

    // Layout config
    int width;
    int height;
    int margin;

    // Animators config
    int animatorResId;
    int animatorReverseResId;

    // Drawables config
    int backgroundResId;
    /**
     * Never assigned in the constructor, so it keeps Java's default of 0, the same value given
     * explicitly to animatorReverseResId.
     */
    int unselectedBackgroundId;

    // Behavior config
    int orientation;
    int gravity;

    IndicatorConfig() {
        width = -1;
        height = -1;
        margin = -1;

        animatorResId = AnimatorRes.scale_with_alpha;
        animatorReverseResId = 0;
        backgroundResId = DrawableRes.white_radius;

        orientation = LinearLayout.HORIZONTAL;
        gravity = Gravity.CENTER;
    }
}
