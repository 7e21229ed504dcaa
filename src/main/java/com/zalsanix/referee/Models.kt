/*
 * Turns server JSON into Matchup and MatchBrief values by hand with org.json, and maps status
 * codes to display labels. Two private readers normalise fields: optStr gives null for a missing
 * key, JSON null, an empty string or the literal text "null", and strId does the same but also
 * accepts numeric ids. parseMatchup builds the position map from the keys in Slot.ALL, the score
 * log, member lists and the server slot. Missing values fall back to defaults such as sides
 * "A"/"B", target score 21 and scores 0.
 */
package com.zalsanix.referee

import org.json.JSONArray
import org.json.JSONObject

// === JSON 解析：用 JSONObject 手写解析 ===

private fun JSONObject.optStr(k: String): String? =
    if (!has(k) || isNull(k)) null else optString(k, "").ifEmpty { null }?.takeIf { it != "null" }

/**
 * Any non-string value is stringified, so a numeric id 42 becomes "42", while the string "null" or
 * "" yields null.
 */
private fun JSONObject.strId(k: String): String? {
    if (!has(k) || isNull(k)) return null
    val v = opt(k) ?: return null
    return when (v) {
        is String -> v.ifEmpty { null }?.takeIf { it != "null" }
        else -> v.toString()          // 兼容数字型 id
    }
}

/**
 * A missing id becomes an empty string; the name prefers player_name, then name, then a dash.
 */
private fun parseMember(o: JSONObject): Member =
    Member(o.strId("id") ?: "", o.optStr("player_name") ?: o.optStr("name") ?: "—", o.optStr("avatar_url"))

private fun parseMemberList(arr: JSONArray?): List<Member> {
    if (arr == null) return emptyList()
    val out = ArrayList<Member>(arr.length())
    // Entries that are not JSON objects are skipped, so the result can be shorter than the array.
    for (i in 0 until arr.length()) { arr.optJSONObject(i)?.let { out.add(parseMember(it)) } }
    return out
}

private fun parseSlot(o: JSONObject?): SlotInfo? =
    if (o == null) null else SlotInfo(o.strId("id") ?: "", o.optStr("name") ?: "—", o.optStr("avatar_url"))

fun parseMatchup(o: JSONObject): Matchup {
    val positions = o.optJSONObject("positions")
    val posMap = HashMap<String, SlotInfo>()
    // Only the four Slot keys are read; a slot that is absent or not an object gets no map entry,
    // so lookups by slot key can return null.
    for (p in Slot.ALL) {
        parseSlot(positions?.optJSONObject(p))?.let { posMap[p] = it }
    }
    val log = o.optJSONArray("score_log")
    val scoreLog = ArrayList<ScoreEvent>()
    // Each log entry reads missing numbers as 0 through optInt, and the scorer team defaults to
    // "A".
    if (log != null) for (i in 0 until log.length()) {
        log.optJSONObject(i)?.let {
            scoreLog.add(
                ScoreEvent(
                    it.optInt("score_a"), it.optInt("score_b"),
                    it.optStr("side"), it.optInt("scorer_position"),
                    it.optStr("scorer_team") ?: "A", it.strId("server_id")
                )
            )
        }
    }
    return Matchup(
        id = o.strId("id") ?: "",
        tournamentId = o.strId("tournament_id") ?: "",
        tournamentName = o.optStr("tournament_name"),
        matchNo = if (o.isNull("match_no")) null else o.optInt("match_no"),
        accessCode = o.optStr("access_code"),
        court = if (o.isNull("court")) null else o.optInt("court"),
        status = o.optStr("status"),
        swapSides = o.optBoolean("swap_sides", false),
        targetScore = o.optInt("target_score", 21),
        teamAName = o.optStr("team_a_name"),
        teamBName = o.optStr("team_b_name"),
        leftTeam = o.optStr("left_team") ?: "A",
        rightTeam = o.optStr("right_team") ?: "B",
        leftTeamName = o.optStr("left_team_name"),
        rightTeamName = o.optStr("right_team_name"),
        scoreLeft = o.optInt("score_left", 0),
        scoreRight = o.optInt("score_right", 0),
        positions = posMap,
        server = parseSlot(o.optJSONObject("server")),
        teamAMembers = parseMemberList(o.optJSONArray("team_a_members")),
        teamBMembers = parseMemberList(o.optJSONArray("team_b_members")),
        leftTeamMembers = parseMemberList(o.optJSONArray("left_team_members")),
        rightTeamMembers = parseMemberList(o.optJSONArray("right_team_members")),
        swapThreshold = o.optInt("swap_threshold", 0),
        scoreLog = scoreLog
    )
}

fun parseMatchBrief(o: JSONObject): MatchBrief {
    val playersArr = o.optJSONArray("players")
    val players = ArrayList<String>()
    if (playersArr != null) for (i in 0 until playersArr.length()) players.add(playersArr.optString(i, ""))
    return MatchBrief(
        id = o.strId("id") ?: "",
        matchNo = if (o.isNull("match_no")) null else o.optInt("match_no"),
        court = if (o.isNull("court")) null else o.optInt("court"),
        status = o.optStr("status"),
        scoreLeft = o.optInt("score_left", 0),
        scoreRight = o.optInt("score_right", 0),
        leftTeamName = o.optStr("left_team_name"),
        rightTeamName = o.optStr("right_team_name"),
        players = players.filter { it.isNotBlank() }   // 只保留非空白名字
    )
}

/**
 * Unknown codes are returned unchanged, and a null status gives an empty string.
 */
fun statusText(s: String?): String =
    when (s) { "ongoing" -> "进行中"; "paused" -> "暂停"; "pending" -> "未开始"; "coin" -> "挑边中"; "done" -> "已结束"; "end_prompt" -> "待确认结束"; else -> s ?: "" }
