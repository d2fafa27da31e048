/*
 * Starts a JDK HttpServer on a free loopback port before each test and points the app at it
 * through the zenratia.backend property. The handler keeps the last request's body and headers and
 * replies with whatever answer holds. Each test sets answer, calls a repository under runBlocking
 * and inspects what was sent and what came back. stopServer clears the property and loginState so
 * that no test inherits them.
 */
package com.dallalor.zenratia.net

import android.os.Looper
import com.dallalor.core.util.AESOperator
import com.dallalor.zenratia.data.SP_KEY_TOKEN
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.net.repository.LoginRepository
import com.dallalor.zenratia.net.repository.UserRepository
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration

/**
 * The app's encrypted protocol through its own services, client and converters, against a loopback
 * server that records what arrives and answers the body each test sets.
 */
@RunWith(RobolectricTestRunner::class)
class EncryptedProtocolTest {
    private lateinit var server: HttpServer
    private var answer = ""
    /**
     * Overwritten by every request, so only the last call can be inspected.
     */
    private var sentBody = ""
    private var sentHeaders: Map<String, String> = emptyMap()

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            sentBody = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            // Keys are lower-cased and only the first value is kept, so a lookup such as "sign"
            // works whatever case the client used.
            sentHeaders = ex.requestHeaders.mapKeys { it.key.lowercase() }.mapValues { it.value.first() }
            val bytes = answer.toByteArray()
            // A length of -1 tells HttpServer there is no body, which is how the empty answer goes
            // out.
            ex.sendResponseHeaders(200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        // Port 0 let the system pick the port, so the real one is read back here.
        System.setProperty("zenratia.backend", "http://127.0.0.1:${server.address.port}")
    }

    @After
    fun stopServer() {
        server.stop(0)
        System.clearProperty("zenratia.backend")
        loginState = false
    }

    /** A log-in body goes out AES-encrypted and signed; the encrypted answer reads back as a BaseEntity. */
    @Test
    fun requestIsEncryptedAndAnswerDecrypted() {
        answer = AESOperator.encrypt("{\"code\":\"200\",\"message\":\"ok\",\"data\":{\"ID\":\"7\",\"mobile\":\"13800000001\"}}")
        val entity = runBlocking {
            LoginRepository.instance.mobilePwdLogin(mutableMapOf("mobile" to "13800000001", "password" to "pw1"))
        }
        // The phone number must not appear as plain text in the body.
        assertFalse(sentBody.contains("13800000001"))
        val sent = JsonParser.parseString(AESOperator.decrypt(sentBody)).asJsonObject
        assertEquals("13800000001", sent["mobile"].asString)
        assertEquals("pw1", sent["password"].asString)
        assertNotNull(sentHeaders["sign"])
        assertNotNull(sentHeaders["signtime"])
        assertTrue(entity.isSuccess)
        assertEquals("7", entity.data.ID)
        assertEquals("13800000001", entity.data.mobile)
    }

    /** An empty answer gives -100, text that is no cipher text -1000, cipher text of no JSON -1001. */
    @Test
    fun emptyOrNonJsonAnswerGivesItsErrorCode() {
        // Each answer is set just before its call, so the three codes come back in the same order.
        val codes = listOf("", "server error page", AESOperator.encrypt("busy")).map {
            answer = it
            runBlocking { UserRepository.instance.myUserInfo() }.code
        }
        assertEquals(listOf("-100", "-1000", "-1001"), codes)
    }

    /** A 401 answer while logged in logs the user out: the token goes and loginState turns false. */
    @Test
    fun unauthorizedWhileLoggedInLogsOut() {
        // The user is logged in first, since the logout on 401 is expected only in that state.
        loginState = true
        SharePreferencesUtil.saveString(SP_KEY_TOKEN, "t-401")
        answer = AESOperator.encrypt("{\"code\":\"401\",\"message\":\"请先登录\"}")
        val entity = runBlocking { UserRepository.instance.myUserInfo() }
        assertEquals("t-401", sentHeaders["token"])
        assertFalse(entity.isSuccess)
        // The logout is checked only after the main looper has run for 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertFalse(loginState)
        // The saved token is cleared to an empty string.
        assertEquals("", SharePreferencesUtil.getString(SP_KEY_TOKEN))
    }
}
