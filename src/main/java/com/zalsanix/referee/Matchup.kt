/*
 * Holds one match's state: tournament and court details, team names and rosters both by team and
 * by left/right side, scores, positions, server and score log, with getters reading the phase from
 * status.
 */
package com.zalsanix.referee

data class Matchup(
    val id: String,
    val tournamentId: String,
    val tournamentName: String?,
    val matchNo: Int?,
    val accessCode: String?,
    val court: Int?,
    val status: String?,          // null / "coin" / "ongoing" / "end_prompt" / "done"
    val swapSides: Boolean,
    val targetScore: Int,
    val teamAName: String?,
    val teamBName: String?,
    val leftTeam: String,
    val rightTeam: String,
    val leftTeamName: String?,
    val rightTeamName: String?,
    val scoreLeft: Int,
    val scoreRight: Int,
    val positions: Map<String, SlotInfo>,
    val server: SlotInfo?,
    val teamAMembers: List<Member>,
    val teamBMembers: List<Member>,
    val leftTeamMembers: List<Member>,
    val rightTeamMembers: List<Member>,
    val swapThreshold: Int,
    val scoreLog: List<ScoreEvent>,
) {
    /**
     * Each flag compares status with one exact literal, so a null or unrecognized status makes all
     * four false.
     */
    val isDone: Boolean get() = status == "done"
    val isEndPrompt: Boolean get() = status == "end_prompt"
    val isOngoing: Boolean get() = status == "ongoing"
    val isCoin: Boolean get() = status == "coin"
}
