/*
 * Wraps the referee backend's JSON API over HTTP. Each endpoint method builds a query map or JSON
 * body holding the tournament code, plus Session.pwd when it is not blank, then goes through get
 * or post into request. request opens one HttpURLConnection per call, writes any body and reads
 * the success or error stream. It accepts only a 2xx status whose reply has "ok": true. Failures
 * inside request reach callers as ApiException, and Session.pwd is read fresh on every call.
 */
package com.zalsanix.referee

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/** 调用后端 API，收发 JSON。 */
object Api {
    /** The system property referee.api points the app at another backend. */
    val BASE: String get() = System.getProperty("referee.api", "https://api.example/referee/api")
    private const val TAG = "zalsanix-ref"
    /**
     * Used for both the connect and the read phase, so each phase may wait up to 15 seconds.
     */
    private const val TIMEOUT_MS = 15000

    fun get(path: String, params: Map<String, String> = emptyMap()): JSONObject {
        // Keys and values are encoded separately; e.g. {code=A B, mid=3} becomes code=A+B&mid=3.
        val qs = params.entries.joinToString("&") {
            "${java.net.URLEncoder.encode(it.key, "UTF-8")}=${java.net.URLEncoder.encode(it.value, "UTF-8")}"
        }
        // With an empty map no '?' is appended, so the URL is just BASE plus path.
        return request("$BASE$path${if (qs.isEmpty()) "" else "?$qs"}", "GET", null)
    }

    fun post(path: String, body: JSONObject): JSONObject = request("$BASE$path", "POST", body)

    private fun request(urlStr: String, method: String, body: JSONObject?): JSONObject {
        // 查询串可能带密码，日志里只记路径
        val logUrl = urlStr.substringBefore('?')
        var conn: HttpURLConnection? = null
        try {
            conn = (URL(urlStr).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = TIMEOUT_MS
                readTimeout = TIMEOUT_MS
                setRequestProperty("Accept", "application/json")
            }
            // Only post supplies a body; GET requests never enable output.
            if (body != null) {
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.doOutput = true
                // The output stream is closed before responseCode is read, which then completes
                // the request.
                conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            val code = conn.responseCode
            // errorStream can be null for some failures, which the fallback to "" below absorbs.
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val text = stream?.use { it.bufferedReader(Charsets.UTF_8).readText() } ?: ""
            Log.d(TAG, "$method $logUrl -> $code ${text.take(200)}")
            // Checked before parsing, so a non-JSON error page reports its status code instead of
            // a parse error.
            if (code !in 200..299) throw ApiException("网络错误 $code")
            val jo = JSONObject(text)
            // A 2xx reply still fails without ok:true; the server's error text becomes the
            // message.
            if (!jo.optBoolean("ok", false)) throw ApiException(jo.optString("error", "请求失败"))
            return jo
        } catch (e: ApiException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "$method $logUrl failed", e)
            throw ApiException("网络异常：${e.message ?: "请检查网络"}")
        } finally {
            // Runs on every path, including after a throw.
            conn?.disconnect()
        }
    }

    /**
     * Shared POST body; pwd is left out entirely when blank, so the server sees no password key.
     */
    private fun bodyOf(code: String): JSONObject = JSONObject().apply {
        put("code", code)
        if (Session.pwd.isNotBlank()) put("pwd", Session.pwd)
    }

    /**
     * Query-map counterpart of bodyOf; extra is added last, so its entries override code or pwd on
     * key clashes.
     */
    private fun paramsOf(code: String, extra: Map<String, String> = emptyMap()): Map<String, String> =
        buildMap {
            put("code", code)
            if (Session.pwd.isNotBlank()) put("pwd", Session.pwd)
            putAll(extra)
        }

    // —— 发现：按位置找赛事
    fun discover(lat: Double, lng: Double): JSONObject =
        post("/discover", JSONObject().apply { put("lat", lat); put("lng", lng) })

    // —— 拉取：列出本比赛所有球场
    // pwd=null 沿用 Session；非 null 用调用方显式传的（空白=显式清空）。
    fun courts(code: String, pwd: String? = null): JSONObject = get(
        "/courts",
        if (pwd == null) paramsOf(code) else buildMap {
            put("code", code)
            if (!pwd.isNullOrBlank()) put("pwd", pwd)
        }
    )

    /**
     * The court number travels in the POST body, not in the path.
     */
    fun courtMatches(code: String, court: Int): JSONObject =
        post("/court", bodyOf(code).apply { put("court", court) })

    fun matchup(code: String, mid: String): JSONObject =
        get("/matchup", paramsOf(code, mapOf("mid" to mid)))

    // —— 记分
    fun score(code: String, mid: String, side: String): JSONObject =
        post("/score", bodyOf(code).apply { put("mid", mid); put("scoring_side", side) })

    // —— 状态 / 左侧队伍 / 发球 / 队员位置（slots）
    fun state(code: String, mid: String, status: String? = null, leftTeam: String? = null,
              positions: Map<String, String?>? = null, server: String? = null): JSONObject {
        // Only non-null arguments are added, so one call can update a subset; e.g. state(c, m,
        // server = "A") sends just code, pwd, mid and server.
        val body = bodyOf(code).apply {
            put("mid", mid)
            if (status != null) put("status", status)
            if (leftTeam != null) put("left_team", leftTeam)
            if (server != null) put("server", server)
            // When positions is null, no slot keys are sent.
            positions?.let { s ->
                for (k in Slot.ALL) {
                    // 空白或字符串 "null" 写入 JSONObject.NULL
                    val v = s[k]
                    // Keys missing from s also become NULL, so every Slot.ALL key is sent whenever
                    // positions is given.
                    put(k, if (v.isNullOrBlank() || v == "null") JSONObject.NULL else v)
                }
            }
        }
        return post("/state", body)
    }

    fun swap(code: String, mid: String): JSONObject = post("/swap", bodyOf(code).apply { put("mid", mid) })

    // —— 弃权
    fun withdraw(code: String, mid: String): JSONObject = post("/withdraw", bodyOf(code).apply { put("mid", mid) })
}
