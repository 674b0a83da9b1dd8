/*
 * Shows a list of KeyCode entries in a dialog with a filter box and passes each selection to a
 * listener the caller supplies. newInstance stores the list and listener in fields, onCreateDialog
 * builds an empty AlertDialog, and onCreateView inflates the layout into it before setupViews
 * wires the adapter and filter. The filter text is saved in onSaveInstanceState and read back in
 * onCreate so that setupViews can refill the box.
 */
package com.renlalio.trident.app.ui.libreview.view.signup.dialogPicker

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renlalio.trident.app.ui.libreview.adapter.CountryAdapter
import com.renlalio.trident.app.ui.libreview.data.KeyCode
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView
import com.freestylelibre3.app.de.R

class CountryPickerDialog : DialogFragment() {
    private var stringArrayAdapter: CountryAdapter? = null
    private var stringPickerView: RecyclerView? = null
    private var stringArray: ArrayList<KeyCode> = arrayListOf()
    /**
     * Must be set through setStringArray or newInstance before the view is built, because
     * setupViews reads it to create the adapter.
     */
    private lateinit var onStringSetListener: CountryAdapter.OnCountrySelectedListener
    private var edtFilterView: EditText? = null
    /**
     * Read from saved state in onCreate and stays null on a first launch.
     */
    private var savedFilterString: String? = null

    private fun setupViews(view: View) {
        // Set up the recycler view
        stringPickerView = view.findViewById(R.id.selectStringDialogRecyclerview)
        stringArrayAdapter = CountryAdapter(stringArray, onStringSetListener)
        stringPickerView?.adapter = stringArrayAdapter
        stringPickerView?.layoutManager = LinearLayoutManager(requireActivity())

        val llFilterLayout: View? = view.findViewById(R.id.stringFilterLayout)
        val pickerTitleView: AbbottTextView =
            view.findViewById(R.id.txtCountSearchTitle)
        pickerTitleView.text = resources.getText(R.string.placeOfBirth)

        edtFilterView = view.findViewById(R.id.edtStringFilter)
        // The box is refilled before the watcher below is attached, so restored text is shown but
        // does not itself run the filter.
        if (!savedFilterString.isNullOrEmpty()) {
            edtFilterView?.text?.clear()
            edtFilterView?.text?.insert(0, savedFilterString)
        }

        edtFilterView?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // Trimming means typing " de " filters on "de"; each edit reruns the adapter
                // filter on the whole text.
                val filterString = editable?.trim().toString()
                stringArrayAdapter?.filter?.filter(filterString)
            }

        })
        llFilterLayout?.visibility = View.VISIBLE
    }

    /**
     * DialogFragment calls this before onCreateView, so the cast of getDialog() there finds this
     * dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Build the dialog without any content
        return AlertDialog.Builder(requireContext())
            .create()
    }

    /**
     * Inflates the layout again so resources for the new configuration apply; setupViews builds a
     * fresh adapter and watcher from the same fields.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        (view as ViewGroup?)?.let { viewGroup ->
            viewGroup.removeAllViewsInLayout()

            // Rebuild the view in the new configuration
            val childView = onCreateView(requireActivity().layoutInflater, viewGroup, null)
            viewGroup.addView(childView)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            savedFilterString = it.getString(FILTER_SETTING)
        }
    }
    /**
     * With true passed to inflate, the layout is attached to container when one is given, and it
     * also becomes the dialog content.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the main view into the dialog
        val view = inflater.inflate(R.layout.country_dialog_picker, container, true)
        (getDialog() as AlertDialog).setView(view)
        setupViews(view)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Dismissing on every pause closes the dialog whenever the host leaves the foreground.
     */
    override fun onPause() {
        dismiss()
        super.onPause()
    }

    /**
     * Only the filter text goes into the bundle; the list and listener live only in fields.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(FILTER_SETTING, edtFilterView?.text.toString())
    }

    /**
     * A null listener keeps whatever listener was set before.
     */
    fun setStringArray(stringArray: ArrayList<KeyCode>, onStringSetListener: CountryAdapter.OnCountrySelectedListener?) {
        this.stringArray = stringArray
        onStringSetListener?.let {
            this.onStringSetListener = it
        }
    }

    companion object {
        fun newInstance(
            stringArray: ArrayList<KeyCode>,
            onStringSetListener: CountryAdapter.OnCountrySelectedListener
        ): CountryPickerDialog = CountryPickerDialog().apply {
            setStringArray(stringArray, onStringSetListener)
        }

        /**
         * Bundle key shared by onSaveInstanceState and onCreate.
         */
        private const val FILTER_SETTING = "filter_setting"
    }
}
