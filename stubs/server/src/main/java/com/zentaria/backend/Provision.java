// Sets up the chat server's accounts from the backend stand-in's users file (the product's directory is not available): prints "user password" lines for prosodyctl and writes each user's roster and vCard into Prosody's data folder.
package com.zentaria.backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Usage: Provision <users.json> <prosody data dir>. Existing rosters and vCards are left as they are. */
public class Provision {

    public static void main(String[] args) throws IOException {
        List<Store.User> users = Store.readUsers(new File(args[0]));
        File host = new File(args[1], Store.DOMAIN.replace(".", "%2e"));
        File rosters = new File(host, "roster");
        File vcards = new File(host, "vcard");
        rosters.mkdirs();
        vcards.mkdirs();
        for (Store.User user : users) {
            System.out.println(user.node() + " " + user.xmppPassword);
            File roster = new File(rosters, user.node() + ".dat");
            if (!roster.exists()) {
                StringBuilder lua = new StringBuilder("return {\n\t[false] = { version = 1; pending = {}; };\n");
                for (String friend : user.friends) {
                    Store.User other = null;
                    for (Store.User each : users) {
                        if (each.number.equalsIgnoreCase(friend)) {
                            other = each;
                        }
                    }
                    if (other != null) {
                        lua.append("\t[").append(quote(other.node() + "@" + Store.DOMAIN)).append("] = { subscription = \"both\"; name = ")
                                .append(quote(other.name)).append("; groups = { [\"我的好友\"] = true; }; };\n");
                    }
                }
                lua.append("};\n");
                Files.write(roster.toPath(), lua.toString().getBytes(StandardCharsets.UTF_8));
            }
            File vcard = new File(vcards, user.node() + ".dat");
            if (!vcard.exists()) {
                String lua = "return { name = \"vCard\"; attr = { xmlns = \"vcard-temp\"; };\n"
                        + "\t{ name = \"NICKNAME\"; attr = {}; " + quote(user.name) + "; };\n"
                        + "\t{ name = \"FN\"; attr = {}; " + quote(user.name) + "; };\n"
                        + "\t{ name = \"EMAIL\"; attr = {}; { name = \"USERID\"; attr = {}; " + quote(user.email) + "; }; };\n"
                        + "};\n";
                Files.write(vcard.toPath(), lua.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
