package validation

import android.util.Patterns

/** Whether the text is an email address. */
fun CharSequence.isValidEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()
