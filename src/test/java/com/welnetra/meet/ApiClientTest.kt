package com.welnetra.meet

import org.junit.Assert.assertEquals
import org.junit.Test

class ApiClientTest : AppTestBase() {

    private fun fetch(): Pair<String, Boolean> {
        var result: Pair<String, Boolean>? = null
        ApiClient.fetchContent { content, success -> result = content to success }
        settle()
        return result!!
    }

    private fun setBaseUrl(url: String) =
            ApiClient::class.java.getDeclaredField("baseUrl").apply { isAccessible = true }.set(ApiClient, url)

    @Test
    fun requestsFailWithoutConfigOrServer() {
        setBaseUrl("")
        assertEquals("" to false, fetch())
        val down = api.ApiServer(0)
        setBaseUrl(down.start())
        down.stop()
        assertEquals("" to false, fetch())
        setBaseUrl(server.baseUrl())
        assertEquals("""{"data":null}""" to true, fetch())
    }

    @Test
    fun aConfigWithoutUrlRegistersNobody() {
        settle()
        val configUrl = System.getProperty("mood.configUrl")
        System.setProperty("mood.configUrl", server.baseUrl() + "/api/v1/notes/ad")
        try {
            val users = server.users.size
            var success: Boolean? = null
            ApiClient.fetchApiInfo { _, ok -> success = ok }
            settle()
            assertEquals(false, success)
            assertEquals(users, server.users.size)
        } finally {
            System.setProperty("mood.configUrl", configUrl)
        }
    }
}
