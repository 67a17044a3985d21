// Stand-in for the chat server's group delivery: an XEP-0114 component that hands messages sent to <groupId>@conference.openfire.main.server to the group's other members, since the app never joins a room.
package com.zentaria.backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

public class GroupRelay implements Runnable {

    /** One XML element of the stream, small enough for the stanzas the relay handles. */
    public static class Element {
        public String name;
        public String ns;
        public Map<String, String> attrs = new LinkedHashMap<>();
        public List<Object> children = new ArrayList<>();

        public Element child(String childName) {
            for (Object child : children) {
                if (child instanceof Element && ((Element) child).name.equals(childName)) {
                    return (Element) child;
                }
            }
            return null;
        }

        public String text() {
            StringBuilder builder = new StringBuilder();
            for (Object child : children) {
                if (child instanceof String) {
                    builder.append(child);
                }
            }
            return builder.toString();
        }

        public void write(StringBuilder out, String parentNs) {
            out.append('<').append(name);
            if (ns != null && !ns.equals(parentNs)) {
                out.append(" xmlns=\"").append(escape(ns)).append('"');
            }
            for (Map.Entry<String, String> attr : attrs.entrySet()) {
                out.append(' ').append(attr.getKey()).append("=\"").append(escape(attr.getValue())).append('"');
            }
            if (children.isEmpty()) {
                out.append("/>");
                return;
            }
            out.append('>');
            for (Object child : children) {
                if (child instanceof Element) {
                    ((Element) child).write(out, ns);
                } else {
                    out.append(escape((String) child));
                }
            }
            out.append("</").append(name).append('>');
        }
    }

    private final Store store;
    private final String host;
    private final int port;
    private final String domain;
    private final String secret;
    private OutputStream out;

    public GroupRelay(Store store, String host, int port, String domain, String secret) {
        this.store = store;
        this.host = host;
        this.port = port;
        this.domain = domain;
        this.secret = secret;
    }

    @Override
    public void run() {
        while (true) {
            try (Socket socket = new Socket(host, port)) {
                out = socket.getOutputStream();
                serve(socket.getInputStream());
            } catch (Exception e) {
                System.err.println("relay: " + e);
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void serve(InputStream in) throws Exception {
        send("<stream:stream xmlns='jabber:component:accept' xmlns:stream='http://etherx.jabber.org/streams' to='"
                + domain + "'>");
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_COALESCING, true);
        XMLStreamReader reader = factory.createXMLStreamReader(in, "UTF-8");
        while (reader.next() != XMLStreamConstants.START_ELEMENT) {
            // skip to the stream header
        }
        String streamId = reader.getAttributeValue(null, "id");
        send("<handshake>" + sha1Hex(streamId + secret) + "</handshake>");
        while (reader.hasNext()) {
            int event = reader.next();
            if (event == XMLStreamConstants.END_ELEMENT) {
                return; // </stream:stream>
            }
            if (event != XMLStreamConstants.START_ELEMENT) {
                continue;
            }
            Element stanza = readElement(reader);
            if (stanza.name.equals("handshake")) {
                System.out.println("relay: connected as " + domain);
            } else if (stanza.name.equals("error")) {
                StringBuilder xml = new StringBuilder();
                stanza.write(xml, null);
                System.err.println("relay: stream error " + xml);
            } else if (stanza.name.equals("message")) {
                relay(stanza);
            } else if (stanza.name.equals("iq")) {
                answerIq(stanza);
            }
        }
    }

    private static Element readElement(XMLStreamReader reader) throws Exception {
        Element element = new Element();
        element.name = reader.getLocalName();
        element.ns = reader.getNamespaceURI();
        for (int i = 0; i < reader.getAttributeCount(); i++) {
            String prefix = reader.getAttributePrefix(i);
            String key = prefix == null || prefix.isEmpty() ? reader.getAttributeLocalName(i) : prefix + ":" + reader.getAttributeLocalName(i);
            element.attrs.put(key, reader.getAttributeValue(i));
        }
        while (true) {
            int event = reader.next();
            if (event == XMLStreamConstants.START_ELEMENT) {
                element.children.add(readElement(reader));
            } else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) {
                element.children.add(reader.getText());
            } else if (event == XMLStreamConstants.END_ELEMENT) {
                return element;
            }
        }
    }

    /** A message with a body to a group's address goes to every other member, from <group>@<domain>/<sender>. */
    private void relay(Element message) throws IOException {
        String type = message.attrs.get("type");
        Element body = message.child("body");
        String to = message.attrs.get("to");
        String from = message.attrs.get("from");
        if ("error".equals(type) || body == null || body.text().isEmpty() || to == null || from == null || to.contains("/")) {
            return;
        }
        String roomId = to.substring(0, to.indexOf('@'));
        String sender = from.contains("/") ? from.substring(0, from.indexOf('/')) : from;
        List<String> members = store.memberJids(roomId);
        if (!members.contains(sender.toLowerCase())) {
            send(errorReply(message, "cancel", "forbidden"));
            return;
        }
        String senderNode = sender.substring(0, sender.indexOf('@'));
        for (String member : members) {
            // Skipping the sender here differs from an XEP-0045 room, which reflects each
            // groupchat message back to its sender as well; in this relay the sender gets no copy
            // of what it sent.
            if (member.equals(sender.toLowerCase())) {
                continue;
            }
            Element copy = new Element();
            copy.name = "message";
            copy.ns = message.ns;
            copy.attrs.put("from", roomId + "@" + domain + "/" + senderNode);
            // Each copy goes to the member's bare JID as stored, with type chat, whether or not
            // that member is online. A multi-user chat service instead sends type groupchat only
            // to the occupant JIDs of users who have joined the room.
            copy.attrs.put("to", member);
            // type chat: Prosody hands it to every resource of the member, or keeps it offline
            copy.attrs.put("type", "chat");
            if (message.attrs.containsKey("id")) {
                copy.attrs.put("id", message.attrs.get("id"));
            }
            copy.children.addAll(message.children);
            StringBuilder xml = new StringBuilder();
            copy.write(xml, message.ns);
            send(xml.toString());
        }
    }

    private void answerIq(Element iq) throws IOException {
        String type = iq.attrs.get("type");
        // Every get or set query gets service-unavailable here, disco#info and disco#items
        // included. A multi-user chat service answers those discovery queries with its identity,
        // features and rooms.
        if ("get".equals(type) || "set".equals(type)) {
            send(errorReply(iq, "cancel", "service-unavailable"));
        }
    }

    private static String errorReply(Element stanza, String errorType, String condition) {
        return "<" + stanza.name + " type=\"error\" from=\"" + escape(stanza.attrs.get("to")) + "\" to=\""
                + escape(stanza.attrs.get("from")) + "\" id=\"" + escape(stanza.attrs.getOrDefault("id", "")) + "\">"
                + "<error type=\"" + errorType + "\"><" + condition
                + " xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></" + stanza.name + ">";
    }

    private synchronized void send(String xml) throws IOException {
        out.write(xml.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String sha1Hex(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
