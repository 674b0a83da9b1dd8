/*
 * The data of one help row; id, description and args are alias getters that return actionId, title
 * and bundle as they are.
 */
package model

import android.os.Bundle

/**
 * One entry of the help menu: its title, the navigation action it opens with that action's
 * arguments, and its analytics key. The menu lists child rows only (type 1); a type of 0 would
 * be a section title.
 */
data class HelpItem(
    val title: String,
    val actionId: Int,
    val bundle: Bundle,
    val key: String,
    val type: Int = 1
) {
    val id: Int get() = actionId
    val description: String get() = title
    val args: Bundle get() = bundle
}
