/*
 * Stands in for the app's own backend (the server behind RetrofitClient.MASTER_URL), which cannot
 * be had here. A small HTTP server on 127.0.0.1 (JDK HttpServer, Gson) that answers the calls of
 * ApiInterface in the JSON shapes of the app's response classes. Its state is seeded from
 * stubs/backend/seed.json (event dates relative to today) and kept in memory; every reply is
 * computed from the request and that state. Images are solid-colour PNG placeholders made at start.
 */
package stubs.backend

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.security.SecureRandom
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import javax.imageio.ImageIO
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class Category(var id: Int = 0, var name: String = "", var status: Int = 1)
class City(var id: Int = 0, var c_id: Int = 0, var name: String = "", var status: Int = 1)
class Banner(var id: Int = 0, var image: String = "", var description: String = "", var status: Int = 1)
class Manager(var id: Int = 0, var first_name: String = "", var last_name: String = "", var phone: String = "",
              var email: String = "")

class Event(
    var id: Int = 0, var name: String = "", var cat_id: Int = 0, var location_id: Int = 0, var manager_id: Int = 0,
    var place: String = "", var address: String = "", var latitude: Double = 0.0, var longitude: Double = 0.0,
    /** days from the server's start day to the first day; `length` days in all */
    var days: Int = 0, var length: Int = 1, var event_time: String = "", var totime: String = "",
    var price: String = "", var slots: Int = 0, var short_desc: String = "", var description: String = "",
    var images: List<String> = emptyList()
) {
    @Transient var date: LocalDate = LocalDate.now()
    @Transient var created: LocalDateTime = LocalDateTime.now()
}

class User(
    var id: Int = 0, var phone: String = "", var email: String = "", var first_name: String = "",
    var last_name: String = "", var gender: String = "", var findus: String = "", var category: String = "",
    var referalcode: String = "", var dob: String = "", var place: String = "", var member_id: String = "",
    var bio: String = "", var facebook: String = "", var instagram: String = "", var twitter: String = "",
    var youtube: String = "", var photo: String = "", var cheque_image: String = "", var phone_pe: String = "",
    var google_pay: String = "", var bhim: String = "", var account_holder_name: String = "",
    var account_number: String = "", var ifsc_code: String = "", var branch: String = "", var pan: String = "",
    var token: String = ""
) {
    @Transient var created: LocalDateTime = LocalDateTime.now()
    @Transient var updated: LocalDateTime = LocalDateTime.now()
    @Transient var lastLogin: LocalDateTime = LocalDateTime.now()
}

class Token(val id: Int, val user_id: Int, val access_token: String, val created: LocalDateTime)

/** status: 1 pending, 2 enrolled, 4 rejected */
class Enrolment(var id: Int = 0, var user_id: Int = 0, var event_id: Int = 0, var status: Int = 1) {
    @Transient var price: String = ""
    @Transient var ver_code: String = ""
    @Transient var created: LocalDateTime = LocalDateTime.now()
    @Transient var updated: LocalDateTime = LocalDateTime.now()
}

/** type: 1 credit (pay for an event), 2 debit (payout request); status: 0 requested, 1 done */
class Transaction(var id: Int = 0, var user_id: Int = 0, var event_id: Int = 0, var amount: Int = 0, var type: Int = 1,
                  var status: Int = 1, var days: Int = 0) {
    @Transient var transaction_id: String = ""
    @Transient var created: LocalDateTime = LocalDateTime.now()
}

private class Seed(
    var categories: List<Category> = emptyList(), var cities: List<City> = emptyList(),
    var banners: List<Banner> = emptyList(), var managers: List<Manager> = emptyList(),
    var events: List<Event> = emptyList(), var users: List<User> = emptyList(),
    var enrolments: List<Enrolment> = emptyList(), var transactions: List<Transaction> = emptyList()
)

private class Part(val name: String, val filename: String?, val data: ByteArray)

class BackendServer(seed: File = File("stubs/backend/seed.json")) {
    val categories = mutableListOf<Category>()
    val cities = mutableListOf<City>()
    val banners = mutableListOf<Banner>()
    val managers = mutableListOf<Manager>()
    val events = mutableListOf<Event>()
    val users = mutableListOf<User>()
    /** by access token */
    val tokens = mutableMapOf<String, Token>()
    val enrolments = mutableListOf<Enrolment>()
    val transactions = mutableListOf<Transaction>()
    /** the last OTP issued for each phone */
    val otps = mutableMapOf<String, Int>()
    /** relative path -> PNG bytes of the placeholders; uploaded files live in [uploadDir] */
    val images = mutableMapOf<String, ByteArray>()
    val uploads = mutableMapOf<String, File>()
    val uploadDir: File = Files.createTempDirectory("backend-uploads").toFile()

    private val gson = GsonBuilder().serializeNulls().create()
    private val random = SecureRandom()
    private val stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    private val day = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    private val clock = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH)
    /**
     * Every seeded timestamp is derived from this point (60 days before start, 9:00) and from
     * today. Created, updated and last-login stamps are therefore made up each time the server
     * starts, not kept records, and they change on every restart.
     */
    private val epoch: LocalDateTime = LocalDate.now().minusDays(60).atTime(9, 0)
    private var server: HttpServer? = null
    var port: Int = 0
        private set
    val url: String get() = "http://127.0.0.1:$port/"

    init {
        val s = seed.reader(Charsets.UTF_8).use { gson.fromJson(it, Seed::class.java) }
        val today = LocalDate.now()
        categories += s.categories; cities += s.cities; banners += s.banners; managers += s.managers
        for (e in s.events) {
            e.date = today.plusDays(e.days.toLong()); e.created = epoch.plusHours(e.id.toLong()); events += e
        }
        for (u in s.users) {
            u.created = epoch.minusDays(30); u.updated = epoch; u.lastLogin = today.minusDays(1).atTime(20, 15)
            users += u
            tokens[u.token] = Token(tokens.size + 1, u.id, u.token, u.created)
        }
        for (en in s.enrolments) {
            val ev = event(en.event_id) ?: continue
            en.price = ev.price; en.ver_code = code6().toString()
            en.created = minOf(ev.date, today).minusDays(7).atTime(9, 15); en.updated = en.created.plusDays(1)
            enrolments += en
        }
        for (t in s.transactions) {
            t.created = today.plusDays(t.days.toLong()).atTime(10, 30)
            t.transaction_id = txnId(t.created, t.id); transactions += t
        }
        val paths = banners.map { it.image } + events.flatMap { it.images } + users.flatMap { listOf(it.photo, it.cheque_image) }
        paths.filter { it.isNotEmpty() }.distinct().forEachIndexed { i, p ->
            images[p] = png(if (p.contains("banner")) 480 else 240, if (p.contains("banner")) 200 else 160, i)
        }
    }

    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { ex -> synchronized(this) { handle(ex) } }
        s.start()
        server = s
        this.port = s.address.port
        return this.port
    }

    fun stop() {
        server?.stop(0)
        server = null
        uploadDir.deleteRecursively()
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.trimStart('/')
            val body = ex.requestBody.readBytes()
            if (ex.requestMethod == "GET" && (images.containsKey(path) || uploads.containsKey(path))) {
                val bytes = images[path] ?: uploads[path]!!.readBytes()
                val type = if (path.endsWith(".png")) "image/png" else if (path.endsWith(".gif")) "image/gif" else "image/jpeg"
                return send(ex, 200, bytes, type)
            }
            val ct = ex.requestHeaders.getFirst("Content-Type") ?: ""
            val form = mutableMapOf<String, String>()
            ex.requestURI.rawQuery?.let { form += parseForm(it) }
            val parts = mutableListOf<Part>()
            if (ct.startsWith("multipart/form-data")) {
                for (p in parseMultipart(body, ct)) if (p.filename == null) form[p.name] = String(p.data, Charsets.UTF_8) else parts += p
            } else if (body.isNotEmpty()) form += parseForm(String(body, Charsets.UTF_8))
            val (code, reply) = route(ex.requestMethod, path, form, parts, ex.requestHeaders.getFirst("Authorization"))
            send(ex, code, gson.toJson(reply).toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")
        } catch (e: Exception) {
            e.printStackTrace()
            send(ex, 500, gson.toJson(reply(true, "Server error: $e")).toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")
        }
    }

    private fun send(ex: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun parseForm(s: String): Map<String, String> = s.split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun parseMultipart(body: ByteArray, contentType: String): List<Part> {
        val boundary = contentType.substringAfter("boundary=", "").substringBefore(';').trim().trim('"')
        if (boundary.isEmpty()) return emptyList()
        val delim = "--$boundary".toByteArray(Charsets.ISO_8859_1)
        val parts = mutableListOf<Part>()
        var pos = indexOf(body, delim, 0)
        while (pos >= 0) {
            var from = pos + delim.size
            if (from + 1 < body.size && body[from] == '-'.code.toByte() && body[from + 1] == '-'.code.toByte()) break
            if (from + 1 < body.size && body[from] == '\r'.code.toByte()) from += 2
            val next = indexOf(body, delim, from)
            if (next < 0) break
            val headEnd = indexOf(body, "\r\n\r\n".toByteArray(Charsets.ISO_8859_1), from)
            if (headEnd in from until next) {
                val head = String(body, from, headEnd - from, Charsets.UTF_8)
                val disp = head.lines().firstOrNull { it.lowercase().startsWith("content-disposition") } ?: ""
                val name = Regex("""[; ]name="([^"]*)"""").find(disp)?.groupValues?.get(1)
                val filename = Regex("""filename="([^"]*)"""").find(disp)?.groupValues?.get(1)
                val end = if (next - 2 >= headEnd + 4) next - 2 else headEnd + 4
                if (name != null) parts += Part(name, filename, body.copyOfRange(headEnd + 4, end))
            }
            pos = next
        }
        return parts
    }

    private fun indexOf(hay: ByteArray, needle: ByteArray, from: Int): Int {
        outer@ for (i in from..hay.size - needle.size) {
            for (j in needle.indices) if (hay[i + j] != needle[j]) continue@outer
            return i
        }
        return -1
    }

    // ---------------------------------------------------------------- routes

    private fun reply(errors: Boolean, message: String, vararg more: Pair<String, Any?>): Map<String, Any?> =
        linkedMapOf("errors" to errors, "message" to message, *more)

    private fun route(method: String, path: String, f: Map<String, String>, parts: List<Part>, auth: String?): Pair<Int, Any> {
        val posts = setOf("api/user/otp", "api/user/register")
        when (path) {
            "api/user/otp", "api/user/register", "api/user/category" -> {
                if ((method == "POST") != (path in posts)) return 405 to reply(true, "Method not allowed")
                return 200 to when (path) {
                    "api/user/otp" -> otp(f)
                    "api/user/register" -> register(f)
                    else -> reply(false, "Categories", "data" to categories.map { categoryMap(it) })
                }
            }
        }
        val prefix = "api/service/services/"
        if (!path.startsWith(prefix)) return 404 to reply(true, "Not found: /$path")
        val user = auth?.takeIf { it.startsWith("Bearer ") }?.let { tokens[it.removePrefix("Bearer ").trim()] }
            ?.let { t -> users.firstOrNull { it.id == t.user_id } }
            ?: return 401 to reply(true, "Unauthenticated.")
        val name = path.removePrefix(prefix)
        val gets = setOf("category", "city", "banner", "user_upcoming_events", "user_completed_events",
            "user_all_events", "wallet", "transaction", "user_profile")
        val postsS = setOf("current_location", "filter", "event_details", "event_enroll", "cancel_event",
            "request_amount", "account_info_user")
        if (name !in gets && name !in postsS) return 404 to reply(true, "Not found: /$path")
        if ((method == "GET" && name !in gets) || (method == "POST" && name !in postsS) || method !in setOf("GET", "POST"))
            return 405 to reply(true, "Method not allowed")
        val today = LocalDate.now()
        return 200 to when (name) {
            "category" -> reply(false, "Categories", "data" to categories.map { categoryMap(it) })
            "city" -> reply(false, "Cities", "data" to cities.map { cityMap(it) })
            "banner" -> reply(false, "Banners", "data" to banners.map {
                linkedMapOf("id" to it.id, "image" to it.image, "description" to it.description, "status" to it.status)
            })
            "current_location" -> {
                val lat = f["latitude"]?.toDoubleOrNull() ?: 0.0
                val lon = f["longitude"]?.toDoubleOrNull() ?: 0.0
                val list = events.filter { !it.date.isBefore(today) }.sortedBy { km(lat, lon, it) }
                reply(false, "Events near you", "data" to list.map { detailMap(it, user, lat, lon) })
            }
            "filter" -> {
                val city = f["city_id"]?.trim()?.takeIf { it.isNotEmpty() }
                val cat = f["cat_id"]?.trim()?.takeIf { it.isNotEmpty() }
                val list = events.filter {
                    !it.date.isBefore(today) && (city == null || it.location_id.toString() == city) &&
                        (cat == null || it.cat_id.toString() == cat)
                }.sortedBy { it.date }
                reply(false, "Filtered events", "data" to list.map { listingMap(it) })
            }
            "event_details" -> {
                val e = event(f["id"]?.trim()?.toIntOrNull() ?: -1)
                    ?: return 200 to reply(true, "No such event", "data" to emptyList<Any>())
                val lat = f["latitude"]?.toDoubleOrNull() ?: 0.0
                val lon = f["longitude"]?.toDoubleOrNull() ?: 0.0
                reply(false, "Event details", "data" to listOf(detailMap(e, user, lat, lon)))
            }
            "event_enroll" -> enroll(user, f["event_id"]?.trim()?.toIntOrNull())
            "cancel_event" -> {
                val en = enrolments.firstOrNull { it.user_id == user.id && it.event_id.toString() == f["event_id"]?.trim() }
                    ?: return 200 to reply(true, "You are not enrolled in this event", "data" to null)
                enrolments.remove(en)
                reply(false, "Your enrolment has been cancelled", "data" to en.id)
            }
            "user_upcoming_events" -> reply(false, "Upcoming events", "data" to mine(user) { !it.date.isBefore(today) }.map { enrolmentMap(it, user, false) })
            "user_completed_events" -> reply(false, "Completed events", "data" to mine(user) { it.date.isBefore(today) }.reversed().map { enrolmentMap(it, user, true) })
            "user_all_events" -> reply(false, "All events", "data" to mine(user) { true }.map { enrolmentMap(it, user, false) })
            "wallet" -> reply(false, "Wallet balance", "data" to balance(user))
            "transaction" -> reply(false, "Transactions", "data" to transactions.filter { it.user_id == user.id }
                .sortedWith(compareByDescending<Transaction> { it.created }.thenByDescending { it.id }).map { txnMap(it) })
            "request_amount" -> requestAmount(user, f["amount"])
            "user_profile" -> reply(false, "Profile", "data" to profileMap(user))
            else -> updateProfile(user, f, parts)
        }
    }

    private fun otp(f: Map<String, String>): Map<String, Any?> {
        val phone = f["phone"]?.trim().orEmpty()
        if (phone.isEmpty()) return reply(true, "Phone number is required", "otp" to null, "token" to null)
        // No message goes to the phone here. The code is only kept in otps and returned in the
        // reply's otp field, together with the token of a user who already has that phone.
        val otp = code6()
        otps[phone] = otp
        val user = users.firstOrNull { it.phone == phone }
        user?.lastLogin = LocalDateTime.now()
        return reply(false, "OTP sent to $phone", "otp" to otp, "token" to user?.let { tokenMap(tokenOf(it)) })
    }

    private fun register(f: Map<String, String>): Map<String, Any?> {
        val phone = f["phone"]?.trim().orEmpty()
        val email = f["email"]?.trim().orEmpty()
        // Registration does not check any OTP. otps[phone] is only echoed back in the reply, and
        // it is null when no OTP was issued for that phone.
        if (phone.isEmpty()) return reply(true, "Phone number is required", "otp" to null, "token" to null)
        if (users.any { it.phone == phone }) return reply(true, "The phone number $phone is already registered", "otp" to null, "token" to null)
        val id = (users.maxOfOrNull { it.id } ?: 0) + 1
        val u = User(id = id, phone = phone, email = email, first_name = f["first_name"].orEmpty(),
            last_name = f["last_name"].orEmpty(), findus = f["findus"].orEmpty(), gender = f["gender"].orEmpty(),
            category = f["category"].orEmpty(), referalcode = f["referalcode"].orEmpty(), dob = f["dob"].orEmpty(),
            member_id = "VOL%04d".format(id), token = hex(20))
        u.created = LocalDateTime.now(); u.updated = u.created; u.lastLogin = u.created
        users += u
        val t = Token((tokens.values.maxOfOrNull { it.id } ?: 0) + 1, id, u.token, u.created)
        tokens[t.access_token] = t
        return reply(false, "Registered successfully", "otp" to otps[phone], "token" to tokenMap(t))
    }

    private fun enroll(user: User, eventId: Int?): Map<String, Any?> {
        val e = eventId?.let { event(it) } ?: return reply(true, "No such event", "data" to null)
        enrolments.firstOrNull { it.user_id == user.id && it.event_id == e.id }?.let {
            return reply(true, "You have already enrolled in this event", "data" to enrollMap(it))
        }
        if (free(e) <= 0) return reply(true, "No slots left for this event", "data" to null)
        val en = Enrolment((enrolments.maxOfOrNull { it.id } ?: 0) + 1, user.id, e.id, 1)
        en.price = e.price; en.ver_code = code6().toString()
        en.created = LocalDateTime.now(); en.updated = en.created
        enrolments += en
        return reply(false, "Enrolment request sent", "data" to enrollMap(en))
    }

    private fun requestAmount(user: User, amountText: String?): Map<String, Any?> {
        val amount = amountText?.trim()?.toIntOrNull()
        if (amount == null || amount <= 0) return reply(true, "Enter a valid amount", "data" to emptyList<Any>())
        if (amount > balance(user)) return reply(true, "The requested amount exceeds the wallet balance", "data" to emptyList<Any>())
        val t = Transaction((transactions.maxOfOrNull { it.id } ?: 0) + 1, user.id, 0, amount, 2, 0)
        t.created = LocalDateTime.now(); t.transaction_id = txnId(t.created, t.id)
        transactions += t
        return reply(false, "Amount requested", "data" to listOf(linkedMapOf("amount" to t.amount,
            "created_at" to t.created.format(stamp), "id" to t.id, "status" to t.status,
            "transaction_id" to t.transaction_id, "type" to t.type, "updated_at" to t.created.format(stamp),
            "user_id" to t.user_id)))
    }

    private fun updateProfile(user: User, f: Map<String, String>, parts: List<Part>): Map<String, Any?> {
        val setters: Map<String, (String) -> Unit> = mapOf(
            "first_name" to { v -> user.first_name = v }, "last_name" to { v -> user.last_name = v },
            "dob" to { v -> user.dob = v }, "facebook" to { v -> user.facebook = v },
            "instagram" to { v -> user.instagram = v }, "twitter" to { v -> user.twitter = v },
            "youtube" to { v -> user.youtube = v }, "bio" to { v -> user.bio = v },
            "category" to { v -> user.category = v }, "phone_pe" to { v -> user.phone_pe = v },
            "google_pay" to { v -> user.google_pay = v }, "bhim" to { v -> user.bhim = v },
            "account_holder_name" to { v -> user.account_holder_name = v },
            "account_number" to { v -> user.account_number = v }, "ifsc_code" to { v -> user.ifsc_code = v },
            "branch" to { v -> user.branch = v }, "pan" to { v -> user.pan = v })
        var changed = 0
        for ((k, v) in f) setters[k]?.let { it(v.trim()); changed++ }
        for (p in parts.filter { it.name == "image" || it.name == "cheque" }) {
            val ext = p.filename.orEmpty().substringAfterLast('.', "").lowercase().filter { it.isLetterOrDigit() }.ifEmpty { "jpg" }
            val rel = "uploads/u${user.id}_${p.name}_${System.currentTimeMillis()}_${uploads.size + 1}.$ext"
            val file = File(uploadDir, rel.substringAfter('/'))
            file.writeBytes(p.data)
            uploads[rel] = file
            if (p.name == "image") user.photo = rel else user.cheque_image = rel
            changed++
        }
        if (changed > 0) user.updated = LocalDateTime.now()
        return reply(false, if (changed > 0) "Profile updated" else "Nothing to update", "data" to user.id)
    }

    // ---------------------------------------------------------------- state helpers

    private fun event(id: Int) = events.firstOrNull { it.id == id }
    private fun taken(e: Event) = enrolments.count { it.event_id == e.id && (it.status == 1 || it.status == 2) }
    private fun free(e: Event) = maxOf(0, e.slots - taken(e))
    private fun mine(user: User, keep: (Event) -> Boolean) =
        enrolments.filter { en -> en.user_id == user.id && event(en.event_id)?.let(keep) == true }
            .sortedBy { event(it.event_id)!!.date }
    fun balance(user: User) = transactions.filter { it.user_id == user.id }.sumOf { if (it.type == 2) -it.amount else it.amount }
    private fun tokenOf(u: User) = tokens.values.first { it.user_id == u.id && it.access_token == u.token }
    private fun code6() = 100000 + random.nextInt(900000)
    private fun hex(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
    private fun txnId(t: LocalDateTime, id: Int) = "TXN" + t.format(DateTimeFormatter.ofPattern("yyyyMMdd")) + "%04d".format(id)

    private fun km(lat: Double, lon: Double, e: Event): Double {
        val r = Math.toRadians(1.0)
        val a = sin((e.latitude - lat) * r / 2).pow(2) +
            cos(lat * r) * cos(e.latitude * r) * sin((e.longitude - lon) * r / 2).pow(2)
        return 2 * 6371.0 * asin(sqrt(minOf(1.0, a)))
    }

    private fun hours(e: Event): String = try {
        var m = ChronoUnit.MINUTES.between(LocalTime.parse(e.event_time, clock), LocalTime.parse(e.totime, clock))
        if (m < 0) m += 24 * 60
        if (m % 60 == 0L) (m / 60).toString() else String.format(Locale.US, "%.1f", m / 60.0)
    } catch (ex: Exception) { "" }

    private fun png(w: Int, h: Int, i: Int): ByteArray {
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color.getHSBColor((i * 0.618034f) % 1f, 0.55f, 0.85f)
        g.fillRect(0, 0, w, h)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    // ---------------------------------------------------------------- JSON shapes (response classes)

    private fun categoryMap(c: Category) = linkedMapOf("id" to c.id, "name" to c.name, "status" to c.status)

    /**
     * Every city gets the same fixed created_at and updated_at (the server's epoch) and an empty
     * translations list, whatever the seed holds.
     */
    private fun cityMap(c: City) = linkedMapOf("c_id" to c.c_id, "created_at" to epoch.format(stamp),
        "id" to c.id, "name" to c.name, "status" to c.status, "translations" to emptyList<Any>(),
        "updated_at" to epoch.format(stamp))

    private fun tokenMap(t: Token) = linkedMapOf("user_id" to t.user_id, "access_token" to t.access_token,
        "updated_at" to t.created.format(stamp), "created_at" to t.created.format(stamp), "id" to t.id)

    /** event status: 1 upcoming, 3 completed */
    private fun eventStatus(e: Event) = if (e.date.isBefore(LocalDate.now())) 3 else 1
    private fun img(e: Event, i: Int) = e.images.getOrElse(i) { "" }

    /** FilterData */
    private fun listingMap(e: Event): LinkedHashMap<String, Any?> = linkedMapOf(
        "id" to e.id, "cat_id" to e.cat_id.toString(), "location_id" to e.location_id, "manager_id" to e.manager_id,
        "name" to e.name, "req_volunteer" to free(e), "alloted_vol" to taken(e), "place" to e.place,
        "latitude" to e.latitude.toString(), "longitude" to e.longitude.toString(),
        "event_date" to e.date.format(day), "event_time" to e.event_time,
        "todate" to e.date.plusDays((e.length - 1).toLong()).format(day), "totime" to e.totime, "price" to e.price,
        "short_desc" to e.short_desc, "description" to e.description, "image11" to img(e, 0), "image12" to img(e, 1),
        "image13" to img(e, 2), "image14" to img(e, 3), "status" to eventStatus(e),
        "data_days" to ChronoUnit.DAYS.between(LocalDate.now(), e.date).toString(),
        "category_name" to categories.firstOrNull { it.id == e.cat_id }?.name)

    /** DataResponse */
    private fun detailMap(e: Event, user: User, lat: Double, lon: Double) = listingMap(e).apply {
        val city = cities.firstOrNull { it.id == e.location_id }
        put("enroll_status", enrolments.firstOrNull { it.user_id == user.id && it.event_id == e.id }?.status ?: 0)
        put("distance", km(lat, lon, e))
        put("hours", hours(e))
        put("address", e.address)
        put("no_of_days", maxOf(0L, ChronoUnit.DAYS.between(LocalDate.now(), e.date)).toString())
        put("location", linkedMapOf("id" to e.location_id, "cat_id" to city?.c_id?.toString(), "name" to city?.name, "status" to city?.status))
        put("manager", managers.firstOrNull { it.id == e.manager_id }?.let { managerMap(it) })
        put("category", categories.firstOrNull { it.id == e.cat_id }?.let { categoryMap(it) })
    }

    /** ManagerDataResponse / CompleteManager */
    private fun managerMap(m: Manager) = linkedMapOf("id" to m.id, "email" to m.email, "phone" to m.phone,
        "last_login" to epoch.format(stamp), "first_name" to m.first_name, "last_name" to m.last_name,
        "role" to "manager")

    /** UpcomingEvent / CompletedEvent / AllEvent */
    private fun nestedEventMap(e: Event) = linkedMapOf("cat_id" to e.cat_id.toString(),
        "created_at" to e.created.format(stamp), "description" to e.description, "event_date" to e.date.format(day),
        "event_time" to e.event_time, "id" to e.id, "image11" to img(e, 0), "image12" to img(e, 1),
        "image13" to img(e, 2), "image14" to img(e, 3), "latitude" to e.latitude.toString(),
        "location_id" to e.location_id, "longitude" to e.longitude.toString(), "manager_id" to e.manager_id,
        "name" to e.name, "place" to e.place, "price" to e.price, "req_volunteer" to free(e),
        "short_desc" to e.short_desc, "status" to eventStatus(e), "updated_at" to e.created.format(stamp))

    /** UpcomingUser / CompletedUser / AllUser */
    private fun userMap(u: User) = linkedMapOf("created_at" to u.created.format(stamp), "email" to u.email,
        "first_name" to u.first_name, "id" to u.id, "last_login" to u.lastLogin.format(stamp), "last_name" to u.last_name,
        "permissions" to emptyList<Any>(), "phone" to u.phone, "role" to "user", "updated_at" to u.updated.format(stamp))

    /** UpcomingData / CompletedData (with manager) / AllData */
    private fun enrolmentMap(en: Enrolment, user: User, withManager: Boolean): Map<String, Any?> {
        val e = event(en.event_id)!!
        val m = linkedMapOf<String, Any?>("created_at" to en.created.format(stamp), "event" to nestedEventMap(e),
            "event_id" to en.event_id, "id" to en.id, "price" to en.price, "status" to en.status,
            "translations" to emptyList<Any>(), "updated_at" to en.updated.format(stamp), "user" to userMap(user),
            "user_id" to en.user_id, "ver_code" to en.ver_code)
        if (withManager) m["manager"] = managers.filter { it.id == e.manager_id }.map { managerMap(it) }
        return m
    }

    /** EnrollData */
    private fun enrollMap(en: Enrolment) = linkedMapOf("createdAt" to en.created.format(stamp),
        "eventId" to en.event_id.toString(), "id" to en.id, "translations" to emptyList<Any>(),
        "updatedAt" to en.updated.format(stamp), "userId" to en.user_id)

    /** TransactionData */
    private fun txnMap(t: Transaction) = linkedMapOf("amount" to t.amount, "created_at" to t.created.format(stamp),
        "id" to t.id, "status" to t.status, "transaction_id" to t.transaction_id, "translations" to emptyList<Any>(),
        "type" to t.type, "updated_at" to t.created.format(stamp), "user_id" to t.user_id,
        "event_name" to (event(t.event_id)?.name ?: if (t.type == 2) "Payout request" else ""))

    /** ProfileResponseData */
    private fun profileMap(u: User) = linkedMapOf("account_holder_name" to u.account_holder_name,
        "account_number" to u.account_number, "bhim" to u.bhim, "branch" to u.branch, "category" to u.category,
        "created_at" to u.created.format(stamp), "email" to u.email, "findus" to u.findus, "first_name" to u.first_name,
        "gender" to u.gender, "google_pay" to u.google_pay, "id" to u.id, "ifsc_code" to u.ifsc_code,
        "last_name" to u.last_name, "phone" to u.phone, "phone_pe" to u.phone_pe, "photo" to u.photo,
        "place" to u.place, "referalcode" to u.referalcode, "status" to 1, "translations" to emptyList<Any>(),
        "updated_at" to u.updated.format(stamp), "user_id" to u.id, "pan" to u.pan, "cheque_image" to u.cheque_image,
        "facebook" to u.facebook, "instagram" to u.instagram, "twitter" to u.twitter, "youtube" to u.youtube,
        "member_id" to u.member_id, "dob" to u.dob, "bio" to u.bio,
        "categories" to categories.map { linkedMapOf("name" to it.name) })
}

/** Start command: `java stubs.backend.BackendMain [port]` from the project folder (default port 8080). */
object BackendMain {
    @JvmStatic
    fun main(args: Array<String>) {
        val server = BackendServer()
        server.start(args.getOrNull(0)?.toInt() ?: 8080)
        Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
        println(server.url)
    }
}
