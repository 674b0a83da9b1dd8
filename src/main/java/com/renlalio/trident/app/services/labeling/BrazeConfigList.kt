/*
 * Keeps a Braze session timeout and allowed event and trait names, parsed from JSON by updateList
 * and saved to shared preferences; init reloads the saved string at startup, and clearWhiteList
 * erases it.
 */
package com.renlalio.trident.app.services.labeling

import com.renlalio.trident.app.startup.Bootstrapper
import org.json.JSONObject

object BrazeConfigList {
    private var sessionTimeoutMinutes = 0
    private var brazeAllowedEventsList = ArrayList<String>()
    private var brazeAllowedTraitsList = ArrayList<String>()

    /**
     * Only the events list is emptied; the traits list and timeout keep their values until the
     * next update.
     */
    fun clearWhiteList() {
        Bootstrapper.sharedPreferences.edit().putString(
            "braze_json_config", "").commit()

        brazeAllowedEventsList.clear()
    }

    /**
     * Returns the live list rather than a copy, so callers see later clears and refills.
     */
    fun getAllowedEventsList(): ArrayList<String> {
        return brazeAllowedEventsList
    }

    fun getAllowedTraitsList(): ArrayList<String> {
        return brazeAllowedTraitsList
    }

    fun getSessionTimeout(): Int {
        return sessionTimeoutMinutes
    }

    fun init() {
        val json = Bootstrapper.sharedPreferences.getString("braze_json_config", "")

        json?.let {
            { "[Braze] Loaded shared pref json [$it]" }
            // An empty saved string means nothing was stored, so the fields keep their defaults.
            if (it.length > 0) {
                updateList(it)
            }
        }
    }

    fun updateList(jsonString : String) {
        // Parse errors, such as a non-integer timeout, are caught; a list already refilled before
        // the error keeps its new contents, and nothing is saved.
        try {
            with(JSONObject(jsonString)) {
                // The timeout key gates the whole update: {"allowedEvents":["a"]} without it
                // changes nothing and is not saved.
                if (has("sessionTimeoutMinutes")) {
                    sessionTimeoutMinutes = getInt("sessionTimeoutMinutes")

                    // A missing key leaves the previous list as it was instead of clearing it.
                    if (has("allowedEvents")) {
                        val eventsArray =
                            getJSONArray("allowedEvents")

                        brazeAllowedEventsList.clear();

                        for (i in 0 until eventsArray.length()) {
                            brazeAllowedEventsList.add(eventsArray.getString(i))
                        }
                    }

                    if (has("allowedTraits")) {
                        val traitsArray =
                            getJSONArray("allowedTraits")

                        brazeAllowedTraitsList.clear();

                        for (i in 0 until traitsArray.length()) {
                            brazeAllowedTraitsList.add(traitsArray.getString(i))
                        }
                    }

                    // This write runs only after every step above succeeds, so init later replays
                    // exactly this string.
                    Bootstrapper.sharedPreferences.edit()
                        .putString("braze_json_config", jsonString)
                        .putInt("braze_timeout", sessionTimeoutMinutes)
                        .commit();

                    { "[Braze] We saved json $jsonString" }
                } else {
                    {"[Braze] We don't have the label lengths in the json"}
                }
            }
        } catch (t: Throwable) {
            {"[Braze] Json parsing error: ${t.message}"}
        }
    }
}
