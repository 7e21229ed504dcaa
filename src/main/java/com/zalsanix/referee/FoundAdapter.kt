/*
 * Binds a fixed list of found tournaments into RecyclerView rows; each row shows the name and a
 * meta line, and a tap hands that tournament to onClick.
 */
package com.zalsanix.referee

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** 找到的比赛列表项。 */
class FoundAdapter(
    private val items: List<FoundTournament>,
    private val onClick: (FoundTournament) -> Unit
) : RecyclerView.Adapter<FoundAdapter.VH>() {

    inner class VH(v: View) : RecyclerView.ViewHolder(v) {
        val name: TextView = v.findViewById(R.id.tv_name)
        val meta: TextView = v.findViewById(R.id.tv_meta)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(LayoutInflater.from(parent.context).inflate(R.layout.item_found, parent, false))

    override fun onBindViewHolder(h: VH, i: Int) {
        val t = items[i]
        h.name.text = t.name
        val courtsText =
            if (t.courts.isEmpty()) "暂无场地"
            else t.courts.joinToString("、") { c -> "$c 号场" }
        val venue = t.venueName?.let { "$it · " } ?: ""
        h.meta.text = "$venue$courtsText · ${t.matchCount} 场对局"
        h.itemView.setOnClickListener { onClick(t) }
    }

    override fun getItemCount() = items.size
}
