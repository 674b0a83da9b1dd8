/*
 * Runs the cloud upload end to end against StandinServer. A user signs up, then a sensor, two
 * historical readings and a note are stored, and the test reads the server's state to see what
 * arrived. uploads, glucose and comments pull the measurement logs out of the account's uploads in
 * that state. The second test first has the server end the session and checks that the records
 * stay queued. It then signs in again and builds the activity anew so that the queue is sent.
 */
package com.renlalio.trident.app.upload

import com.google.gson.JsonObject
import com.renlalio.trident.app.AppHost
import com.renlalio.trident.app.StandinServer
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.core.appConfig.AppConfigSetup
import com.renlalio.trident.app.database.RealmDatabaseSetup
import com.renlalio.trident.app.database.SensorEventHandler
import com.renlalio.trident.app.database.managers.NotesManager
import com.renlalio.trident.app.database.managers.SensorManager
import com.renlalio.trident.app.database.managers.UploadQueueManager
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3HistoricalReadingEvent
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.ui.libreview.data.form.AdultRegistrationForm
import com.renlalio.trident.app.ui.libreview.data.form.LoginForm
import com.renlalio.trident.app.ui.libreview.data.form.NameAndBirthdateForm
import com.renlalio.trident.app.ui.libreview.viewModel.LibreAccountLoginViewModel
import com.renlalio.trident.app.ui.libreview.viewModel.LibreAccountSignupViewModel
import com.renlalio.trident.app.until
import com.renlalio.trident.app.upload.libreView.LVDataUploadEvent
import kotlinx.coroutines.runBlocking
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import java.util.Date

/** The cloud upload of a signed-in user's readings and notes to the server stand-in's measurements route. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TridentMainApplication::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class UploadTest {

    /**
     * The bare read of StandinServer.baseUrl is kept only for whatever its getter does, since the
     * value is discarded. After it, the network is marked valid and the app configuration is
     * loaded, all before the sign-up view model is created.
     */
    private fun signUp(email: String) {
        StandinServer.baseUrl
        AppHost.validatedNetwork()
        runBlocking { AppConfigSetup.loadConfig(TridentMainApplication.getInstance(), false) }
        val signup = LibreAccountSignupViewModel()
        signup.onNameAndBirthdateSubmit(NameAndBirthdateForm("Ada", "Lovelace", LocalDate(1980, 1, 2), false, null))
        signup.btnCreateAdultAccountClick(AdultRegistrationForm(email, "Secret-123", false))
        // Sign-up may finish after the button call returns, so the helper waits until
        // LibreAccountManager reports a login.
        until("signed up") { LibreAccountManager.isLoggedIn() }
    }

    /** Two readings from the sensor and a note, stored and queued as the app does. */
    private fun storeReadingsAndNote(serial: String, comment: String) {
        // The sensor starts an hour ago, so the readings at 15 and 30 minutes and the note at 40
        // minutes all lie in the past. For example, the first reading is at start + 900,000 ms,
        // which is 45 minutes before now.
        val start = System.currentTimeMillis() - 3_600_000L
        SensorManager.createSensor(4, serial, "uid", 0, 0, 0, "", "", "", Date(start), "", 60, 20160, 0, 0, 0, 0L, null, 0, 0)
        // 95 and 110 are the values the tests later expect back as valueInMgPerDl.
        SensorEventHandler.onHistoricalEvent(MSLibre3HistoricalReadingEvent(serial).apply {
            add(Date(start + 15 * 60_000L), 15, 95, 0)
            add(Date(start + 30 * 60_000L), 30, 110, 0)
        })
        val note = NotesManager.insertNote(NotesEntity(timestampUTC = start + 40 * 60_000L, timestampLocal = start + 40 * 60_000L, comment = comment))
        // Unlike the readings, the note is queued explicitly, by sending LVDataUploadEvent with
        // its id and the NOTE table.
        EventBus.getInstance().sendEvent(LVDataUploadEvent(note.id.toLong(), RealmDatabaseSetup.RealmTableName.NOTE))
    }

    /**
     * Finds the account by its Email field. first throws NoSuchElementException if no account has
     * that email. Each upload contributes its measurementLog object.
     */
    private fun uploads(email: String): List<JsonObject> =
        StandinServer.state().getAsJsonObject("accounts").getAsJsonArray("accounts")
            .map { it.asJsonObject }.first { it.get("Email").asString == email }
            .getAsJsonArray("uploads").map { it.asJsonObject.getAsJsonObject("measurementLog") }

    /**
     * Flattens the scheduled continuous glucose entries of all uploads in order, so two uploads
     * holding one reading each still give [95.0, 110.0].
     */
    private fun glucose(uploads: List<JsonObject>) =
        uploads.flatMap { it.getAsJsonArray("scheduledContinuousGlucoseEntries") }.map { it.asJsonObject.get("valueInMgPerDl").asDouble }

    /**
     * Generic entries that have no text property are dropped by mapNotNull, so only note texts
     * remain.
     */
    private fun comments(uploads: List<JsonObject>) =
        uploads.flatMap { it.getAsJsonArray("genericEntries") }.map { it.asJsonObject.getAsJsonObject("extendedProperties") }
            .mapNotNull { it.get("text")?.asString }

    @Test
    fun storedReadingsAndANoteReachTheServerOnce() {
        signUp("upload@example.org")
        storeReadingsAndNote("3MH00UPLD1", "lunch")

        // Waits until both hold: the queue is empty and the server holds at least one upload for
        // this account.
        until("the queue sent") { UploadQueueManager.getAllRecords().isEmpty() && uploads("upload@example.org").isNotEmpty() }
        // The pause gives any second, duplicate upload time to arrive before the server state is
        // read again.
        Thread.sleep(3000)
        val sent = uploads("upload@example.org")
        // The lists must match exactly. A resend would give [95.0, 110.0, 95.0, 110.0] and fail
        // here.
        assertEquals(listOf(95.0, 110.0), glucose(sent))
        assertEquals(listOf("lunch"), comments(sent))
    }

    @Test
    fun aRefusedUploadStaysQueuedAndIsSentOnTheNextLaunch() {
        signUp("refused@example.org")
        // The session ends on the server (as when the account signs in on another phone): the upload is refused.
        val token = LibreAccountManager.getAccountLoginInfo()!!.userToken
        runBlocking {
            // signOut goes straight to the web API with the saved token. LibreAccountManager is
            // not told, so the app keeps its login info.
            ServiceDirectory.INSTANCE.numeraWebApi().signOut(NumeraApiUtil.numeraApiHeaders, NumeraWebApi.GetProfileParameters().apply { userToken = token })
        }
        storeReadingsAndNote("3MH00UPLD2", "dinner")
        // Waiting for three records and then sleeping 5 s checks that the refused records are kept
        // rather than dropped. The server must then hold no upload for this account.
        until("the refused upload") { UploadQueueManager.getAllRecords().size == 3 }
        Thread.sleep(5000)
        assertEquals(3, UploadQueueManager.getAllRecords().size)
        assertEquals(emptyList<JsonObject>(), uploads("refused@example.org"))

        // Signed in again, the app's next launch sends what was kept.
        LibreAccountLoginViewModel().btnLoginClick(LoginForm("refused@example.org", "Secret-123", false, false))
        // Waits for a token that differs from the revoked one, so the old login info cannot
        // satisfy the check.
        until("signed in again") { LibreAccountManager.getAccountLoginInfo()?.userToken.let { it != null && it != token } }
        AppHost.bindServices()
        Robolectric.buildActivity(TridentMainActivity::class.java).setup()
        // After the queue empties, the server must hold exactly the two readings and the note,
        // with nothing left over from the refused attempt.
        until("the queue sent") { UploadQueueManager.getAllRecords().isEmpty() }
        assertEquals(listOf(95.0, 110.0), glucose(uploads("refused@example.org")))
        assertEquals(listOf("dinner"), comments(uploads("refused@example.org")))
    }
}
