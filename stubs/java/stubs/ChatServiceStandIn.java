/*
 * Stand-in for the remote chat service, for tests and local runs: a small HTTP server (JDK HttpServer and Gson
 * only) that keeps visitors, conversations, messages and events in memory and answers every call from what it
 * was sent. It is not the real service. Every answer is {"data": ...}, or {"error": {"code": N, "message": "..."}}
 * with a 4xx status (code = the HTTP status); field names are snake_case. App settings are read from
 * stubs/app-settings.json (relative to the working directory; -Dstandin.settings=FILE overrides it) and a test
 * may change them with setSetting(). The /operator/... endpoints let a person or a test act as the agent or bot:
 * each queues an event for the visitor of the chat, read by the visitor through the long-poll events endpoint.
 *   java stubs.ChatServiceStandIn [port]   (or -Dstandin.port=N; default 8765; see README.md "Starting it")
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ChatServiceStandIn {
  static final long MAX_WAIT_MS = 25000;

  private final Gson gson = new GsonBuilder().serializeNulls().create();
  private final ExecutorService executor = Executors.newCachedThreadPool();
  private final HttpServer server;
  // all state below is guarded by `this` (every method touching it is synchronized); long polls wait on it
  private final JsonObject settings;
  private final Map<String, JsonObject> visitors = new HashMap<>();            // uvid -> visitor
  private final Map<String, JsonObject> conversations = new LinkedHashMap<>(); // chat_id -> conversation
  private final Map<String, List<JsonObject>> messages = new HashMap<>();      // chat_id -> messages, time order
  private final Map<String, List<JsonObject>> events = new HashMap<>();        // uvid -> queued events
  private final List<JsonObject> operatorEvents = new ArrayList<>();           // what the visitors did, for the operators
  private final Map<String, JsonObject> files = new HashMap<>();               // message_id -> file sent by a visitor
  private long lastId;
  private boolean stopped;

  private ChatServiceStandIn(int port) throws IOException {
    String file = System.getProperty("standin.settings", "stubs/app-settings.json");
    settings = JsonParser.parseString(Files.readString(Paths.get(file))).getAsJsonObject();
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
    server.setExecutor(executor);
  }

  /** Starts it on 127.0.0.1:port (0 = a free port). */
  public static ChatServiceStandIn start(int port) {
    try {
      ChatServiceStandIn standIn = new ChatServiceStandIn(port);
      standIn.server.start();
      return standIn;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static void main(String[] args) throws InterruptedException {
    // the port: args[0], else -Dstandin.port (under Maven, -Dexec.args would also reach the build's aar-res exec step)
    ChatServiceStandIn standIn = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "8765")));
    System.out.println("Chat service stand-in (not the real service) serving at " + standIn.baseUrl());
    new CountDownLatch(1).await();
  }

  public int port() { return server.getAddress().getPort(); }

  public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

  public void stop() {
    synchronized (this) {
      stopped = true;
      notifyAll();
    }
    server.stop(0);
    executor.shutdownNow();
  }

  /** Replaces one app setting at run time, e.g. setSetting("online", false); value goes through Gson. */
  public synchronized void setSetting(String key, Object value) { settings.add(key, gson.toJsonTree(value)); }

  // ---- HTTP plumbing

  static final class Fail extends RuntimeException {
    final int status;

    Fail(int status, String message) {
      super(message);
      this.status = status;
    }
  }

  private void handle(HttpExchange ex) throws IOException {
    int status = 200;
    JsonObject answer;
    try {
      holdVisitorFile(ex.getRequestMethod() + ex.getRequestURI().getPath());   // a held upload reads its file late
      byte[] raw = ex.getRequestBody().readAllBytes();
      boolean fileUpload = ex.getRequestURI().getPath().endsWith("/files");   // a file upload: the body is the file itself
      String body = fileUpload ? "" : new String(raw, StandardCharsets.UTF_8);
      JsonElement json = body.isBlank() ? new JsonObject() : JsonParser.parseString(body);
      if (!json.isJsonObject()) throw new Fail(400, "the body must be a JSON object");
      answer = route(ex, ex.getRequestMethod() + ex.getRequestURI().getPath(), json.getAsJsonObject(), raw);
    } catch (Fail f) {
      status = f.status;
      answer = error(f.status, f.getMessage());
    } catch (JsonParseException | NumberFormatException e) {
      status = 400;
      answer = error(400, "bad request: " + e.getMessage());
    } catch (RuntimeException e) {
      status = 500;
      answer = error(500, "stand-in failure: " + e);
    }
    byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    ex.sendResponseHeaders(status, out.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(out);
    }
  }

  private JsonObject route(HttpExchange ex, String call, JsonObject body, byte[] raw) {
    String[] p = call.split("/");
    Map<String, String> q = query(ex.getRequestURI().getRawQuery());
    if (p.length > 3 && p[1].equals("api") && p[2].equals("v1") && !p[3].equals(setting("app_key"))) {
      throw new Fail(404, "unknown app key " + p[3]);
    }
    if (p.length > 3 && p[1].equals("visitor") && !p[3].equals(setting("screen_name"))) {
      throw new Fail(404, "unknown screen name " + p[3]);
    }
    // ---- the visitor's next message to a chat can be held back, then refused
    // POST /operator/conversations/{chat_id}/next_visitor_message {delay_ms?, fail_status?} -> the plan; the next
    // POST .../conversations/{chat_id}/messages waits delay_ms, then fails with fail_status when one is given
    if (is(p, "POST/operator/conversations/*/next_visitor_message")) return ok(planNextVisitorMessage(p[3], body));
    if (is(p, "POST/api/v1/*/conversations/*/messages")) followNextVisitorMessagePlan(p[5]);
    // ---- end of the held or refused messages block
    // GET /api/v1/{app_key}/appstatus (header X-Access-Key) -> the app settings, less the secrets
    if (is(p, "GET/api/v1/*/appstatus")) return ok(appStatus(ex.getRequestHeaders().getFirst("X-Access-Key")));
    // POST /visitor/v2/{screen_name}/visitors/{uvid}/trigger {bot_id?, acknowledgement_key?, add_conversation_only_if_one_department_present?} -> chat_id
    if (is(p, "POST/visitor/v2/*/visitors/*/trigger")) return ok(trigger(p[5], body));
    // POST /visitor/v2/{screen_name}/visitors/{uvid}/token {token} -> {access_token, refresh_token, expires_in}
    if (is(p, "POST/visitor/v2/*/visitors/*/token")) return ok(login(p[5], text(body, "token")));
    // POST /api/v1/{app_key}/visitors/{uvid}/conversations {acknowledgement_key, question, department_id, is_bot, page_title, name, email, phone} -> conversation
    if (is(p, "POST/api/v1/*/visitors/*/conversations")) return ok(newVisitorConversation(p[5], body));
    // POST /api/v1/{app_key}/conversations/{chat_id}/messages {client_message_id, text, reply_to} -> message
    if (is(p, "POST/api/v1/*/conversations/*/messages")) return ok(visitorMessage(p[5], body));
    // GET /api/v1/{app_key}/conversations/{chat_id}/messages?from_time=&limit= -> messages after from_time, + more_data_available
    if (is(p, "GET/api/v1/*/conversations/*/messages")) {
      return messagesPage(p[5], Long.parseLong(q.getOrDefault("from_time", "0")), Integer.parseInt(q.getOrDefault("limit", "50")));
    }
    // GET /api/v1/{app_key}/visitors/{uvid}/events?since=&wait_ms= -> events with id > since (long poll, wait <= 25 s)
    if (is(p, "GET/api/v1/*/visitors/*/events")) {
      return ok(events(p[5], Long.parseLong(q.getOrDefault("since", "0")), Long.parseLong(q.getOrDefault("wait_ms", "0"))));
    }
    // Visitor calls that change a conversation; each stores what it was sent and queues an operator event
    // POST /api/v1/{app_key}/conversations/{chat_id}/reopen {question, client_message_id} -> {conversation, message}
    if (is(p, "POST/api/v1/*/conversations/*/reopen")) return ok(reopen(p[5], body));
    // POST /api/v1/{app_key}/conversations/{chat_id}/close -> conversation, "ended"
    if (is(p, "POST/api/v1/*/conversations/*/close")) return ok(visitorEnd(p[5], "ended", "visitor_ended", body));
    // POST /api/v1/{app_key}/conversations/{chat_id}/missed {timed_out} -> conversation, "missed"
    if (is(p, "POST/api/v1/*/conversations/*/missed")) return ok(visitorEnd(p[5], "missed", "visitor_missed", body));
    // POST /api/v1/{app_key}/conversations/{chat_id}/join_proactive {question, client_message_id, proactive_time} -> {conversation, message}
    if (is(p, "POST/api/v1/*/conversations/*/join_proactive")) return ok(joinProactive(p[5], body));
    // POST /api/v1/{app_key}/conversations/{chat_id}/transfer {department_id} -> conversation, "waiting" for an operator
    if (is(p, "POST/api/v1/*/conversations/*/transfer")) return ok(transfer(p[5], body));
    // POST /api/v1/{app_key}/conversations/{chat_id}/transcript {emails} -> {emails, transcript}
    if (is(p, "POST/api/v1/*/conversations/*/transcript")) return ok(emailTranscript(p[5], body));
    // POST /api/v1/{app_key}/conversations/{chat_id}/typing_preview {text, sid} -> conversation
    if (is(p, "POST/api/v1/*/conversations/*/typing_preview")) return ok(record(p[5], "typing_preview", "visitor_typing", body));
    // POST /api/v1/{app_key}/conversations/{chat_id}/translation_consent {language, consent} -> conversation
    if (is(p, "POST/api/v1/*/conversations/*/translation_consent")) return ok(record(p[5], "translation_consent", "translation_consent", body));
    // POST /api/v1/{app_key}/conversations/{chat_id}/feedback {rating, comment} -> conversation
    if (is(p, "POST/api/v1/*/conversations/*/feedback")) return ok(record(p[5], "feedback", "visitor_feedback", body));
    // POST /api/v1/{app_key}/visitors/{uvid}/form_answers {chat_id, acknowledgement_key, message_id, text, meta, avuid} -> the answer
    if (is(p, "POST/api/v1/*/visitors/*/form_answers")) return ok(formAnswer(p[5], body));
    // ---- message actions: the visitor edits or deletes a message it sent
    // PUT /api/v1/{app_key}/conversations/{chat_id}/messages/{message_id} {text} -> message, edited true; ended chat 400
    if (is(p, "PUT/api/v1/*/conversations/*/messages/*")) return ok(editVisitorMessage(p[5], p[7], body));
    // DELETE /api/v1/{app_key}/conversations/{chat_id}/messages/{message_id} -> the removed message
    if (is(p, "DELETE/api/v1/*/conversations/*/messages/*")) return ok(deleteVisitorMessage(p[5], p[7]));
    // ---- held uploads
    // POST /operator/conversations/{chat_id}/hold_next_visitor_file {hold_ms} -> the plan; the next
    // POST .../conversations/{chat_id}/files waits hold_ms before it reads the file (an upload in progress meanwhile)
    if (is(p, "POST/operator/conversations/*/hold_next_visitor_file")) return ok(planHeldVisitorFile(p[3], body));
    // ---- end of held uploads
    // GET /operator/events?since= -> the operators' events with id > since
    if (is(p, "GET/operator/events")) return ok(operatorEvents(Long.parseLong(q.getOrDefault("since", "0"))));
    // GET /operator/visitors/{uvid} -> the visitor (triggers, form answers)
    if (is(p, "GET/operator/visitors/*")) return ok(visitorCopy(p[3]));
    // POST /operator/conversations/{chat_id}/join {name, email} -> conversation; event operator_joined
    if (is(p, "POST/operator/conversations/*/join")) return ok(join(p[3], body));
    // POST /operator/conversations/{chat_id}/messages {text, card?, translated?} -> message; event message
    if (is(p, "POST/operator/conversations/*/messages")) return ok(operatorMessage(p[3], body));
    // POST /operator/conversations/{chat_id}/typing {typing} -> conversation; event typing
    if (is(p, "POST/operator/conversations/*/typing")) return ok(typing(p[3], flag(body, "typing")));
    // POST /operator/conversations/{chat_id}/end -> conversation; event chat_ended
    if (is(p, "POST/operator/conversations/*/end")) return ok(end(p[3]));
    // POST /operator/conversations/{chat_id}/request_log -> conversation; event request_log
    if (is(p, "POST/operator/conversations/*/request_log")) return ok(requestLog(p[3]));
    // GET /operator/conversations/{chat_id} -> the conversation with its messages
    if (is(p, "GET/operator/conversations/*")) return ok(conversationWithMessages(p[3]));
    // POST /operator/visitors/{uvid}/proactive {name, text, department_id?} -> conversation; event proactive_chat
    if (is(p, "POST/operator/visitors/*/proactive")) return ok(proactive(p[3], body));
    // POST /operator/visitors/{uvid}/trigger {bot_id?} -> chat_id, as the visitor trigger
    if (is(p, "POST/operator/visitors/*/trigger")) return ok(trigger(p[3], body));
    // Files, pictures and voice notes:
    // POST /api/v1/{app_key}/conversations/{chat_id}/files?client_message_id=&file_name=&text= (body: the file's bytes,
    //   Content-Type: the file's type) -> message with file {name, type, size}; no event
    if (is(p, "POST/api/v1/*/conversations/*/files")) {
      return ok(visitorFile(p[5], q, ex.getRequestHeaders().getFirst("Content-Type"), raw));
    }
    // GET /operator/files/{message_id} -> {name, type, size, content (base64)}
    if (is(p, "GET/operator/files/*")) return ok(storedFile(p[3]));
    // ---- queue and end-chat timer, as the operators' side sets them
    // POST /operator/conversations/{chat_id}/queue {position, wait_per_position (s)} -> conversation; event queue_position
    if (is(p, "POST/operator/conversations/*/queue")) return ok(queuePosition(p[3], body));
    // POST /operator/conversations/{chat_id}/end_timer {seconds} -> conversation; event chat_timer_started
    if (is(p, "POST/operator/conversations/*/end_timer")) return ok(endTimer(p[3], body));
    // DELETE /operator/conversations/{chat_id}/end_timer -> conversation; event chat_timer_stopped
    if (is(p, "DELETE/operator/conversations/*/end_timer")) return ok(stopEndTimer(p[3]));
    throw new Fail(404, "no such endpoint: " + call.replaceFirst("/", " /"));
  }

  // ---- plans for the visitor's next message, chat_id -> {delay_ms?, fail_status?}
  private final Map<String, JsonObject> nextVisitorMessagePlans = new HashMap<>();

  private synchronized JsonObject planNextVisitorMessage(String chatId, JsonObject body) {
    if (!conversations.containsKey(chatId)) throw new Fail(404, "unknown conversation " + chatId);
    nextVisitorMessagePlans.put(chatId, body);
    return body;
  }

  /** Runs outside the lock, so a held message does not hold back the other calls. */
  private void followNextVisitorMessagePlan(String chatId) {
    JsonObject plan;
    synchronized (this) {
      plan = nextVisitorMessagePlans.remove(chatId);
    }
    if (plan == null) return;
    if (plan.has("delay_ms")) {
      try {
        Thread.sleep(plan.get("delay_ms").getAsLong());
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    if (plan.has("fail_status")) throw new Fail(plan.get("fail_status").getAsInt(), "the message was refused as planned");
  }
  // ---- end of the message plans

  // ---- held uploads, chat_id -> hold_ms
  private final Map<String, Long> heldVisitorFiles = new HashMap<>();

  private synchronized JsonObject planHeldVisitorFile(String chatId, JsonObject body) {
    chat(chatId);
    heldVisitorFiles.put(chatId, body.get("hold_ms").getAsLong());
    return body;
  }

  /** Runs outside the lock; a visitor that gives up meanwhile leaves the file unread, and nothing is stored. */
  private void holdVisitorFile(String call) {
    String[] p = call.split("/");
    if (!is(p, "POST/api/v1/*/conversations/*/files")) return;
    Long holdMs;
    synchronized (this) {
      holdMs = heldVisitorFiles.remove(p[5]);
    }
    if (holdMs == null) return;
    try {
      Thread.sleep(holdMs);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
  // ---- end of held uploads

  /** p is METHOD/seg/seg..., pattern the same with * for any one segment. */
  private static boolean is(String[] p, String pattern) {
    String[] want = pattern.split("/");
    if (want.length != p.length) return false;
    for (int i = 0; i < want.length; i++) if (!want[i].equals("*") && !want[i].equals(p[i])) return false;
    return true;
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> q = new HashMap<>();
    if (raw == null) return q;
    for (String pair : raw.split("&")) {
      int i = pair.indexOf('=');
      if (i > 0 && i < pair.length() - 1) {
        q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
      }
    }
    return q;
  }

  private static JsonObject ok(JsonElement data) {
    JsonObject answer = new JsonObject();
    answer.add("data", data);
    return answer;
  }

  private static JsonObject error(int code, String message) {
    JsonObject error = new JsonObject();
    error.addProperty("code", code);
    error.addProperty("message", message);
    JsonObject answer = new JsonObject();
    answer.add("error", error);
    return answer;
  }

  private static String text(JsonObject o, String key) {
    JsonElement e = o.get(key);
    if (e == null || e.isJsonNull()) return null;
    if (!e.isJsonPrimitive()) throw new Fail(400, key + " must be a string");
    return e.getAsString();
  }

  private static boolean flag(JsonObject o, String key) {
    JsonElement e = o.get(key);
    return e != null && e.isJsonPrimitive() && e.getAsBoolean();
  }

  private static JsonObject object(Object... keysAndValues) {
    JsonObject o = new JsonObject();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      Object v = keysAndValues[i + 1];
      JsonElement e = v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
          : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
          : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString());
      o.add((String) keysAndValues[i], e);
    }
    return o;
  }

  // ---- the service

  private synchronized String setting(String key) { return text(settings, key); }

  private synchronized JsonObject appStatus(String accessKey) {
    if (!Objects.equals(accessKey, text(settings, "access_key"))) throw new Fail(401, "wrong access key");
    JsonObject s = settings.deepCopy();
    s.remove("_about");
    s.remove("access_key");
    s.remove("valid_login_tokens");
    return s;
  }

  private synchronized JsonObject visitor(String uvid) {
    return visitors.computeIfAbsent(uvid, id -> object("uvid", id, "triggers", new JsonArray(), "access_token", null));
  }

  private synchronized JsonElement trigger(String uvid, JsonObject body) {
    String botId = text(body, "bot_id");
    String ack = text(body, "acknowledgement_key");
    boolean oneDepartmentOnly = flag(body, "add_conversation_only_if_one_department_present");
    visitor(uvid).getAsJsonArray("triggers").add(object("bot_id", botId, "acknowledgement_key", ack,
        "add_conversation_only_if_one_department_present", oneDepartmentOnly, "time", System.currentTimeMillis()));
    JsonObject bot = null;
    for (JsonElement b : settings.getAsJsonArray("bots")) {
      if (botId == null || botId.equals(text(b.getAsJsonObject(), "id"))) {
        bot = b.getAsJsonObject();
        break;
      }
    }
    if (bot == null) throw new Fail(404, botId == null ? "no bot in the settings" : "no bot with id " + botId);
    JsonArray departments = settings.getAsJsonArray("departments");
    if (oneDepartmentOnly && departments.size() != 1) return JsonNull.INSTANCE;
    String department = departments.size() == 1 ? text(departments.get(0).getAsJsonObject(), "id") : null;
    JsonObject chat = newConversation(uvid, "open", object("acknowledgement_key", ack, "question", null,
        "department_id", department, "is_bot", true, "page_title", null, "name", null, "email", null, "phone", null));
    chat.add("attender", object("id", text(bot, "id"), "name", text(bot, "name"), "email", null, "is_bot", true));
    JsonObject message = addMessage(chat, "bot", text(bot, "name"), object("text", text(bot, "first_message")));
    String chatId = text(chat, "chat_id");
    queue(uvid, "triggered_chat", chatId, object("conversation", chat.deepCopy(), "message", message.deepCopy()));
    return new JsonPrimitive(chatId);
  }

  private synchronized JsonObject login(String uvid, String token) {
    boolean valid = false;
    for (JsonElement t : settings.getAsJsonArray("valid_login_tokens")) valid |= t.getAsString().equals(token);
    if (!valid) throw new Fail(401, "invalid login token");
    JsonObject tokens = object("access_token", UUID.randomUUID().toString(), "refresh_token", UUID.randomUUID().toString(), "expires_in", 3600);
    visitor(uvid).add("access_token", tokens.get("access_token"));
    return tokens;
  }

  private synchronized JsonObject newVisitorConversation(String uvid, JsonObject body) {
    String department = text(body, "department_id");
    boolean known = department == null;
    for (JsonElement d : settings.getAsJsonArray("departments")) known |= Objects.equals(department, text(d.getAsJsonObject(), "id"));
    if (!known) throw new Fail(400, "unknown department_id " + department);
    String question = text(body, "question");
    boolean isBot = flag(body, "is_bot");
    if (!isBot && (question == null || question.isBlank())) throw new Fail(400, "question is required");
    JsonObject fields = object("acknowledgement_key", text(body, "acknowledgement_key"), "question", question,
        "department_id", department, "is_bot", isBot, "page_title", text(body, "page_title"),
        "name", text(body, "name"), "email", text(body, "email"), "phone", text(body, "phone"));
    JsonObject chat = newConversation(uvid, flag(settings, "online") ? "waiting" : "missed", fields);
    if (question != null && !question.isBlank()) {
      addMessage(chat, "visitor", text(body, "name"), object("client_message_id", text(body, "acknowledgement_key"), "text", question));
    }
    return chat.deepCopy();
  }

  private synchronized JsonObject newConversation(String uvid, String status, JsonObject fields) {
    visitor(uvid);
    long n = ++lastId;
    JsonObject chat = object("chat_id", "chat-" + n, "conversation_id", "conv-" + n, "visitor_id", uvid, "status", status,
        "attender", null, "created_time", System.currentTimeMillis(), "ended_time", null);
    for (Map.Entry<String, JsonElement> f : fields.entrySet()) chat.add(f.getKey(), f.getValue());
    conversations.put("chat-" + n, chat);
    messages.put("chat-" + n, new ArrayList<>());
    return chat;
  }

  private synchronized JsonObject chat(String chatId) {
    JsonObject chat = conversations.get(chatId);
    if (chat == null) throw new Fail(404, "no conversation " + chatId);
    return chat;
  }

  /** Stores a message: server time (rising in each chat), sequence id (1, 2, ... in each chat). */
  private synchronized JsonObject addMessage(JsonObject chat, String sender, String senderName, JsonObject fields) {
    List<JsonObject> list = messages.get(text(chat, "chat_id"));
    long time = System.currentTimeMillis();
    if (!list.isEmpty()) time = Math.max(time, list.get(list.size() - 1).get("time").getAsLong() + 1);
    JsonObject message = object("message_id", "msg-" + (++lastId), "chat_id", text(chat, "chat_id"), "sequence_id", list.size() + 1,
        "sender", sender, "sender_name", senderName, "client_message_id", null, "text", null, "card", null,
        "reply_to", null, "translated", false, "time", time);
    for (Map.Entry<String, JsonElement> f : fields.entrySet()) message.add(f.getKey(), f.getValue());
    list.add(message);
    return message;
  }

  private synchronized JsonObject visitorMessage(String chatId, JsonObject body) {
    JsonObject chat = chat(chatId);
    String text = text(body, "text");
    if (text == null || text.isEmpty()) throw new Fail(400, "text is required");
    if ("ended".equals(text(chat, "status"))) throw new Fail(400, "conversation " + chatId + " has ended");
    String clientId = text(body, "client_message_id");
    for (JsonObject m : messages.get(chatId)) {
      if (clientId != null && clientId.equals(text(m, "client_message_id"))) return m.deepCopy();   // sent twice
    }
    return addMessage(chat, "visitor", text(chat, "name"), object("client_message_id", clientId, "text", text, "reply_to", text(body, "reply_to"))).deepCopy();
  }

  private synchronized JsonObject messagesPage(String chatId, long fromTime, int limit) {
    chat(chatId);
    if (limit <= 0) throw new Fail(400, "limit must be positive");
    JsonArray page = new JsonArray();
    boolean more = false;
    for (JsonObject m : messages.get(chatId)) {
      if (m.get("time").getAsLong() <= fromTime) continue;
      if (page.size() == limit) {
        more = true;
        break;
      }
      page.add(m.deepCopy());
    }
    JsonObject answer = ok(page);
    answer.addProperty("more_data_available", more);
    return answer;
  }

  private synchronized void queue(String uvid, String type, String chatId, JsonObject payload) {
    events.computeIfAbsent(uvid, id -> new ArrayList<>()).add(object("id", ++lastId, "type", type, "chat_id", chatId,
        "time", System.currentTimeMillis(), "payload", payload));
    notifyAll();
  }

  private synchronized JsonArray events(String uvid, long since, long waitMs) {
    long deadline = System.currentTimeMillis() + Math.min(Math.max(waitMs, 0), MAX_WAIT_MS);
    while (true) {
      JsonArray found = new JsonArray();
      for (JsonObject e : events.getOrDefault(uvid, List.of())) if (e.get("id").getAsLong() > since) found.add(e.deepCopy());
      long left = deadline - System.currentTimeMillis();
      if (found.size() > 0 || left <= 0 || stopped) return found;
      try {
        wait(left);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return found;
      }
    }
  }

  private synchronized JsonObject join(String chatId, JsonObject body) {
    JsonObject chat = chat(chatId);
    String name = text(body, "name");
    JsonObject attender = object("id", null, "name", name == null ? "Operator" : name, "email", text(body, "email"), "is_bot", false);
    chat.add("attender", attender);
    chat.addProperty("status", "open");
    queue(text(chat, "visitor_id"), "operator_joined", chatId, object("attender", attender.deepCopy(), "status", "open"));
    return chat.deepCopy();
  }

  private synchronized JsonObject operatorMessage(String chatId, JsonObject body) {
    JsonObject chat = chat(chatId);
    JsonElement card = body.get("card");
    if (text(body, "text") == null && (card == null || card.isJsonNull())) throw new Fail(400, "text or card is required");
    JsonObject attender = chat.get("attender").isJsonNull() ? null : chat.getAsJsonObject("attender");
    boolean bot = attender != null && flag(attender, "is_bot");
    JsonObject message = addMessage(chat, bot ? "bot" : "operator", attender == null ? "Operator" : text(attender, "name"),
        object("text", text(body, "text"), "card", card, "translated", flag(body, "translated")));
    queue(text(chat, "visitor_id"), "message", chatId, message.deepCopy());
    return message.deepCopy();
  }

  private synchronized JsonObject typing(String chatId, boolean typing) {
    JsonObject chat = chat(chatId);
    JsonObject attender = chat.get("attender").isJsonNull() ? null : chat.getAsJsonObject("attender");
    queue(text(chat, "visitor_id"), "typing", chatId, object("typing", typing, "sender_name", attender == null ? "Operator" : text(attender, "name")));
    return chat.deepCopy();
  }

  private synchronized JsonObject end(String chatId) {
    JsonObject chat = chat(chatId);
    chat.addProperty("status", "ended");
    chat.addProperty("ended_time", System.currentTimeMillis());
    queue(text(chat, "visitor_id"), "chat_ended", chatId, object("status", "ended", "ended_time", chat.get("ended_time")));
    return chat.deepCopy();
  }

  private synchronized JsonObject requestLog(String chatId) {
    JsonObject chat = chat(chatId);
    queue(text(chat, "visitor_id"), "request_log", chatId, new JsonObject());
    return chat.deepCopy();
  }

  private synchronized JsonObject conversationWithMessages(String chatId) {
    JsonObject chat = chat(chatId).deepCopy();
    JsonArray list = new JsonArray();
    for (JsonObject m : messages.get(chatId)) list.add(m.deepCopy());
    chat.add("messages", list);
    return chat;
  }

  private synchronized JsonObject proactive(String uvid, JsonObject body) {
    String text = text(body, "text");
    if (text == null || text.isEmpty()) throw new Fail(400, "text is required");
    String name = text(body, "name") == null ? "Operator" : text(body, "name");
    // the operator's department, when given
    JsonObject chat = newConversation(uvid, "open", object("acknowledgement_key", null, "question", null, "department_id", text(body, "department_id"),
        "is_bot", false, "page_title", null, "name", null, "email", null, "phone", null));
    chat.add("attender", object("id", null, "name", name, "email", null, "is_bot", false));
    JsonObject message = addMessage(chat, "operator", name, object("text", text));
    queue(uvid, "proactive_chat", text(chat, "chat_id"), object("conversation", chat.deepCopy(), "message", message.deepCopy()));
    return chat.deepCopy();
  }

  // ---- visitor calls for the operators to see

  private synchronized void queueForOperators(String type, String chatId, JsonObject payload) {
    operatorEvents.add(object("id", ++lastId, "type", type, "chat_id", chatId, "time", System.currentTimeMillis(), "payload", payload));
  }

  private synchronized JsonArray operatorEvents(long since) {
    JsonArray found = new JsonArray();
    for (JsonObject e : operatorEvents) if (e.get("id").getAsLong() > since) found.add(e.deepCopy());
    return found;
  }

  private synchronized JsonObject visitorCopy(String uvid) {
    if (!visitors.containsKey(uvid)) throw new Fail(404, "no visitor " + uvid);
    return visitors.get(uvid).deepCopy();
  }

  /** Keeps the body under the key in the conversation (a list of all sent) and tells the operators. */
  private synchronized JsonObject record(String chatId, String key, String eventType, JsonObject body) {
    JsonObject chat = chat(chatId);
    if (!chat.has(key)) chat.add(key, new JsonArray());
    JsonObject entry = body.deepCopy();
    entry.addProperty("time", System.currentTimeMillis());
    chat.getAsJsonArray(key).add(entry);
    queueForOperators(eventType, chatId, body.deepCopy());
    return chat.deepCopy();
  }

  private synchronized JsonObject reopen(String chatId, JsonObject body) {
    JsonObject chat = chat(chatId);
    String question = text(body, "question");
    if (question == null || question.isBlank()) throw new Fail(400, "question is required");
    String status = text(chat, "status");
    if (!"ended".equals(status) && !"missed".equals(status)) throw new Fail(400, "conversation " + chatId + " is " + status);
    chat.addProperty("status", flag(settings, "online") ? "waiting" : "missed");
    chat.add("ended_time", JsonNull.INSTANCE);
    chat.add("attender", JsonNull.INSTANCE);
    JsonObject message = addMessage(chat, "visitor", text(chat, "name"), object("client_message_id", text(body, "client_message_id"), "text", question));
    queueForOperators("reopened", chatId, object("question", question));
    return object("conversation", chat.deepCopy(), "message", message.deepCopy());
  }

  private synchronized JsonObject visitorEnd(String chatId, String status, String eventType, JsonObject body) {
    JsonObject chat = chat(chatId);
    if ("ended".equals(text(chat, "status"))) throw new Fail(400, "conversation " + chatId + " has ended");
    chat.addProperty("status", status);
    chat.addProperty("ended_time", System.currentTimeMillis());
    queueForOperators(eventType, chatId, body.deepCopy());
    return chat.deepCopy();
  }

  private synchronized JsonObject joinProactive(String chatId, JsonObject body) {
    JsonObject chat = chat(chatId);
    String question = text(body, "question");
    if (question == null || question.isBlank()) throw new Fail(400, "question is required");
    if (!"open".equals(text(chat, "status"))) throw new Fail(400, "conversation " + chatId + " is " + text(chat, "status"));
    chat.addProperty("joined", true);
    chat.add("proactive_time", body.get("proactive_time") == null ? JsonNull.INSTANCE : body.get("proactive_time"));
    JsonObject message = addMessage(chat, "visitor", text(chat, "name"), object("client_message_id", text(body, "client_message_id"), "text", question));
    queueForOperators("proactive_joined", chatId, object("question", question));
    return object("conversation", chat.deepCopy(), "message", message.deepCopy());
  }

  private synchronized JsonObject transfer(String chatId, JsonObject body) {
    JsonObject chat = chat(chatId);
    JsonObject attender = chat.get("attender").isJsonNull() ? null : chat.getAsJsonObject("attender");
    if (attender == null || !flag(attender, "is_bot")) throw new Fail(400, "conversation " + chatId + " is not with a bot");
    if (text(body, "department_id") != null) chat.add("department_id", body.get("department_id"));
    chat.addProperty("status", "waiting");
    chat.addProperty("is_bot", false);
    chat.add("attender", JsonNull.INSTANCE);
    queueForOperators("transfer_requested", chatId, object("department_id", text(chat, "department_id")));
    return chat.deepCopy();
  }

  private synchronized JsonObject emailTranscript(String chatId, JsonObject body) {
    JsonObject chat = chat(chatId);
    JsonElement emails = body.get("emails");
    if (emails == null || !emails.isJsonArray() || emails.getAsJsonArray().size() == 0) throw new Fail(400, "emails is required");
    JsonArray trimmed = new JsonArray();
    for (JsonElement e : emails.getAsJsonArray()) {
      if (!e.isJsonPrimitive() || !e.getAsString().trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "not an email address: " + e);
      trimmed.add(e.getAsString().trim());
    }
    StringBuilder transcript = new StringBuilder();
    for (JsonObject m : messages.get(chatId)) {
      if (text(m, "text") != null) transcript.append(text(m, "sender_name") == null ? text(m, "sender") : text(m, "sender_name")).append(": ").append(text(m, "text")).append('\n');
    }
    JsonObject sent = object("emails", trimmed, "transcript", transcript.toString());
    record(chatId, "transcript_emails", "transcript_emailed", sent);
    return sent;
  }

  // ---- message actions

  private synchronized JsonObject visitorOwnMessage(String chatId, String messageId) {
    for (JsonObject m : messages.get(chatId)) {
      if (messageId.equals(text(m, "message_id"))) {
        if (!"visitor".equals(text(m, "sender"))) throw new Fail(400, "message " + messageId + " is not the visitor's");
        return m;
      }
    }
    throw new Fail(404, "no message " + messageId + " in " + chatId);
  }

  private synchronized JsonObject editVisitorMessage(String chatId, String messageId, JsonObject body) {
    JsonObject chat = chat(chatId);
    String text = text(body, "text");
    if (text == null || text.isEmpty()) throw new Fail(400, "text is required");
    if ("ended".equals(text(chat, "status"))) throw new Fail(400, "conversation " + chatId + " has ended");
    JsonObject m = visitorOwnMessage(chatId, messageId);
    m.addProperty("text", text);
    m.addProperty("edited", true);
    queueForOperators("visitor_message_edited", chatId, m.deepCopy());
    return m.deepCopy();
  }

  private synchronized JsonObject deleteVisitorMessage(String chatId, String messageId) {
    chat(chatId);
    JsonObject m = visitorOwnMessage(chatId, messageId);
    messages.get(chatId).remove(m);
    queueForOperators("visitor_message_deleted", chatId, m.deepCopy());
    return m.deepCopy();
  }

  private synchronized JsonObject formAnswer(String uvid, JsonObject body) {
    if (text(body, "text") == null) throw new Fail(400, "text is required");
    JsonObject visitor = visitor(uvid);
    if (!visitor.has("form_answers")) visitor.add("form_answers", new JsonArray());
    JsonObject answer = body.deepCopy();
    answer.addProperty("time", System.currentTimeMillis());
    visitor.getAsJsonArray("form_answers").add(answer);
    queueForOperators("form_answer", text(body, "chat_id"), body.deepCopy());
    return answer.deepCopy();
  }

  // ---- files sent by visitors

  private synchronized JsonObject visitorFile(String chatId, Map<String, String> q, String contentType, byte[] bytes) {
    JsonObject chat = chat(chatId);
    String name = q.get("file_name");
    if (name == null || name.isEmpty()) throw new Fail(400, "file_name is required");
    if (bytes.length == 0) throw new Fail(400, "the file is empty");
    if ("ended".equals(text(chat, "status"))) throw new Fail(400, "conversation " + chatId + " has ended");
    String clientId = q.get("client_message_id");
    for (JsonObject m : messages.get(chatId)) {
      if (clientId != null && clientId.equals(text(m, "client_message_id"))) return m.deepCopy();   // sent twice
    }
    String type = contentType == null ? "application/octet-stream" : contentType;
    JsonObject file = object("name", name, "type", type, "size", bytes.length);
    JsonObject message = addMessage(chat, "visitor", text(chat, "name"), object("client_message_id", clientId, "text", q.get("text"), "file", file));
    JsonObject stored = file.deepCopy();
    stored.addProperty("content", java.util.Base64.getEncoder().encodeToString(bytes));
    files.put(text(message, "message_id"), stored);
    return message.deepCopy();
  }

  private synchronized JsonObject storedFile(String messageId) {
    JsonObject file = files.get(messageId);
    if (file == null) throw new Fail(404, "no file for message " + messageId);
    return file.deepCopy();
  }

  // ---- queue and end-chat timer

  private synchronized JsonObject queuePosition(String chatId, JsonObject body) {
    JsonObject chat = chat(chatId);
    if (!"waiting".equals(text(chat, "status"))) throw new Fail(400, "conversation " + chatId + " is not waiting");
    if (!body.has("position") || body.get("position").getAsInt() <= 0) throw new Fail(400, "a positive position is required");
    int waitPerPosition = body.has("wait_per_position") ? body.get("wait_per_position").getAsInt() : 0;
    JsonObject queue = object("position", body.get("position").getAsInt(), "wait_per_position", waitPerPosition, "start_time", System.currentTimeMillis());
    chat.add("queue", queue);
    queue(text(chat, "visitor_id"), "queue_position", chatId, queue.deepCopy());
    return chat.deepCopy();
  }

  private synchronized JsonObject endTimer(String chatId, JsonObject body) {
    JsonObject chat = chat(chatId);
    if (!"open".equals(text(chat, "status"))) throw new Fail(400, "conversation " + chatId + " is " + text(chat, "status"));
    if (!body.has("seconds") || body.get("seconds").getAsInt() <= 0) throw new Fail(400, "positive seconds are required");
    JsonObject timer = object("start_time", System.currentTimeMillis(), "seconds", body.get("seconds").getAsInt());
    chat.add("end_timer", timer);
    queue(text(chat, "visitor_id"), "chat_timer_started", chatId, timer.deepCopy());
    return chat.deepCopy();
  }

  private synchronized JsonObject stopEndTimer(String chatId) {
    JsonObject chat = chat(chatId);
    if (!chat.has("end_timer") || chat.get("end_timer").isJsonNull()) throw new Fail(400, "conversation " + chatId + " has no end-chat timer");
    chat.add("end_timer", JsonNull.INSTANCE);
    queue(text(chat, "visitor_id"), "chat_timer_stopped", chatId, new JsonObject());
    return chat.deepCopy();
  }
}
