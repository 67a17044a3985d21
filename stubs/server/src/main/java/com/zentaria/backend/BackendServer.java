// Stand-in for the product's HTTP backend (SSO login, groups, HR settings, file transfer, log collector, media server), which is not available: serves every endpoint the app calls on 127.0.0.1.
package com.zentaria.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Usage: BackendServer <dataDir> <runDir> <ports, comma separated> [relayHost:port relayDomain relaySecret].
 * Requests are matched by the end of their path, so both /juhuiapi/... and /api/... reach the same endpoint.
 */
public class BackendServer {
    /**
     * Serves the app's HTTP endpoints on one or more loopback ports: handle reads the request
     * form, route picks a handler from the path, and the handler's result goes back as a file, a
     * 404 or JSON. Handlers read data files through store.readData and keep per-user state
     * (sessions, groups, mute and pin lists, locations, uploads, avatars) in store.state, which
     * they change inside synchronized (store) and then persist with store.save(). Login records a
     * session under the user's node, and device and qrCode later check that session. A relay
     * thread is started only when extra arguments are given.
     */
    private final Store store;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public BackendServer(Store store) {
        this.store = store;
    }

    /**
     * Builds one Store and one BackendServer and binds every listed port to them, so all ports see
     * the same state.
     */
    public static void main(String[] args) throws Exception {
        Store store = new Store(new File(args[0]), new File(args[1]));
        BackendServer backend = new BackendServer(store);
        // A port that cannot be bound is reported and skipped; the remaining ports still start.
        for (String port : args[2].split(",")) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(port)), 50);
                server.createContext("/", backend::handle);
                // A cached thread pool runs requests concurrently, which is why handlers change
                // store.state only while holding the store lock.
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
                System.out.println("backend: listening on 127.0.0.1:" + port);
            } catch (IOException e) {
                System.err.println("backend: cannot listen on " + port + ": " + e);
            }
        }
        // The relay needs all three extra arguments; args[3] must have the form host:port,
        // otherwise the split or parseInt throws and main ends with that exception after the HTTP
        // servers are already running.
        if (args.length >= 6) {
            String[] relayAddress = args[3].split(":");
            Thread relay = new Thread(new GroupRelay(store, relayAddress[0], Integer.parseInt(relayAddress[1]), args[4], args[5]), "relay");
            relay.start();
        }
    }

    /**
     * Every request, of any HTTP method, lands here. A File result is sent with a type from its
     * name, null becomes a 404, and a String is taken as finished JSON while any other object is
     * serialized by Gson. Any exception, including one from a handler after it changed state,
     * becomes a 500 whose body is the exception's toString.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            Forms form = Forms.read(exchange);
            Object reply = route(exchange, path, form);
            if (reply instanceof File) {
                sendFile(exchange, (File) reply);
            } else if (reply == null) {
                send(exchange, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                // A String is not serialized again, which is how appCatalogue and mediaServers
                // hand over JSON they built themselves.
                String json = reply instanceof String ? (String) reply : gson.toJson(reply);
                send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
            // Printed only after a successful send; failed requests show up as stack traces
            // instead.
            System.out.println("backend: " + exchange.getRequestMethod() + " " + path);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Fixed paths are checked first, then file prefixes matched anywhere in the path, then the
     * path is cut to start at the last known prefix. For example /juhuiapi/hr/configs and
     * /api/hr/configs both become hr/configs. Order matters: a path containing /images/, /apk/ or
     * /web/ is served as a file even if it ends like an endpoint.
     */
    private Object route(HttpExchange exchange, String path, Forms form) throws Exception {
        if (path.equals("/") || path.isEmpty()) {
            return map("server", "zentaria backend stand-in");
        }
        if (path.equals("/servers")) {
            return mediaServers();
        }
        if (path.equals("/login")) {
            return mediaLogin(form);
        }
        if (path.contains("/hr/appIcon/") || path.contains("/images/")) {
            // Only the text after the last slash is used as the file name, so subdirectories of
            // images cannot be reached.
            return image(path.substring(path.lastIndexOf('/') + 1));
        }
        if (path.contains("/apk/")) {
            return apk(path.substring(path.lastIndexOf('/') + 1));
        }
        if (path.contains("/web/")) {
            return webPage(path.substring(path.lastIndexOf('/') + 1));
        }
        // Any path ending in /test returns an empty JSON object {}.
        if (path.endsWith("/test")) {
            return map();
        }
        String endpoint = path;
        // Prefixes are tried in this order and the first one found wins. For
        // /juhuiapi/plugins/ssoLogin/login the cut starts after the slash before plugins, giving
        // plugins/ssoLogin/login. With no prefix, endpoint stays the whole path and the switch
        // falls to default, which is a 404.
        for (String prefix : new String[]{"plugins/", "hr/", "appsLevel/", "locations/", "pac/", "fileTransfer/"}) {
            int at = path.lastIndexOf("/" + prefix);
            if (at >= 0) {
                endpoint = path.substring(at + 1);
                break;
            }
        }
        switch (endpoint) {
            case "plugins/ssoLogin/login":
                return login(exchange, form);
            case "plugins/ssoLogin/device":
                return device(exchange, form);
            case "plugins/ssoLogin/getUserPolicy":
                return userPolicy(form);
            case "plugins/ssoLogin/qrCode":
                return qrCode(form);
            case "plugins/ssoLogin/group":
                return group(form);
            case "plugins/notification_service/getUserInfos":
                return userInfos(form);
            case "plugins/notification_service/searchUsers":
                return searchUsers(form);
            case "plugins/notification_service/updateUserProfile":
                return updateProfile(form);
            case "hr/updateCheck":
                return version(exchange, form);
            case "hr/currentWelcomePage":
                return welcomePage(exchange);
            case "hr/configs":
                return appConfigs(form);
            case "appsLevel/appLevelAndAppList":
                return appCatalogue(exchange);
            case "hr/loadCommonApps":
                return loadCommonApps(form);
            case "hr/updateCommonApps":
                return updateCommonApps(form);
            case "hr/loadChatSettingsInfo":
                return chatSettings(form);
            case "hr/updateMuteInfo":
                // An isUnMute or isDelTop of "0" adds the target to the list, and any other value,
                // including a missing one, removes it.
                return updateList(store.state.muted, form.get("userNo"), form.get("empNos"), "0".equals(form.get("isUnMute")));
            case "hr/updateChatTop":
                return updateList(store.state.pinned, form.get("userNo"), form.get("empNos"), "0".equals(form.get("isDelTop")));
            case "hr/transable":
                return transable(form);
            case "hr/groupTransable":
                return groupTransable(form);
            case "locations/postLocation":
                return postLocation(form);
            case "locations/list":
                return listLocations(form);
            case "pac/getUnsignedProtocols":
                return protocols(form, false);
            case "pac/getSignedProtocols":
                return protocols(form, true);
            case "pac/protocolDetail":
                return protocolDetail(form);
            case "pac/signProtocol":
                return signProtocol(form);
            case "fileTransfer/transferFileToFriend":
                return upload(form);
            case "fileTransfer/acceptFileFromFriend":
                return download(form);
            case "fileTransfer/getUserProfile":
                return avatar(form);
            case "fileTransfer/logCollect":
                return logCollect(form);
            default:
                return null;
        }
    }

    // ---- login, device, policy, QR ----

    private Object login(HttpExchange exchange, Forms form) throws Exception {
        Store.User user = store.user(form.get("empNo"));
        String pwd = form.get("pwd", "");
        if (user == null) {
            return map("result", "false", "msg", "帳號不存在");
        }
        // The app sends the MD5 hex of the password. The stored password is hashed here and
        // compared ignoring case, so an upper-case digest also matches.
        if (!md5(user.password).equalsIgnoreCase(pwd)) {
            return map("result", "false", "msg", "帳號或密碼錯誤");
        }
        // Each successful login replaces any earlier session for this node. The older device's
        // token then no longer matches, and its next device check is refused.
        Store.Session session = new Store.Session();
        session.device = form.get("token", "");
        // A random 32-hex-character value (a UUID without its dashes), also returned in the
        // Authorization response header.
        session.authorization = UUID.randomUUID().toString().replace("-", "");
        session.loginTime = System.currentTimeMillis();
        synchronized (store) {
            store.state.sessions.put(user.node(), session);
            store.save();
        }
        exchange.getResponseHeaders().add("Authorization", session.authorization);
        // Only when the app sends its public key in the kpe header does the XMPP password come
        // back, RSA-encrypted, in the tot header. If encryption throws, the session saved above
        // stays in place and the request ends in a 500.
        String kpe = exchange.getRequestHeaders().getFirst("kpe");
        if (kpe != null && !kpe.isEmpty()) {
            exchange.getResponseHeaders().add("tot", rsaEncrypt(kpe, user.xmppPassword));
        }
        // The policy map is returned in full here, whereas getUserPolicy drops
        // PHONE_PICRECEIVEALLOW.
        return map("result", "true", "msg", "", "policy", user.policy);
    }

    /** The XMPP password, RSA/ECB/PKCS1 with the X.509 public key the app sent (base64), as base64. */
    static String rsaEncrypt(String publicKeyBase64, String text) throws Exception {
        // PEM armor lines and all whitespace are removed, so both a bare base64 key and a
        // -----BEGIN PUBLIC KEY----- block are accepted.
        String clean = publicKeyBase64.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        // '-' and '_' occur only in URL-safe base64, so their presence selects that decoder;
        // otherwise the standard one is used.
        byte[] der = clean.contains("-") || clean.contains("_") ? Base64.getUrlDecoder().decode(clean) : Base64.getDecoder().decode(clean);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        // PKCS#1 v1.5 padding limits the plaintext to the key size minus 11 bytes, for example 245
        // bytes for a 2048-bit key. Longer text makes doFinal throw.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Produces lower-case hex, two digits per byte, so the 16 digest bytes give 32 characters;
     * %02x keeps leading zeros, so byte 0x0a becomes 0a.
     */
    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Checks or ends the caller's session under the store lock. A logout removes the session only
     * when the tokens match. Otherwise, a different token reports a login from another device. A
     * missing session or a mismatched Authorization header gives -10000 with today's date, and a
     * match gives true.
     */
    private Object device(HttpExchange exchange, Forms form) {
        Store.User user = store.user(form.get("account"));
        if (user == null) {
            return map("result", "false", "msg", "帳號不存在");
        }
        synchronized (store) {
            Store.Session session = store.state.sessions.get(user.node());
            String deviceToken = form.get("deviceToken", "");
            if ("logout".equals(form.get("deviceType"))) {
                // A logout from a device that no longer owns the session is still acknowledged,
                // but the newer session is left in place.
                if (session != null && session.device.equals(deviceToken)) {
                    store.state.sessions.remove(user.node());
                    store.save();
                }
                return map("result", "true", "msg", "");
            }
            // a login from another device replaced the session (and its Authorization)
            if (session != null && !session.device.equals(deviceToken)) {
                return map("result", "false", "msg", "帳號已在其他設備登錄，請重新登錄");
            }
            // A request without an Authorization header passes as long as a session exists and the
            // device token matches.
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (session == null || (authorization != null && !authorization.equals(session.authorization))) {
                // session gone: the app logs in again and keys the retry by this date
                return map("result", "-10000", "msg", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            }
            return map("result", "true", "msg", "");
        }
    }

    private Object userPolicy(Forms form) {
        // the user number may arrive in either field
        Store.User user = store.user(form.get("empno"));
        if (user == null) {
            user = store.user(form.get("device"));
        }
        if (user == null) {
            // An unknown user gets an empty object, not an error result.
            return map();
        }
        // The policy is copied first, so removing PHONE_PICRECEIVEALLOW leaves the stored user's
        // policy untouched.
        Map<String, String> policy = new LinkedHashMap<>(user.policy);
        policy.remove("PHONE_PICRECEIVEALLOW");
        return policy;
    }

    /**
     * Records a QR login once per uuid. The stored value joins node, projectCode and time with
     * spaces, for example "u1 P1 1700000000000".
     */
    private Object qrCode(Forms form) {
        Store.User user = store.user(form.get("userNo"));
        String uuid = form.get("uuid", "");
        // The session check runs without the lock. The duplicate check and the insert are locked
        // together, so two requests with the same uuid cannot both succeed.
        if (user == null || !store.state.sessions.containsKey(user.node())) {
            return map("result", "用戶未登錄");
        }
        if (uuid.isEmpty()) {
            return map("result", "二維碼無效");
        }
        synchronized (store) {
            if (store.state.qrLogins.containsKey(uuid)) {
                return map("result", "二維碼已使用");
            }
            store.state.qrLogins.put(uuid, user.node() + " " + form.get("projectCode", "") + " " + System.currentTimeMillis());
            store.save();
        }
        return map("result", "OK");
    }

    // ---- groups ----

    private Object group(Forms form) {
        // The whole action runs under the store lock, so reading a group and changing it cannot
        // interleave with other requests. Failures use fail(), so every reply carries result and
        // msg.
        String action = form.get("action", "");
        String groupId = form.get("groupId");
        synchronized (store) {
            Store.Group group = store.group(groupId);
            switch (action) {
                case "getGroupInfo":
                    // Without a groupId, every group whose members include the owner is listed;
                    // with one, only that group is returned.
                    if (groupId == null) {
                        Store.User owner = store.user(form.get("owner"));
                        if (owner == null) {
                            return fail("帳號不存在");
                        }
                        List<Object> list = new ArrayList<>();
                        for (Store.Group each : store.state.groups.values()) {
                            if (each.members.contains(owner.node())) {
                                list.add(groupBean(each));
                            }
                        }
                        return map("result", "true", "msg", list);
                    }
                    return group == null ? fail("群組不存在") : map("result", "true", "msg", groupBean(group));
                case "createGroup": {
                    Store.User owner = store.user(form.get("owner"));
                    String name = form.get("groupName", "");
                    if (owner == null) {
                        return fail("帳號不存在");
                    }
                    if (name.trim().isEmpty()) {
                        return fail("群名稱不能為空");
                    }
                    Store.Group created = new Store.Group();
                    created.roomId = store.newId("g");
                    created.name = name;
                    created.owner = owner.node();
                    created.creationDate = System.currentTimeMillis();
                    created.modificationDate = created.creationDate;
                    // The creator is the first member, so members.get(0) is the owner until the
                    // membership changes.
                    created.members.add(owner.node());
                    store.state.groups.put(created.roomId, created);
                    store.save();
                    return map("result", "true", "msg", created.roomId);
                }
                case "addAccount":
                case "deleteAccount": {
                    if (group == null) {
                        return fail("群組不存在");
                    }
                    List<String> accounts = new ArrayList<>();
                    // Accounts may be separated by ';' or ','. Blank entries are skipped, and a
                    // single unknown account rejects the whole request before any member changes.
                    for (String account : form.get("account", "").split("[;,]")) {
                        if (account.trim().isEmpty()) {
                            continue;
                        }
                        Store.User user = store.user(account);
                        if (user == null) {
                            return fail("帳號不存在: " + account);
                        }
                        accounts.add(user.node());
                    }
                    if (accounts.isEmpty()) {
                        return fail("沒有帳號");
                    }
                    // Adding someone already present does nothing, so members holds no duplicates;
                    // removing a non-member also does nothing.
                    for (String account : accounts) {
                        if (action.equals("addAccount") && !group.members.contains(account)) {
                            group.members.add(account);
                        } else if (action.equals("deleteAccount")) {
                            group.members.remove(account);
                        }
                    }
                    // A group left without members is deleted. If the owner was removed, ownership
                    // passes to the first remaining member: removing owner a from [a, b, c] makes
                    // b the owner.
                    if (group.members.isEmpty()) {
                        store.state.groups.remove(group.roomId);
                    } else if (!group.members.contains(group.owner)) {
                        group.owner = group.members.get(0);
                    }
                    group.modificationDate = System.currentTimeMillis();
                    store.save();
                    return map("result", "true", "msg", "");
                }
                case "setGroupInfo": {
                    String name = form.get("groupName", "");
                    if (group == null) {
                        return fail("群組不存在");
                    }
                    if (name.trim().isEmpty()) {
                        return fail("群名稱不能為空");
                    }
                    group.name = name;
                    group.modificationDate = System.currentTimeMillis();
                    store.save();
                    return map("result", "true", "msg", "");
                }
                case "deleteGroup": {
                    Store.User owner = store.user(form.get("owner"));
                    if (group == null) {
                        return fail("群組不存在");
                    }
                    // A missing or unknown owner parameter is refused just like a member who is
                    // not the owner.
                    if (owner == null || !owner.node().equals(group.owner)) {
                        return fail("只有群主可以解散群組");
                    }
                    store.state.groups.remove(group.roomId);
                    store.save();
                    return map("result", "true", "msg", "");
                }
                default:
                    return fail("未知操作: " + action);
            }
        }
    }

    /**
     * Every listed key starts as an empty string and a few are then overwritten, so each group
     * bean has the same field set. name carries the room id, while naturalName and description
     * carry the display name. Members appear as node@DOMAIN JIDs with the user's name and email,
     * or with the bare node and an empty email when the node is not a known user.
     */
    private Object groupBean(Store.Group group) {
        Map<String, Object> bean = new LinkedHashMap<>();
        for (String key : new String[]{"maxUsers", "moderated", "subject", "canDiscoverJid", "description", "useReservedNick",
                "emptyDate", "serviceId", "canChangeNick", "publicRoom", "lockedDate", "canChangeSubject", "logenabled",
                "membersOnly", "canRegister", "roomPassword", "canInvite", "rolesToBroadcast"}) {
            bean.put(key, "");
        }
        bean.put("maxUsers", "0");
        bean.put("membersOnly", "true");
        bean.put("serviceId", "conference");
        bean.put("roomId", group.roomId);
        bean.put("name", group.roomId);
        bean.put("naturalName", group.name);
        bean.put("description", group.name);
        bean.put("owner", group.owner);
        bean.put("creationDate", String.valueOf(group.creationDate));
        bean.put("modificationDate", String.valueOf(group.modificationDate));
        List<Object> members = new ArrayList<>();
        for (String member : group.members) {
            Store.User user = store.user(member);
            members.add(map("firstName", "", "lastName", "", "jid", member + "@" + Store.DOMAIN, "faqentry", "",
                    "nickName", user == null ? member : user.name, "email", user == null ? "" : store.profile(user, "email"),
                    "roomId", group.roomId, "url", ""));
        }
        bean.put("members", members);
        return bean;
    }

    private static Object fail(String msg) {
        return map("result", "false", "msg", msg);
    }

    // ---- users ----

    private Object userInfo(Store.User user) {
        return map("username", user.node(), "accountType", "", "name", user.name, "department", store.profile(user, "department"),
                "email", store.profile(user, "email"), "contacts", store.profile(user, "contacts"));
    }

    /**
     * Names may be separated by ';' or ','. Unknown names are dropped without error, so the reply
     * can be shorter than the request.
     */
    private Object userInfos(Forms form) {
        List<Object> list = new ArrayList<>();
        for (String name : form.get("usernames", "").split("[;,]")) {
            Store.User user = store.user(name);
            if (user != null) {
                list.add(userInfo(user));
            }
        }
        return list;
    }

    /**
     * code is lower-cased and matched against the node as stored or the lower-cased name.
     * simpleName is matched case-sensitively against the name, and a user matching either is
     * listed. With both empty the result is an empty list, not every user.
     */
    private Object searchUsers(Forms form) {
        List<Object> list = new ArrayList<>();
        String code = form.get("code", "").trim().toLowerCase();
        String simpleName = form.get("simpleName", "").trim();
        if (code.isEmpty() && simpleName.isEmpty()) {
            return list;
        }
        for (Store.User user : store.users) {
            boolean byCode = !code.isEmpty() && (user.node().contains(code) || user.name.toLowerCase().contains(code));
            boolean byName = !simpleName.isEmpty() && user.name.contains(simpleName);
            if (byCode || byName) {
                list.add(userInfo(user));
            }
        }
        return list;
    }

    /**
     * Only email, department and contacts are taken, and only those present in the form; a present
     * but empty value is stored as empty. With none present, code 1 is returned without saving,
     * though an empty profile map may already have been created in memory.
     */
    private Object updateProfile(Forms form) {
        Store.User user = store.user(form.get("username"));
        if (user == null) {
            return map("code", "1", "msg", "帳號不存在");
        }
        synchronized (store) {
            Map<String, String> changed = store.state.profiles.computeIfAbsent(user.node(), k -> new LinkedHashMap<>());
            boolean any = false;
            for (String field : new String[]{"email", "department", "contacts"}) {
                if (form.get(field) != null) {
                    changed.put(field, form.get(field));
                    any = true;
                }
            }
            if (!any) {
                return map("code", "1", "msg", "沒有要修改的資料");
            }
            store.save();
        }
        return map("code", "0", "msg", "");
    }

    // ---- version, welcome page, apps ----

    private String baseUrl(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null ? "127.0.0.1:7070" : host) + "/api/";
    }

    /**
     * version.json maps each deviceType (android when absent) to a version record. Its loc file
     * name becomes a full apk link served by apk(), and an unknown deviceType gets an empty,
     * non-compulsory record.
     */
    private Object version(HttpExchange exchange, Forms form) throws IOException {
        Map<String, Map<String, String>> versions = store.gson.fromJson(store.readData("version.json", JsonElement.class),
                new TypeToken<Map<String, Map<String, String>>>() { }.getType());
        Map<String, String> version = versions.get(form.get("deviceType", "android"));
        if (version == null) {
            return map("version", "", "compulsory", "N", "loc", "", "content", "");
        }
        Map<String, String> reply = new LinkedHashMap<>(version);
        reply.put("loc", baseUrl(exchange) + "apk/" + version.get("loc"));
        return reply;
    }

    @SuppressWarnings("unchecked")
    private Object welcomePage(HttpExchange exchange) throws Exception {
        // startTime and endTime are parsed as yyyy-MM-dd HH:mm:ss in the server's default time
        // zone, and the page is shown only between them.
        Map<String, String> page = store.readData("welcome.json", Map.class);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        if (page == null || now < format.parse(page.get("startTime")).getTime() || now > format.parse(page.get("endTime")).getTime()) {
            // Gson here leaves null values out, so this reply is just {"code":"1"}.
            return map("code", "1", "msg", null);
        }
        Map<String, String> msg = new LinkedHashMap<>(page);
        // The stored image name becomes a link that image() serves.
        msg.put("image", baseUrl(exchange) + "images/" + page.get("image"));
        return map("code", "0", "msg", msg);
    }

    private Object appConfigs(Forms form) throws IOException {
        JsonObject apps = store.readData("apps.json", JsonObject.class);
        // A missing configs member yields null, which handle sends as a 404.
        return apps.get("configs");
    }

    private Object appCatalogue(HttpExchange exchange) throws IOException {
        // web-app and package links are relative in the file; they are served by this backend
        String catalogue = store.readData("apps.json", JsonObject.class).get("catalogue").toString();
        // Rewriting is a plain text replace on the compact JSON from toString, so only the exact
        // "link":"web/ and "link":"apk/ forms change. The String result is sent without further
        // serialization.
        return catalogue.replace("\"link\":\"web/", "\"link\":\"" + baseUrl(exchange) + "web/")
                .replace("\"link\":\"apk/", "\"link\":\"" + baseUrl(exchange) + "apk/");
    }

    private Object loadCommonApps(Forms form) throws IOException {
        Store.User user = store.user(form.get("userNo"));
        if (user == null) {
            return map("code", "1", "msg", "帳號不存在");
        }
        // A list the user saved takes precedence; otherwise the default commonApps string from
        // apps.json is returned.
        String apps = store.state.commonApps.get(user.node());
        if (apps == null) {
            apps = store.readData("apps.json", JsonObject.class).get("commonApps").getAsString();
        }
        return map("code", "0", "msg", "", "data", apps);
    }

    private Object updateCommonApps(Forms form) {
        Store.User user = store.user(form.get("userNo"));
        if (user == null) {
            return map("code", "1", "msg", "帳號不存在");
        }
        synchronized (store) {
            // appsCode is stored as the raw string sent, with a missing one stored as empty, and
            // from then on it replaces the default.
            store.state.commonApps.put(user.node(), form.get("appsCode", ""));
            store.save();
        }
        return map("code", "0", "msg", "");
    }

    // ---- chat settings, transfer rights ----

    private Object chatSettings(Forms form) {
        Store.User user = store.user(form.get("userNo"));
        if (user == null) {
            return map("code", "1", "msg", "帳號不存在");
        }
        // The lists are read and joined under the lock, so they cannot change mid-join. Muted [a,
        // b] becomes "a;b", and a user without a list gets an empty string.
        synchronized (store) {
            List<String> muted = store.state.muted.getOrDefault(user.node(), new ArrayList<>());
            List<String> pinned = store.state.pinned.getOrDefault(user.node(), new ArrayList<>());
            return map("code", "0", "msg", "", "data", map("muteInfo", String.join(";", muted), "chatTopInfo", String.join(";", pinned)));
        }
    }

    /**
     * Serves both the mute and the pin lists. The target is removed first and re-added when add is
     * true, so a repeated add leaves one entry, now last, and removing an absent target is
     * harmless. The target is stored as one entry exactly as given.
     */
    private Object updateList(Map<String, List<String>> lists, String userNo, String target, boolean add) {
        Store.User user = store.user(userNo);
        if (user == null || target == null || target.isEmpty()) {
            return map("code", "1", "msg", "參數錯誤");
        }
        synchronized (store) {
            List<String> list = lists.computeIfAbsent(user.node(), k -> new ArrayList<>());
            list.remove(target);
            if (add) {
                list.add(target);
            }
            store.save();
        }
        return map("code", "0", "msg", "");
    }

    /**
     * For the loader named by empno, maps every other user's upper-cased number to whether that
     * user may send files to the loader. An unknown loader gives an empty map.
     */
    private Object transable(Forms form) {
        Store.User loader = store.user(form.get("empno"));
        Map<String, Boolean> allowed = new LinkedHashMap<>();
        if (loader != null) {
            for (Store.User sender : store.users) {
                if (sender != loader) {
                    allowed.put(sender.number.toUpperCase(), mayTransfer(sender, loader));
                }
            }
        }
        return allowed;
    }

    private Object groupTransable(Forms form) {
        Store.User sender = store.user(form.get("empnoSender"));
        Store.User loader = store.user(form.get("empnoLoader"));
        // The reply is a bare JSON boolean, false when either user is unknown.
        return sender != null && loader != null && mayTransfer(sender, loader);
    }

    /**
     * Both sides must allow it, and each flag must be the string "true"; a missing key counts as
     * not allowed.
     */
    private static boolean mayTransfer(Store.User sender, Store.User loader) {
        return "true".equals(sender.policy.get("PHONE_FILEALLOW")) && "true".equals(loader.policy.get("PHONE_FILERECEIVEALLOW"));
    }

    // ---- locations ----

    private Object postLocation(Forms form) {
        Store.User user = store.user(form.get("empno"));
        if (user == null) {
            return map("code", "1", "msg", "帳號不存在");
        }
        Store.Location location = new Store.Location();
        // All three numbers must parse, and an empty or non-numeric value returns code 1 before
        // anything is stored.
        try {
            location.signTime = Long.parseLong(form.get("signTime", ""));
            location.longitude = Double.parseDouble(form.get("longitude", ""));
            location.latitude = Double.parseDouble(form.get("latitude", ""));
        } catch (NumberFormatException e) {
            return map("code", "1", "msg", "位置數據錯誤");
        }
        // The record uses the number held by the store rather than the form's spelling; empName
        // falls back to the user's name.
        location.empno = user.number;
        location.empName = form.get("empName", user.name);
        location.location = form.get("location", "");
        synchronized (store) {
            store.state.locations.computeIfAbsent(user.node(), k -> new ArrayList<>()).add(location);
            store.save();
        }
        return map("code", "0", "msg", "");
    }

    private Object listLocations(Forms form) throws Exception {
        Store.User user = store.user(form.get("empno"));
        List<Object> rows = new ArrayList<>();
        if (user == null) {
            return map("total", 0, "rows", rows);
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Dates are whole days in yyyy-MM-dd format. A day is added to the end bound so the end
        // day is included, and startTime and endTime set to the same day return that day's
        // records.
        long start = day.parse(form.get("startTime", "1970-01-01")).getTime();
        long end = day.parse(form.get("endTime", "2999-12-31")).getTime() + 24L * 3600 * 1000;
        List<Store.Location> matching = new ArrayList<>();
        synchronized (store) {
            for (Store.Location location : store.state.locations.getOrDefault(user.node(), new ArrayList<>())) {
                if (location.signTime >= start && location.signTime < end) {
                    matching.add(location);
                }
            }
        }
        // Newest first. Pages hold 20 rows, so page 2 covers indices 20 to 39 of the sorted list.
        matching.sort((a, b) -> Long.compare(b.signTime, a.signTime));
        int pageSize = 20;
        // A page below 1 is treated as 1, a page past the end gives empty rows, and a non-numeric
        // page makes parseInt throw, giving a 500.
        int page = Math.max(1, Integer.parseInt(form.get("page", "1")));
        for (int i = (page - 1) * pageSize; i < Math.min(matching.size(), page * pageSize); i++) {
            Store.Location location = matching.get(i);
            rows.add(map("staffId", location.empno, "staffName", location.empName, "showSignTime", String.valueOf(location.signTime),
                    "location", location.location, "longitude", location.longitude, "latitude", location.latitude,
                    "postStatus", 1, "type", 0));
        }
        // total counts every match in the range, not just the rows on this page.
        return map("total", matching.size(), "rows", rows);
    }

    // ---- protocols ----

    private List<Map<String, String>> allProtocols() throws IOException {
        return store.gson.fromJson(store.readData("protocols.json", JsonElement.class), new TypeToken<List<Map<String, String>>>() { }.getType());
    }

    /**
     * A protocol is listed when whether its id is in the user's signed list equals signed, so the
     * two calls split all protocols between them. Copies drop content and styledContent, which
     * only protocolDetail returns. An unknown user gets an empty list.
     */
    private Object protocols(Forms form, boolean signed) throws IOException {
        Store.User user = store.user(form.get("username"));
        List<Object> list = new ArrayList<>();
        if (user == null) {
            return list;
        }
        List<String> done = store.state.signedProtocols.getOrDefault(user.node(), new ArrayList<>());
        for (Map<String, String> protocol : allProtocols()) {
            if (done.contains(protocol.get("protocolId")) == signed) {
                Map<String, String> info = new LinkedHashMap<>(protocol);
                info.remove("content");
                info.remove("styledContent");
                list.add(info);
            }
        }
        return list;
    }

    private Object protocolDetail(Forms form) throws IOException {
        for (Map<String, String> protocol : allProtocols()) {
            if (protocol.get("protocolId").equals(form.get("pid"))) {
                return protocol;
            }
        }
        // No protocolId equal to pid gives an empty object.
        return map();
    }

    /**
     * pid may hold several comma-separated ids, each trimmed. They are checked while being added,
     * so an unknown id after known ones returns code 1 with the earlier ids already in the
     * in-memory list, but this call does not save them.
     */
    private Object signProtocol(Forms form) throws IOException {
        Store.User user = store.user(form.get("username"));
        if (user == null) {
            return map("code", "1", "msg", "帳號不存在");
        }
        List<String> known = new ArrayList<>();
        for (Map<String, String> protocol : allProtocols()) {
            known.add(protocol.get("protocolId"));
        }
        synchronized (store) {
            List<String> done = store.state.signedProtocols.computeIfAbsent(user.node(), k -> new ArrayList<>());
            for (String pid : form.get("pid", "").split(",")) {
                if (!known.contains(pid.trim())) {
                    return map("code", "1", "msg", "協議不存在: " + pid);
                }
                if (!done.contains(pid.trim())) {
                    done.add(pid.trim());
                }
            }
            store.save();
        }
        return map("code", "0", "msg", "");
    }

    // ---- files ----

    private Object upload(Forms form) throws IOException {
        Forms.Part file = form.parts.get("multipartFile");
        // The file must arrive in the multipart part multipartFile, and a part without a file name
        // counts as missing.
        if (file == null || file.fileName == null) {
            return map("code", "ERROR-COMM-1001", "msg", "沒有文件");
        }
        Store.Upload upload = new Store.Upload();
        upload.transferUploadId = store.newId("t");
        upload.fileName = form.get("fileName", file.fileName);
        // The upload id is prefixed to the client's file name, giving <id>_a.png for a.png. The
        // bytes are written to store.file under the id alone.
        upload.fileNameGenerated = upload.transferUploadId + "_" + file.fileName;
        upload.fromUserName = form.get("fromUserName", "");
        upload.toUserName = form.get("toUserName", "");
        upload.comment = form.get("comment", "");
        upload.whichClient = form.get("whichClient", "");
        upload.imageWidth = form.get("imageWidth", "0");
        upload.imageHeight = form.get("imageHeight", "0");
        // The recipient counts as a group when isGroupChat is "true" or the name contains
        // @conference.
        upload.toUserIsGroup = "true".equals(form.get("isGroupChat")) || upload.toUserName.contains("@conference.");
        upload.size = file.data.length;
        // The bytes are written before the record is added, so a failed write leaves no record
        // behind.
        Files.write(store.file(upload.transferUploadId).toPath(), file.data);
        synchronized (store) {
            store.state.uploads.put(upload.transferUploadId, upload);
            // An upload addressed to profile also becomes the sender's avatar, which
            // getUserProfile then serves.
            if ("profile".equals(upload.toUserName)) {
                Store.User user = store.user(upload.fromUserName);
                if (user != null) {
                    store.state.avatars.put(user.node(), upload.transferUploadId);
                }
            }
            store.save();
        }
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("comment", upload.comment);
        record.put("transferUploadId", upload.transferUploadId);
        record.put("fromUserName", upload.fromUserName);
        record.put("toUserName", upload.toUserName);
        record.put("fileName", upload.fileName);
        record.put("fileNameGenerated", upload.fileNameGenerated);
        record.put("filePath", "files/" + upload.fileNameGenerated);
        record.put("imageWidth", upload.imageWidth);
        record.put("imageHeight", upload.imageHeight);
        record.put("fileSizeInBytes", upload.size);
        record.put("whichClient", upload.whichClient);
        record.put("valid", true);
        record.put("successUploadFile", true);
        record.put("toUserIsGroup", upload.toUserIsGroup);
        return map("code", "SUCCESS-COMM-1000", "msg", "",
                "data", map("imageWidth", upload.imageWidth, "imageHeight", upload.imageHeight, "record", record));
    }

    private Object download(Forms form) {
        // An unknown transferId gives null and thus a 404. A known one returns the stored file,
        // typed by its name in sendFile.
        Store.Upload upload = store.state.uploads.get(form.get("transferId", ""));
        if (upload == null) {
            return null;
        }
        return store.file(upload.transferUploadId);
    }

    private Object avatar(Forms form) {
        Store.User user = store.user(form.get("username"));
        String id = user == null ? null : store.state.avatars.get(user.node());
        // A 404 follows when the user is unknown or has never uploaded to profile.
        return id == null ? null : store.file(id);
    }

    private Object logCollect(Forms form) throws IOException {
        Forms.Part file = form.parts.get("logFile");
        if (file == null) {
            return map("code", "1", "msg", "沒有日誌文件");
        }
        // Logs go under runDir/logs/ in a folder named after empno. The name is lower-cased and
        // any character other than a-z, 0-9, _ and - becomes _, so "Ab.1" gives "ab_1".
        File dir = new File(store.runDir, "logs/" + form.get("empno", "unknown").toLowerCase().replaceAll("[^a-z0-9_-]", "_"));
        dir.mkdirs();
        // A millisecond prefix keeps repeated uploads apart, and slashes and backslashes in the
        // client's name become _, so the file stays in that folder.
        String name = System.currentTimeMillis() + "-" + (file.fileName == null ? "log.txt" : file.fileName.replaceAll("[/\\\\]", "_"));
        Files.write(new File(dir, name).toPath(), file.data);
        return map("code", "0", "msg", "", "data", map("file", name, "size", file.data.length,
                "deviceCode", form.get("deviceCode", ""), "deviceType", form.get("deviceType", "")));
    }

    private Object image(String name) {
        File file = new File(store.dataDir, "images/" + name);
        // Only regular files are served and names starting with '.' are refused; the name holds no
        // slash because route cut it at the last one.
        return file.isFile() && !name.startsWith(".") ? file : null;
    }

    private Object apk(String name) {
        File file = new File(store.dataDir, "apk/" + name);
        return file.isFile() && !name.startsWith(".") ? file : null;
    }

    private Object webPage(String name) throws IOException {
        // Characters other than letters, digits, _, . and - are dropped and .html is appended, so
        // a request for about reads web/about.html.
        File file = new File(store.dataDir, "web/" + name.replaceAll("[^A-Za-z0-9_.-]", "") + ".html");
        return file.isFile() ? file : null;
    }

    // ---- media server ----

    private Object mediaServers() throws Exception {
        JsonObject media = store.readData("media.json", JsonObject.class);
        // The servers array is encrypted to hex, then gson.toJson wraps that text in quotes.
        // handle passes the String through unchanged, so the reply is a JSON string literal.
        return gson.toJson(aesHex(media.get("servers").toString(), media.get("key").getAsString()));
    }

    /**
     * The room is found by roomNum, and passwd must equal the room password encrypted with the
     * same key, ignoring case. A wrong password gives code 2 and an unknown room code 1, both with
     * the same empty fields. A match returns the room's other fields plus code 0 and the encrypted
     * server list.
     */
    private Object mediaLogin(Forms form) throws Exception {
        JsonObject media = store.readData("media.json", JsonObject.class);
        String key = media.get("key").getAsString();
        for (JsonElement each : media.getAsJsonArray("rooms")) {
            JsonObject room = each.getAsJsonObject();
            if (room.get("roomNum").getAsString().equals(form.get("roomNum"))) {
                if (!aesHex(room.get("password").getAsString(), key).equalsIgnoreCase(form.get("passwd", ""))) {
                    return map("code", 2, "codec", "", "eval", 0, "id", 0, "maxnum", 0, "resolution", "", "servers", "", "simulcast", "");
                }
                // The copy lets roomNum and password be removed without touching the loaded media
                // object.
                JsonObject reply = room.deepCopy();
                reply.remove("roomNum");
                reply.remove("password");
                reply.addProperty("code", 0);
                reply.addProperty("servers", aesHex(media.get("servers").toString(), key));
                return reply;
            }
        }
        return map("code", 1, "codec", "", "eval", 0, "id", 0, "maxnum", 0, "resolution", "", "servers", "", "simulcast", "");
    }

    /** AES/CBC/PKCS5 with key = IV = the key text's bytes, as upper-case hex: the form the app's EncryptUtil reads. */
    static String aesHex(String text, String key) throws Exception {
        // Key bytes shorter than 16 are padded with zero bytes: a 10-character ASCII key gets 6
        // appended. The target length comes from key.length(), the character count, not the byte
        // count.
        byte[] keyBytes = java.util.Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), Math.max(16, key.length()));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    // ---- helpers ----

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Arguments alternate key and value. A trailing odd key is ignored, and a repeated key
        // overwrites the value but keeps its first position. LinkedHashMap keeps the JSON fields
        // in the order written, and a non-String key throws ClassCastException.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        String name = file.getName().toLowerCase();
        // The type comes from the file name alone: .png and .html get their types and everything
        // else is sent as octet-stream.
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // For HttpExchange, -1 means no body follows and 0 would mean a chunked body, so an empty
        // reply is announced as -1.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        // Closing the response stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
