/*
 * Backs a spinner with every constant of an enum, using the large spinner item layout for each
 * row. The closed view and the drop-down rows both reuse the TextView that ArrayAdapter builds,
 * then overwrite its text with the label the subclass gives.
 */
package com.renlalio.trident.app.ui.widgets

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.freestylelibre3.app.de.R

/**
 * A spinner adapter over every constant of an enum, in declaration order; each row shows [label] of its constant.
 */
abstract class EnumAdapter<T : Enum<T>>(context: Context, enumClass: Class<T>) :
    ArrayAdapter<T>(context, R.layout.spinneritem_large, enumClass.enumConstants!!) {

    abstract fun label(item: T): String

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        (super.getView(position, convertView, parent) as TextView).apply { text = label(getItem(position)!!) }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        (super.getDropDownView(position, convertView, parent) as TextView).apply { text = label(getItem(position)!!) }
}
