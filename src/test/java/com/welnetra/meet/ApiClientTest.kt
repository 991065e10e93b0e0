/*
 * Tests ApiClient's content and config fetches against real local HTTP servers. Each callback
 * result is collected after settle() has drained network and background work. The cases are an
 * empty base URL, a stopped server, and config answers that lack what the client needs to
 * register.
 */
package com.welnetra.meet

import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.InetAddress
import java.net.InetSocketAddress

class ApiClientTest : AppTestBase() {

    /**
     * result!! fails the test if the callback did not run before settle() returned.
     */
    private fun fetch(): Pair<String, Boolean> {
        var result: Pair<String, Boolean>? = null
        ApiClient.fetchContent { content, success -> result = content to success }
        settle()
        return result!!
    }

    @Test
    fun requestsFailWithoutConfigOrServer() {
        settle()
        setBaseUrl("")
        assertEquals("" to false, fetch())
        // A server started on a free port and stopped at once gives a URL that nobody listens on.
        val down = api.ApiServer(0)
        setBaseUrl(down.start())
        down.stop()
        assertEquals("" to false, fetch())
        setBaseUrl(server.baseUrl())
        // Against the working server, the body comes back verbatim with success true.
        assertEquals("""{"data":null}""" to true, fetch())
    }

    private fun fetchApiInfoFrom(url: String): Boolean? {
        settle()
        // The config URL is read from a system property; the finally block restores the old value
        // so later tests still reach the shared server.
        val configUrl = System.getProperty("mood.configUrl")
        System.setProperty("mood.configUrl", url)
        try {
            var success: Boolean? = null
            ApiClient.fetchApiInfo { _, ok -> success = ok }
            settle()
            return success
        } finally {
            System.setProperty("mood.configUrl", configUrl)
        }
    }

    @Test
    fun aConfigWithoutUrlRegistersNobody() {
        settle()
        val users = server.users.size
        // The ad-notes endpoint does not answer with a config holding a url, so the fetch reports
        // false and the user count stays the same.
        assertEquals(false, fetchApiInfoFrom(server.baseUrl() + "/api/v1/notes/ad"))
        assertEquals(users, server.users.size)

        // a server whose registration answers with no user
        val odd = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Answers /config with a valid config pointing back at this server, and every other path,
        // registration included, with an empty JSON array.
        odd.createContext("/") { ex ->
            val body = (if (ex.requestURI.path == "/config") """{"url":"http://127.0.0.1:${odd.address.port}"}""" else "[]").toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        odd.start()
        try {
            assertEquals(false, fetchApiInfoFrom("http://127.0.0.1:${odd.address.port}/config"))
        } finally {
            odd.stop(0)
        }
    }
}
