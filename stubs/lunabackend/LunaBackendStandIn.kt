// Stands in for the app's Luna backend (an outside server): answers the routes the Luna SDK calls
// (session, configs, links, pages, collections, search, my list, sign-in redirect) from a data
// file, on 127.0.0.1 only.
package lunabackend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger

class LunaBackendStandIn(dataFile: File = DEFAULT_DATA) : AutoCloseable {

    private val data: JsonObject = Json.parseToJsonElement(dataFile.readText()).jsonObject
    private val streamsDir = File(dataFile.parentFile, "streams")
    private val tokens = Collections.synchronizedMap(mutableMapOf<String, String>())
    private val sessions = AtomicInteger()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** Every request's method, path and query, in order. */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** How many log uploads to refuse before taking them again (a log store that is down). */
    val failLogUploads = AtomicInteger()

    /** The logs sent, in order. */
    val logs: MutableList<JsonObject> = Collections.synchronizedList(mutableListOf())

    /** The playback-info requests' bodies, in order. */
    val playbackRequests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** The playback progress reports taken, in order, each with the session's user. */
    val progress: MutableList<JsonObject> = Collections.synchronizedList(mutableListOf())

    val url: String
        get() = "http://127.0.0.1:${server.address.port}/"

    fun start(): LunaBackendStandIn = apply {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.trim('/').split('/').map { decode(it) }
        val query = parseQuery(exchange.requestURI.rawQuery)
        requests += "${exchange.requestMethod} ${exchange.requestURI}"
        if (path.firstOrNull() == "session") return openSession(exchange, query)
        if (path.firstOrNull() == "auth" && path.getOrNull(1) == "redirect") return redirect(exchange, query)
        if (path.firstOrNull() == "streams") return stream(exchange, path.getOrNull(1).orEmpty())
        if (path.firstOrNull() in BEACON_PATHS) return send(exchange, 200, buildJsonObject { put("received", path.joinToString("/")) })
        val user = exchange.requestHeaders.getFirst(TOKEN_HEADER)?.let { tokens[it] }
            ?: return send(exchange, 401, error("no session"))
        if (exchange.requestMethod == "POST" && path.firstOrNull() == "logs") return receiveLog(exchange)
        if (exchange.requestMethod == "POST" && path.firstOrNull() == "progress") return receiveProgress(exchange, user)
        if (exchange.requestMethod == "POST" && path.firstOrNull() == "playback") return playbackInfo(exchange, path.getOrNull(2))
        val answer: JsonElement? = when (path.firstOrNull()) {
            "configs" -> section("configs")[path.getOrNull(1)]
            "links" -> section("links")[path.getOrNull(1)]
            "pages" -> section("pages")[query["route"]]
            "collections" -> path.getOrNull(1)?.let { collection(it, query, user) }
            "auth" -> auth(path.getOrNull(1), query)
            "search" -> search(query["query"].orEmpty())
            "mylist" -> items(section("myList")[user]?.jsonArray.orEmpty())
            "videos" -> if (path.getOrNull(2) == "upnext") upNext(path.getOrNull(1).orEmpty(), query) else null
            else -> null
        }
        if (answer == null) send(exchange, 404, error("not found")) else send(exchange, 200, answer)
    }

    /** Keeps a sent log; while [failLogUploads] is above zero, one upload after another fails. */
    private fun receiveLog(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().decodeToString()
        if (failLogUploads.getAndUpdate { (it - 1).coerceAtLeast(0) } > 0) {
            return send(exchange, 503, error("log store unavailable"))
        }
        val log = Json.parseToJsonElement(body).jsonObject
        logs += log
        send(exchange, 200, buildJsonObject { put("received", log["lines"]?.jsonArray?.size ?: 0) })
    }

    /** Keeps a progress report: a video of the data file (any id for a channel) and a position of zero or more. */
    private fun receiveProgress(exchange: HttpExchange, user: String) {
        val report = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
        val videoId = report["videoId"]?.jsonPrimitive?.content
        val position = report["positionMs"]?.jsonPrimitive?.content?.toLongOrNull()
        if (videoId == null || position == null || position < 0) {
            return send(exchange, 400, error("videoId and positionMs are required"))
        }
        val isChannel = report["channel"]?.jsonPrimitive?.content == "true"
        if (!isChannel && section("videos")[videoId] == null) return send(exchange, 404, error("no video $videoId"))
        progress += JsonObject(report + ("userId" to JsonPrimitive(user)))
        send(exchange, 200, buildJsonObject { put("videoId", videoId); put("positionMs", position) })
    }

    /**
     * Playback info of a video (videoPlaybackInfo, by "videoId") or a channel (channelPlaybackInfo,
     * by "channelId"): its stream from the data file's "playback" section, served by this stand-in
     * under streams/, with the SSAI info (ad breaks, their beacons sent to this stand-in), skip markers
     * and stream provider the entry gives; an entry's "status" refuses it with that HTTP status (content
     * the user is not entitled to); content with no stream there is not found.
     */
    private fun playbackInfo(exchange: HttpExchange, endpoint: String?) {
        val body = exchange.requestBody.readBytes().decodeToString()
        playbackRequests += body
        val request = Json.parseToJsonElement(body).jsonObject
        val idField = when (endpoint) {
            "videoPlaybackInfo" -> "videoId"
            "channelPlaybackInfo" -> "channelId"
            else -> return send(exchange, 404, error("no playback endpoint $endpoint"))
        }
        val id = request[idField]?.jsonPrimitive?.content ?: return send(exchange, 400, error("$idField is required"))
        val entry = section("playback")[id]?.jsonObject ?: return send(exchange, 404, error("no stream for $id"))
        entry["status"]?.let { return send(exchange, it.jsonPrimitive.content.toInt(), error("not entitled to $id")) }
        val stream = entry.getValue("stream").jsonPrimitive.content
        send(exchange, 200, buildJsonObject {
            put("id", id)
            entry["ssaiInfo"]?.let { put("ssaiInfo", Json.parseToJsonElement(it.toString().replace(BEACON_HOST, url))) }
            entry["skipMarkers"]?.let { put("skipMarkers", it) }
            put("streams", JsonArray(listOf(buildJsonObject {
                put("url", url + "streams/" + encode(stream))
                put("type", entry["type"]?.jsonPrimitive?.content ?: "dash")
                put("cdn", "stand-in")
                put("provider", entry["provider"]?.jsonPrimitive?.content ?: "stand-in")
                put("modeType", if (idField == "channelId") "LIVE" else "VOD")
            })))
        })
    }

    /** A stream manifest of the streams folder beside the data file. */
    private fun stream(exchange: HttpExchange, name: String) {
        val file = File(streamsDir, name).takeIf { name.isNotEmpty() && !name.contains("..") && it.isFile }
            ?: return send(exchange, 404, error("no stream $name"))
        val bytes = file.readBytes()
        exchange.responseHeaders.add("Content-Type", if (name.endsWith(".mpd")) "application/dash+xml" else "application/octet-stream")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** A session needs a device id and a client id; its token names the data file's user. */
    private fun openSession(exchange: HttpExchange, query: Map<String, String>) {
        if (query["deviceId"].isNullOrBlank() || query["clientId"].isNullOrBlank()) {
            return send(exchange, 400, error("deviceId and clientId are required"))
        }
        val user = section("session")["userId"]?.jsonPrimitive?.content ?: "anonymous"
        val token = "token-${sessions.incrementAndGet()}-${query["deviceId"]}"
        tokens[token] = user
        send(exchange, 200, buildJsonObject { put("token", token); put("userId", user) })
    }

    /** The sign-in web flow's end: back to the app's return URL with a code for the device. */
    private fun redirect(exchange: HttpExchange, query: Map<String, String>) {
        val returnUrl = query["returnUrl"] ?: return send(exchange, 400, error("returnUrl is required"))
        val separator = if ('?' in returnUrl) '&' else '?'
        exchange.responseHeaders.add("Location", "$returnUrl${separator}code=${encode("code-" + (query["deviceId"] ?: "web"))}")
        exchange.sendResponseHeaders(302, -1)
    }

    /**
     * A page of a collection: 1-based page, pageSize items a page (all when absent), date filter.
     * "my-list" is the session user's list, "search-results" the videos found for "query".
     */
    private fun collection(id: String, query: Map<String, String>, user: String): JsonElement? {
        val all = when (id) {
            MY_LIST -> section("myList")[user]?.jsonArray
            SEARCH_RESULTS -> search(query["query"].orEmpty()).jsonObject["items"]?.jsonArray
            else -> section("collections")[id]?.jsonArray
        } ?: return null
        val date = query["date"]
        val resolved = items(all).jsonObject.getValue("items").jsonArray.filter { item ->
            date == null || item.jsonObject["airDate"]?.jsonPrimitive?.content?.startsWith(date) ?: true
        }
        val size = query["pageSize"]?.toIntOrNull()?.takeIf { it > 0 } ?: resolved.size.coerceAtLeast(1)
        val page = query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val totalPages = ((resolved.size + size - 1) / size).coerceAtLeast(1)
        return buildJsonObject {
            put("items", JsonArray(resolved.drop((page - 1) * size).take(size)))
            put("page", page)
            put("totalPages", totalPages)
        }
    }

    /**
     * The sign-in code's exchange (a code this stand-in gave out; the account is entitled when the
     * data file's "auth.entitled" says so, its TV provider is "auth.partner") and the portability check ("auth.portabilityAllowed").
     */
    private fun auth(step: String?, query: Map<String, String>): JsonElement? {
        val auth = section("auth")
        return when (step) {
            "token" -> {
                val code = query["code"] ?: return null
                if (!code.startsWith("code-")) return null
                buildJsonObject {
                    put("entitled", auth["entitled"]?.jsonPrimitive?.content == "true")
                    auth["partner"]?.let { put("partner", it) }
                }
            }
            "portability" -> buildJsonObject { put("allowed", auth["portabilityAllowed"]?.jsonPrimitive?.content == "true") }
            else -> null
        }
    }

    /** Videos whose name, show or description holds the text, case aside; blank text finds none. */
    private fun search(text: String): JsonElement {
        val found = if (text.isBlank()) emptyList() else section("videos").values.filter { video ->
            listOf("name", "showName", "description").any { field ->
                (video.jsonObject[field] as? JsonPrimitive)?.content?.contains(text.trim(), ignoreCase = true) == true
            }
        }
        return buildJsonObject { put("items", JsonArray(found)) }
    }

    /**
     * The episodes of the video's show that come after it (by season, then episode), at most "limit";
     * for a show, its episodes from the first; a video of no show has none.
     */
    private fun upNext(videoId: String, query: Map<String, String>): JsonElement? {
        val video = section("videos")[videoId]?.jsonObject ?: return null
        fun order(entry: JsonObject) = listOf("seasonNumber", "episodeNumber").map { entry[it]?.jsonPrimitive?.content?.toIntOrNull() ?: 0 }
        val (season, episode) = order(video)
        val isShow = video["type"]?.jsonPrimitive?.content == "show"
        val next = (if (isShow) video["name"] else video["showName"])?.let { show ->
            section("videos").values.map { it.jsonObject }
                .filter { it["showName"] == show && order(it).let { (s, e) -> s > season || s == season && e > episode } }
                .sortedWith(compareBy({ order(it)[0] }, { order(it)[1] }))
        }.orEmpty()
        return buildJsonObject { put("items", JsonArray(next.take(query["limit"]?.toIntOrNull() ?: next.size))) }
    }

    /** Collection entries: a string is a video's id, an object stands as it is (a link). */
    private fun items(entries: List<JsonElement>): JsonElement = buildJsonObject {
        put("items", JsonArray(entries.mapNotNull { entry ->
            if (entry is JsonPrimitive) section("videos")[entry.content] else entry
        }))
    }

    private fun section(name: String): JsonObject = data[name] as? JsonObject ?: JsonObject(emptyMap())

    private fun error(message: String) = buildJsonObject { put("error", message) }

    private fun send(exchange: HttpExchange, code: Int, body: JsonElement) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&')
        .filter { it.isNotEmpty() }
        .associate { part -> decode(part.substringBefore('=')) to decode(part.substringAfter('=', "")) }

    private fun decode(text: String) = URLDecoder.decode(text, "UTF-8")
    private fun encode(text: String) = URLEncoder.encode(text, "UTF-8")

    companion object {
        const val TOKEN_HEADER = "X-Luna-Token"
        private const val MY_LIST = "my-list"
        /** The ad beacons' host in the data file, and the paths of this stand-in that take them. */
        private const val BEACON_HOST = "http://127.0.0.1/"
        private val BEACON_PATHS = setOf("break", "ad")
        private const val SEARCH_RESULTS = "search-results"
        val DEFAULT_DATA = File("stubs/lunabackend/luna-backend-data.json")
    }
}
