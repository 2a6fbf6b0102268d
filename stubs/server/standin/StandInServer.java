/*
 * Stand-in for the app's IM/API server, which is another program and is not rebuilt here.
 * In-memory state loaded from a seed JSON file (users, groups with their settings, members, roles, notices
 * and robots; join requests; each user's contacts and conversations with their flags, read receipts and
 * last message; the messages of every chat; files); it applies and stores what clients send.
 * Every call is a JSON POST to /im/<method> or /api/<ApiClass>, answered with the envelope
 * {"code":200,"msg":...,"data":...}; any other code is a failure. Files are served under /files/ with
 * Range support, over plain sockets so that headers go out spelled as written (Aria reads "Content-Length").
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.StandInServer
 *      -Dexec.args="stubs/seed.json 8080"
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    interface Handler {
        JsonElement handle(JsonObject body, String uid) throws Failure;
    }

    static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final int CHUNK = 8192;
    private static final byte[] ENCRYPTED_MAGIC = "EFENC1".getBytes(StandardCharsets.US_ASCII);
    private static final int ENCRYPTED_KEY = 0x5A;

    private final ServerSocket socket;
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    private final JsonObject db;
    private final Map<String, Handler> handlers = new HashMap<>();
    private int messageCount;
    private long lastSendTime;

    private StandInServer(ServerSocket socket, JsonObject seed) {
        this.socket = socket;
        for (JsonElement file : seed.getAsJsonArray("files")) {
            files.put(file.getAsJsonObject().get("path").getAsString(), new StoredFile(file.getAsJsonObject()));
        }
        this.db = seed;
        handlers.put("im/getGroupAdmins", (body, uid) -> {
            JsonArray admins = new JsonArray();
            for (JsonElement member : group(body.get("chatId").getAsString()).getAsJsonArray("members")) {
                if (member.getAsJsonObject().get("role").getAsInt() == 1) {
                    admins.add(memberView(member.getAsJsonObject()));
                }
            }
            return admins;
        });
        handlers.put("im/setGroupAdmins", (body, uid) -> {
            String chatId = body.get("chatId").getAsString();
            int role = body.get("isAdd").getAsBoolean() ? 1 : 0;
            for (JsonElement memberUid : body.getAsJsonArray("uids")) {
                member(chatId, memberUid.getAsString()).addProperty("role", role);
            }
            return null;
        });
        handlers.put("api/GroupNoticeListApi", (body, uid) -> {
            JsonArray notices = group(body.get("groupId").getAsString()).getAsJsonArray("notices");
            int size = body.get("pageSize").getAsInt();
            int from = (body.get("pageNumber").getAsInt() - 1) * size;
            JsonArray rows = new JsonArray();
            for (int i = from; i < Math.min(from + size, notices.size()); i++) {
                rows.add(noticeView(notices.get(i).getAsJsonObject()));
            }
            JsonObject page = new JsonObject();
            page.add("rows", rows);
            page.addProperty("total", notices.size());
            return page;
        });
        handlers.put("im/getGroupNotice", (body, uid) ->
                noticeView(notice(body.get("chatId").getAsString(), body.get("noticeId").getAsString())));
        handlers.put("im/deleteGroupNotice", (body, uid) -> {
            String chatId = body.get("chatId").getAsString();
            group(chatId).getAsJsonArray("notices").remove(notice(chatId, body.get("noticeId").getAsString()));
            return null;
        });
        handlers.put("im/getGroupInfo", (body, uid) -> groupView(body.get("chatId").getAsString(), uid));
        handlers.put("im/setMsgTop", (body, uid) -> {
            JsonObject conversation = conversation(uid, body.get("chatId").getAsString());
            conversation.add("msgTop", body.get("msgTop"));
            return conversation;
        });
        handlers.put("im/setMsgNoPrompt", (body, uid) -> {
            JsonObject conversation = conversation(uid, body.get("chatId").getAsString());
            conversation.add("msgNoPromt", body.get("msgNoPromt"));
            return conversation;
        });
        handlers.put("im/clearHistory", (body, uid) -> {
            conversation(uid, body.get("chatId").getAsString()).addProperty("historyClearedAt", System.currentTimeMillis());
            return null;
        });
        handlers.put("im/quitGroup", (body, uid) -> {
            String chatId = body.get("chatId").getAsString();
            group(chatId).getAsJsonArray("members").remove(member(chatId, uid));
            db.getAsJsonArray("conversations").remove(conversation(uid, chatId));
            return null;
        });
        handlers.put("im/getContacts", (body, uid) -> {
            JsonObject mine = db.getAsJsonObject("contacts").has(uid) ? db.getAsJsonObject("contacts").getAsJsonObject(uid)
                    : JsonParser.parseString("{\"subsets\": [], \"friends\": []}").getAsJsonObject();
            JsonObject contacts = new JsonObject();
            contacts.add("subsets", mine.get("subsets"));
            JsonArray friends = new JsonArray();
            for (JsonElement element : mine.getAsJsonArray("friends")) {
                friends.add(contactView(element.getAsJsonObject()));
            }
            contacts.add("friends", friends);
            JsonArray groups = new JsonArray();
            for (JsonElement group : db.getAsJsonArray("groups")) {
                String groupId = group.getAsJsonObject().get("groupId").getAsString();
                if (role(uid, groupId) >= 0) {
                    JsonObject contact = new JsonObject();
                    contact.addProperty("groupId", groupId);
                    contact.add("groupName", group.getAsJsonObject().get("groupName"));
                    contact.add("avatar", group.getAsJsonObject().get("groupAvatar"));
                    groups.add(contact);
                }
            }
            contacts.add("groups", groups);
            return contacts;
        });
        handlers.put("im/getConversations", (body, uid) -> {
            JsonArray mine = new JsonArray();
            for (JsonElement conversation : db.getAsJsonArray("conversations")) {
                if (conversation.getAsJsonObject().get("userUid").getAsString().equals(uid)) {
                    mine.add(conversationView(conversation.getAsJsonObject()));
                }
            }
            return mine;
        });
        handlers.put("im/sendReadReceipt", (body, uid) -> {
            conversation(uid, body.get("peerUid").getAsString()).add("readMsgId", body.get("msgId"));
            return null;
        });
        handlers.put("api/GroupApplyListByUserIdApi", (body, uid) -> {
            String manager = body.get("userUid").getAsString();
            String groupId = body.has("groupId") ? body.get("groupId").getAsString() : null;
            boolean handled = body.get("beStatus").getAsBoolean();
            JsonArray matching = new JsonArray();
            for (JsonElement element : db.getAsJsonArray("joinRequests")) {
                JsonObject request = element.getAsJsonObject();
                String requestGroup = request.get("groupId").getAsString();
                if (role(manager, requestGroup) >= 1 && (groupId == null || groupId.equals(requestGroup))
                        && handled == (request.get("beStatus").getAsInt() != 0)) {
                    JsonObject view = request.deepCopy();
                    JsonObject applicant = user(request.get("beInviteUserId").getAsString());
                    view.add("beInviteUserNickname", applicant.get("nickname"));
                    view.add("beInviteUserAvatar", applicant.get("avatar"));
                    matching.add(view);
                }
            }
            int size = body.get("pageSize").getAsInt();
            int from = (body.get("pageNumber").getAsInt() - 1) * size;
            JsonArray records = new JsonArray();
            for (int i = from; i < Math.min(from + size, matching.size()); i++) {
                records.add(matching.get(i));
            }
            JsonObject page = new JsonObject();
            page.add("records", records);
            page.addProperty("total", matching.size());
            return page;
        });
        handlers.put("api/GroupApplyVerifyApi", (body, uid) -> {
            boolean agree = body.get("verfiyStatus").getAsBoolean();
            String verifier = body.get("verfiyUserId").getAsString();
            JsonArray results = new JsonArray();
            for (JsonElement param : body.getAsJsonArray("memreqParams")) {
                String uuid = param.getAsJsonObject().get("memreqUuid").getAsString();
                JsonObject request = joinRequest(uuid);
                String groupId = request.get("groupId").getAsString();
                boolean handled = request.get("beStatus").getAsInt() == 0 && role(verifier, groupId) >= 1;
                if (handled) {
                    request.addProperty("beStatus", agree ? 1 : 2);
                    if (agree) {
                        JsonObject member = new JsonObject();
                        member.add("userUid", request.get("beInviteUserId"));
                        member.addProperty("role", 0);
                        member.addProperty("nicknameInGroup", "");
                        group(groupId).getAsJsonArray("members").add(member);
                    }
                }
                JsonObject result = new JsonObject();
                result.addProperty("beStatus", request.get("beStatus").getAsString());
                result.addProperty(uuid, handled);
                results.add(result);
            }
            return results;
        });
        handlers.put("im/loadHistory", (body, uid) -> {
            // Anchor 0: the latest 20 messages; else every message sent from the anchor on (a refresh).
            long anchor = body.get("anchor").getAsLong();
            JsonArray shown = messagesSince(uid, body, anchor == 0 ? 0 : anchor - 1);
            JsonArray page = new JsonArray();
            for (int i = anchor == 0 ? Math.max(0, shown.size() - 20) : 0; i < shown.size(); i++) {
                page.add(shown.get(i));
            }
            JsonObject reply = new JsonObject();
            reply.add("messages", page);
            reply.addProperty("hasMore", shown.size() > page.size());
            return reply;
        });
        handlers.put("im/getGroupMembers", (body, uid) -> memberViews(group(body.get("chatId").getAsString())));
        handlers.put("im/getGroupCall", (body, uid) -> {
            JsonObject group = group(body.get("chatId").getAsString());
            JsonObject reply = new JsonObject();
            if (group.has("call")) {
                reply.add("event", callEvent(group, body.get("bizCall").getAsBoolean()));
            }
            return reply;
        });
        handlers.put("im/joinCall", (body, uid) -> {
            String chatId = body.get("chatId").getAsString();
            JsonObject user = user(uid);
            JsonObject participant = new JsonObject();
            participant.addProperty("id", uid);
            participant.add("name", user.get("nickname"));
            participant.add("avatar", user.get("avatar"));
            group(chatId).getAsJsonObject("call").getAsJsonArray("participants").add(participant);
            JsonObject extra = new JsonObject();
            extra.add("extraGroupCall", callEvent(group(chatId), false));
            systemMessage(uid, chatId, 5042, user.get("nickname").getAsString() + " joined the call", extra);
            return null;
        });
        handlers.put("im/readGroupNotice", (body, uid) -> {
            JsonObject notice = notice(body.get("chatId").getAsString(), body.get("noticeId").getAsString());
            if (!notice.has("readBy")) {
                notice.add("readBy", new JsonArray());
            }
            notice.getAsJsonArray("readBy").add(uid);
            return null;
        });
        handlers.put("im/getMuteStatus", (body, uid) -> {
            JsonObject group = group(body.get("chatId").getAsString());
            JsonObject me = member(body.get("chatId").getAsString(), uid);
            long end = me.has("muteEnd") ? me.get("muteEnd").getAsLong() : 0;
            long now = System.currentTimeMillis();
            JsonObject status = new JsonObject();
            status.addProperty("allMuted", group.getAsJsonObject("settings").has("muteAll")
                    && group.getAsJsonObject("settings").get("muteAll").getAsBoolean());
            status.addProperty("groupMuted", end == -1 || end > now);
            status.addProperty("serverNow", now);
            status.addProperty("muteEndTime", end);
            return status;
        });
        handlers.put("im/muteMembers", (body, uid) -> {
            String chatId = body.get("chatId").getAsString();
            long duration = body.get("duration").getAsLong();
            for (JsonElement memberUid : body.getAsJsonArray("uids")) {
                member(chatId, memberUid.getAsString()).addProperty("muteEnd",
                        duration == -1 ? -1 : System.currentTimeMillis() + duration * 1000);
                systemMessage(uid, chatId, 207, user(memberUid.getAsString()).get("nickname").getAsString() + " was muted", new JsonObject());
            }
            return null;
        });
        handlers.put("im/clearMemberMessages", (body, uid) -> {
            JsonArray chat = messages(body.get("chatId").getAsString());
            for (int i = chat.size() - 1; i >= 0; i--) {
                if (body.getAsJsonArray("uids").contains(chat.get(i).getAsJsonObject().get("fromRealUid"))) {
                    chat.remove(i);
                }
            }
            return null;
        });
        handlers.put("api/GroupNoticeCheckApi", (body, uid) -> {
            for (JsonElement group : db.getAsJsonArray("groups")) {
                for (JsonElement notice : group.getAsJsonObject().getAsJsonArray("notices")) {
                    if (notice.getAsJsonObject().get("noticeId").equals(body.get("noticeId"))) {
                        return new JsonPrimitive(true);
                    }
                }
            }
            return new JsonPrimitive(false);
        });
        handlers.put("im/newMessages", (body, uid) -> {
            String chatId = body.get("chatId").getAsString();
            JsonObject reply = new JsonObject();
            reply.add("messages", messagesSince(uid, body, body.get("since").getAsLong()));
            JsonObject current = db.getAsJsonObject("currentChats");
            reply.addProperty("peerWatching", new JsonPrimitive(uid).equals(current.get(chatId)));
            return reply;
        });
        handlers.put("im/setCurrentChat", (body, uid) -> {
            db.getAsJsonObject("currentChats").add(uid, body.get("chatId"));
            return null;
        });
        handlers.put("im/recallMessage", (body, uid) -> {
            JsonObject message = find(messages(chatKey(uid, body.get("chatId").getAsString(), body.get("isGroup").getAsBoolean())),
                    "fp", body.get("fp").getAsString(), 404, "no such message");
            String sender = message.get("fromRealUid").getAsString();
            if (!sender.equals(uid) && role(uid, body.get("chatId").getAsString()) <= role(sender, body.get("chatId").getAsString())) {
                throw new Failure(403, "only the sender, or a group's owner or admin above the sender, may recall a message");
            }
            message.add("backMsgType", message.get("messageType"));
            message.addProperty("messageType", 8);
            return null;
        });
        handlers.put("im/deleteMessages", (body, uid) -> {
            JsonArray chat = messages(chatKey(uid, body.get("chatId").getAsString(), body.get("isGroup").getAsBoolean()));
            for (JsonElement fp : body.getAsJsonArray("fps")) {
                chat.remove(find(chat, "fp", fp.getAsString(), 404, "no such message"));
            }
            return null;
        });
        handlers.put("api/FriendDetailApi", (body, uid) -> {
            String friendUid = body.get("friendUserUid").getAsString();
            JsonObject contacts = db.getAsJsonObject("contacts").getAsJsonObject(body.get("userUid").getAsString());
            JsonObject entry = new JsonObject();
            entry.addProperty("userUid", friendUid);
            for (JsonElement friend : contacts == null ? new JsonArray() : contacts.getAsJsonArray("friends")) {
                if (friend.getAsJsonObject().get("userUid").getAsString().equals(friendUid)) {
                    entry = friend.getAsJsonObject();
                }
            }
            return contactView(entry);
        });
        handlers.put("api/SendApplyApi", (body, uid) -> {
            JsonObject application = new JsonObject();
            application.add("from", body.get("userUid"));
            application.add("to", body.get("friendUserUid"));
            if (db.getAsJsonArray("friendApplications").contains(application)) {
                return new JsonPrimitive(false);
            }
            db.getAsJsonArray("friendApplications").add(application);
            return new JsonPrimitive(true);
        });
        handlers.put("im/forwardPreCheck", (body, uid) -> {
            JsonArray refused = new JsonArray();
            for (JsonElement element : body.getAsJsonArray("targets")) {
                JsonObject target = element.getAsJsonObject();
                String dialogId = target.get("dialogId").getAsString();
                JsonObject exception = new JsonObject();
                if (target.get("dialogType").getAsInt() == 1 ? role(uid, dialogId) < 0 : user(dialogId).get("disabled").getAsBoolean()) {
                    int code = target.get("dialogType").getAsInt() == 1 ? 41003 : 41002;
                    exception.addProperty("code", code);
                    exception.addProperty("message", code == 41003 ? "not a member of this group" : "the user is disabled");
                    exception.add("codeMsg", exception.get("message"));
                    JsonObject response = new JsonObject();
                    response.add("dialogInfo", target);
                    response.add("exceptionInfo", exception);
                    refused.add(response);
                }
            }
            return refused;
        });
        handlers.put("im/forwardMessages", (body, uid) -> {
            for (JsonElement target : body.getAsJsonArray("targets")) {
                String peer = target.getAsJsonObject().get("uid").getAsString();
                if (target.getAsJsonObject().get("isGroup").getAsBoolean()
                        && group(peer).getAsJsonObject("settings").has("mutedMembers")
                        && group(peer).getAsJsonObject("settings").getAsJsonArray("mutedMembers").contains(new JsonPrimitive(uid))) {
                    throw new Failure(41046, "muted in " + peer);
                }
            }
            for (JsonElement target : body.getAsJsonArray("targets")) {
                for (JsonElement message : body.getAsJsonArray("messages")) {
                    JsonObject copy = message.getAsJsonObject().deepCopy();
                    copy.remove("fp");
                    store(uid, target.getAsJsonObject().get("uid").getAsString(),
                            target.getAsJsonObject().get("isGroup").getAsBoolean(), copy);
                }
            }
            return null;
        });
        handlers.put("im/sendMessage", (body, uid) -> {
            JsonObject message = body.getAsJsonObject("message");
            return store(uid, message.get("targetId").getAsString(), message.get("isGroup").getAsInt() == 1, message);
        });
        handlers.put("im/uploadFile", (body, uid) -> {
            // kept with the files the server serves, under a path of its own; the path is the answer
            String path = "files/uploads/" + UUID.randomUUID() + "/" + body.get("name").getAsString();
            files.put(path, new StoredFile(Base64.getDecoder().decode(body.get("data").getAsString())));
            return new JsonPrimitive(path);
        });
        handlers.put("im/recommendFriend", (body, uid) -> {
            JsonObject friend = user(body.get("recommendId").getAsString());
            JsonObject card = new JsonObject();
            card.addProperty("recommendId", friend.get("userUid").getAsString());
            card.add("nickname", friend.get("nickname"));
            card.add("avatar", friend.get("avatar"));
            JsonObject reply = new JsonObject();
            JsonArray targets = body.getAsJsonArray("targets");
            for (JsonElement target : targets) {
                JsonObject message = new JsonObject();
                message.addProperty("messageType", 5);
                message.addProperty("content", card.toString());
                JsonObject stored = store(uid, target.getAsJsonObject().get("peerUid").getAsString(),
                        target.getAsJsonObject().get("isGroup").getAsBoolean(), message);
                if (!reply.has("card")) {
                    reply.add("card", stored);
                }
            }
            reply.addProperty("successCount", targets.size());
            return reply;
        });
        handlers.put("im/reportLog", (body, uid) -> {
            db.getAsJsonArray("logs").add(body);
            return null;
        });
        handlers.put("im/getStickerPackages", (body, uid) -> db.getAsJsonArray("stickerPackages"));
        handlers.put("api/RobotCountApi", (body, uid) ->
                new JsonPrimitive(String.valueOf(group(body.get("groupId").getAsString()).getAsJsonArray("robots").size())));
    }

    public static StandInServer start(String host, int port, JsonObject seed) throws IOException {
        StandInServer server = new StandInServer(new ServerSocket(port, 50, InetAddress.getByName(host)), seed);
        new Thread(server::acceptLoop, "stand-in server").start();
        return server;
    }

    public static JsonObject readSeed(String path) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        StandInServer server = start("127.0.0.1", port, readSeed(args.length > 0 ? args[0] : "stubs/seed.json"));
        System.out.println("stand-in server at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
        workers.shutdownNow();
    }

    public synchronized JsonObject group(String groupId) throws Failure {
        return find(db.getAsJsonArray("groups"), "groupId", groupId, 404, "no such group");
    }

    public synchronized JsonObject member(String groupId, String userUid) throws Failure {
        return find(group(groupId).getAsJsonArray("members"), "userUid", userUid, 404, "not a member");
    }

    /** The user's contacts: friend subsets and friends. */
    public synchronized JsonObject contacts(String userUid) {
        return db.getAsJsonObject("contacts").getAsJsonObject(userUid);
    }

    /** The user opens the chat with peerUid (as setCurrentChat does). */
    public synchronized void watch(String userUid, String peerUid) {
        db.getAsJsonObject("currentChats").addProperty(userUid, peerUid);
    }

    /** The error reports clients sent. */
    public synchronized JsonArray logs() {
        return db.getAsJsonArray("logs");
    }

    /** A notice that is not (or no longer) there answers 41034. */
    public synchronized JsonObject notice(String groupId, String noticeId) throws Failure {
        return find(group(groupId).getAsJsonArray("notices"), "noticeId", noticeId, 41034, "the notice has been deleted");
    }

    private boolean isGroup(String peerUid) {
        try {
            return group(peerUid) != null;
        } catch (Failure noGroup) {
            return false;
        }
    }

    public synchronized JsonObject joinRequest(String memreqUuid) throws Failure {
        return find(db.getAsJsonArray("joinRequests"), "memreqUuid", memreqUuid, 404, "no such request");
    }

    /** Where a chat's messages are kept: a group's by its id, a one-to-one chat's by its two uids. */
    private static String chatKey(String uid, String peer, boolean isGroup) {
        return isGroup ? peer : uid.compareTo(peer) < 0 ? uid + "|" + peer : peer + "|" + uid;
    }

    /** The messages of the body's chat (chatId, isGroup) sent after since, less those the user cleared. */
    private JsonArray messagesSince(String uid, JsonObject body, long since) {
        String chatId = body.get("chatId").getAsString();
        JsonObject conversation = conversation(uid, chatId);
        long clearedAt = conversation.has("historyClearedAt") ? conversation.get("historyClearedAt").getAsLong() : 0;
        JsonArray newer = new JsonArray();
        for (JsonElement message : messages(chatKey(uid, chatId, body.get("isGroup").getAsBoolean()))) {
            if (message.getAsJsonObject().get("localSendTime").getAsLong() > Math.max(since, clearedAt)) {
                newer.add(message);
            }
        }
        return newer;
    }

    public synchronized JsonArray messages(String chatKey) {
        JsonObject all = db.getAsJsonObject("messages");
        if (!all.has(chatKey)) {
            all.add(chatKey, new JsonArray());
        }
        return all.getAsJsonArray(chatKey);
    }

    /** Stores a message that uid sent to the peer (a user or a group) as the server's copy; a new fp when it has none. */
    private JsonObject store(String uid, String peer, boolean isGroup, JsonObject message) throws Failure {
        JsonObject sender = user(uid);
        message.add("fromNickName", sender.get("nickname"));
        message.add("fromRealName", sender.get("nickname"));
        message.add("fromAvatar", sender.get("avatar"));
        message.addProperty("groupMemberRole", isGroup ? role(uid, peer) : 0);
        if (!message.has("fp")) {
            message.addProperty("fp", UUID.randomUUID().toString());
        }
        message.addProperty("sMsgId", "s" + (++messageCount));
        message.addProperty("targetId", peer);
        message.addProperty("isGroup", isGroup ? 1 : 0);
        message.addProperty("fromRealUid", uid);
        message.addProperty("localSendTime", Math.max(System.currentTimeMillis(), lastSendTime + 1));
        lastSendTime = message.get("localSendTime").getAsLong();
        messages(chatKey(uid, peer, isGroup)).add(message);
        return message;
    }

    /** A friend as the user's contacts hold them: the friend entry (subset, remarks, canMsgTime) with the profile. */
    private JsonObject contactView(JsonObject entry) throws Failure {
        JsonObject friend = entry.deepCopy();
        JsonObject user = user(friend.get("userUid").getAsString());
        friend.add("peerUid", user.get("userUid"));
        friend.add("friendUserUID", user.get("userUid"));
        for (String key : new String[]{"userName", "nickname", "avatar", "online"}) {
            friend.add(key, user.get(key));
        }
        friend.addProperty("disableStatus", user.get("disabled").getAsBoolean() ? 1 : 0);
        return friend;
    }

    /** The group's call as a business event (bizCall) or a classic one. */
    private static JsonObject callEvent(JsonObject group, boolean bizCall) {
        JsonObject call = group.getAsJsonObject("call");
        JsonObject event = new JsonObject();
        String groupId = group.get("groupId").getAsString();
        if (bizCall) {
            event.addProperty("chatId", groupId);
            event.add("callId", call.get("callId"));
            event.add("video", call.get("video"));
            event.addProperty("status", 1);
            event.add("roomUsers", call.get("participants"));
        } else {
            event.addProperty("chat_id", groupId);
            event.add("hash", call.get("callId"));
            event.addProperty("mode", call.get("video").getAsBoolean() ? 0 : 1);
            event.add("participantDTOs", call.get("participants"));
        }
        return event;
    }

    /** Posts a system message of the display type into the group chat, as sent by uid. */
    public synchronized JsonObject systemMessage(String uid, String groupId, int displayType, String text, JsonObject content)
            throws Failure {
        JsonObject message = new JsonObject();
        message.addProperty("messageType", 12);
        message.addProperty("displayType", displayType);
        content.addProperty("needDisplay", true);
        message.add("systemMsgContent", content);
        JsonObject tip = new JsonObject();
        tip.addProperty("text", text);
        message.addProperty("content", tip.toString());
        return store(uid, groupId, true, message);
    }

    /** A conversation as its user sees it, with the peer's name and avatar. */
    private JsonObject conversationView(JsonObject conversation) throws Failure {
        JsonObject view = conversation.deepCopy();
        String peer = conversation.get("peerUid").getAsString();
        if (conversation.get("dialogType").getAsInt() == 1) {
            view.add("groupName", group(peer).get("groupName"));
            view.add("avatar", group(peer).get("groupAvatar"));
        } else if (conversation.get("dialogType").getAsInt() == 0) {
            try {
                for (String key : new String[]{"userName", "nickname", "avatar"}) {
                    view.add(key, user(peer).get(key));
                }
            } catch (Failure noUser) {
                // The file helper is no user: its conversation carries no names.
            }
        }
        return view;
    }

    /** The user's role in the group, or -1 when not a member. */
    private int role(String userUid, String groupId) {
        try {
            return member(groupId, userUid).get("role").getAsInt();
        } catch (Failure notMember) {
            return -1;
        }
    }

    /** The user's conversation with a peer (a user or a group), made when first needed. */
    public synchronized JsonObject conversation(String userUid, String peerUid) {
        JsonArray conversations = db.getAsJsonArray("conversations");
        for (JsonElement element : conversations) {
            JsonObject conversation = element.getAsJsonObject();
            if (conversation.get("userUid").getAsString().equals(userUid)
                    && conversation.get("peerUid").getAsString().equals(peerUid)) {
                return conversation;
            }
        }
        JsonObject conversation = new JsonObject();
        conversation.addProperty("userUid", userUid);
        conversation.addProperty("peerUid", peerUid);
        conversation.addProperty("dialogType", isGroup(peerUid) ? 1 : 0);
        conversation.addProperty("msgTop", false);
        conversation.addProperty("msgNoPromt", false);
        conversations.add(conversation);
        return conversation;
    }

    public synchronized JsonObject user(String userUid) throws Failure {
        return find(db.getAsJsonArray("users"), "userUid", userUid, 404, "no such user");
    }

    private static JsonObject find(JsonArray array, String key, String value, int code, String missing)
            throws Failure {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        throw new Failure(code, missing);
    }

    /** A group member as clients see it: its role joined with the user's profile. */
    private JsonObject memberView(JsonObject member) throws Failure {
        JsonObject user = user(member.get("userUid").getAsString());
        JsonObject view = member.deepCopy();
        view.add("userNickname", user.get("nickname"));
        view.add("userAvatar", user.get("avatar"));
        return view;
    }

    private JsonArray memberViews(JsonObject group) throws Failure {
        JsonArray members = new JsonArray();
        for (JsonElement member : group.getAsJsonArray("members")) {
            members.add(memberView(member.getAsJsonObject()));
        }
        return members;
    }

    /** A group as one of its members sees it: the group's settings, members and first notice, and the user's own role, nickname and flags. */
    private JsonObject groupView(String groupId, String userUid) throws Failure {
        JsonObject group = group(groupId);
        JsonObject view = group.getAsJsonObject("settings").deepCopy();
        view.addProperty("state", group.has("state") ? group.get("state").getAsInt() : role(userUid, groupId) < 0 ? -4 : 0);
        if (role(userUid, groupId) < 0) {
            view.add("groupName", group.get("groupName"));
            return view;
        }
        JsonObject me = member(groupId, userUid);
        view.addProperty("groupId", groupId);
        view.add("groupName", group.get("groupName"));
        view.add("groupAvatar", group.get("groupAvatar"));
        JsonArray members = memberViews(group);
        view.add("groupMemberList", members);
        view.addProperty("memberCount", members.size());
        view.add("userGroupRole", me.get("role"));
        view.add("nicknameInGroup", me.get("nicknameInGroup"));
        JsonArray notices = group.getAsJsonArray("notices");
        if (notices.size() > 0) {
            view.add("groupNotice", noticeView(notices.get(0).getAsJsonObject()));
        }
        JsonObject conversation = conversation(userUid, groupId);
        view.add("msgTop", conversation.get("msgTop"));
        view.add("msgNoPromt", conversation.get("msgNoPromt"));
        return view;
    }

    /** A notice as clients see it, with its author's name and avatar. */
    private JsonObject noticeView(JsonObject notice) throws Failure {
        JsonObject author = user(notice.get("createdBy").getAsString());
        JsonObject view = notice.deepCopy();
        view.add("noticeCreateNickName", author.get("nickname"));
        view.add("userHeader", author.get("avatar"));
        return view;
    }

    private void acceptLoop() {
        while (true) {
            Socket client;
            try {
                client = socket.accept();
            } catch (IOException closed) {
                return;
            }
            workers.execute(() -> serve(client));
        }
    }

    /** One HTTP/1.1 exchange per connection: the request line, headers and body, then the reply. */
    private void serve(Socket client) {
        try (Socket connection = client) {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            for (int read = 0; read < body.length; ) {
                read += Math.max(0, in.read(body, read, body.length - read));
            }
            String path = URI.create(request[1]).getPath().substring(1);
            OutputStream out = connection.getOutputStream();
            if (path.startsWith("files/")) {
                serveFile(out, request[0], path, headers.get("range"));
            } else {
                respond(out, "200 OK", "application/json; charset=utf-8", call(path, body, headers.get("uid")), "");
            }
        } catch (IOException | InterruptedException closed) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /** Writes the status line and headers (Content-Length spelled as clients read it), then the body. */
    private static void respond(OutputStream out, String status, String type, byte[] body, String extraHeaders)
            throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\n" + extraHeaders + "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private byte[] call(String path, byte[] body, String uid) {
        JsonObject reply = new JsonObject();
        Handler handler = handlers.get(path);
        try {
            if (handler == null) {
                throw new Failure(404, "unknown call /" + path);
            }
            JsonElement request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            JsonElement data;
            synchronized (this) {
                data = handler.handle(request.isJsonObject() ? request.getAsJsonObject() : new JsonObject(), uid);
            }
            reply.addProperty("code", 200);
            reply.addProperty("msg", "success");
            reply.add("data", data);
        } catch (Failure failure) {
            reply.addProperty("code", failure.code);
            reply.addProperty("msg", failure.getMessage());
        } catch (RuntimeException e) {
            reply.addProperty("code", 500);
            reply.addProperty("msg", String.valueOf(e));
        }
        return new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
    }

    /** Serves a stored file, honouring "Range: bytes=a-b" and "bytes=a-", at the file's own rate if it has one. */
    private void serveFile(OutputStream out, String method, String path, String range)
            throws IOException, InterruptedException {
        StoredFile file = files.get(path);
        if (file == null) {
            respond(out, "404 Not Found", "text/plain", new byte[0], "");
            return;
        }
        int start = 0;
        int end = file.bytes.length - 1;
        String status = "200 OK";
        String extra = "Accept-Ranges: bytes\r\n";
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring("bytes=".length()).split("-", 2);
            start = Integer.parseInt(bounds[0].trim());
            end = bounds[1].trim().isEmpty() ? end : Math.min(Integer.parseInt(bounds[1].trim()), end);
            status = "206 Partial Content";
            extra += "Content-Range: bytes " + start + "-" + end + "/" + file.bytes.length + "\r\n";
        }
        int length = end - start + 1;
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/octet-stream\r\nContent-Length: " + length
                + "\r\n" + extra + "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        if (!"HEAD".equals(method)) {
            for (int at = start; at <= end; at += CHUNK) {
                out.write(file.bytes, at, Math.min(CHUNK, end + 1 - at));
                if (file.bytesPerSecond > 0) {
                    Thread.sleep(CHUNK * 1000L / file.bytesPerSecond);
                }
            }
        }
        out.flush();
    }

    /** A file the server holds: the seed gives a text pattern repeated to a size, optionally encrypted and throttled. */
    private static class StoredFile {
        final byte[] bytes;
        final int bytesPerSecond;

        /** A file a client uploaded, served as sent. */
        StoredFile(byte[] uploaded) {
            bytes = uploaded;
            bytesPerSecond = 0;
        }

        StoredFile(JsonObject seed) {
            byte[] pattern = seed.get("pattern").getAsString().getBytes(StandardCharsets.UTF_8);
            byte[] plain = new byte[seed.get("size").getAsInt()];
            for (int i = 0; i < plain.length; i++) {
                plain[i] = pattern[i % pattern.length];
            }
            bytesPerSecond = seed.has("bytesPerSecond") ? seed.get("bytesPerSecond").getAsInt() : 0;
            if (!seed.has("encrypted") || !seed.get("encrypted").getAsBoolean()) {
                bytes = plain;
                return;
            }
            // the app's encrypted-file format: the magic bytes, then each byte XORed with the key
            bytes = new byte[ENCRYPTED_MAGIC.length + plain.length];
            System.arraycopy(ENCRYPTED_MAGIC, 0, bytes, 0, ENCRYPTED_MAGIC.length);
            for (int i = 0; i < plain.length; i++) {
                bytes[ENCRYPTED_MAGIC.length + i] = (byte) (plain[i] ^ ENCRYPTED_KEY);
            }
        }
    }
}
