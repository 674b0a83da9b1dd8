/*
 * Wraps another TransformationMethod so the text it produces is passed through EmojiCompat.
 * getTransformation delegates first, then hands a non-null result to EmojiCompat when its load
 * state matches. onFocusChanged is only forwarded.
 */
package app.emoji;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

class EmojiTransformationMethod implements TransformationMethod {

    private final TransformationMethod mTransformationMethod;

    EmojiTransformationMethod(TransformationMethod method) {
        mTransformationMethod = method;
    }

    public TransformationMethod getTransformationMethod() {
        return mTransformationMethod;
    }

    @Override
    public CharSequence getTransformation(CharSequence charSequence, View view) {
        // Layout editor previews get the text untouched, skipping both the wrapped method and
        // EmojiCompat.
        if (view.isInEditMode()) {
            return charSequence;
        }

        CharSequence result = charSequence;
        // A null wrapped method leaves the input itself as the text to process.
        if (mTransformationMethod != null)
            result = mTransformationMethod.getTransformation(charSequence, view);

        // only process emojis once EmojiCompat has finished loading
        if (result != null)
            if (EmojiCompat.get().getLoadState() == 1)
                return EmojiCompat.get().process(result);
        return result;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
                               Rect previouslyFocusedRect) {
        if (mTransformationMethod != null)
            mTransformationMethod.onFocusChanged(view, sourceText, focused, direction,
                    previouslyFocusedRect);
    }
}
