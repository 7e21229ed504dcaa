/*
 * Turns Api replies into model lists while tolerating gaps: a missing array gives an empty list,
 * and entries that are not objects are skipped.
 */
package com.zalsanix.referee

import org.json.JSONArray
import org.json.JSONObject

fun parseCourts(jo: JSONObject): List<Int> {
    val arr = jo.optJSONArray("courts") ?: JSONArray()
    // optInt gives 0 for a non-numeric entry, so such a court appears as 0 rather than being
    // dropped.
    return (0 until arr.length()).map { arr.optInt(it) }
}

fun parseMatchBriefs(jo: JSONObject): List<MatchBrief> {
    val arr = jo.optJSONArray("matchups") ?: JSONArray()
    return (0 until arr.length()).mapNotNull { i ->
        arr.optJSONObject(i)?.let { parseMatchBrief(it) }
    }
}

fun parseFound(jo: JSONObject): List<FoundTournament> {
    val arr = jo.optJSONArray("tournaments") ?: JSONArray()
    return (0 until arr.length()).mapNotNull { i ->
        val o = arr.optJSONObject(i) ?: return@mapNotNull null
        val a = o.optJSONArray("courts") ?: JSONArray()
        // An empty status or venue_name becomes null, while other missing fields take the defaults
        // shown.
        FoundTournament(
            o.optString("id", ""),
            o.optString("name", "未命名比赛"),
            o.optString("password", ""),
            o.optString("status").takeIf { it.isNotEmpty() },
            o.optString("venue_name").takeIf { it.isNotEmpty() },
            (0 until a.length()).map { a.optInt(it) },
            o.optInt("match_count", 0),
        )
    }
}
