/*
 * Supplies XMPP connections over plain TCP to a fixed port and service name. The host comes from
 * Constants.serverHost when that is set, else from SERVER_HOST. The one shared instance sits in a
 * nested holder class, so it is built when getInstance first reads the holder's field.
 * getConnection only configures a connection; connecting and login are up to the caller.
 */
package com.zentaria.ipebg.meet.service;

import com.zentaria.baselib.config.Constants;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * Builds the chat server connection; XmppService connects it and CheckConnectionListener logs in.
 */
public class XmppConnectionManager {

    public static final String SERVER_HOST = "203.0.113.10";
    public static final int SERVER_PORT = 5222;
    public static final String SERVICE_NAME = "openfire.main.server";

    public static XmppConnectionManager getInstance() {
        return XmppConnectionManagerHolder.instance;
    }

    public static class XmppConnectionManagerHolder {
        public static XmppConnectionManager instance = new XmppConnectionManager();
    }

    /**
     * A new, unconnected connection on each call; TLS is off.
     */
    public XMPPConnection getConnection() {
        // Only a null serverHost falls back to the default; any other value is passed through as
        // it stands, while the port and service name never change.
        String host = Constants.serverHost == null ? SERVER_HOST : Constants.serverHost;
        ConnectionConfiguration config = new ConnectionConfiguration(host, SERVER_PORT, SERVICE_NAME);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        return new XMPPTCPConnection(config);
    }
}
