/*
 * Base class for Robolectric screen tests. Before each test it builds a BackendStub from the
 * tournaments JSON file, starts it, points the referee.api system property at its address and
 * clears Session; after each test it stops the server and removes the property. Tests fill Session
 * with openMatch, drive activities with click, answer and pick, and check results through
 * waitFor-based helpers that run the main looper while background requests finish. The dialog
 * helpers act on the latest dialog shown, so a test has to handle dialogs in the order they
 * appear.
 */
package com.zalsanix.referee

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.backend.BackendStub

/** Starts the backend stand-in with the shipped data for each test, and drives the screens. */
@RunWith(RobolectricTestRunner::class)
abstract class ScreenTest {
    private lateinit var stub: BackendStub

    @Before
    fun startBackend() {
        // The relative path is resolved against the test process's working directory. A new
        // BackendStub per test reloads the file, so scores one test changes do not carry into the
        // next.
        stub = BackendStub(JSONObject(File("stubs/backend/tournaments.json").readText()))
        // start() with no port binds a free port, so the address differs between tests and has to
        // be read from the return value.
        System.setProperty("referee.api", stub.start())
        // Session keeps its values between tests, so every field is reset here.
        Session.code = ""; Session.pwd = ""; Session.court = null
        Session.mid = null; Session.matchup = null; Session.tournamentName = null
    }

    @After
    fun stopBackend() {
        stub.stop()
        System.clearProperty("referee.api")
    }

    /** Fills Session as the entry and match list screens leave it for match mid of tournament 2025. */
    fun openMatch(mid: String) {
        Session.code = "2025"; Session.pwd = "123456"; Session.court = 1; Session.mid = mid
        // Reads the match through Api, so it only works after startBackend has set referee.api.
        Session.matchup = backend(mid)
    }

    /** The match as the backend holds it now. */
    fun backend(mid: String): Matchup = parseMatchup(Api.matchup("2025", mid).getJSONObject("matchup"))

    fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /** Runs the main looper until cond holds, while background requests finish. */
    fun waitFor(what: String, cond: () -> Boolean) {
        // The deadline is 10 seconds. fail throws an AssertionError, which ends the loop and the
        // test.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // idle runs the tasks already posted to the main thread, such as results that
            // background work posts back. The 10 ms sleep gives that work time between polls.
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun waitForToast(text: String) = waitFor("toast $text") { toast() == text }

    /** The showing dialog whose title is title. */
    fun dialog(title: String): AlertDialog {
        waitFor("dialog $title") {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { it.isShowing && titleOf(it) == title } == true
        }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    fun latestTitle() = titleOf(ShadowDialog.getLatestDialog() as AlertDialog)

    /**
     * Reads the title from appcompat's alertTitle view; a dialog without that view gives null,
     * which matches no title.
     */
    private fun titleOf(d: AlertDialog) = d.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString()

    fun answer(title: String, which: Int = DialogInterface.BUTTON_POSITIVE) {
        dialog(title).getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun items(title: String): List<String> = dialog(title).listView.adapter.let { a ->
        (0 until a.count).map { a.getItem(it).toString() }
    }

    fun pick(title: String, index: Int) {
        // No item view is passed, and index serves as both position and id.
        dialog(title).listView.performItemClick(null, index, index.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun nextStarted(a: Activity): Intent {
        waitFor("a started activity") { shadowOf(a).peekNextStartedActivity() != null }
        // nextStartedActivity removes the intent it returns, so a second call waits for a further
        // start.
        return shadowOf(a).nextStartedActivity
    }

    fun assertStarted(a: Activity, cls: Class<*>) = assertEquals(cls.name, nextStarted(a).component?.className)

    fun text(v: View, id: Int): String = v.findViewById<TextView>(id).text.toString()

    fun text(a: Activity, id: Int): String = text(a.window.decorView, id)

    /** The rows of a RecyclerView after it has laid them out. */
    fun rows(rv: RecyclerView): List<View> {
        // A RecyclerView only creates rows once it is measured and laid out. Here that is an exact
        // 1080×1920 area, so only the rows that fit in it are returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }
}
