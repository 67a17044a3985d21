// Stand-in for the product's backend data (users, groups, sessions, settings): the backend is not available, so this keeps it in files.
package com.zentaria.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Users come from data/users.json (read only); everything the app changes is kept in
 * run/server/state.json so that it survives a restart.
 */
public class Store {
    public static final String DOMAIN = "openfire.main.server";

    public static class User {
        public String number;
        public String name;
        public String department;
        public String email;
        public String contacts;
        public String password;
        public String xmppPassword;
        public List<String> friends = new ArrayList<>();
        public Map<String, String> policy = new LinkedHashMap<>();

        public String node() {
            return number.toLowerCase();
        }
    }

    public static class Session {
        public String device;
        public String authorization;
        public long loginTime;
    }

    public static class Group {
        public String roomId;
        public String name;
        public String owner;
        public long creationDate;
        public long modificationDate;
        public List<String> members = new ArrayList<>();
    }

    public static class Upload {
        public String transferUploadId;
        public String fromUserName;
        public String toUserName;
        public String fileName;
        public String fileNameGenerated;
        public String comment;
        public String whichClient;
        public String imageWidth;
        public String imageHeight;
        public boolean toUserIsGroup;
        public long size;
    }

    public static class Location {
        public String empno;
        public String empName;
        public long signTime;
        public String location;
        public double longitude;
        public double latitude;
    }

    public static class State {
        public Map<String, Session> sessions = new LinkedHashMap<>();
        public Map<String, Group> groups = new LinkedHashMap<>();
        public Map<String, Map<String, String>> profiles = new LinkedHashMap<>();
        public Map<String, String> commonApps = new LinkedHashMap<>();
        public Map<String, List<String>> muted = new LinkedHashMap<>();
        public Map<String, List<String>> pinned = new LinkedHashMap<>();
        public Map<String, List<Location>> locations = new LinkedHashMap<>();
        public Map<String, List<String>> signedProtocols = new LinkedHashMap<>();
        public Map<String, Upload> uploads = new LinkedHashMap<>();
        public Map<String, String> avatars = new LinkedHashMap<>();
        public Map<String, String> qrLogins = new LinkedHashMap<>();
        public long nextId = 1;
    }

    public final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    public final File dataDir;
    public final File runDir;
    public final List<User> users;
    public final State state;

    public Store(File dataDir, File runDir) throws IOException {
        this.dataDir = dataDir;
        this.runDir = runDir;
        runDir.mkdirs();
        new File(runDir, "files").mkdirs();
        users = readUsers(new File(dataDir, "users.json"));
        File stateFile = new File(runDir, "state.json");
        State loaded = null;
        if (stateFile.exists()) {
            try (Reader reader = Files.newBufferedReader(stateFile.toPath(), StandardCharsets.UTF_8)) {
                loaded = gson.fromJson(reader, State.class);
            }
        }
        state = loaded != null ? loaded : new State();
    }

    public static List<User> readUsers(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, new TypeToken<List<User>>() { }.getType());
        }
    }

    public <T> T readData(String name, Class<T> type) throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        }
    }

    public synchronized void save() {
        File tmp = new File(runDir, "state.json.tmp");
        try (Writer writer = Files.newBufferedWriter(tmp.toPath(), StandardCharsets.UTF_8)) {
            gson.toJson(state, writer);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            Files.move(tmp.toPath(), new File(runDir, "state.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized String newId(String prefix) {
        return prefix + Long.toString(System.currentTimeMillis(), 36) + (state.nextId++);
    }

    /** Finds a user by number, by bare JID ("f1000001@openfire.main.server") or full JID, any case. */
    public User user(String id) {
        if (id == null) {
            return null;
        }
        String number = id.trim();
        int at = number.indexOf('@');
        if (at >= 0) {
            number = number.substring(0, at);
        }
        for (User user : users) {
            if (user.number.equalsIgnoreCase(number)) {
                return user;
            }
        }
        return null;
    }

    public String profile(User user, String field) {
        Map<String, String> changed = state.profiles.get(user.node());
        if (changed != null && changed.containsKey(field)) {
            return changed.get(field);
        }
        switch (field) {
            case "email":
                return user.email;
            case "department":
                return user.department;
            case "contacts":
                return user.contacts;
            default:
                return null;
        }
    }

    public synchronized Group group(String roomId) {
        return roomId == null ? null : state.groups.get(roomId.toLowerCase());
    }

    /** Members of a group as bare JIDs, for the relay. */
    public synchronized List<String> memberJids(String roomId) {
        List<String> jids = new ArrayList<>();
        Group group = group(roomId);
        if (group != null) {
            for (String member : group.members) {
                jids.add(member + "@" + DOMAIN);
            }
        }
        return jids;
    }

    public File file(String transferUploadId) {
        return new File(new File(runDir, "files"), transferUploadId);
    }
}
