/*
 * Tests the entry screen's ways into a match: a typed code with a chosen or automatic court,
 * location-based discovery of nearby tournaments, a scanned QR code and a deep link. Each test
 * builds EntryActivity through Robolectric and checks which activity it starts and what it leaves
 * in Session. grant answers permission requests, and location fixes are seeded on the shadow
 * LocationManager. Scans are played back by pulling the scanner request the activity started and
 * feeding a result to it. givePwd fills the password dialog, and pick chooses in court pickers.
 */
package com.zalsanix.referee

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.integration.android.IntentIntegrator
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class EntryActivityTest : ScreenTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun start(intent: Intent? = null): EntryActivity =
        Robolectric.buildActivity(EntryActivity::class.java, intent).setup().get()

    /**
     * Fills the code and password fields, selects a spinner position and taps enter. Position 0 is
     * the automatic court option and position n is court n, so court = 2 ends as Session.court 2.
     */
    private fun enter(a: EntryActivity, code: String, court: Int = 0, pwd: String = "") {
        a.findViewById<EditText>(R.id.et_code).setText(code)
        a.findViewById<EditText>(R.id.et_pwd).setText(pwd)
        a.findViewById<Spinner>(R.id.spin_court).setSelection(court)
        click(a, R.id.btn_enter)
    }

    /**
     * Marks the permissions granted on the shadow application, then calls
     * onRequestPermissionsResult directly with all of them granted. The activity thus sees both
     * the granted state and the callback.
     */
    private fun grant(a: Activity, requestCode: Int, vararg perms: String) {
        shadowOf(app).grantPermissions(*perms)
        a.onRequestPermissionsResult(requestCode, arrayOf(*perms), IntArray(perms.size) { PackageManager.PERMISSION_GRANTED })
    }

    /**
     * A GPS fix at the given coordinates, stamped with the current time.
     */
    private fun fix(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lng; time = System.currentTimeMillis()
    }

    private val locations get() = shadowOf(app.getSystemService(LocationManager::class.java))

    /** Types pwd into the password dialog and enters. */
    private fun givePwd(pwd: String? = null) {
        val d = dialog("输入裁判密码")
        // Depth-first search of the dialog's view tree for the first EditText.
        fun find(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g ->
            (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) }
        }
        val input = find(d.window!!.decorView)!!
        // The dialog comes up prefilled with 123456. givePwd() keeps that value, and
        // givePwd("654321") replaces it.
        assertEquals("123456", input.text.toString())
        if (pwd != null) input.setText(pwd)
        answer("输入裁判密码")
    }

    /** The scanner request the activity started: IntentIntegrator's, for QR codes only. */
    private fun scanRequest(a: EntryActivity): Intent {
        val request = shadowOf(a).nextStartedActivityForResult
        assertEquals(IntentIntegrator.REQUEST_CODE, request.requestCode)
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", request.intent.component?.className)
        assertEquals("QR_CODE", request.intent.getStringExtra("SCAN_FORMATS"))
        // Drains the other started activities, so later nextStartedActivity checks see only what
        // follows this scan.
        generateSequence { shadowOf(a).nextStartedActivity }.count()
        return request.intent
    }

    /** Feeds contents back as the zxing scanner returns it. */
    private fun returnScan(a: EntryActivity, request: Intent, contents: String) =
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", contents))

    private fun scanned(a: EntryActivity, contents: String) {
        click(a, R.id.btn_scan)
        returnScan(a, scanRequest(a), contents)
    }

    @Test
    fun launcherShowsCourtSpinner() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        val spinner = activity.findViewById<Spinner>(R.id.spin_court)
        val items = (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) }
        // The spinner offers the automatic option first, then courts 1 to 20.
        assertEquals(listOf("自动获取") + (1..20).map { it.toString() }, items)
    }

    @Test
    fun manualEntryOpensChosenCourt() {
        val a = start()
        enter(a, "", court = 2)
        // An empty code only toasts and starts nothing.
        assertEquals("请输入比赛号", toast())
        assertNull(shadowOf(a).nextStartedActivity)

        enter(a, "2025", court = 2)
        assertStarted(a, MatchListActivity::class.java)
        // The password field was left empty, yet Session.pwd reads 123456.
        assertEquals(listOf("2025", "123456", 2), listOf(Session.code, Session.pwd, Session.court))
    }

    @Test
    fun autoCourtPicksFromTheBackend() {
        val a = start()
        enter(a, "2025")
        // With the automatic option, a code that has two courts brings up a picker, and item 1 is
        // court 2.
        assertEquals(listOf("1 号场", "2 号场"), items("选场地"))
        pick("选场地", 1)
        assertStarted(a, MatchListActivity::class.java)
        assertEquals(2, Session.court)
        assertEquals("城市羽毛球公开赛", Session.tournamentName)
    }

    @Test
    fun autoCourtWithOneCourtNoCourtOrWrongPassword() {
        val a = start()
        enter(a, "100000000000000001", pwd = "654321")
        // This code yields court 3 with no picker shown.
        assertStarted(a, MatchListActivity::class.java)
        assertEquals(3, Session.court)

        enter(a, "3030")
        waitForToast("这场比赛还没有场地")

        enter(a, "2025", pwd = "111111")
        // A wrong password only toasts, and no screen starts for it.
        waitForToast("裁判密码不对")
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun discoverByLocationFindsAndEntersATournament() {
        val a = start()
        click(a, R.id.btn_discover)
        // The discover tap first asks for location permission under request code 1001.
        assertEquals(1001, shadowOf(a).lastRequestedPermission.requestCode)

        // A last known network fix is seeded before the grant, so discovery can use it as soon as
        // permission arrives.
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(31.231, 121.474))
        grant(a, 1001, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        waitFor("found tournaments") { text(a, R.id.tv_found_hint) == "找到 2 场比赛，点一个进入：" }
        val rows = rows(a.findViewById<RecyclerView>(R.id.rv_found))
        assertEquals("城市羽毛球公开赛", text(rows[0], R.id.tv_name))
        assertEquals("体育中心羽毛球馆 · 1 号场、2 号场 · 3 场对局", text(rows[0], R.id.tv_meta))

        rows[0].performClick()
        givePwd()
        pick("城市羽毛球公开赛 · 选场地", 0)
        assertStarted(a, MatchListActivity::class.java)
        assertEquals(listOf("2025", "123456", 1), listOf(Session.code, Session.pwd, Session.court))
    }

    @Test
    fun discoverWaitsForOneFixAndReportsNone() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val a = start()
        click(a, R.id.btn_discover)
        // GPS is on but no fix comes. After 8 s of looper time, the screen gives up with a hint
        // and a toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        assertEquals("定位失败，请到球馆内、打开定位后再试", text(a, R.id.tv_found_hint))
        assertEquals("拿不到定位", toast())

        click(a, R.id.btn_discover)
        // The second try gets a fix at 0,0, where nothing is found.
        locations.simulateLocation(fix(0.0, 0.0))
        waitFor("an empty result") { text(a, R.id.tv_found_hint) == "附近没有进行中的比赛" }

        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.235, 121.479))
        click(a, R.id.btn_discover)
        waitFor("found tournaments") { text(a, R.id.tv_found_hint) == "找到 2 场比赛，点一个进入：" }
        rows(a.findViewById<RecyclerView>(R.id.rv_found))[1].performClick()
        // The second found tournament has no court, so tapping it only toasts.
        assertEquals("这场比赛还没有场地", toast())
    }

    @Test
    fun scanTournamentCodeOfFifteenDigits() {
        val a = start()
        click(a, R.id.btn_scan)
        // Without camera permission the scan tap asks for it first, and the scanner request
        // follows only after the grant.
        assertEquals(ScanHelper.REQ_CAMERA_PERM, shadowOf(a).lastRequestedPermission.requestCode)
        grant(a, ScanHelper.REQ_CAMERA_PERM, Manifest.permission.CAMERA)
        returnScan(a, scanRequest(a), "100000000000000001")
        givePwd("654321")
        assertStarted(a, MatchListActivity::class.java)
        assertEquals(listOf("100000000000000001", "654321", 3), listOf(Session.code, Session.pwd, Session.court))
    }

    @Test
    fun scannedTextTakesItsWay() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val a = start()
        // A tournament code goes through the password dialog to the court picker. A match id opens
        // scoring directly, a link carrying code and mid opens that mid, and unrecognised text
        // only toasts.
        scanned(a, "2025")
        givePwd()
        assertEquals(listOf("1 号场", "2 号场"), items("选场地"))

        scanned(a, "9000000000000002")
        assertStarted(a, ScoringActivity::class.java)
        assertEquals("9000000000000002", Session.mid)

        scanned(a, "https://x.example/m?code=2025&mid=9000000000000001")
        assertStarted(a, ScoringActivity::class.java)
        assertEquals("9000000000000001", Session.matchup?.id)

        scanned(a, "hello")
        assertEquals("二维码格式不认识", toast())
    }

    @Test
    fun deepLinkOpensTheMatchOrFillsTheCode() {
        val a = start(Intent(Intent.ACTION_VIEW, Uri.parse("https://x.example/m?code=2025&mid=9000000000000002")))
        assertStarted(a, ScoringActivity::class.java)
        // A link with a mid opens scoring at once and sets the code, the matchup and court 1.
        assertEquals(listOf("2025", "9000000000000002", 1), listOf(Session.code, Session.matchup?.id, Session.court))

        val b = start(Intent(Intent.ACTION_VIEW, Uri.parse("https://x.example/m?code=3030")))
        // A link with only a code fills the code field and starts nothing.
        assertEquals("3030", text(b, R.id.et_code))
        assertNull(shadowOf(b).nextStartedActivity)
    }

    @Test
    fun rememberedCodeAndCourtAreShown() {
        enter(start(), "2025", court = 7)
        // The in-memory code and court are cleared before the second screen is built, so the
        // values it shows must come from somewhere other than these two fields.
        Session.code = ""; Session.court = null
        val a = start()
        assertEquals("2025", text(a, R.id.et_code))
        assertEquals(7, a.findViewById<Spinner>(R.id.spin_court).selectedItemPosition)
    }
}
