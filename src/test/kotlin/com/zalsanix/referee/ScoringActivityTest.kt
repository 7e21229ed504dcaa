/*
 * Exercises the scoring screen against the backend. The tests cover the rendering of teams, slots,
 * the server marker and colours, starting a match, and scoring to the game point with its
 * confirm-or-undo dialog. They also cover the one-time end change at the swap threshold, undo,
 * swapping ends or partners, choosing the server, the score log table and exiting. Points are
 * often added straight through Api with points, so the screen sees them only on its next refresh.
 * start waits for the first refresh so that such points are already shown.
 */
package com.zalsanix.referee

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ScoringActivityTest : ScreenTest() {
    private val pending = "9000000000000001"   // 晨光队 (A) left, swap at 11, 张伟 serves
    private val ongoing = "9000000000000002"   // 疾风队 (B) left, 杨帆 serves
    private val halfSet = "9000000000000003"   // one player a side

    /** Opens the screen on mid and lets its first refresh land before the test acts. */
    private fun start(mid: String): ScoringActivity {
        openMatch(mid)
        val cached = Session.matchup
        val a = Robolectric.buildActivity(ScoringActivity::class.java).setup().get()
        // Compared by identity, so the wait ends once Session.matchup is replaced by any new
        // object, even one equal to the cached one.
        waitFor("the first refresh") { Session.matchup !== cached }
        return a
    }

    /**
     * A button's text and enabled state, as a pair.
     */
    private fun button(a: ScoringActivity, id: Int) = a.findViewById<TextView>(id).let { it.text.toString() to it.isEnabled }

    private fun slots(a: ScoringActivity) = listOf(R.id.slot_ll, R.id.slot_lr, R.id.slot_rl, R.id.slot_rr).map { text(a, it) }

    /**
     * Scores n points for side directly through Api, bypassing the screen.
     */
    private fun points(mid: String, side: String, n: Int) = repeat(n) { Api.score("2025", mid, side) }

    @Test
    fun showsTheCachedMatchThenTheBackends() {
        val backendAddress = System.getProperty("referee.api")
        openMatch(ongoing)
        points(ongoing, "right", 1)
        // The point is scored after openMatch cached the match, and the backend is then made
        // unreachable, so the screen can show only the cached 0 : 0.
        System.setProperty("referee.api", "http://127.0.0.1:1/api")
        val a = Robolectric.buildActivity(ScoringActivity::class.java).setup().get()
        assertEquals("0 : 0", text(a, R.id.tv_score))
        System.setProperty("referee.api", backendAddress)
        click(a, R.id.btn_refresh)
        waitFor("the backend's score") { text(a, R.id.tv_score) == "0 : 1" }
        // No toast is expected, so the failed first refresh stays silent.
        assertNull(toast())
        assertEquals(listOf("第 2 局", "疾风队", "飞羽队", "场地 1"), listOf(R.id.tv_match_no, R.id.tv_left_team, R.id.tv_right_team, R.id.tv_court).map { text(a, it) })
        // The server's slot carries the ●发 marker and a gold background. Left slots use red text
        // and right slots blue.
        assertEquals(listOf("杨帆", "周婷", "刘洋  ●发", "陈静"), slots(a))
        val color = { id: Int -> ContextCompat.getColor(a, id) }
        assertEquals(color(R.color.gold), (a.findViewById<View>(R.id.slot_rl).background as ColorDrawable).color)
        assertEquals(color(R.color.red), a.findViewById<TextView>(R.id.slot_ll).currentTextColor)
        assertEquals(color(R.color.blue), a.findViewById<TextView>(R.id.slot_rr).currentTextColor)
        assertEquals("比赛进行中" to false, button(a, R.id.btn_start))
    }

    @Test
    fun startTheMatch() {
        val a = start(pending)
        assertEquals("开始比赛" to true, button(a, R.id.btn_start))
        click(a, R.id.btn_start)
        answer("开始比赛")
        waitForToast("比赛开始")
        assertEquals("比赛进行中" to false, button(a, R.id.btn_start))
        assertTrue(backend(pending).isOngoing)
    }

    @Test
    fun scoreUpToTheDecidingPointThenContinueOrSave() {
        val a = start(ongoing)
        click(a, R.id.btn_score_left)
        waitFor("a point") { text(a, R.id.tv_score) == "1 : 0" }
        assertEquals(1, backend(ongoing).scoreLeft)

        // One tapped point plus 19 through Api gives 20 : 0. The next tap reaches 21 and raises
        // the end dialog.
        points(ongoing, "left", 19)
        click(a, R.id.btn_score_left)
        val end = dialog("比赛结束").findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertEquals("疾风队 21 : 0 飞羽队\n获胜：疾风队\n\n保存本局记录？", end)
        // While the end is pending, the start button shows the pending label and the score buttons
        // are disabled or only toast.
        assertEquals("待确认结束" to false, button(a, R.id.btn_start))
        assertFalse(a.findViewById<View>(R.id.btn_score_left).isEnabled)
        click(a, R.id.btn_score_right)
        assertEquals("请先确认结束或撤回", toast())

        answer("比赛结束", DialogInterface.BUTTON_NEGATIVE)
        // Declining takes the deciding point back to 20 : 0, and the match stays ongoing.
        waitFor("the point taken back") { text(a, R.id.tv_score) == "20 : 0" }
        assertEquals("请先确认结束或撤回", toast())
        assertTrue(backend(ongoing).isOngoing)

        click(a, R.id.btn_score_left)
        answer("比赛结束")
        waitForToast("本局已保存并结束")
        assertEquals("本局已结束" to false, button(a, R.id.btn_start))
        // Confirming saves and ends the game; later score taps only toast.
        assertTrue(backend(ongoing).isDone)
        click(a, R.id.btn_score_left)
        assertEquals("本局已结束", toast())
    }

    @Test
    fun reachingTheSwapThresholdAsksOnceToChangeEnds() {
        Session.pwd = "123456"
        Api.state("2025", pending, "ongoing")
        points(pending, "left", 10)
        // Before the screen opens, the match is set to ongoing with 10 points for the left, so the
        // first tap makes 11.
        val a = start(pending)
        click(a, R.id.btn_score_left)
        answer("换边")
        waitForToast("已换边")
        // After the swap the teams trade sides, and the score reads 0 : 11 from the new left.
        assertEquals(listOf("星火队", "0 : 11"), listOf(text(a, R.id.tv_left_team), text(a, R.id.tv_score)))
        assertEquals("星火队", backend(pending).leftTeamName)

        click(a, R.id.btn_withdraw)
        answer("撤销比分")
        waitForToast("已撤回")
        click(a, R.id.btn_score_right)
        waitFor("0 : 11 again") { text(a, R.id.tv_score) == "0 : 11" }
        // Undoing and then scoring the 11th point again raises no new dialog. The last titled
        // dialog is still the undo one, so the change of ends is asked only once.
        assertEquals("撤销比分", latestTitle())
    }

    @Test
    fun undoTheLastPoint() {
        Session.pwd = "123456"
        points(ongoing, "left", 2)
        val a = start(ongoing)
        click(a, R.id.btn_withdraw)
        answer("撤销比分")
        waitForToast("已撤回")
        assertEquals("1 : 0", text(a, R.id.tv_score))
        assertEquals(1, backend(ongoing).scoreLeft)
    }

    @Test
    fun swapEnds() {
        Session.pwd = "123456"
        points(ongoing, "left", 1)
        val a = start(ongoing)
        click(a, R.id.btn_swap_court)
        answer("交换场地")
        waitForToast("已换边")
        assertEquals(listOf("飞羽队", "疾风队", "0 : 1"), listOf(R.id.tv_left_team, R.id.tv_right_team, R.id.tv_score).map { text(a, it) })
        // Changing ends moves the players and the server marker along with their team.
        assertEquals(listOf("刘洋", "陈静", "杨帆  ●发", "周婷"), slots(a))
    }

    @Test
    fun swapTheTwoPlayersOfOneSide() {
        val a = start(ongoing)
        click(a, R.id.btn_swap_left)
        waitFor("the swap") { slots(a) == listOf("周婷", "杨帆  ●发", "刘洋", "陈静") }
        // The left pair trades slots, the marker stays with 杨帆, and the backend reports the new
        // server id.
        assertEquals("203", backend(ongoing).server?.id)

        val half = start(halfSet)
        click(half, R.id.btn_swap_right)
        // With one player a side, a partner swap only toasts.
        assertEquals("这一侧还有位置没定人", toast())
    }

    @Test
    fun pickTheServerByTappingASlot() {
        val a = start(ongoing)
        click(a, R.id.slot_rl)
        // Tapping a filled slot asks whether to give the serve to its player; tapping an empty
        // slot only toasts.
        assertEquals("把发球权给「刘洋」？", dialog("发球人").findViewById<TextView>(android.R.id.message)!!.text.toString())
        answer("发球人")
        waitForToast("发球人已设为 刘洋")
        assertEquals(listOf("杨帆", "周婷", "刘洋  ●发", "陈静"), slots(a))
        assertEquals("103", backend(ongoing).server?.id)

        val half = start(halfSet)
        click(half, R.id.slot_lr)
        assertEquals("这个位置还没人", toast())
    }

    @Test
    fun scoreLogTable() {
        val a = start(ongoing)
        val log = a.findViewById<ViewGroup>(R.id.log_body)
        click(a, R.id.btn_log_toggle)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.score_log).visibility)
        // With no points, the table holds one placeholder line.
        assertEquals("还没有得分", (log.getChildAt(0) as TextView).text.toString())
        click(a, R.id.btn_log_toggle)
        assertEquals(View.GONE, a.findViewById<View>(R.id.score_log).visibility)

        points(ongoing, "left", 2)
        points(ongoing, "right", 1)
        click(a, R.id.btn_refresh)
        waitFor("the new score") { text(a, R.id.tv_score) == "2 : 1" }
        click(a, R.id.btn_log_toggle)
        // One row per player in slot order: the name first, then the point columns.
        assertEquals(listOf(listOf("杨帆", "1", "2"), listOf("周婷", "", ""), listOf("刘洋", "1", ""), listOf("陈静", "", "")), logRows(a))
    }

    @Test
    fun scoreLogSkipsPointsWithoutASlot() {
        val a = start(ongoing)
        click(a, R.id.btn_log_toggle)
        // render is fed a log with scorer positions 0 and 4. Only the position-4 point appears, in
        // the last player's row.
        a.render(backend(ongoing).copy(scoreLog = listOf(ScoreEvent(0, 1, "left", 0, "B", null), ScoreEvent(1, 1, "right", 4, "A", null))))
        assertEquals(listOf(listOf("杨帆", ""), listOf("周婷", ""), listOf("刘洋", ""), listOf("陈静", "1")), logRows(a))
    }

    private fun logRows(a: ScoringActivity) = a.findViewById<ViewGroup>(R.id.log_body).let { log ->
        (0 until log.childCount).map { r ->
            (log.getChildAt(r) as ViewGroup).let { row -> (0 until row.childCount).map { (row.getChildAt(it) as TextView).text.toString() } }
        }
    }

    @Test
    fun highlightIsLocal() {
        val a = start(ongoing)
        // The highlight button only toasts.
        click(a, R.id.btn_highlight)
        assertEquals("已标记精彩时刻", toast())
    }

    @Test
    fun exitAsksThenOpensTheMatchList() {
        val a = start(ongoing)
        @Suppress("DEPRECATION") a.onBackPressed()
        answer("退出本局", DialogInterface.BUTTON_NEGATIVE)
        assertFalse(a.isFinishing)
        click(a, R.id.btn_exit)
        answer("退出本局")
        // A confirmed exit opens the match list, finishes the screen, and clears both Session.mid
        // and the matchup.
        assertStarted(a, MatchListActivity::class.java)
        assertTrue(a.isFinishing)
        assertNull(Session.mid)
        assertNull(Session.matchup)
    }
}
