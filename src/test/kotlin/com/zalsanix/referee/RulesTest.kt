/*
 * Checks Api, the JSON parsers, Session persistence, ScanHelper.parse and the two list adapters
 * directly, in the same Robolectric setup as the screen tests. Api failures are expected as
 * ApiException, and its message is the text the screens toast.
 */
package com.zalsanix.referee

import android.app.Activity
import android.content.Intent
import android.widget.FrameLayout
import com.google.zxing.integration.android.IntentIntegrator
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** The rules under the screens: requests, parsing, the session, scan results and list rows. */
class RulesTest : ScreenTest() {

    /**
     * Runs call, requires it to throw ApiException and returns that exception's message.
     */
    private fun failure(call: () -> Unit): String? = assertThrows(ApiException::class.java) { call() }.message

    @Test
    fun requestFailuresReachTheCallerAsTheirText() {
        assertEquals("比赛号不存在", failure { Api.courts("999") })
        Session.pwd = "654321"
        assertEquals("裁判密码不对", failure { Api.courts("2025") })
        assertEquals(listOf(1, 2), parseCourts(Api.courts("2025", "")))

        // referee.api holds the backend address. Swapping its /api ending for another path gets a
        // 404, and port 1 on the loopback address makes the request itself fail.
        val address = System.getProperty("referee.api")
        System.setProperty("referee.api", address.removeSuffix("/api") + "/elsewhere")
        assertEquals("网络错误 404", failure { Api.courts("2025") })
        System.setProperty("referee.api", "http://127.0.0.1:1/api")
        assertTrue(failure { Api.courts("2025") }!!.startsWith("网络异常："))
    }

    @Test
    fun parsersFillDefaultsAndKeepIdsAsText() {
        val m = parseMatchup(JSONObject("""{"id": 42, "match_no": null, "access_code": "null",
            "positions": {"left_court_left_player": {"id": 7}, "right_court_left_player": "x"},
            "score_log": [{"scorer_position": 2}], "left_team_members": [{"id": 1, "name": "甲"}, 3]}"""))
        // A numeric id comes back as text, and both a JSON null and the string "null" give null.
        // Absent team names default to A and B, and the target score defaults to 21.
        assertEquals(listOf("42", null, null, "A", "B", 21), listOf(m.id, m.matchNo, m.accessCode, m.leftTeam, m.rightTeam, m.targetScore))
        // The string entry for the right slot is dropped, and a player with only an id gets the
        // name —.
        assertEquals(mapOf(Slot.LL to SlotInfo("7", "—", null)), m.positions)
        assertEquals(listOf(ScoreEvent(0, 0, null, 2, "A", null)), m.scoreLog)
        // Non-object entries such as 3 are skipped.
        assertEquals(listOf(Member("1", "甲", null)), m.leftTeamMembers)

        // Blank and empty player names are dropped.
        assertEquals(listOf("甲", "乙"), parseMatchBrief(JSONObject("""{"players": ["甲", " ", "", "乙"]}""")).players)
        assertEquals(FoundTournament("9", "未命名比赛", "", null, null, emptyList(), 0),
            parseFound(JSONObject("""{"tournaments": [{"id": 9, "status": ""}, 1]}""")).single())
        // A court that is not a number parses as 0.
        assertEquals(listOf(3, 0), parseCourts(JSONObject("""{"courts": [3, "a"]}""")))
        assertEquals(listOf("暂停", "x", ""), listOf(statusText("paused"), statusText("x"), statusText(null)))
    }

    @Test
    fun aSavedCourtOfZeroOrLessReadsBackAsNone() {
        val app = RuntimeEnvironment.getApplication()
        Session.code = "2025"; Session.court = 0
        Session.save(app)
        Session.load(app)
        // A saved court of 0 loads back as null, while the code survives.
        assertEquals("2025" to null, Session.code to Session.court)
    }

    @Test
    fun scanResultsComeFromZxingOrTheScanResultExtra() {
        val zxing = Intent().putExtra("SCAN_RESULT", "a")
        // The zxing request code reads SCAN_RESULT and another request code reads scan_result. A
        // cancelled result gives null.
        assertEquals("a", ScanHelper.parse(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, zxing))
        val plain = Intent().putExtra("scan_result", "b")
        assertEquals("b", ScanHelper.parse(1, Activity.RESULT_OK, plain))
        assertNull(ScanHelper.parse(1, Activity.RESULT_CANCELED, plain))
    }

    @Test
    fun listRowsFallBackWhenFieldsAreMissing() {
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val found = FoundAdapter(listOf(FoundTournament("1", "赛", "", null, null, emptyList(), 0))) {}
        val f = found.onCreateViewHolder(parent, 0).also { found.onBindViewHolder(it, 0) }
        // With no courts the found row says so. A match with no number or team names falls back to
        // 第 1 局, 红队 and 蓝队.
        assertEquals("暂无场地 · 0 场对局", f.meta.text.toString())

        val matches = MatchListActivity.Adapter(listOf(MatchBrief("x", null, null, null, 0, 0, null, null, emptyList()))) {}
        val m = matches.onCreateViewHolder(parent, 0).also { matches.onBindViewHolder(it, 0) }
        assertEquals(listOf("第 1 局", "", "红队", "蓝队"), listOf(m.no, m.status, m.left, m.right).map { it.text.toString() })
    }
}
