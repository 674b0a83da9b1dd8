/*
 * Immutable value for one welcome pager entry, holding two int identifiers, a title and an image,
 * with value-based equality, hashing and a text form.
 */
package com.renlalio.trident.app.ui.startup.adapter;

public final class WelcomePagerAdapterData {
    private final int imageUri;
    private final int title;

    /**
     * The arguments come in the order title, then imageUri, which is the reverse of the field
     * order.
     */
    public WelcomePagerAdapterData(int title, int imageUri) {
        this.title = title;
        this.imageUri = imageUri;
    }

    public final int getImageUri() {
        return this.imageUri;
    }

    public final int getTitle() {
        return this.title;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WelcomePagerAdapterData)) {
            return false;
        }
        WelcomePagerAdapterData welcomePagerAdapterData = (WelcomePagerAdapterData) obj;
        return this.title == welcomePagerAdapterData.title && this.imageUri == welcomePagerAdapterData.imageUri;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the value itself, so this is imageUri + 31 * title. For
        // example, title 2 and imageUri 5 give 67. Both fields take part, matching equals.
        return Integer.hashCode(this.imageUri) + (Integer.hashCode(this.title) * 31);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("WelcomePagerAdapterData(title=");
        builder.append(this.title);
        builder.append(", imageUri=");
        builder.append(this.imageUri);
        builder.append(')');
        return builder.toString();
    }
}
