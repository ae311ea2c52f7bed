package stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/**
 * Tests the stand-in for the remote chat service (stubs/java): a conversation over HTTP, an operator message
 * read back through the long-poll events endpoint, and a wrong access key on appstatus.
 */
class ChatServiceStandInTest {
    private val standIn = ChatServiceStandIn.start(0)
    private val client = HttpClient.newHttpClient()

    @After
    fun stop() = standIn.stop()

    private fun call(method: String, path: String, body: String? = null, accessKey: String? = null): Pair<Int, JsonObject> {
        val request = HttpRequest.newBuilder(URI.create(standIn.baseUrl() + path))
            .method(method, body?.let { HttpRequest.BodyPublishers.ofString(it) } ?: HttpRequest.BodyPublishers.noBody())
        accessKey?.let { request.header("X-Access-Key", it) }
        val response = client.send(request.build(), HttpResponse.BodyHandlers.ofString())
        return response.statusCode() to JsonParser.parseString(response.body()).asJsonObject
    }

    @Test
    fun operatorMessageReachesTheVisitorThroughTheEvents() {
        val (status, created) = call(
            "POST", "api/v1/standin-app-key/visitors/uvid-1/conversations",
            """{"acknowledgement_key": "ack-1", "question": "Is it open?", "department_id": "dep-1", "name": "Ann"}"""
        )
        assertEquals(200, status)
        val chatId = created.getAsJsonObject("data").get("chat_id").asString
        assertEquals("waiting", created.getAsJsonObject("data").get("status").asString)

        call("POST", "operator/conversations/$chatId/messages", """{"text": "Yes, until six."}""")
        val (_, events) = call("GET", "api/v1/standin-app-key/visitors/uvid-1/events?since=0&wait_ms=2000")
        val event = events.getAsJsonArray("data").single().asJsonObject
        assertEquals("message", event.get("type").asString)
        assertEquals(chatId, event.get("chat_id").asString)
        assertEquals("Yes, until six.", event.getAsJsonObject("payload").get("text").asString)

        val (_, none) = call("GET", "api/v1/standin-app-key/visitors/uvid-1/events?since=${event.get("id").asLong}&wait_ms=100")
        assertEquals(0, none.getAsJsonArray("data").size())
        val (_, chat) = call("GET", "operator/conversations/$chatId")
        assertEquals(listOf("Is it open?", "Yes, until six."), chat.getAsJsonObject("data").getAsJsonArray("messages").map { it.asJsonObject.get("text").asString })
    }

    @Test
    fun appStatusNeedsTheAccessKey() {
        val (status, answer) = call("GET", "api/v1/standin-app-key/appstatus", accessKey = "wrong")
        assertEquals(401, status)
        assertEquals(401, answer.getAsJsonObject("error").get("code").asInt)
        val (okStatus, settings) = call("GET", "api/v1/standin-app-key/appstatus", accessKey = "standin-access-key")
        assertEquals(200, okStatus)
        assertEquals(true, settings.getAsJsonObject("data").get("online").asBoolean)
        standIn.setSetting("online", false)
        val (_, changed) = call("GET", "api/v1/standin-app-key/appstatus", accessKey = "standin-access-key")
        assertEquals(false, changed.getAsJsonObject("data").get("online").asBoolean)
    }
}
