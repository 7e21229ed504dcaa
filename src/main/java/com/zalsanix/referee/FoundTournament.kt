package com.zalsanix.referee

/** 发现到的一个赛事 */
data class FoundTournament(
    val id: String,
    val name: String,
    val password: String,
    val status: String?,
    val venueName: String?,
    val courts: List<Int>,
    val matchCount: Int
)
