/*
 * Stand-in for the SDK backend and the TON API, hosts that cannot be reached here: one HTTP server
 * on 127.0.0.1 and a free port that answers the paths the SDK calls. EllaToApi.origin points the
 * SDK's client at it. What it answers it computes from the request and its own store:
 *  - api/editor, api/v2/editor: the editor data it holds (the bundled editors unless changed);
 *  - api/process: face recognition (no served package does it) stood in plainly: a model computed
 *    from the uploaded JPEG's mean colour; a body with no decodable image is refused (400);
 *  - sign-in stood in plainly: tonapi's login and v1/oauth/getToken, api/tonkeeper/login;
 *  - v1/blockchain/getAccount, v1/nft/searchItems, api/tonkeeper/balance: from its accounts and
 *    NFT items;
 *  - api/mint/avatar/new and status: billing, which always answers unpaid (NEW);
 *  - any other GET: a file of its files store, else 404.
 */
package io.ellato.stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import org.json.JSONArray
import org.json.JSONObject

open class StandInServer(
    @Volatile var editor: String = File("src/main/res/raw/default_editor.json").readText(),
    @Volatile var editorV2: String = File("src/main/res/raw/default_editor_v2.json").readText(),
) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val origin: String get() = "http://127.0.0.1:${server.address.port}"

    /** Balances in nanotons by account address. */
    val accounts = ConcurrentHashMap<String, Long>()

    /** NFT items as the TON API lists them. */
    val nftItems = CopyOnWriteArrayList<JSONObject>()

    /** Static files by path. */
    val files = ConcurrentHashMap<String, ByteArray>()

    /** "METHOD path?query" of every request, in order. */
    val requests = CopyOnWriteArrayList<String>()

    /** Mint requests by id, as posted. */
    val mints = ConcurrentHashMap<String, JSONObject>()

    private val mintIds = AtomicInteger()

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (t: Throwable) {
                reply(exchange, 500, JSONObject().put("error", t.toString()).toString())
            }
        }
        server.start()
    }

    /** The wallet address that sign-in gives for an auth token or a tonlogin. */
    fun addressFor(token: String): String =
        "EQ" + MessageDigest.getInstance("SHA-1").digest(token.toByteArray())
            .joinToString("") { "%02x".format(it) }.take(32)

    fun addNftItem(owner: String, collection: String, layers: String): JSONObject {
        val index = nftItems.size
        return JSONObject()
            .put("address", "EQnft$index")
            .put("index", index)
            .put("owner", JSONObject().put("address", owner))
            .put("collection", JSONObject().put("address", collection))
            .put("metadata", JSONObject().put("attributes", JSONArray().put(JSONObject().put("layers", layers))))
            .also { nftItems += it }
    }

    /** Billing: a mint is never paid here. */
    protected open fun mintStatus(id: String): String = "NEW"

    /** The address of a paid mint. */
    protected open fun mintAddress(id: String): String = ""

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = parseQuery(exchange.requestURI.rawQuery)
        val body = exchange.requestBody.readBytes()
        requests += exchange.requestMethod + " " + path + (exchange.requestURI.rawQuery?.let { "?$it" } ?: "")
        when (path) {
            "/api/editor" -> reply(exchange, 200, editor)
            "/api/v2/editor" -> reply(exchange, 200, editorV2)
            "/api/process" -> recognize(exchange, body)
            "/api/tonkeeper/login" -> {
                val login = query["tonlogin"] ?: return reply(exchange, 400, error("tonlogin"))
                reply(exchange, 200, JSONObject()
                    .put("client_id", "client-" + addressFor(login).takeLast(8))
                    .put("payload", JSONArray().put(JSONObject().put("type", "ton_addr").put("address", addressFor(login))))
                    .toString())
            }
            "/api/tonkeeper/balance" -> {
                val balance = (accounts[query["wallet"]] ?: 0L) / 1E9
                reply(exchange, 200, JSONObject().put("balance", balance).put("usd", balance * USD_PER_TON).toString())
            }
            "/api/mint/avatar/new" -> {
                val request = JSONObject(String(body))
                val id = "mint" + mintIds.incrementAndGet()
                mints[id] = request
                reply(exchange, 200, JSONObject().put("id", id).put("payment_url", "$origin/pay/$id")
                    .put("status", mintStatus(id)).toString())
            }
            "/api/mint/avatar/status" -> {
                val id = query["id"] ?: return reply(exchange, 400, error("id"))
                if (!mints.containsKey(id)) return reply(exchange, 404, error("id"))
                reply(exchange, 200, JSONObject().put("id", id).put("status", mintStatus(id))
                    .put("address", mintAddress(id)).toString())
            }
            "/login" -> {
                val returnUrl = query["return_url"] ?: return reply(exchange, 400, error("return_url"))
                val session = "session" + requests.size
                reply(exchange, 200, JSONObject().put("lifetime", 600)
                    .put("qrCodeLink", "$origin/oauth?session=$session&return_url=$returnUrl")
                    .put("syncSession", session).toString())
            }
            "/v1/oauth/getToken" -> {
                val token = query["auth_token"] ?: return reply(exchange, 400, error("auth_token"))
                reply(exchange, 200, JSONObject().put("address", addressFor(token))
                    .put("user_token", "user-" + addressFor(token).takeLast(8)).toString())
            }
            "/v1/blockchain/getAccount" -> {
                val account = query["account"] ?: return reply(exchange, 400, error("account"))
                val balance = accounts[account]
                reply(exchange, 200, JSONObject().put("balance", balance ?: 0L).put("code", "").put("data", "")
                    .put("status", if (balance == null) "nonexist" else "active").toString())
            }
            "/v1/nft/searchItems" -> {
                val items = nftItems.filter {
                    it.getJSONObject("owner").getString("address") == query["owner"] &&
                        it.getJSONObject("collection").getString("address") == query["collection"]
                }
                reply(exchange, 200, JSONObject().put("nft_items", JSONArray(items)).toString())
            }
            else -> files[path]?.let { reply(exchange, 200, it) } ?: reply(exchange, 404, error(path))
        }
    }

    /**
     * Mean colour of the image: a bright face gets head 2 and skin 83, a dark one head 4 and skin
     * 84; warm light gets eyes 5, cool light eyes 6.
     */
    private fun recognize(exchange: HttpExchange, body: ByteArray) {
        val start = indexOf(body, byteArrayOf(0xFF.toByte(), 0xD8.toByte()))
        val image = if (start < 0) null else ImageIO.read(ByteArrayInputStream(body, start, body.size - start))
        image ?: return reply(exchange, 400, error("image"))
        var r = 0L
        var g = 0L
        var b = 0L
        for (y in 0 until image.height) for (x in 0 until image.width) {
            val c = image.getRGB(x, y)
            r += (c shr 16) and 0xFF
            g += (c shr 8) and 0xFF
            b += c and 0xFF
        }
        val n = image.width.toLong() * image.height
        val bright = (r + g + b) / (3 * n) > 128
        val model = listOf("1", if (bright) "2" else "4", if (r > b) "5" else "6", if (bright) "83" else "84")
        reply(exchange, 200, JSONObject().put("model", model.joinToString(";") + "/1").put("woman", 0)
            .put("stickers", JSONArray()).put("v", 1).toString())
    }

    private fun indexOf(data: ByteArray, part: ByteArray): Int {
        for (i in 0..data.size - part.size) {
            if (part.indices.all { data[i + it] == part[it] }) return i
        }
        return -1
    }

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split("&")
        .filter { it.contains("=") }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun error(what: String) = JSONObject().put("error", what).toString()

    private fun reply(exchange: HttpExchange, code: Int, text: String) = reply(exchange, code, text.toByteArray())

    private fun reply(exchange: HttpExchange, code: Int, bytes: ByteArray) {
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() {
        server.stop(0)
    }

    companion object {
        private const val USD_PER_TON = 2.5
    }
}
