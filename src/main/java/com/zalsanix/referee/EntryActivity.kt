/*
 * Entry screen that gets a referee to a tournament, a password and a court, then opens the match
 * list, or opens a matchup's scoring page straight away. It offers three routes: nearby discovery
 * from the device location, manual entry of code, password and court, and a scanned QR code or
 * deep link. Every route writes its choices into the shared Session object before starting the
 * next activity. Network calls run through runOnIo, and their results are applied back on the UI
 * thread with runOnUiThread.
 */
package com.zalsanix.referee

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalsanix.referee.databinding.ActivityEntryBinding

/** 入口：自动发现 → 挑比赛 → 输密码 → 挑场地 → 进赛事页；也可手输「比赛号 + 密码 + 场地」、或扫码。 */
class EntryActivity : BaseActivity() {
    /**
     * View binding. It is assigned in onCreate before any listener can fire, so every other method
     * can use it.
     */
    private lateinit var b: ActivityEntryBinding

    // ── 自动发现 ──
    private var locationManager: LocationManager? = null
    /**
     * Holds the last discovery result. It is replaced as a whole after each completed search.
     */
    private var found: List<FoundTournament> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityEntryBinding.inflate(layoutInflater)
        setContentView(b.root)
        // Session must be loaded first, because the next lines and setupCourtSpinner read the
        // saved code and court.
        Session.load(this)

        // 输入框为空时带出上次保存的比赛号
        if (b.etCode.text.isNullOrBlank() && Session.code.isNotBlank()) b.etCode.setText(Session.code)

        setupCourtSpinner()

        b.rvFound.layoutManager = LinearLayoutManager(this)

        b.btnDiscover.setOnClickListener { doDiscover() }
        b.btnEnter.setOnClickListener { doEnterManual() }
        b.btnScan.setOnClickListener { doScan() }

        // Only the intent that created this activity is checked for a deep link here; scanned URLs
        // reach handleDeepLink through onScanned.
        handleDeepLink(intent)
    }

    // ───────── 手输 / 扫码 ─────────

    private fun setupCourtSpinner() {
        // Position 0 is the auto entry, and position n is court n, so selectedItemPosition doubles
        // as the court number. For example, position 7 means court 7.
        val items = (listOf("自动获取") + (1..20).map { it.toString() })
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, items)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        b.spinCourt.adapter = adapter
        // A saved court that is null or outside 1..20 selects the auto entry. For example, a saved
        // court 25 shows position 0.
        val idx = Session.court?.takeIf { it in 1..20 } ?: 0
        b.spinCourt.setSelection(idx)
    }

    // ───────── 自动发现 ─────────

    private fun doDiscover() {
        // Without permission the search stops here. The grant arrives in
        // onRequestPermissionsResult, which calls doDiscover again.
        if (!hasLocationPermission()) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), REQ_LOC
            ); return
        }
        b.tvFoundHint.text = "正在定位…"
        obtainLocation { loc ->
            if (loc == null) {
                b.tvFoundHint.text = "定位失败，请到球馆内、打开定位后再试"
                toast("拿不到定位"); return@obtainLocation
            }
            b.tvFoundHint.text = "已定位，正在搜索…"
            // The discovery request runs off the main thread. The hint text and a new adapter are
            // then set on the UI thread, replacing any earlier list.
            runOnIo {
                val list = parseFound(Api.discover(loc.latitude, loc.longitude))
                runOnUiThread {
                    found = list
                    b.tvFoundHint.text = if (list.isEmpty()) "附近没有进行中的比赛" else "找到 ${list.size} 场比赛，点一个进入："
                    b.rvFound.adapter = FoundAdapter(list) { onPickFound(it) }
                }
            }
        }
    }

    /** 选中一场 → 比赛号已定 → 输密码 → 挑场地 → 进赛事页。 */
    private fun onPickFound(t: FoundTournament) {
        // Rejecting an empty court list here guarantees that pickCourt always has at least one
        // court to index.
        if (t.courts.isEmpty()) { toast("这场比赛还没有场地"); return }
        Session.code = t.id
        Session.tournamentName = t.name
        b.etCode.setText(t.id)
        // Code and name are set in memory before asking for the password but saved only when the
        // user presses the positive button. Cancelling leaves them unsaved.
        askPwd(t.name) { pwd ->
            Session.pwd = pwd
            Session.save(this)
            pickCourt(t)
        }
    }

    /** 弹密码框（预填 123456、全选），进入 → onOk(密码)。 */
    private fun askPwd(title: String, onOk: (String) -> Unit) {
        val input = EditText(this).apply {
            // The field is prefilled with the same default that doEnterManual uses for a blank
            // password. Select-all means the first keystroke replaces it.
            setText("123456"); setSelectAllOnFocus(true); inputType = android.text.InputType.TYPE_CLASS_NUMBER; textSize = 18f
        }
        val wrap = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Converts 20 dp to pixels. For example, at density 3.0 the sides get 60 px and the
            // top gets 30 px.
            val p = (20 * resources.displayMetrics.density).toInt(); setPadding(p, p / 2, p, 0)
            addView(input)
        }
        AlertDialog.Builder(this)
            .setTitle("输入裁判密码").setMessage(title).setView(wrap).setCancelable(false)
            .setNegativeButton("取消", null)
            .setPositiveButton("进入") { _, _ -> onOk(input.text.toString().trim()) }
            .show()
        // Focus is requested after show() so that the select-all-on-focus setting takes effect on
        // the prefilled text.
        input.requestFocus()
    }

    /** 从发现结果选场地：单场直接进，多场弹列表。 */
    private fun pickCourt(t: FoundTournament) {
        // A tournament with one court skips the picker.
        if (t.courts.size == 1) { gotoMatchList(t.courts[0]); return }
        val names = t.courts.map { "$it 号场" }.toTypedArray()
        AlertDialog.Builder(this).setTitle("${t.name} · 选场地").setItems(names) { _, i -> gotoMatchList(t.courts[i]) }.show()
    }

    // ───────── 手输进入 ─────────

    private fun doEnterManual() {
        val code = b.etCode.text.toString().trim()
        if (code.isBlank()) { toast("请输入比赛号"); return }
        // A blank password falls back to the same default string that the password dialog
        // prefills.
        val pwd = b.etPwd.text.toString().trim().ifBlank { "123456" }
        Session.code = code
        Session.pwd = pwd
        Session.save(this)

        val pos = b.spinCourt.selectedItemPosition
        // Position 0 means "auto", which fetches the court list. Any other position is used
        // directly as the court number.
        if (pos == 0) {
            // 自动获取：拿场地列表 → 选场地
            pickCourtThen(code)
        } else {
            Session.court = pos
            Session.save(this)
            gotoMatchList(pos)
        }
    }

    /**
     * Fetches the court list for the given code in the background. An absent or empty tournament
     * name stores null in Session.tournamentName, clearing any earlier name.
     */
    private fun pickCourtThen(code: String) {
        runOnIo {
            val r = Api.courts(code)
            val list = parseCourts(r)
            val name = r.optJSONObject("tournament")?.optString("name")?.takeIf { it.isNotEmpty() }
            runOnUiThread { Session.tournamentName = name; showCourtPicker(list) }
        }
    }

    /**
     * No courts shows a message, one court opens directly, and several courts show a chooser.
     */
    private fun showCourtPicker(list: List<Int>) {
        when {
            list.isEmpty() -> toast("这场比赛还没有场地")
            list.size == 1 -> gotoMatchList(list[0])
            else -> {
                val names = list.map { "$it 号场" }.toTypedArray()
                AlertDialog.Builder(this).setTitle("选场地").setItems(names) { _, i ->
                    gotoMatchList(list[i])
                }.show()
            }
        }
    }

    /**
     * Every path from this screen to MatchListActivity passes through here, so the chosen court is
     * always saved before that activity starts.
     */
    private fun gotoMatchList(court: Int) {
        Session.court = court
        Session.save(this)
        startActivity(Intent(this, MatchListActivity::class.java))
    }

    // ───────── 扫码 ─────────

    private fun doScan() { ScanHelper.start(this) }

    /**
     * A code parameter only fills the code field and Session. A mid parameter also fetches that
     * matchup and opens ScoringActivity.
     */
    private fun handleDeepLink(intent: Intent?) {
        val data = intent?.data ?: return
        val qpCode = data.getQueryParameter("code")
        val qpMid = data.getQueryParameter("mid")
        if (!qpCode.isNullOrBlank()) {
            Session.code = qpCode
            b.etCode.setText(qpCode)
        }
        if (!qpMid.isNullOrBlank()) {
            // 直接跳到该 matchup 的 ScoringActivity
            Session.mid = qpMid
            // Without a `code` parameter, or with a blank one, the saved tournament code is used.
            Session.code = qpCode?.ifBlank { null } ?: Session.code
            runOnIo {
                val r = Api.matchup(Session.code, qpMid)
                // getJSONObject throws if the response has no "matchup" key.
                val m = parseMatchup(r.getJSONObject("matchup"))
                runOnUiThread {
                    Session.matchup = m
                    Session.court = m.court
                    startActivity(Intent(this@EntryActivity, ScoringActivity::class.java))
                }
            }
        }
    }

    /**
     * Scan results come back through this callback. ScanHelper.parse returns null for results that
     * are not its own, and those are ignored.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val raw = ScanHelper.parse(requestCode, resultCode, data) ?: return
        onScanned(raw)
    }

    /** 扫码后分流：URL→deep link；纯数字→按数字串处理；其它不认识。 */
    private fun onScanned(raw: String) {
        val s = raw.trim()
        // Strings starting with "http" in any case are treated as deep links. runCatching covers
        // URI parsing and the synchronous part of handleDeepLink.
        if (s.startsWith("http", ignoreCase = true)) {
            runCatching { handleDeepLink(Intent(Intent.ACTION_VIEW, Uri.parse(s))) }
                .onFailure { toast("二维码格式不认识") }
            return
        }
        // Only strings made entirely of digits reach the numeric path. For example, "12a" is
        // rejected with the unrecognised-code message.
        if (s.isNotEmpty() && s.all { it.isDigit() }) { onScannedDigits(s); return }
        toast("二维码格式不认识")
    }

    /** 数字串：长的先当比赛号验号（请密码→选场地），验不到再当 matchup id 进赛事页；短的当比赛号（请密码→选场地）。 */
    private fun onScannedDigits(s: String) {
        // Length decides the branch: a 15-digit string is first checked as a tournament code,
        // while a 14-digit one goes straight to the short-code branch.
        if (s.length >= 15) {
            runOnIo {
                // Queried with an empty password. Any failure becomes null, which then counts as
                // an empty court list.
                val r = runCatching { Api.courts(s, "") }.getOrNull()   // 免密先验号
                val courts = r?.let { parseCourts(it) } ?: emptyList()
                val name = r?.optJSONObject("tournament")?.optString("name")?.takeIf { it.isNotEmpty() }
                runOnUiThread {
                    if (courts.isNotEmpty()) {
                        Session.code = s
                        b.etCode.setText(s)
                        Session.tournamentName = name
                        askPwd(name ?: "这场比赛") { p ->
                            Session.pwd = p
                            Session.save(this@EntryActivity)
                            showCourtPicker(courts)
                        }
                    } else if (Session.code.isNotBlank()) {
                        openMatchup(s)            // 兜底：当前比赛号下的 matchup id
                    } else toast("扫不出这场比赛，请先用比赛号进入")
                }
            }
        } else {
            // A short number is taken as the tournament code. The password is asked for before the
            // court list is fetched with it.
            Session.code = s
            b.etCode.setText(s)
            askPwd("比赛号 $s") { pwd ->
                Session.pwd = pwd
                Session.save(this)
                pickCourtThen(s)
            }
        }
    }

    /** 用 Session.code + matchup id 进赛事页。 */
    private fun openMatchup(mid: String) {
        runOnIo {
            val r = Api.matchup(Session.code, mid)
            val m = parseMatchup(r.getJSONObject("matchup"))
            runOnUiThread { Session.matchup = m; Session.mid = mid; Session.court = m.court
                startActivity(Intent(this@EntryActivity, ScoringActivity::class.java)) }
        }
    }

    // ───────── 定位 ─────────

    private fun hasLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only the first result is checked, which for this request is fine location. An empty
            // result, as when the dialog is dismissed, gives null and shows the message.
            REQ_LOC -> if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) doDiscover()
                       else toast("需要定位权限才能自动发现比赛")
            // A camera grant retries the scan.
            ScanHelper.REQ_CAMERA_PERM -> if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) doScan()
                       else toast("需要相机权限才能扫码")
        }
    }

    /** 迅速拿到定位：先用系统缓存的 last-known（GPS/网络最近一次），拿不到再订阅一次定位。 */
    private fun obtainLocation(cb: (Location?) -> Unit) {
        if (!hasLocationPermission()) { cb(null); return }
        val lm = getSystemService(LOCATION_SERVICE) as LocationManager
        locationManager = lm

        // Guards the callback so that it runs at most once, even if a cached fix, several
        // providers and the timeout all try to deliver.
        var done = false
        // The callback always runs on the UI thread, whichever path triggers it.
        fun fire(l: Location?) { if (done) return; done = true; runOnUiThread { cb(l) } }

        // ① 缓存最近一次（瞬时）
        val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        // GPS is checked before network, and the first non-null cached location is delivered
        // immediately.
        for (p in providers) {
            val l = runCatching { lm.getLastKnownLocation(p) }.getOrNull()
            if (l != null) { fire(l); return }
        }

        // ② 没缓存 → 订阅一次（最多等 ~8s）
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) = fire(location)
            @Deprecated("legacy") override fun onStatusChanged(p: String?, s: Int, e: Bundle?) {}
            override fun onProviderEnabled(p: String) {}
            override fun onProviderDisabled(p: String) {}
        }
        var subscribed = false
        for (p in providers) {
            // Every enabled provider is subscribed with the same listener. The first fix from any
            // of them wins, and later ones are dropped by fire.
            if (runCatching { lm.isProviderEnabled(p) }.getOrDefault(false)) {
                // Passing mainLooper delivers updates on the main thread.
                runCatching { lm.requestLocationUpdates(p, 0L, 0f, listener, mainLooper); subscribed = true }
            }
        }
        // With no enabled provider, null is reported at once instead of waiting for the timeout.
        if (!subscribed) { fire(null); return }
        // After 8000 ms the listener is removed in every case, and null is reported only if no fix
        // arrived. Any updates before then are ignored by the done flag.
        Handler(mainLooper).postDelayed({ runCatching { lm.removeUpdates(listener) }; if (!done) fire(null) }, 8000)
    }

    /**
     * Request code for the location permission, matched in onRequestPermissionsResult.
     */
    companion object { private const val REQ_LOC = 1001 }
}
