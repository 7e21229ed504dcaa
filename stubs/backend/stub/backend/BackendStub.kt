// Stand-in for the referee backend that the app's Api talks to, which cannot be had here: a small
// HTTP server on 127.0.0.1 that holds tournaments in memory, loaded from a JSON data file, and
// answers each call of Api.kt as Models.kt and ApiParsers.kt read it. Written from those callers.
package stub.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

private val SLOTS = listOf(
    "left_court_left_player", "left_court_right_player", "right_court_left_player", "right_court_right_player"
)
private const val NEAR_KM = 5.0

private class Failure(message: String) : Exception(message)

private class Player(val id: String, val name: String)

private class Team(val name: String, val players: List<Player>)

/** One point: the scores after it, and the server before it so that it can be taken back. */
private class Point(
    val scoreA: Int, val scoreB: Int, val side: String, val position: Int, val team: String,
    val serverId: String?, val serverBefore: String?
)

private class Match(o: JSONObject) {
    val id = o.get("id").toString()
    val matchNo = o.optInt("match_no")
    val court = o.optInt("court")
    var status: String? = o.optString("status").ifEmpty { null }
    val targetScore = o.optInt("target_score", 21)
    val swapSides = o.optBoolean("swap_sides", false)
    val swapThreshold = o.optInt("swap_threshold", 0)
    val teams = mapOf("A" to team(o.getJSONObject("team_a")), "B" to team(o.getJSONObject("team_b")))
    var leftTeam = o.optString("left_team", "A")
    val positions = HashMap<String, String?>().apply {
        val p = o.optJSONObject("positions") ?: JSONObject()
        for (k in SLOTS) put(k, if (p.isNull(k)) null else p.get(k).toString())
    }
    var server: String? = if (o.isNull("server")) null else o.get("server").toString()
    val score = mutableMapOf("A" to 0, "B" to 0)
    val log = ArrayList<Point>()

    private fun team(t: JSONObject): Team {
        val arr = t.getJSONArray("players")
        return Team(t.getString("name"), (0 until arr.length()).map {
            val p = arr.getJSONObject(it); Player(p.get("id").toString(), p.getString("name"))
        })
    }

    val rightTeam get() = other(leftTeam)
    fun other(team: String) = if (team == "A") "B" else "A"
    fun player(id: String?) = teams.values.flatMap { it.players }.firstOrNull { it.id == id }
    fun teamOf(id: String?) = teams.entries.firstOrNull { e -> e.value.players.any { it.id == id } }?.key
}

private class Tournament(o: JSONObject) {
    val id: Any = o.get("id")
    val code = id.toString()
    val name: String = o.getString("name")
    val password: String = o.getString("password")
    val status: String? = o.optString("status").ifEmpty { null }
    val venue: JSONObject = o.getJSONObject("venue")
    val courts: List<Int> = o.getJSONArray("courts").let { a -> (0 until a.length()).map { a.getInt(it) } }
    val matches: List<Match> = o.getJSONArray("matches").let { a -> (0 until a.length()).map { Match(a.getJSONObject(it)) } }
}

/** The backend stand-in: start() serves the tournaments of data on a loopback port. */
class BackendStub(data: JSONObject) {
    private val tournaments = data.getJSONArray("tournaments").let { a ->
        (0 until a.length()).map { Tournament(a.getJSONObject(it)) }
    }
    private var server: HttpServer? = null

    /** Starts on 127.0.0.1 (port 0 takes a free one) and returns the address that referee.api takes. */
    fun start(port: Int = 0): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/api/") { ex -> handle(ex) }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}/api"
    }

    fun stop() { server?.stop(0) }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val path = ex.requestURI.path.removePrefix("/api")
            val args = if (ex.requestMethod == "POST") JSONObject(ex.requestBody.readBytes().toString(Charsets.UTF_8))
            else query(ex.requestURI.rawQuery)
            synchronized(this) { route(ex.requestMethod + " " + path, args) }.put("ok", true)
        } catch (e: Failure) {
            JSONObject().put("ok", false).put("error", e.message)
        }
        val bytes = reply.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun query(raw: String?): JSONObject = JSONObject().apply {
        raw?.split("&")?.filter { it.isNotEmpty() }?.forEach {
            put(URLDecoder.decode(it.substringBefore('='), "UTF-8"), URLDecoder.decode(it.substringAfter('=', ""), "UTF-8"))
        }
    }

    private fun route(call: String, a: JSONObject): JSONObject = when (call) {
        "POST /discover" -> discover(a.getDouble("lat"), a.getDouble("lng"))
        "GET /courts" -> tournament(a, false).let { t ->
            JSONObject().put("courts", JSONArray(t.courts)).put("tournament", JSONObject().put("name", t.name))
        }
        "POST /court" -> tournament(a, false).let { t ->
            val court = a.getInt("court")
            JSONObject().put("tournament", JSONObject().put("name", t.name))
                .put("matchups", JSONArray(t.matches.filter { it.court == court }.map { brief(it) }))
        }
        "GET /matchup" -> tournament(a, false).let { t -> reply(t, match(t, a)) }
        "POST /score" -> tournament(a, true).let { t -> score(t, match(t, a), a.optString("scoring_side")) }
        "POST /state" -> tournament(a, true).let { t -> reply(t, state(match(t, a), a)) }
        "POST /swap" -> tournament(a, true).let { t -> reply(t, swap(match(t, a))) }
        "POST /withdraw" -> tournament(a, true).let { t -> reply(t, withdraw(match(t, a))) }
        else -> throw Failure("没有这个接口：$call")
    }

    /** The tournament of a's code; a given pwd must match, and writes need it. */
    private fun tournament(a: JSONObject, write: Boolean): Tournament {
        val t = tournaments.firstOrNull { it.code == a.optString("code") } ?: throw Failure("比赛号不存在")
        val pwd = a.optString("pwd")
        if ((write || pwd.isNotEmpty()) && pwd != t.password) throw Failure("裁判密码不对")
        return t
    }

    private fun match(t: Tournament, a: JSONObject): Match =
        t.matches.firstOrNull { it.id == a.optString("mid") } ?: throw Failure("找不到这一局")

    private fun discover(lat: Double, lng: Double): JSONObject {
        val near = tournaments.filter {
            km(lat, lng, it.venue.getDouble("lat"), it.venue.getDouble("lng")) <= NEAR_KM
        }
        return JSONObject().put("tournaments", JSONArray(near.map { t ->
            JSONObject().put("id", t.id).put("name", t.name).put("status", t.status ?: "")
                .put("venue_name", t.venue.optString("name")).put("courts", JSONArray(t.courts))
                .put("match_count", t.matches.size)
        }))
    }

    private fun km(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1); val dLng = Math.toRadians(lng2 - lng1)
        val h = Math.sin(dLat / 2).let { it * it } +
            Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2).let { it * it }
        return 2 * 6371.0 * Math.asin(Math.sqrt(h))
    }

    private fun brief(m: Match): JSONObject = JSONObject()
        .put("id", m.id).put("match_no", m.matchNo).put("court", m.court).put("status", m.status ?: JSONObject.NULL)
        .put("score_left", m.score[m.leftTeam]).put("score_right", m.score[m.rightTeam])
        .put("left_team_name", m.teams[m.leftTeam]!!.name).put("right_team_name", m.teams[m.rightTeam]!!.name)
        .put("players", JSONArray(SLOTS.mapNotNull { m.player(m.positions[it])?.name }))

    private fun reply(t: Tournament, m: Match): JSONObject = JSONObject().put("matchup", matchup(t, m))

    private fun matchup(t: Tournament, m: Match): JSONObject {
        fun person(p: Player?): Any = p?.let { JSONObject().put("id", it.id).put("name", it.name) } ?: JSONObject.NULL
        fun members(team: String) = JSONArray(m.teams[team]!!.players.map {
            JSONObject().put("id", it.id).put("player_name", it.name)
        })
        return JSONObject()
            .put("id", m.id).put("tournament_id", t.id).put("tournament_name", t.name)
            .put("match_no", m.matchNo).put("access_code", t.code).put("court", m.court)
            .put("status", m.status ?: JSONObject.NULL).put("swap_sides", m.swapSides)
            .put("swap_threshold", m.swapThreshold).put("target_score", m.targetScore)
            .put("team_a_name", m.teams["A"]!!.name).put("team_b_name", m.teams["B"]!!.name)
            .put("left_team", m.leftTeam).put("right_team", m.rightTeam)
            .put("left_team_name", m.teams[m.leftTeam]!!.name).put("right_team_name", m.teams[m.rightTeam]!!.name)
            .put("score_left", m.score[m.leftTeam]).put("score_right", m.score[m.rightTeam])
            .put("positions", JSONObject().apply { for (k in SLOTS) put(k, person(m.player(m.positions[k]))) })
            .put("server", person(m.player(m.server)))
            .put("team_a_members", members("A")).put("team_b_members", members("B"))
            .put("left_team_members", members(m.leftTeam)).put("right_team_members", members(m.rightTeam))
            .put("score_log", JSONArray(m.log.map {
                JSONObject().put("score_a", it.scoreA).put("score_b", it.scoreB).put("side", it.side)
                    .put("scorer_position", it.position).put("scorer_team", it.team)
                    .put("server_id", it.serverId ?: JSONObject.NULL)
            }))
    }

    /**
     * A point for the team on side. The scoring team serves next: its server keeps the serve,
     * else the serve goes to its player in its first filled slot, whose slot is the scorer_position.
     */
    private fun score(t: Tournament, m: Match, side: String): JSONObject {
        if (m.status == "done" || m.status == "end_prompt") throw Failure("本局已结束")
        val team = when (side) { "left" -> m.leftTeam; "right" -> m.rightTeam; else -> throw Failure("得分方不对") }
        val before = m.server
        val teamSlots = if (team == m.leftTeam) SLOTS.take(2) else SLOTS.drop(2)
        val next = before.takeIf { m.teamOf(it) == team } ?: teamSlots.firstNotNullOfOrNull { m.positions[it] }
        m.score[team] = m.score[team]!! + 1
        m.server = next ?: before
        val position = SLOTS.indexOfFirst { next != null && m.positions[it] == next } + 1
        m.log.add(Point(m.score["A"]!!, m.score["B"]!!, side, position, team, next, before))
        val mine = m.score[team]!!; val theirs = m.score[m.other(team)]!!
        val end = (mine >= m.targetScore && mine - theirs >= 2) || mine >= 30
        if (end) m.status = "end_prompt"
        val reply = reply(t, m)
        if (end) reply.put("match_end", JSONObject()
            .put("left_name", m.teams[m.leftTeam]!!.name).put("right_name", m.teams[m.rightTeam]!!.name)
            .put("winner_name", m.teams[team]!!.name)
            .put("score_left", m.score[m.leftTeam]).put("score_right", m.score[m.rightTeam]))
        return reply
    }

    /** Sets what a gives: status, left_team, server (a player id) and slots (a null empties one). */
    private fun state(m: Match, a: JSONObject): Match {
        fun playerId(k: String): String? {
            if (a.isNull(k)) return null
            val id = a.get(k).toString()
            if (m.player(id) == null) throw Failure("这一局没有这名队员")
            return id
        }
        if (a.has("status")) m.status = a.getString("status")
        if (a.has("left_team") && a.getString("left_team") != m.leftTeam) swap(m)
        for (k in SLOTS) if (a.has(k)) m.positions[k] = playerId(k)
        if (a.has("server")) m.server = playerId("server")
        return m
    }

    /** The teams change ends; slots and scores follow their teams. */
    private fun swap(m: Match): Match {
        m.leftTeam = m.rightTeam
        val old = HashMap(m.positions)
        m.positions[SLOTS[0]] = old[SLOTS[2]]; m.positions[SLOTS[1]] = old[SLOTS[3]]
        m.positions[SLOTS[2]] = old[SLOTS[0]]; m.positions[SLOTS[3]] = old[SLOTS[1]]
        return m
    }

    /** Takes the last point back: scores, server and log go back, and an end prompt is withdrawn. */
    private fun withdraw(m: Match): Match {
        val last = m.log.removeLastOrNull() ?: throw Failure("没有可以撤回的得分")
        m.score[last.team] = m.score[last.team]!! - 1
        if (m.server == last.serverId) m.server = last.serverBefore
        if (m.status == "end_prompt") m.status = "ongoing"
        return m
    }
}

/** Starts the stand-in: args are the data file and the port (stubs/backend/tournaments.json, 8080). */
fun main(args: Array<String>) {
    val file = args.getOrElse(0) { "stubs/backend/tournaments.json" }
    val stub = BackendStub(JSONObject(File(file).readText()))
    println("referee.api=" + stub.start(args.getOrNull(1)?.toInt() ?: 8080))
}
