/*
 * Runs the scoring screen for one matchup: it shows score, court, the four on-court slots and a
 * per-player score log, and sends each referee action to the server. Every action runs its Api
 * call through runOnIo, parses the returned "matchup" object, then on the UI thread stores the
 * result in both the matchup field and Session.matchup before calling render. Session.code and
 * Session.mid must already be set, because every request is keyed by them. Scoring can chain into
 * an end-of-match dialog or a one-time swap-sides prompt, and both lead back into the same server
 * calls.
 */
package com.zalsanix.referee

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.zalsanix.referee.databinding.ActivityScoringBinding
import org.json.JSONObject

/** 计分主屏：比分区 / 场上位置 / 动作按钮 / 退出 + 历史记分表 + 发球人选中。 */
class ScoringActivity : BaseActivity() {

    private lateinit var binding: ActivityScoringBinding
    /**
     * The latest matchup the server returned; every action reads its id from here, and each action
     * returns early while it is still null.
     */
    internal var matchup: Matchup? = null
    private var swapJudged = false     // 单局换边只判一次
    private var logShown = false       // 历史记分表展开状态

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityScoringBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bindEvents()
        val m = Session.matchup
        // A cached Session.matchup is drawn at once so the screen is not blank, and refresh then
        // replaces it with fresh server data.
        if (m != null) { matchup = m; render(m); refresh() } else refresh()
    }

    private fun bindEvents() {
        binding.btnScoreLeft.setOnClickListener { doScore("left") }
        binding.btnScoreRight.setOnClickListener { doScore("right") }
        binding.btnStart.setOnClickListener { doStart() }
        binding.btnSwapCourt.setOnClickListener { doSwapCourt() }
        binding.btnWithdraw.setOnClickListener { doWithdraw() }
        binding.btnLogToggle.setOnClickListener { toggleLog() }
        binding.btnHighlight.setOnClickListener { doHighlight() }
        binding.btnRefresh.setOnClickListener { refresh() }
        binding.btnExit.setOnClickListener { askExit() }
        binding.btnSwapLeft.setOnClickListener { swapSide("left") }
        binding.btnSwapRight.setOnClickListener { swapSide("right") }

        binding.slotLl.setOnClickListener { pickServer(Slot.LL) }
        binding.slotLr.setOnClickListener { pickServer(Slot.LR) }
        binding.slotRl.setOnClickListener { pickServer(Slot.RL) }
        binding.slotRr.setOnClickListener { pickServer(Slot.RR) }
    }

    /** 拉最新 matchup 渲染。 */
    private fun refresh() {
        // With no Session.mid, refresh returns silently without showing a toast.
        val mid = Session.mid ?: return
        val code = Session.code
        if (code.isBlank()) { toast("缺少比赛号"); return }
        runOnIo(false) {
            val res = Api.matchup(code, mid).getJSONObject("matchup")
            val m = parseMatchup(res)
            // The activity field and the shared Session copy are updated together, so another
            // screen opened later sees the same state.
            runOnUiThread { matchup = m; Session.matchup = m; render(m) }
        }
    }

    internal fun render(m: Matchup) {
        // Missing values fall back to display defaults: game 1, a red or blue team label, and "-"
        // for the court.
        binding.tvMatchNo.text = "第 ${m.matchNo ?: 1} 局"
        binding.tvLeftTeam.text = m.leftTeamName ?: "红队"
        binding.tvRightTeam.text = m.rightTeamName ?: "蓝队"
        binding.tvScore.text = "${m.scoreLeft} : ${m.scoreRight}"
        binding.tvCourt.text = "场地 ${m.court ?: "-"}"

        // 场上位置 + 发球高亮
        val pos = m.positions
        val ll = pos[Slot.LL]
        val lr = pos[Slot.LR]
        val rl = pos[Slot.RL]
        val rr = pos[Slot.RR]
        val serverId = m.server?.id
        bindSlot(binding.slotLl, ll, serverId, isLeft = true)
        bindSlot(binding.slotLr, lr, serverId, isLeft = true)
        bindSlot(binding.slotRl, rl, serverId, isLeft = false)
        bindSlot(binding.slotRr, rr, serverId, isLeft = false)

        // 底部按钮状态
        if (m.isOngoing) {
            // The status checks run in the order ongoing, coin, done, end-prompt, and the first
            // match wins; any other status gets the same enabled start button as the coin state.
            binding.btnStart.text = "比赛进行中"
            binding.btnStart.isEnabled = false
        } else if (m.isCoin) {
            binding.btnStart.text = "开始比赛"; binding.btnStart.isEnabled = true
        } else if (m.isDone) {
            binding.btnStart.text = "本局已结束"; binding.btnStart.isEnabled = false
        } else if (m.isEndPrompt) {
            binding.btnStart.text = "待确认结束"; binding.btnStart.isEnabled = false
        } else {
            binding.btnStart.text = "开始比赛"; binding.btnStart.isEnabled = true
        }

        // Scoring stays disabled while the game is done or waiting for its end to be confirmed,
        // matching the guards in doScore.
        val locked = m.isDone || m.isEndPrompt
        binding.btnScoreLeft.isEnabled = !locked
        binding.btnScoreRight.isEnabled = !locked

        // The log is only rebuilt while it is expanded, and toggleLog builds it when it is opened.
        if (logShown) renderLog(m)
    }

    /** 场上一格：姓名 + 发球高亮（高亮为金底）+ 队色文字。 */
    private fun bindSlot(tv: TextView, info: SlotInfo?, serverId: String?, isLeft: Boolean) {
        val name = info?.name ?: "—"
        // A slot is highlighted only when a server exists and its player id equals the server's
        // id, so an empty slot is never marked as the server.
        val isServer = serverId != null && info?.id == serverId
        tv.text = if (isServer) "$name  ●发" else name
        if (isServer) {
            tv.setBackgroundColor(ContextCompat.getColor(this, R.color.gold))
            tv.setTextColor(Color.parseColor("#1a1a1a"))
        } else {
            tv.setBackgroundResource(R.drawable.bg_panel)
            tv.setTextColor(ContextCompat.getColor(this, if (isLeft) R.color.red else R.color.blue))
        }
    }

    // ---------- 历史记分表 ----------

    private fun toggleLog() {
        // The button is drawn dimmer at 0.75 alpha while the log is collapsed.
        logShown = !logShown
        binding.scoreLog.visibility = if (logShown) View.VISIBLE else View.GONE
        binding.btnLogToggle.alpha = if (logShown) 1f else 0.75f
        if (logShown) matchup?.let { renderLog(it) }
    }

    /** 四行记分表：每行一个场上位置（前两行红队，后两行蓝队），每格显示该队第N次得分时的累计分。 */
    private fun renderLog(m: Matchup) {
        // The views are cleared first, so repeated renders replace the table instead of adding
        // more rows.
        binding.logBody.removeAllViews()
        val log = m.scoreLog
        val n = log.size
        if (n == 0) {
            val tv = TextView(this)
            tv.text = "还没有得分"
            tv.setTextColor(ContextCompat.getColor(this, R.color.hint))
            tv.textSize = 13f
            binding.logBody.addView(tv)
            return
        }
        // 场上球员名（用于行标签），取不到用“红 1”等
        val ll = m.positions[Slot.LL]?.name ?: "红 1"
        val lr = m.positions[Slot.LR]?.name ?: "红 2"
        val rl = m.positions[Slot.RL]?.name ?: "蓝 1"
        val rr = m.positions[Slot.RR]?.name ?: "蓝 2"
        val names = arrayOf(ll, lr, rl, rr)

        // grid[scorerPosition 0..3][该队得分序号] -> 该队累计分
        val grid = Array(4) { arrayOfNulls<Int>(n) }
        var aIndex = 0   // A 队（红队）得分事件序号
        var bIndex = 0   // B 队（蓝队）得分事件序号
        var ca = 0
        var cb = 0
        for (ev in log) {
            val p = ev.scorerPosition
            // Events whose position is outside 1..4 are skipped and do not advance either team's
            // index.
            if (p !in 1..4) continue
            // Any team value other than "A" is counted as team B.
            val aTeam = ev.scorerTeam == "A"
            if (aTeam) {
                if (aIndex < n) { ca++; grid[p - 1][aIndex] = ca }
                aIndex++
            } else {
                if (bIndex < n) { cb++; grid[p - 1][bIndex] = cb }
                bIndex++
            }
        }
        // For example, events A@1, B@3, A@2 give grid[0][0]=1, grid[2][0]=1 and grid[1][1]=2, with
        // cols = max(2,1) = 2. Each row then shows a cell only at the indices where that player
        // scored.
        val cols = Math.max(aIndex, bIndex).coerceAtLeast(1)

        for (r in 0 until 4) {
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { bottomMargin = 3 }
            }
            row.addView(TextView(this).apply {
                text = names[r]
                // Rows 0 and 1 are the left slots and are red; rows 2 and 3 are blue, matching the
                // order of the names array.
                setTextColor(ContextCompat.getColor(this@ScoringActivity, if (r < 2) R.color.red else R.color.blue))
                textSize = 12f
                setSingleLine()
                layoutParams = LinearLayout.LayoutParams(64, 24)
                gravity = Gravity.CENTER_VERTICAL
            })
            for (ix in 0 until cols) row.addView(cellView(grid[r][ix], isRed = r < 2))
            binding.logBody.addView(row)
        }
    }

    private fun cellView(value: Int?, isRed: Boolean): TextView {
        val tv = TextView(this)
        // An empty cell is blank text on a dark background, and a filled cell uses the team
        // colour.
        tv.text = value?.toString() ?: ""
        tv.textSize = 11f
        tv.gravity = Gravity.CENTER
        tv.setTextColor(Color.WHITE)
        tv.layoutParams = LinearLayout.LayoutParams(24, 24).apply {
            rightMargin = 2; bottomMargin = 2
        }
        if (value != null) {
            tv.setBackgroundColor(ContextCompat.getColor(this, if (isRed) R.color.red else R.color.blue))
        } else {
            tv.setBackgroundColor(Color.parseColor("#242424"))
        }
        return tv
    }

    // ---------- 动作 ----------

    private fun doScore(side: String) {
        val m = matchup ?: return
        if (m.isDone) { toast("本局已结束"); return }
        // While the end dialog is pending, the server has to receive done or a withdrawal before
        // another point can be scored.
        if (m.isEndPrompt) { toast("请先确认结束或撤回"); return }
        runOnIo {
            val res = Api.score(Session.code, m.id, side)
            val nm = parseMatchup(res.getJSONObject("matchup"))
            // When the response contains match_end, only the end dialog appears and the swap hint
            // is skipped for that point.
            val endObj = res.optJSONObject("match_end")
            runOnUiThread {
                matchup = nm; Session.matchup = nm; render(nm)
                if (endObj != null) showEndPrompt(endObj) else checkSwapHint(nm)
            }
        }
    }

    /** 比赛可结束时的确认弹窗：【是，保存】结束本局；【否，继续打】静默撤回上一分。 */
    internal fun showEndPrompt(end: JSONObject) {
        // Missing names fall back to side labels, and missing scores read as 0 through optInt.
        val leftName = end.optString("left_name", "左")
        val rightName = end.optString("right_name", "右")
        val winnerName = end.optString("winner_name", "")
        val score = "${end.optInt("score_left")} : ${end.optInt("score_right")}"
        val msg = "$leftName $score $rightName\n获胜：$winnerName\n\n保存本局记录？"
        AlertDialog.Builder(this)
            .setTitle("比赛结束")
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton("是，保存") { _, _ -> setState("done") }
            .setNegativeButton("否，继续打") { _, _ -> doWithdraw(silent = true) }
            .show()
    }

    /** 单局换边阈值提示。 */
    internal fun checkSwapHint(m: Matchup) {
        val threshold = m.swapThreshold
        // Nothing happens when side swapping is off, when a swap was already judged in this
        // activity, or when the threshold is 0 or less.
        if (!m.swapSides || swapJudged || threshold <= 0) return
        val l = m.scoreLeft; val r = m.scoreRight
        // The hint fires only on the exact point where one side reaches the threshold first. With
        // threshold 8, a score of 8:5 triggers it, while 9:5 or 8:8 does not.
        val hit = (l == threshold && r < threshold) || (r == threshold && l < threshold)
        if (hit) {
            // The flag is set before the dialog opens, so declining the swap still stops any
            // further prompts.
            swapJudged = true
            confirm("换边", "已达 $threshold 分，是否换边？", "换边") { doSwapCourt(silent = true) }
        }
    }

    private fun doStart() {
        matchup ?: return
        confirm("开始比赛", "开始后正式计分。此时录制已在进行中，成片会包含 0:0 的开头。", "开始") {
            setState("ongoing")
        }
    }

    /**
     * This one request serves both starting (ongoing) and saving (done); the toast text is chosen
     * from the status string.
     */
    private fun setState(status: String) {
        val m = matchup ?: return
        runOnIo {
            val res = Api.state(Session.code, m.id, status)
            val nm = parseMatchup(res.getJSONObject("matchup"))
            runOnUiThread {
                matchup = nm; Session.matchup = nm; render(nm)
                toast(when (status) { "ongoing" -> "比赛开始"; "done" -> "本局已保存并结束"; else -> "已更新" })
            }
        }
    }

    private fun doSwapCourt(silent: Boolean = false) {
        val m = matchup ?: return
        // The request is wrapped in a closure so the silent path from the swap hint can run it
        // without a second confirmation.
        val go: () -> Unit = {
            runOnIo {
                val res = Api.swap(Session.code, m.id)
                val nm = parseMatchup(res.getJSONObject("matchup"))
                runOnUiThread { matchup = nm; Session.matchup = nm; render(nm); toast("已换边") }
            }
        }
        if (silent) go() else confirm("交换场地", "确认交换场地（左右两队换边）？", "换边") { go() }
    }

    /** 左右互换场上两人：直接交换同一侧两个 slot 的人员（即左右排在场上互换）。 */
    private fun swapSide(side: String) {
        val m = matchup ?: return
        // Left uses LL/LR and right uses RL/RR, so only the two players on the chosen side trade
        // places.
        val aKey = if (side == "left") Slot.LL else Slot.RL
        val bKey = if (side == "left") Slot.LR else Slot.RR
        val aId = m.positions[aKey]?.id
        val bId = m.positions[bKey]?.id
        // Both slots must hold a player id, otherwise there is nothing to exchange.
        if (aId.isNullOrBlank() || bId.isNullOrBlank()) { toast("这一侧还有位置没定人"); return }
        val newPos = HashMap<String, String?>()
        // The full position map is sent, with all four slots copied and only the chosen pair
        // switched, so the other side stays as it was.
        for (k in Slot.ALL) newPos[k] = m.positions[k]?.id
        newPos[aKey] = bId; newPos[bKey] = aId
        // 发球人若是被换的两人之一，跟着他走到新位置
        // The server is sent by player id, so the same id keeps the serve with that person.
        val newServer = m.server?.id
        runOnIo {
            val res = Api.state(Session.code, m.id, positions = newPos, server = newServer)
            val nm = parseMatchup(res.getJSONObject("matchup"))
            runOnUiThread { matchup = nm; Session.matchup = nm; render(nm) }
        }
    }

    /** 点场上某个球员设为发球人。 */
    private fun pickServer(slotKey: String) {
        val m = matchup ?: return
        val info = m.positions[slotKey]
        val pid = info?.id
        // The literal text "null" is also rejected as an empty slot.
        if (pid.isNullOrBlank() || pid == "null") { toast("这个位置还没人"); return }
        val name = info?.name ?: "该队员"
        confirm("发球人", "把发球权给「$name」？", "确定") {
            runOnIo {
                // 保持 positions 原样，只改 server
                val pos = HashMap<String, String?>()
                // The server receives the unchanged positions together with the new server id.
                for (k in Slot.ALL) pos[k] = m.positions[k]?.id
                val res = Api.state(Session.code, m.id, positions = pos, server = pid)
                val nm = parseMatchup(res.getJSONObject("matchup"))
                runOnUiThread { matchup = nm; Session.matchup = nm; render(nm); toast("发球人已设为 $name") }
            }
        }
    }

    private fun doWithdraw(silent: Boolean = false) {
        // The silent path from the end dialog skips both the confirmation and the toast, so
        // answering "continue" simply removes the point that ended the game.
        val m = matchup ?: return
        val go: () -> Unit = {
            runOnIo {
                val res = Api.withdraw(Session.code, m.id)
                val nm = parseMatchup(res.getJSONObject("matchup"))
                runOnUiThread { matchup = nm; Session.matchup = nm; render(nm); if (!silent) toast("已撤回") }
            }
        }
        if (silent) go() else confirm("撤销比分", "撤回上一笔得分？", "撤回") { go() }
    }

    /**
     * Marking a highlight only shows a toast; no request is sent.
     */
    private fun doHighlight() {
        // 精彩时刻：目前只做本地提示
        toast("已标记精彩时刻")
    }

    private fun askExit() {
        confirm("退出本局", "退出后回到选局列表。比分已保存在服务器，不会丢失。确定退出？", "退出") {
            // Session.mid and Session.matchup are cleared so that a later scoring screen starts
            // without this matchup and refresh will not refetch it.
            Session.mid = null; Session.matchup = null
            startActivity(Intent(this, MatchListActivity::class.java)); finish()
        }
    }

    /**
     * The back button goes through the same exit confirmation, so the referee cannot leave by
     * accident.
     */
    @Deprecated("legacy")
    override fun onBackPressed() { askExit() }
}
