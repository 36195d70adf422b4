// Stands in for the DRM licence server (an outside server) the player posts Widevine licence
// challenges to: on 127.0.0.1 only, it reads the challenge and the pre-authorisation token, looks
// the token up in its data file and refuses the request with the answer found there. It holds no
// keys and never grants a licence.
package drmlicense

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections

class LicenseServerStandIn(dataFile: File = DEFAULT_DATA) : AutoCloseable {

    /** One licence request as it arrived. */
    data class LicenseRequest(val method: String, val path: String, val token: String?, val challengeSize: Int)

    private val tokens: JsonObject =
        Json.parseToJsonElement(dataFile.readText()).jsonObject["tokens"]?.jsonObject ?: JsonObject(emptyMap())
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** Every request, in order. */
    val requests: MutableList<LicenseRequest> = Collections.synchronizedList(mutableListOf())

    /** The licence URL to configure: the path names the content, the server does not read it. */
    fun url(path: String = "widevine"): String = "http://127.0.0.1:${server.address.port}/license/$path"

    fun start(): LicenseServerStandIn = apply {
        server.createContext("/license") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val challenge = exchange.requestBody.readBytes()
        val token = exchange.requestHeaders.getFirst(TOKEN_HEADER)
        requests += LicenseRequest(exchange.requestMethod, exchange.requestURI.path, token, challenge.size)
        when {
            exchange.requestMethod != "POST" -> refuse(exchange, 405, "licence requests are posted")
            challenge.isEmpty() -> refuse(exchange, 400, "no licence challenge")
            token.isNullOrEmpty() -> refuse(exchange, 401, "no pre-authorisation token")
            else -> {
                val entry = tokens[token]?.jsonObject ?: return refuse(exchange, 403, "unknown pre-authorisation token")
                refuse(exchange, entry.getValue("status").jsonPrimitive.int, entry.getValue("reason").jsonPrimitive.content)
            }
        }
    }

    private fun refuse(exchange: HttpExchange, code: Int, reason: String) {
        val bytes = buildJsonObject { put("error", reason) }.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val TOKEN_HEADER = "PreAuthorization"
        val DEFAULT_DATA = File("stubs/drmlicense/licence-server-data.json")
    }
}
