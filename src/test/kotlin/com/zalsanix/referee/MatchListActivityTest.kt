/*
 * Checks the match list screen for a tournament code and court. The tests cover its title, row
 * texts, refresh after a score made straight through Api, empty lineups, empty courts, a bad code,
 * a missing court, and which screen a tapped row opens. start sets code, password and court in
 * Session before each build.
 */
package com.zalsanix.referee

import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class MatchListActivityTest : ScreenTest() {

    private fun start(code: String, court: Int?): MatchListActivity {
        Session.code = code; Session.pwd = "123456"; Session.court = court
        return Robolectric.buildActivity(MatchListActivity::class.java).setup().get()
    }

    /**
     * Texts of row i in this order: number, status, left team, right team, score and players.
     */
    private fun row(a: MatchListActivity, i: Int): List<String> = rows(a.b.rv)[i].let { r ->
        listOf(R.id.tv_no, R.id.tv_status, R.id.tv_left, R.id.tv_right, R.id.tv_score, R.id.tv_players).map { text(r, it) }
    }

    @Test
    fun courtListShowsItsMatchesAndRefreshes() {
        val a = start("2025", 1)
        waitFor("the list") { text(a, R.id.tv_msg) == "共 2 局，点一局进入" }
        assertEquals("城市羽毛球公开赛 · 1 号场", text(a, R.id.tv_title))
        assertEquals(listOf("第 1 局", "未开始", "晨光队", "星火队", "0 : 0", "上场：张伟 / 李娜 / 王强 / 赵敏"), row(a, 0))
        assertEquals(listOf("第 2 局", "进行中", "疾风队", "飞羽队", "0 : 0", "上场：杨帆 / 周婷 / 刘洋 / 陈静"), row(a, 1))

        Api.score("2025", "9000000000000002", "right")
        click(a, R.id.btn_refresh)
        waitFor("the new score") { row(a, 1)[4] == "0 : 1" }

        click(a, R.id.btn_back)
        assertTrue(a.isFinishing)
    }

    @Test
    fun emptyLineupsEmptyCourtsAndErrors() {
        val a = start("2025", 2)
        waitFor("the list") { text(a, R.id.tv_msg) == "共 1 局，点一局进入" }
        assertEquals("上场：孙磊 / 郑浩", row(a, 0)[5])
        Api.state("2025", "9000000000000003", positions = emptyMap())
        click(a, R.id.btn_refresh)
        // After refresh, emptying the positions of the court-2 match makes its players line show
        // the placeholder.
        waitFor("an empty lineup") { row(a, 0)[5] == "本局名单未定，进入后可调整" }

        val empty = start("2025", 5)
        waitFor("an empty court") { text(empty, R.id.tv_msg) == "这个场地还没有对局" }

        start("999", 1)
        waitForToast("比赛号不存在")

        // A null court makes the screen finish at once with a toast.
        assertTrue(start("2025", null).isFinishing)
        assertEquals("缺少比赛号或场地号", toast())
    }

    @Test
    fun openingAMatchGoesToTheCoinTossOrScoring() {
        val a = start("2025", 1)
        waitFor("the list") { a.b.rv.adapter?.itemCount == 2 }
        // The not-started first row opens the coin toss and sets both Session.mid and the matchup.
        // The ongoing second row opens scoring.
        rows(a.b.rv)[0].performClick()
        assertStarted(a, CoinTossActivity::class.java)
        assertEquals(listOf("9000000000000001", "9000000000000001"), listOf(Session.mid, Session.matchup?.id))

        rows(a.b.rv)[1].performClick()
        assertStarted(a, ScoringActivity::class.java)
        assertEquals("9000000000000002", Session.matchup?.id)
    }
}
