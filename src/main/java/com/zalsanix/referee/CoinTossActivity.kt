/*
 * Runs a coin toss before scoring: one tap starts an endless, constant-speed spin around the Y
 * axis, and a second tap picks a random face and slows the coin down onto it. The face it lands on
 * gives priority to the left or right team. The flags spinning, landing and stopped are set in
 * that order and gate toggleToss, so taps while the coin is landing are ignored and taps after it
 * stops only show a toast. On every animation frame, updateFace swaps the coin's colour and label
 * and squashes its width. Starting the spin also asks the server to move the matchup into the coin
 * state.
 */
package com.zalsanix.referee

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import com.zalsanix.referee.databinding.ActivityCoinTossBinding
import kotlin.random.Random

/**
 * 挑边：两队并排显示队名与队员，中央一个硬币。
 * 点「抛硬币」开始旋转，再点一下让它停下；点「完成挑边」才进入记分。
 * 顶部只有「退出」。
 */
class CoinTossActivity : BaseActivity() {

    private lateinit var b: ActivityCoinTossBinding

    /**
     * Only the endless spin is kept here, so stopSpin and onDestroy can cancel it; the landing
     * animator is not stored.
     */
    private var spinAnim: ObjectAnimator? = null
    private var spinning = false
    private var landing = false
    private var stopped = false

    /** true = 正面（红）朝镜头；false = 反面（蓝）。 */
    private var faceIsRed = true

    private var leftName = "红队"
    private var rightName = "蓝队"

    /** 抛硬币结果决定优先权归哪方。红面朝上 → 左方；蓝面朝上 → 右方。*/
    private var winnerSide: String? = null   // "A" / "B"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityCoinTossBinding.inflate(layoutInflater)
        setContentView(b.root)

        // Without a matchup there is nothing to show, so the screen closes before any click
        // listener is attached.
        val m = Session.matchup ?: run {
            toast("比赛信息丢了，请重新进入"); finish(); return
        }
        leftName = m.leftTeamName ?: "红队"
        rightName = m.rightTeamName ?: "蓝队"
        b.tvLeftName.text = leftName
        b.tvRightName.text = rightName
        val left = m.leftTeamMembers
        val right = m.rightTeamMembers
        // getOrNull returns null past the end of the list, so a team with fewer than two players
        // shows empty text instead of failing.
        b.tvLeftP1.text = left.getOrNull(0)?.name ?: ""
        b.tvLeftP2.text = left.getOrNull(1)?.name ?: ""
        b.tvRightP1.text = right.getOrNull(0)?.name ?: ""
        b.tvRightP2.text = right.getOrNull(1)?.name ?: ""
        b.tvTitle.text = "第 ${m.matchNo ?: 1} 局 · 挑边"

        b.coin.setOnClickListener { toggleToss() }
        b.btnToss.setOnClickListener { toggleToss() }
        b.btnExit.setOnClickListener { askExit() }
        b.btnDone.setOnClickListener { finishToss() }

        // 沿 Y 轴翻转时的透视距离。
        b.coin.cameraDistance = 8000f
    }

    private fun toggleToss() {
        if (stopped) { toast("已经定好了，点「去计分」"); return }
        // While the coin is landing its face is already drawn, so taps wait for it to settle.
        if (landing) return
        if (!spinning) startSpin() else stopSpin()
    }

    private fun startSpin() {
        spinning = true
        b.btnToss.text = "停下"
        b.tvTip.text = "再点一下让它停下"
        val m = Session.matchup ?: return

        // 一旦开始抛硬币，就把对局推进到 coin 阶段。
        enterCoinState(m)

        // 匀速无限旋转。
        spinAnim = ObjectAnimator.ofFloat(b.coin, "rotationY", 0f, 360f).apply {
            // One full turn every 700 ms; each repeat restarts the value at 0, so rotationY stays
            // within 0..360 while the coin spins.
            duration = 700; interpolator = LinearInterpolator()
            repeatCount = ObjectAnimator.INFINITE
            addUpdateListener { updateFace() }
            start()
        }
    }

    private fun stopSpin() {
        spinning = false
        landing = true
        b.btnToss.text = "抛硬币"
        b.tvTip.text = "挑边完成"
        val start = b.coin.rotationY
        val landRed = Random.nextBoolean()    // 随机落正反面
        // 哪一面朝上决定优先权：正面（红）→ 左方；反面（蓝）→ 右方
        winnerSide = if (landRed) "A" else "B"
        val targetAngle = if (landRed) 0f else 180f    // 正面=0, 反面=180
        val current = start % 360f
        // The extra rotation is three full turns plus the shortest forward turn to the target.
        // Example: start 200°, red chosen (target 0): (0−200+360)%360 = 160, extra = 1080+160 =
        // 1240, end = 1440, a multiple of 360, so red ends facing the camera.
        val extra = 360f * 3f + ((targetAngle - current + 360f) % 360f)
        val end = start + extra

        // The angle is read before cancelling, so the landing continues from where the coin is
        // drawn and does not jump.
        spinAnim?.cancel()
        ObjectAnimator.ofFloat(b.coin, "rotationY", start, end).apply {
            duration = 1600
            interpolator = DecelerateInterpolator()
            addUpdateListener { updateFace() }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) { onStopped() }
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
    }

    private fun updateFace() {
        // Brings any angle, even a negative one, into 0..360; for example −30 becomes
        // (−30+360)%360 = 330.
        val angle = (b.coin.rotationY % 360f + 360f) % 360f
        // 角度在 90°～270° 之外时正面朝镜头，画正面（红）
        val showRed = angle < 90f || angle > 270f
        // The background and label change only when the visible side flips, not on every frame.
        if (showRed != faceIsRed) {
            faceIsRed = showRed
            b.coin.setBackgroundResource(if (showRed) R.drawable.bg_coin_red else R.drawable.bg_coin_blue)
            b.tvCoin.text = if (showRed) "红" else "蓝"
        }
        // 硬币翻转时的"厚度"效果：绕 Y 轴旋转 90° 时看起来像一条线——用缩放模拟。
        val thickness = Math.abs(kotlin.math.cos(Math.toRadians(angle.toDouble()))).toFloat()
        // The cosine is 1 face-on and 0 edge-on; at 60° it is 0.5, giving scaleX = 0.25 + 0.375 =
        // 0.625, and the width never drops below 0.25.
        b.coin.scaleX = 0.25f + 0.75f * thickness
    }

    private fun onStopped() {
        stopped = true
        // winnerSide is set in stopSpin before this end callback can run; any value other than "A"
        // names the right team.
        val winner = if (winnerSide == "A") leftName else rightName
        b.tvResult.text = "$winner 拿到优先权"
        b.btnDone.isEnabled = true
        // Disabling the toss button keeps the result from being drawn again once it is shown.
        b.btnToss.isEnabled = false
        b.tvTip.text = "点「完成挑边，去计分」开始"
    }

    private fun finishToss() {
        gotoScoring()
    }

    /**
     * 抛硬币开始的那一刻，把对局推进到 coin 状态，并用返回的对局更新会话。
     * 已经是 coin 的不再重复请求。
     */
    private fun enterCoinState(m: Matchup) {
        if (m.status == "coin") return
        runOnIo {
            // Session.matchup is replaced only after this response arrives, so code that reads it
            // earlier still sees the old status.
            val res = Api.state(Session.code, m.id, "coin")
            Session.matchup = parseMatchup(res.getJSONObject("matchup"))
        }
    }

    private fun gotoScoring() {
        startActivity(Intent(this, ScoringActivity::class.java))
        finish()
    }

    private fun askExit() {
        confirm("退出挑边", "退出后回到选局列表，本局要重新挑边。确定退出？", "退出") {
            Session.mid = null
            finish()
        }
    }

    /**
     * Back goes through the same confirmation as the exit button instead of closing the screen
     * directly.
     */
    @Deprecated("legacy") override fun onBackPressed() { askExit() }

    /** The endless spin would outlive the screen if it left while the coin was still spinning. */
    override fun onDestroy() {
        spinAnim?.cancel()
        super.onDestroy()
    }
}
