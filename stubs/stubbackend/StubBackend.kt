// Stand-in for the app's backend, which can't be had here: a JDK HttpServer on 127.0.0.1 serving, from
// stubs/stubbackend/backend-data.json, the cinema API (/cinema/api/v2/...: categories, genres, years, home rows,
// listings, search, movie details, login/join/myInfo, favourites, network check), the TV API (/api/sections),
// /about.json and /media/<name> files; POST /stub/inside (or setInside) marks callers inside the network.
package stubbackend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

class StubBackend(dataFile: File? = null) {

    private class User(val id: Int, val name: String, val password: String, val email: String, val img: String?, val favs: MutableList<Long>)

    private class Reply(val code: Int, val body: JsonElement)

    private val data: JsonObject
    private val movies: List<JsonObject>
    private val users = mutableListOf<User>()
    private val tokens = HashMap<String, User>()
    @Volatile
    private var insideFlag = false
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** The bound port, -1 before start. */
    val port: Int get() = server?.address?.port ?: -1

    init {
        val file = dataFile ?: defaultDataFile()
        data = Json.parseToJsonElement(file.readText()).jsonObject
        movies = data.arr("movies").map { it.jsonObject }
        data.arr("users").map { it.jsonObject }.forEach { u ->
            users += User(u.int("userId"), u.str("userName")!!, u.str("password")!!, u.str("email") ?: "", u.str("userImg"),
                u.arr("favorites").map { (it as JsonPrimitive).content.toLong() }.toMutableList())
        }
    }

    /** Binds 127.0.0.1 only; port 0 picks a free one. Returns the bound port. */
    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        val ex = Executors.newCachedThreadPool { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
        s.createContext("/") { handle(it) }
        s.executor = ex
        s.start()
        server = s
        executor = ex
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    /** The answer of the network check for every caller: inside "1" when true, "0" otherwise. */
    fun setInside(inside: Boolean) {
        insideFlag = inside
    }

    // ---------------------------------------------------------------- http

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.rawPath.replace(Regex("/{2,}"), "/")
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val params = parseForm(ex.requestURI.rawQuery) + parseForm(body)
            if (path.startsWith("/media/")) {
                val name = path.removePrefix("/media/")
                send(ex, 200, contentType(name), mediaBytes(name))
                return
            }
            val host = "http://" + (ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port")
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            val reply = synchronized(this) { route(path, params, token, host) }
            send(ex, reply.code, "application/json; charset=utf-8", reply.body.toString().toByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
            send(ex, 500, "application/json; charset=utf-8", errorBody(e.toString()).toString().toByteArray())
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        if (type.startsWith("application/json")) ex.responseHeaders.set("Cache-Control", "no-store")
        val head = ex.requestMethod == "HEAD"
        ex.sendResponseHeaders(code, if (head || bytes.isEmpty()) -1 else bytes.size.toLong())
        if (!head) ex.responseBody.use { it.write(bytes) }
    }

    private fun parseForm(s: String?): Map<String, String> =
        s.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore('=')
            val v = if ('=' in it) it.substringAfter('=') else ""
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun route(path: String, p: Map<String, String>, token: String?, host: String): Reply {
        val user = token?.let { tokens[it] }
        val api = "/cinema/api/v2/"
        if (path.startsWith(api)) {
            val ep = path.removePrefix(api).trimEnd('/')
            return when {
                ep == "getFullCategories" -> Reply(200, data.arr("categories"))
                ep == "genres" -> Reply(200, data.arr("genres"))
                ep == "years" -> Reply(200, JsonArray(movies.map { it.int("movie_year") }.distinct().sortedDescending().map { JsonPrimitive(it) }))
                ep == "home" -> Reply(200, JsonArray(data.arr("homeRows").map {
                    val row = it.jsonObject
                    JsonObject(row + ("data" to pageOf(tagged(row.str("tag")!!), 1, host, user)))
                }))
                ep.startsWith("home/") -> {
                    val tag = URLDecoder.decode(ep.removePrefix("home/"), "UTF-8")
                    if (data.arr("homeRows").none { it.jsonObject.str("tag") == tag }) notFound("Unknown tag")
                    else Reply(200, pageOf(tagged(tag), p["page"]?.toIntOrNull() ?: 1, host, user))
                }
                ep == "getByCategory" -> {
                    val list = filtered(p, p["category_id"]?.toIntOrNull() ?: 0)
                    val offset = maxOf(0, p["offset"]?.toIntOrNull() ?: 0)
                    val limit = (p["limit"]?.toIntOrNull() ?: 15).takeIf { it > 0 } ?: 15
                    val last = maxOf(1, (list.size + limit - 1) / limit)
                    Reply(200, paged(list.drop(offset).take(limit), offset / limit + 1, last, limit, list.size, host, user))
                }
                ep == "search" -> {
                    val kw = p["keyword"]?.trim().orEmpty().lowercase()
                    val list = if (kw.isEmpty()) emptyList()
                    else filtered(p, p["category_id"]?.toIntOrNull() ?: 0).filter { kw in it.str("movie_title").orEmpty().lowercase() }
                    Reply(200, pageOf(list, p["page"]?.toIntOrNull() ?: 1, host, user))
                }
                ep == "favorites" -> if (user == null) unauthorized()
                else Reply(200, pageOf(user.favs.mapNotNull { id -> movies.find { it.long("movie_id") == id } }, p["page"]?.toIntOrNull() ?: 1, host, user))
                ep == "getMovie" -> movies.find { it.str("movie_token") == p["token"] }?.let { Reply(200, movieOut(it, host, user)) }
                    ?: notFound("Movie not found")
                ep == "network" -> Reply(200, network())
                ep == "login" -> login(p)
                ep == "join" -> join(p)
                ep == "myInfo" -> if (user == null) unauthorized() else Reply(200, buildJsonObject {
                    put("data", buildJsonObject {
                        put("userId", user.id); put("userName", user.name); put("userImg", user.img); put("email", user.email)
                    })
                })
                ep == "addFavorite" || ep == "delFavorite" -> favourite(ep == "addFavorite", p["movie_id"], user)
                else -> notFound("No such endpoint: $path")
            }
        }
        return when (path) {
            "/api/sections" -> Reply(200, buildJsonObject {
                put("sections", JsonArray(data.arr("tvSections").map { s ->
                    val section = s.jsonObject
                    JsonObject(section + ("channels" to JsonArray(section.arr("channels").map { c ->
                        val ch = c.jsonObject
                        JsonObject(ch + ("channelLiveLink" to abs(ch.str("channelLiveLink"), host)) + ("channel_image" to abs(ch.str("channel_image"), host)))
                    })))
                }))
            })
            "/about.json" -> {
                val about = data["about"]!!.jsonObject
                Reply(200, JsonObject(about + ("logoDark" to abs(about.str("logoDark"), host)) + ("socialNetworks" to JsonArray(about.arr("socialNetworks").map {
                    val sn = it.jsonObject
                    JsonObject(sn + ("image" to abs(sn.str("image"), host)))
                }))))
            }
            "/stub/inside" -> {
                insideFlag = p["inside"] == "1"
                Reply(200, network())
            }
            else -> notFound("No such endpoint: $path")
        }
    }

    // ---------------------------------------------------------------- users

    private fun login(p: Map<String, String>): Reply {
        val name = p["username"].orEmpty().trim()
        val pass = p["password"].orEmpty()
        val missing = LinkedHashMap<String, String>()
        if (name.isEmpty()) missing["username"] = "The username field is required."
        if (pass.isEmpty()) missing["password"] = "The password field is required."
        if (missing.isNotEmpty()) return Reply(422, fieldErrors(missing, false))
        val u = users.find { it.name.equals(name, true) }
            ?: return Reply(401, fieldErrors(mapOf("username" to "No account with this username."), true))
        if (u.password != pass) return Reply(401, errorBody("Wrong password."))
        return Reply(200, issueToken(u))
    }

    private fun join(p: Map<String, String>): Reply {
        val name = p["username"].orEmpty().trim()
        val pass = p["password"].orEmpty()
        val email = p["email"].orEmpty().trim()
        val errors = LinkedHashMap<String, String>()
        if (name.isEmpty()) errors["username"] = "The username field is required."
        else if (users.any { it.name.equals(name, true) }) errors["username"] = "The username has already been taken."
        if (email.isEmpty()) errors["email"] = "The email field is required."
        else if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) errors["email"] = "The email must be a valid email address."
        else if (users.any { it.email.equals(email, true) }) errors["email"] = "The email has already been taken."
        if (pass.isEmpty()) errors["password"] = "The password field is required."
        if (errors.isNotEmpty()) return Reply(422, fieldErrors(errors, false))
        val u = User((users.maxOfOrNull { it.id } ?: 0) + 1, name, pass, email, null, mutableListOf())
        users += u
        return Reply(200, issueToken(u))
    }

    private fun issueToken(u: User): JsonObject {
        val token = UUID.randomUUID().toString()
        tokens[token] = u
        return buildJsonObject { put("isError", false); put("message", "ok"); put("auth", token) }
    }

    private fun favourite(add: Boolean, movieId: String?, user: User?): Reply {
        if (user == null) return Reply(401, favReply(false, "Unauthenticated."))
        val m = movies.find { it.str("movie_id") == movieId || it.str("movie_token") == movieId }
            ?: return Reply(404, favReply(false, "Movie not found."))
        val id = m.long("movie_id")
        if (add) {
            if (id !in user.favs) user.favs += id
        } else user.favs.remove(id)
        return Reply(200, favReply(true, if (add) "Added to favourites." else "Removed from favourites."))
    }

    // ---------------------------------------------------------------- movies

    private fun tagged(tag: String) = movies.filter { m -> m.arr("tags").any { (it as JsonPrimitive).content == tag } }
        .sortedWith(compareByDescending<JsonObject> { it.str("movie_added_date") }.thenBy { it.long("movie_id") })

    /** Movies of a category (a parent id takes in its sub-categories; 0 = all), genre and year, sorted. */
    private fun filtered(p: Map<String, String>, categoryId: Int): List<JsonObject> {
        val ids: Set<Int>? = if (categoryId == 0) null else {
            val parent = data.arr("categories").map { it.jsonObject }.find { it.int("category_id") == categoryId }
            setOf(categoryId) + parent?.arr("sub_categories").orEmpty().map { it.jsonObject.int("category_id") }
        }
        val genre = p["genre"]?.takeIf { it.isNotBlank() }
        val year = p["year"]?.toIntOrNull()?.takeIf { it > 0 }
        val key: Comparator<JsonObject> = when (p["sortBy"]) {
            "rate" -> compareBy { it.str("movie_rate")?.toDoubleOrNull() ?: 0.0 }
            "year" -> compareBy { it.int("movie_year") }
            "watched" -> compareBy { it.long("movie_watched") }
            else -> compareBy { it.str("movie_added_date") }
        }
        val order = if (p["sortType"] == "asc") key else key.reversed()
        return movies.filter { m ->
            (ids == null || m["category"]!!.jsonObject.int("category_id") in ids) &&
                (genre == null || m.arr("movie_genres").any { (it as JsonPrimitive).content.equals(genre, true) }) &&
                (year == null || m.int("movie_year") == year)
        }.sortedWith(order.thenBy { it.long("movie_id") })
    }

    /** 1-based pages of 15. */
    private fun pageOf(list: List<JsonObject>, page: Int, host: String, user: User?): JsonObject {
        val p = maxOf(1, page)
        return paged(list.drop((p - 1) * 15).take(15), p, maxOf(1, (list.size + 14) / 15), 15, list.size, host, user)
    }

    private fun paged(items: List<JsonObject>, current: Int, last: Int, per: Int, total: Int, host: String, user: User?) = buildJsonObject {
        put("current_page", current); put("last_page", last); put("per_page", per); put("total", total)
        put("data", JsonArray(items.map { movieOut(it, host, user) }))
    }

    /** The movie as answered: file urls absolute (from the request's Host), isFav for the caller. */
    private fun movieOut(m: JsonObject, host: String, user: User?): JsonObject {
        fun files(o: JsonObject) = JsonArray(o.arr("files").map { f -> JsonObject(f.jsonObject + ("url" to abs(f.jsonObject.str("url"), host))) })
        val out = m - "tags" + ("files" to files(m)) + ("isFav" to JsonPrimitive(if (user != null && m.long("movie_id") in user.favs) 1 else 0))
        val seasons = m["seasons"] as? JsonArray ?: return JsonObject(out)
        return JsonObject(out + ("seasons" to JsonArray(seasons.map { s ->
            JsonObject(s.jsonObject + ("episodes" to JsonArray(s.jsonObject.arr("episodes").map { e -> JsonObject(e.jsonObject + ("files" to files(e.jsonObject))) })))
        })))
    }

    // ---------------------------------------------------------------- small answers

    private fun network() = buildJsonObject { put("inside", if (insideFlag) "1" else "0") }
    private fun errorBody(msg: String) = buildJsonObject { put("isError", true); put("message", msg) }
    private fun notFound(msg: String) = Reply(404, errorBody(msg))
    private fun unauthorized() = Reply(401, errorBody("Unauthenticated."))
    private fun favReply(ok: Boolean, msg: String) = buildJsonObject { put("success", ok); put("message", msg) }
    private fun fieldErrors(errors: Map<String, String>, isError: Boolean) = buildJsonObject {
        if (isError) put("isError", true)
        put("message", JsonObject(errors.mapValues { JsonArray(listOf(JsonPrimitive(it.value))) }))
    }

    private fun abs(url: String?, host: String): JsonPrimitive =
        JsonPrimitive(url?.let { if (it.startsWith("http")) it else host + it })

    // ---------------------------------------------------------------- media

    private fun contentType(name: String) = when (name.substringAfterLast('.', "").lowercase()) {
        "png" -> "image/png"
        "jpg", "jpeg" -> "image/jpeg"
        "mp4" -> "video/mp4"
        "m3u8" -> "application/vnd.apple.mpegurl"
        "vtt" -> "text/vtt"
        "srt" -> "application/x-subrip"
        else -> "application/octet-stream"
    }

    private fun mediaBytes(name: String): ByteArray = when (name.substringAfterLast('.', "").lowercase()) {
        "png" -> png
        "vtt" -> "WEBVTT\n\n00:00:00.000 --> 00:00:02.000\n$name\n".toByteArray()
        "srt" -> "1\n00:00:00,000 --> 00:00:02,000\n$name\n".toByteArray()
        "m3u8" -> "#EXTM3U\n".toByteArray()
        else -> byteArrayOf(0, 0, 0, 8, 'f'.code.toByte(), 'r'.code.toByte(), 'e'.code.toByte(), 'e'.code.toByte())
    }

    /** An 8x8 RGB PNG in one colour. */
    private val png: ByteArray by lazy {
        val raw = ByteArrayOutputStream()
        DeflaterOutputStream(raw).use { z -> repeat(8) { z.write(0); repeat(8) { z.write(byteArrayOf(0xBC.toByte(), 0x0B, 0x35)) } } }
        val out = ByteArrayOutputStream()
        val d = DataOutputStream(out)
        d.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        fun chunk(type: String, body: ByteArray) {
            val tb = type.toByteArray() + body
            d.writeInt(body.size); d.write(tb); d.writeInt(CRC32().apply { update(tb) }.value.toInt())
        }
        val ihdr = ByteArrayOutputStream().also { DataOutputStream(it).apply { writeInt(8); writeInt(8); write(byteArrayOf(8, 2, 0, 0, 0)) } }
        chunk("IHDR", ihdr.toByteArray())
        chunk("IDAT", raw.toByteArray())
        chunk("IEND", ByteArray(0))
        out.toByteArray()
    }

    // ---------------------------------------------------------------- data

    private fun defaultDataFile(): File {
        System.getProperty("stub.data")?.let { return File(it) }
        // Surefire runs in target/, so look in the working directory and up to two parents.
        return generateSequence(File(System.getProperty("user.dir")).absoluteFile) { it.parentFile }.take(3)
            .map { File(it, "stubs/stubbackend/backend-data.json") }.firstOrNull { it.isFile }
            ?: error("stubs/stubbackend/backend-data.json not found from ${System.getProperty("user.dir")}; set -Dstub.data=<path>")
    }

    private fun JsonObject.str(k: String) = (this[k] as? JsonPrimitive)?.contentOrNull
    private fun JsonObject.int(k: String) = str(k)?.toIntOrNull() ?: 0
    private fun JsonObject.long(k: String) = str(k)?.toLongOrNull() ?: 0L
    private fun JsonObject.arr(k: String) = this[k] as? JsonArray ?: JsonArray(emptyList())
}

/** Runs the stand-in alone: port from the first argument, else 8123. */
fun main(args: Array<String>) {
    val backend = StubBackend()
    val port = backend.start(args.firstOrNull()?.toIntOrNull() ?: 8123)
    println("Stub backend at http://127.0.0.1:$port (cinema http://127.0.0.1:$port/cinema/api/v2/, TV http://127.0.0.1:$port/api/, about http://127.0.0.1:$port/about.json)")
}
