/*
 * Process-wide referee session state held in a singleton. Only code and court are persisted to
 * private SharedPreferences; pwd, mid, matchup and the tournament name live in memory only. clear
 * resets every field and then saves the blanks.
 */
package com.zalsanix.referee

import android.content.Context

object Session {
    private const val PREF = "zalsanix_referee"
    private const val K_CODE = "code"; private const val K_COURT = "court"

    var code: String = ""
    var pwd: String = ""
    var court: Int? = null
    var mid: String? = null
    var matchup: Matchup? = null
    var tournamentName: String? = null

    fun load(ctx: Context) {
        val p = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        code = p.getString(K_CODE, "") ?: ""
        // No court is stored as -1, so any stored value of 0 or below loads back as null.
        val c = p.getInt(K_COURT, -1); court = if (c > 0) c else null
    }
    fun save(ctx: Context) {
        val p = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        p.edit().putString(K_CODE, code)
            .putInt(K_COURT, court ?: -1).apply()
    }
    fun clear(ctx: Context) {
        code=""; pwd=""; court=null; mid=null; matchup=null; tournamentName=null
        save(ctx)
    }
}
