/*
 * Holds a summary of one match; both scores are always present, while number, court, status and
 * team names may be null.
 */
package com.zalsanix.referee

data class MatchBrief(
    val id: String,
    val matchNo: Int?,
    val court: Int?,
    val status: String?,
    val scoreLeft: Int,
    val scoreRight: Int,
    val leftTeamName: String?,
    val rightTeamName: String?,
    val players: List<String>
)
