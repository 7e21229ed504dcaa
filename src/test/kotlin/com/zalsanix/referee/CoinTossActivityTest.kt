/*
 * Drives the coin toss screen through Robolectric. Each test opens a match through openMatch,
 * builds CoinTossActivity, then taps views and checks texts, the backend's coin state and which
 * screen starts next. A toss takes two taps. The first must reach the backend's coin state, which
 * waitFor checks, before the second starts the landing. The landing finishes only once the main
 * looper clock moves forward two seconds. The last test skips openMatch to check what the screen
 * does with no match.
 */
package com.zalsanix.referee

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

class CoinTossActivityTest : ScreenTest() {
    private val mid = "9000000000000001"

    private fun start(): CoinTossActivity {
        openMatch(mid)
        return Robolectric.buildActivity(CoinTossActivity::class.java).setup().get()
    }

    @Test
    fun tossGivesTheServeToTheFaceThatLands() {
        val a = start()
        assertEquals("第 1 局 · 挑边", text(a, R.id.tv_title))
        assertEquals(listOf("晨光队", "张伟", "李娜", "星火队", "王强", "赵敏"),
            listOf(R.id.tv_left_name, R.id.tv_left_p1, R.id.tv_left_p2, R.id.tv_right_name, R.id.tv_right_p1, R.id.tv_right_p2).map { text(a, it) })

        assertFalse(a.findViewById<View>(R.id.btn_done).isEnabled)
        click(a, R.id.btn_toss)
        waitFor("the coin state") { backend(mid).isCoin }
        click(a, R.id.btn_toss)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The face shown decides the winner: 红 goes to the left team 晨光队, and any other face goes
        // to the right team 星火队.
        val winner = if (text(a, R.id.tv_coin) == "红") "晨光队" else "星火队"
        assertEquals("$winner 拿到优先权", text(a, R.id.tv_result))
        assertFalse(a.findViewById<View>(R.id.btn_toss).isEnabled)
        assertTrue(a.findViewById<View>(R.id.btn_done).isEnabled)

        click(a, R.id.coin)
        // Once a winner is set, tapping the coin only brings up the toast that points to scoring.
        assertEquals("已经定好了，点「去计分」", toast())
        click(a, R.id.btn_done)
        assertStarted(a, ScoringActivity::class.java)
        assertTrue(a.isFinishing)
    }

    @Test
    fun aTapWhileTheCoinLandsIsIgnored() {
        val a = start()
        click(a, R.id.btn_toss)
        waitFor("the coin state") { Session.matchup?.isCoin == true }
        click(a, R.id.btn_toss)
        click(a, R.id.coin)
        // A coin tap during the landing changes neither the toss button label nor the tip.
        assertEquals(listOf("抛硬币", "挑边完成"), listOf(text(a, R.id.btn_toss), text(a, R.id.tv_tip)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val winner = if (text(a, R.id.tv_coin) == "红") "晨光队" else "星火队"
        assertEquals("$winner 拿到优先权", text(a, R.id.tv_result))
    }

    @Test
    fun leavingWhileTheCoinSpinsStopsIt() {
        ShadowChoreographer.setPaused(true)   // frames wait for the clock, so the spin is still on
        openMatch(mid)
        val screen = Robolectric.buildActivity(CoinTossActivity::class.java).setup()
        val coin = screen.get().findViewById<View>(R.id.coin)
        click(screen.get(), R.id.btn_toss)
        waitFor("the coin state") { Session.matchup?.isCoin == true }
        click(screen.get(), R.id.btn_exit)
        answer("退出挑边")
        screen.pause().stop().destroy()
        // The angle is read after destroy. Three 100 ms frames later it must be exactly the same
        // (delta 0), so the spin stopped with the screen.
        val angle = coin.rotationY
        repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }   // a frame each
        assertEquals(angle, coin.rotationY, 0f)
    }

    @Test
    fun exitAsksFirstAndClearsTheMatch() {
        val a = start()
        click(a, R.id.btn_exit)
        // The negative button dismisses the exit dialog and keeps the screen open.
        answer("退出挑边", DialogInterface.BUTTON_NEGATIVE)
        assertFalse(a.isFinishing)

        @Suppress("DEPRECATION") a.onBackPressed()
        answer("退出挑边")
        assertTrue(a.isFinishing)
        // Confirming the exit, here reached through back, clears the session's match id.
        assertNull(Session.mid)
    }

    @Test
    fun withoutAMatchItCloses() {
        val a = Robolectric.buildActivity(CoinTossActivity::class.java).setup().get()
        assertEquals("比赛信息丢了，请重新进入", toast())
        assertTrue(a.isFinishing)
    }
}
