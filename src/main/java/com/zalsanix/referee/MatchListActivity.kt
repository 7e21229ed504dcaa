/*
 * Lists the matches on the session's court and takes the referee into one of them. onCreate sets
 * up the list and buttons, then calls load. load reads Session.code and Session.court, fetches the
 * court's matches on an IO thread, and hands the results to the UI thread to fill the title,
 * message and a new Adapter. Tapping a row calls openMatch, which fetches that match's details,
 * stores them in Session and only then opens the next screen.
 */
package com.zalsanix.referee

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalsanix.referee.databinding.ActivityMatchListBinding

class MatchListActivity : BaseActivity() {
    lateinit var b: ActivityMatchListBinding
    var items: List<MatchBrief> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityMatchListBinding.inflate(layoutInflater)
        setContentView(b.root)
        b.rv.layoutManager = LinearLayoutManager(this)
        b.btnBack.setOnClickListener { finish() }
        b.btnRefresh.setOnClickListener { load() }
        load()
    }

    private fun load() {
        val code = Session.code
        val court = Session.court
        // With no code or court there is nothing to query, so the screen closes without calling
        // the API.
        if (code.isBlank() || court == null) {
            toast("缺少比赛号或场地号")
            finish()
            return
        }
        runOnIo {
            val res = Api.courtMatches(code, court)
            val list = parseMatchBriefs(res)
            // An empty tournament name counts as missing, so the title uses the generic label and
            // Session keeps its earlier name.
            val tName = res.optJSONObject("tournament")?.optString("name")?.takeIf { it.isNotEmpty() }
            runOnUiThread {
                if (tName != null) Session.tournamentName = tName
                b.tvTitle.text = "${tName ?: "比赛"} · $court 号场"
                items = list
                // Each load builds a new adapter over the new list instead of updating the old
                // one.
                b.rv.adapter = Adapter(items) { openMatch(it) }
                b.tvMsg.text = if (items.isEmpty()) "这个场地还没有对局" else "共 ${items.size} 局，点一局进入"
            }
        }
    }

    fun openMatch(m: MatchBrief) {
        Session.mid = m.id
        // 进入前拉一遍对局详情；没开局的走掷币
        val target = when (m.status) {
            "pending", "coin", null -> CoinTossActivity::class.java
            else -> ScoringActivity::class.java
        }
        runOnIo {
            val r = Api.matchup(Session.code, m.id)
            val mu = parseMatchup(r.getJSONObject("matchup"))
            runOnUiThread {
                // Session is written before startActivity so the next screen reads the fresh
                // matchup. A court in the matchup replaces the session's court.
                Session.matchup = mu
                Session.court = mu.court ?: Session.court
                startActivity(Intent(this, target))
            }
        }
    }

    class Adapter(private val list: List<MatchBrief>, private val onClick: (MatchBrief) -> Unit) :
        RecyclerView.Adapter<Adapter.VH>() {

        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val no: TextView = v.findViewById(R.id.tv_no)
            val status: TextView = v.findViewById(R.id.tv_status)
            val left: TextView = v.findViewById(R.id.tv_left)
            val right: TextView = v.findViewById(R.id.tv_right)
            val score: TextView = v.findViewById(R.id.tv_score)
            val players: TextView = v.findViewById(R.id.tv_players)
        }

        override fun onCreateViewHolder(p: ViewGroup, vt: Int) =
            VH(LayoutInflater.from(p.context).inflate(R.layout.item_match, p, false))

        override fun onBindViewHolder(h: VH, i: Int) {
            val m = list[i]
            // With no matchNo the row uses its 1-based position, so the third row shows 第 3 局.
            h.no.text = "第 ${m.matchNo ?: (i + 1)} 局"
            h.status.text = statusText(m.status)
            h.left.text = m.leftTeamName ?: "红队"
            h.right.text = m.rightTeamName ?: "蓝队"
            h.score.text = "${m.scoreLeft} : ${m.scoreRight}"
            h.players.text = if (m.players.isEmpty()) "本局名单未定，进入后可调整"
            else "上场：" + m.players.joinToString(" / ")
            // The listener is set on every bind, so a recycled row reports the match bound to it
            // now.
            h.itemView.setOnClickListener { onClick(m) }
        }

        override fun getItemCount(): Int = list.size
    }
}
