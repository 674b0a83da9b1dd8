/*
 * Shows a dialog asking for an email address, prefilled with a given value, whose Done button is
 * enabled only while the text passes isValidEmail; the entered text goes to the caller's callback.
 * Both buttons dispose the text-watching subscription and dismiss the dialog. The object also
 * offers helpers that hide or show a view inside a job and visit a view group's direct children.
 */
package com.renlalio.trident.app.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.freestylelibre3.app.de.R
import com.google.android.material.textfield.TextInputEditText
import com.trello.rxlifecycle2.android.RxLifecycleAndroid
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Job
import com.jakewharton.rxbinding2.widget.RxTextView
import validation.isValidEmail
import com.renlalio.trident.app.util.CoroutineUtils.Jobs
import java.util.Locale
import java.util.function.Consumer

object EmailResetDialog {
    /**
     * Holds the latest dialog's validity subscription; each call replaces it.
     */
    private lateinit var emailDisposable: Disposable

    fun showEmailResetDialog(context: Context, emailId: String, onSubmitClick: (String) -> Unit) {
        val dialogView =
            LayoutInflater.from(context).inflate(R.layout.account_email_field_dialog, null)
        // The !! throws if the inflated layout lacks this field.
        val emailInput = dialogView.findViewById<TextInputEditText>(R.id.edtForgotPasswordEmail)!!
        val builder = ViewUtils.showDialog(context) {
            setMessage(R.string.passwordResetMessage)
            setView(dialogView)
            setPositiveButton(context.getString(R.string.done).uppercase(Locale.getDefault())) { dialog, _ ->
                onSubmitClick(emailInput.text.toString())
                emailDisposable.dispose()
                dialog.dismiss()
            }
            setNegativeButton(context.getString(R.string.cancel).uppercase(Locale.getDefault())) { dialog, _ ->
                emailDisposable.dispose()
                dialog.dismiss()
            }
        }

        emailInput.setText(emailId)
        // Puts the caret after the last character, for example at index 9 for a nine-character
        // address.
        emailInput.setSelection(emailId.length)
        // android.R.id.button1 is the standard id of an alert dialog's positive button.
        val positiveButton = builder.findViewById<Button>(android.R.id.button1)
        // RxBinding emits the current text on subscription, so the button state reflects the
        // prefilled address at once.
        val emailValidity = RxTextView.textChanges(emailInput).map { s -> s.isValidEmail() }
        if (positiveButton != null) {
            // The subscription ends when the button is detached.
            emailDisposable =
                emailValidity.compose(RxLifecycleAndroid.bindView(positiveButton))
                    .subscribe { positiveButton.isEnabled = it }
        }

    }

    @JvmStatic
    fun launchHide(v: View?): Job = Jobs.createJob {
        // A null view is ignored.
        v?.visibility = View.GONE
    }

    @JvmStatic
    fun launchShow(v: View?): Job = Jobs.createJob {
        // A null view is ignored here too.
        v?.visibility = View.VISIBLE
    }

    @JvmStatic
    fun forEachChild(view: View, consumer: Consumer<in View>) {
        // Only direct children are visited, not deeper descendants; a plain View has no children.
        if (view !is ViewGroup) return
        for (i in 0 until view.childCount) {
            val child = view.getChildAt(i)
            consumer.accept(child)
        }
    }
}
