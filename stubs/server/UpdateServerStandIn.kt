// Stand-in: the update servers on this machine, one JDK HTTP server for the "api" server (the
// fallback manifests, /v1/...), the gateway (/wolf-updates/get-update-version/...), the
// proxy-service (upload URL, Jira and Zendesk requests), the upload itself and the LaunchDarkly
// flag poll. It answers from the folder it is given (apps.json, brainboard.json, android.json,
// tv-tuner.json: lists of manifests in the servers' snake_case JSON; flags.json; files/) and stores
// what is posted to it under <folder>/posted/. It keeps the host each request was sent to.
// Start: `java ... stubs.server.UpdateServerStandInKt <folder> <port>`, or UpdateServerStandIn(folder, 0)
// in a test; README says how to point the app at it.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

class UpdateServerStandIn(val folder: File, port: Int = 0) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val posts = AtomicInteger()

    /** "host path" of every request, in order. */
    val requests = CopyOnWriteArrayList<String>()

    val port: Int get() = server.address.port

    /** The base URL under the given host name (localhost or 127.0.0.1 reach the same server). */
    fun url(host: String = "127.0.0.1") = "http://$host:$port/"

    init {
        server.createContext("/") { exchange ->
            try {
                val path = exchange.requestURI.rawPath
                requests += "${exchange.requestHeaders.getFirst("Host")?.substringBefore(':')} $path"
                val (code, body) = answer(exchange, path, query(exchange.requestURI.rawQuery))
                val bytes = body.toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
                if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
            } catch (e: Exception) {
                exchange.sendResponseHeaders(500, -1)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    private fun answer(exchange: HttpExchange, path: String, query: Map<String, String>): Pair<Int, String> {
        val parts = path.trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
        val post = exchange.requestMethod == "POST" || exchange.requestMethod == "PUT"
        return when {
            path.startsWith("/v1/console-apps-updates/") -> ok(JsonObject().apply {
                addProperty("id", "apps-${parts[2]}")
                add("info", appsInfo(list("apps.json")))
                add("software_numbers", JsonArray().apply { add(parts[2].toInt()) })
                addProperty("last_updated", folder.resolve("apps.json").lastModified())
            })
            path.startsWith("/v1/brainboard-updates/") -> first(list("brainboard.json").filter { forNumber(it, parts[2].toInt()) }.lastOrNull())
            path.startsWith("/v1/android_firmware_update/") -> first(list("android.json").firstOrNull { it.str("base_version") == parts[2] })
            path == "/wolf-updates/get-update-version/apps" -> {
                val wanted = query["versions"].orEmpty().split(',').filter { ':' in it }.map { it.substringBefore(':') to it.substringAfter(':') }
                ok(appsInfo(list("apps.json").filter { app -> wanted.any { it.first == app.str("fqn") && it.second == app.str("version") } }))
            }
            path.startsWith("/wolf-updates/get-update-version/brainboard/") ->
                first(list("brainboard.json").firstOrNull { forNumber(it, parts[3].toInt()) && it.str("version") == parts[4] })
            path.startsWith("/wolf-updates/get-update-version/android/") -> first(list("android.json").firstOrNull { it.str("base_version") == parts[3] })
            path == "/wolf-updates/get-update-version/tv-tuner" -> first(list("tv-tuner.json").firstOrNull {
                it.str("version") == query["version"] && it.get("domestic")?.asBoolean?.toString() == query["isDomestic"]
            })
            path.startsWith("/msdk/evalx/users/") -> folder.resolve("flags.json").takeIf { it.exists() }?.let { 200 to it.readText() } ?: (404 to "")
            path.startsWith("/proxy-service/v1/get-upload-url/") -> ok(JsonPrimitive("${url(exchange.requestHeaders.getFirst("Host")!!.substringBefore(':'))}uploads/${rest(path, "/proxy-service/v1/get-upload-url/")}"))
            post && path.startsWith("/uploads/") -> { store("uploads/${rest(path, "/uploads/")}", exchange); 200 to "" }
            post && path == "/proxy-service/v1/create-jira-ticket" -> {
                val n = store("jira", exchange)
                ok(JsonObject().apply { addProperty("id", "$n"); addProperty("key", "ERU-$n"); addProperty("self", "${url()}jira/$n") })
            }
            post && path == "/proxy-service/v1/create-zendesk-request" -> {
                val n = store("zendesk", exchange)
                val request = JsonParser.parseString(folder.resolve("posted/zendesk-$n.json").readText()).asJsonObject
                val fields = request.getAsJsonObject("request") ?: request
                ok(JsonObject().apply { add("request", fields.deepCopy().apply { addProperty("id", n); addProperty("status", "new") }) })
            }
            post && path.startsWith("/mobile/events") -> { store("events", exchange); 202 to "" }
            path.startsWith("/files/") -> folder.resolve("files/${parts[1]}").takeIf { it.isFile }?.let { 200 to it.readText() } ?: (404 to "")
            else -> 404 to ""
        }
    }

    /** The decoded path after [prefix]: an upload key keeps its folders (eruSentLogs/<name>.gz). */
    private fun rest(path: String, prefix: String) = URLDecoder.decode(path.removePrefix(prefix), "UTF-8")

    private fun ok(json: JsonElement) = 200 to json.toString()

    private fun first(json: JsonObject?) = if (json == null) 404 to "" else ok(json)

    private fun list(name: String): List<JsonObject> =
        folder.resolve(name).takeIf { it.exists() }?.let { JsonParser.parseString(it.readText()).asJsonArray.map { e -> e.asJsonObject } }.orEmpty()

    private fun appsInfo(apps: List<JsonObject>) = JsonObject().apply {
        add("apps", JsonObject().apply { add("updates", JsonArray().apply { apps.forEach { add(it) } }) })
    }

    private fun forNumber(update: JsonObject, number: Int): Boolean {
        val numbers = update.getAsJsonArray("software_numbers")?.map { it.asInt }.orEmpty()
        return numbers.isEmpty() || number in numbers
    }

    private fun JsonObject.str(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString

    /** Keeps the request body as <folder>/posted/<name>(-n).json and returns n. */
    private fun store(name: String, exchange: HttpExchange): Int {
        val n = posts.incrementAndGet()
        val target = if (name.startsWith("uploads/")) folder.resolve("posted/$name") else folder.resolve("posted/$name-$n.json")
        target.parentFile.mkdirs()
        exchange.requestBody.use { input -> target.outputStream().use { input.copyTo(it) } }
        return n
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    override fun close() = server.stop(0)
}

/** Serves <folder> on <port> until the process is stopped. */
fun main(args: Array<String>) {
    require(args.size == 2) { "usage: UpdateServerStandIn <folder> <port>" }
    val server = UpdateServerStandIn(File(args[0]), args[1].toInt())
    println("Update server stand-in serving ${args[0]} on ${server.url()}")
}
