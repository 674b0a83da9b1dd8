package com.renlalio.trident.app.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import app.ui.binding.ToolbarBinding
import com.freestylelibre3.app.de.R

class AppToolbar : Toolbar, View.OnClickListener {
    /**
     * Binds the toolbar's own child views again on every read instead of caching them, so the
     * bound layout must already be inside this toolbar.
     */
    private val view: ToolbarBinding
        get() = ToolbarBinding.bind(this)

    /**
     * Shared by every setter and by onClick; a null value makes icon clicks do nothing.
     */
    private var onNavigationClickListener: NavigationClickListener? = null

    /**
     * Stays -1 until one of the setters runs.
     */
    var currentNavigationIconResId: Int = -1

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * onActionClick has an empty default, so implementers need only handle navigation clicks.
     */
    interface NavigationClickListener {
        fun onNavigationClick()

        fun onActionClick() {}

        object ToolbarListenerDefaults {
            @JvmStatic
            fun noOp(listener: NavigationClickListener) {
                // do nothing
            }
        }
    }

    /**
     * Shows the image title in place of the text title.
     */
    fun setPageImage(
        listener: NavigationClickListener?,
        @DrawableRes pageTitleImageResId: Int,
        @DrawableRes navigationIconImageResId: Int
    ) {
        with(view) {
            pageTitle.visibility = View.GONE
            pageImage.apply {
                visibility = View.VISIBLE
                setImageResource(pageTitleImageResId)
            }
            currentNavigationIconResId = navigationIconImageResId
            navigationIconImageView.apply {
                setImageResource(navigationIconImageResId)
                tag = navigationIconImageResId
                visibility = View.VISIBLE
                setOnClickListener(this@AppToolbar)
            }
        }

        onNavigationClickListener = listener
    }

    /**
     * Hides the text title and shows only the icon; the title image's visibility is left as it
     * was.
     */
    fun setNavigationOnly(
        listener: NavigationClickListener?,
        @DrawableRes navigationIconImageResId: Int
    ) {
        with(view) {
            pageTitle.visibility = View.GONE
            currentNavigationIconResId = navigationIconImageResId
            navigationIconImageView.apply {
                setImageResource(navigationIconImageResId)
                tag = navigationIconImageResId
                visibility = View.VISIBLE
                setOnClickListener(this@AppToolbar)
            }
        }

        onNavigationClickListener = listener
    }

    /**
     * Sets the title from a string resource without changing title or image visibility.
     */
    fun setPageTitleRes(
        listener: NavigationClickListener?,
        @StringRes pageTitleRes: Int,
        @DrawableRes navigationIconImageResId: Int
    ) {
        with(view) {
            pageTitle.setText(pageTitleRes)
            currentNavigationIconResId = navigationIconImageResId
            navigationIconImageView.apply {
                setImageResource(navigationIconImageResId)
                tag = navigationIconImageResId
                visibility = View.VISIBLE
                setOnClickListener(this@AppToolbar)
            }
        }

        onNavigationClickListener = listener
    }

    /**
     * Like setPageTitleRes but with plain text, and it also marks the icon for accessibility with
     * the back description.
     */
    fun setPageTitleWithBack(
        listener: NavigationClickListener?,
        title: String,
        @DrawableRes navigationIconImageResId: Int
    ) {
        with(view) {
            pageTitle.text = title

            currentNavigationIconResId = navigationIconImageResId
            navigationIconImageView.apply {
                setImageResource(navigationIconImageResId)
                tag = navigationIconImageResId
                visibility = View.VISIBLE
                importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
                contentDescription = context.getString(R.string.back)
                setOnClickListener(this@AppToolbar)
            }
        }

        onNavigationClickListener = listener
    }

    /**
     * Dispatches on the clicked view's id: the navigation icon goes to onNavigationClick, the
     * action icon to onActionClick, and other ids are ignored.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.navigationIconImageView -> {
                onNavigationClickListener?.onNavigationClick()
            }
            R.id.actionIconImageView -> {
                onNavigationClickListener?.onActionClick()
            }
        }
    }


    /**
     * Mode 0 announces the icon as home; any other value, e.g. 1, announces it as back.
     */
    fun setAccessibilityContentDescription(navigationMode: Int) {
        with(view) {
            navigationIconImageView.apply {
                importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
                val contentDescription =
                    if (navigationMode == 0) context.getString(
                        R.string.home
                    ) else context.getString(R.string.back)
                setContentDescription(contentDescription)
            }
        }
    }

    /**
     * Changes only the drawn image; the tag and currentNavigationIconResId keep the value from the
     * last setter.
     */
    fun setImageIcon(drawable: Int) {
        view.navigationIconImageView.setImageResource(drawable)
    }

    fun setPageTitle(title: String) {
        view.pageTitle.text = title
    }
}
