/*
 * Integration test against the local XMPP and backend servers. connect() logs a user in to the
 * backend over HTTP, decrypts the XMPP password that the backend returns in a header, and opens a
 * plain-TCP Smack connection. The single test first checks that a probe message does not bounce.
 * It then checks one-to-one delivery between two users, and delivery of a message relayed through
 * a group that is created, joined and deleted via the backend's group endpoint. post() and send()
 * share the form-POST code. tearDown disconnects whichever connections were opened, even after a
 * failed assertion.
 */
package com.zentaria.servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;

/**
 * Smack 4.0.7 against the local Prosody and the backend's group relay (scripts/servers.sh start):
 * the XMPP password comes from the backend login's tot header, as in the app.
 */
public class ChatServersTest {
    /**
     * Overridable with -Dzentaria.server.host; the ports 7070 for HTTP and 5222 for XMPP are fixed
     * in the code.
     */
    private static final String HOST = System.getProperty("zentaria.server.host", "127.0.0.1");
    /**
     * Used as the XMPP service name and as the domain part of every address.
     */
    private static final String DOMAIN = "openfire.main.server";
    /**
     * Held in fields so tearDown can reach them; either stays null when connect() threw first.
     */
    private XMPPConnection alice;
    private XMPPConnection bob;

    @After
    public void tearDown() throws Exception {
        // The array may hold nulls after an early failure, and the null check skips them.
        for (XMPPConnection connection : new XMPPConnection[]{alice, bob}) {
            if (connection != null && connection.isConnected()) {
                connection.disconnect();
            }
        }
    }

    @Test
    public void chatAndGroupMessagesArrive() throws Exception {
        alice = connect("F1000001", "Zt#1001");
        bob = connect("F1000002", "Zt#1002");
        // the app's connection check writes to test@: the server has that account, so nothing bounces
        BlockingQueue<Message> bounced = new LinkedBlockingQueue<>();
        // The filter passes only error-type messages, so a bounce of the probe lands in bounced.
        // The cast is safe because the instanceof test runs before it.
        alice.addPacketListener(packet -> bounced.add((Message) packet),
                packet -> packet instanceof Message && ((Message) packet).getType() == Message.Type.error);
        Message check = new Message("test@" + DOMAIN, Message.Type.chat);
        check.setBody("網絡狀況測試消息,請忽略");
        alice.sendPacket(check);
        // Three seconds with no error stanza counts as delivered.
        assertNull(bounced.poll(3, TimeUnit.SECONDS));
        BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
        // Bob's listener is registered before Alice sends anything to him, so no message can
        // arrive unobserved.
        bob.addPacketListener(packet -> inbox.add((Message) packet), new PacketTypeFilter(Message.class));

        // The recipient's address is lowercase although the login used F1000002; the expected
        // sender address below is lowercase too.
        Message chat = new Message("f1000002@" + DOMAIN, Message.Type.chat);
        chat.setBody("你好");
        alice.sendPacket(chat);
        Message received = inbox.poll(10, TimeUnit.SECONDS);
        assertNotNull(received);
        assertEquals("你好", received.getBody());
        // The trailing /Smack is the resource passed to login() in connect().
        assertEquals("f1000001@" + DOMAIN + "/Smack", received.getFrom());

        String created = post("plugins/ssoLogin/group", "action=createGroup&owner=F1000001&groupName=" + URLEncoder.encode("專案群", "UTF-8"));
        // Both greedy .* groups swallow the rest of the reply, leaving only the msg value, e.g.
        // {"result":"true","msg":"g7"} yields g7. With no match replaceAll returns the reply
        // unchanged, and the addAccount call then fails its assertion.
        String groupId = created.replaceAll(".*\"msg\":\"([^\"]+)\".*", "$1");
        // Bob must be a member before the group message is sent, otherwise the relay has no reason
        // to forward it to him.
        assertEquals("{\"result\":\"true\",\"msg\":\"\"}", post("plugins/ssoLogin/group", "action=addAccount&groupId=" + groupId + "&account=F1000002"));

        // the app sends group messages with Chat.sendMessage, so they reach the relay as type chat
        Message group = new Message(groupId + "@conference." + DOMAIN, Message.Type.chat);
        group.setBody("大家好");
        alice.sendPacket(group);
        Message relayed = inbox.poll(10, TimeUnit.SECONDS);
        assertNotNull(relayed);
        assertEquals("大家好", relayed.getBody());
        // The relay rewrites the sender as the group address plus the sender's lowercase account
        // as the resource.
        assertEquals(groupId + "@conference." + DOMAIN + "/f1000001", relayed.getFrom());
        // The relayed stanza keeps the id Alice gave it.
        assertEquals(group.getPacketID(), relayed.getPacketID());
        // Reached only when every earlier assertion held, so a failing run leaves the group on the
        // server.
        assertEquals("{\"result\":\"true\",\"msg\":\"\"}", post("plugins/ssoLogin/group", "action=deleteGroup&owner=F1000001&groupId=" + groupId));
    }

    private XMPPConnection connect(String user, String password) throws Exception {
        // A fresh RSA key pair for each login; the backend encrypts the XMPP password with its
        // public half.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))) {
            // %02x keeps two hex digits per byte, e.g. 10 becomes 0a and -1 becomes ff, so the
            // digest is always 32 characters.
            md5.append(String.format("%02x", b));
        }
        HttpURLConnection login = (HttpURLConnection) new URL("http://" + HOST + ":7070/juhuiapi/plugins/ssoLogin/login").openConnection();
        // Request headers must be set before send() writes the body, since the connection is
        // opened then.
        login.setRequestProperty("kpe", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        // The form values are left unencoded; every one here is plain ASCII with no reserved
        // characters.
        String reply = send(login, "empNo=" + user + "&pwd=" + md5 + "&token=test-device&device=Smack&ip=127.0.0.1&sysCode=Smack");
        // On a mismatch, the assertion shows the whole reply as the actual value.
        assertEquals("true", reply.replaceAll(".*\"result\":\"([^\"]*)\".*", "$1"));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        // The tot header is only available after send() has read the response; decrypting its
        // Base64 bytes with the private key gives the XMPP password.
        String secretKey = new String(cipher.doFinal(Base64.getDecoder().decode(login.getHeaderField("tot"))), StandardCharsets.UTF_8);

        ConnectionConfiguration config = new ConnectionConfiguration(HOST, 5222, DOMAIN);
        // Plain TCP without TLS, so the local server needs no certificate.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection connection = new XMPPTCPConnection(config);
        connection.connect();
        // The resource Smack becomes part of this user's full address, as the from check above
        // relies on.
        connection.login(user, secretKey, "Smack");
        return connection;
    }

    private static String post(String path, String form) throws Exception {
        return send((HttpURLConnection) new URL("http://" + HOST + ":7070/juhuiapi/" + path).openConnection(), form);
    }

    private static String send(HttpURLConnection connection, String form) throws Exception {
        // setDoOutput must be called before getOutputStream, or the body cannot be written.
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is written and closed first; getInputStream then sends the request and reads
        // the reply.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // A non-success status makes getInputStream throw, which fails the calling test.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
