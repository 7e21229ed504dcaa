/*
 * One score-log entry: both scores, the side, the scorer and the server id.
 */
package com.zalsanix.referee

data class ScoreEvent(val scoreA: Int, val scoreB: Int, val side: String?, val scorerPosition: Int, val scorerTeam: String, val serverId: String?)
