-- Prosody config for the chat server the app logs in to (openfire.main.server); scripts/servers.sh runs it with ZENTARIA_ROOT set to the repo.
local root = ENV_ZENTARIA_ROOT or "."

run_as_root = true
daemonize = false
data_path = root .. "/run/prosody/data"
certificates = root .. "/run/prosody"
log = {
    { levels = { min = "info" }, to = "file", filename = root .. "/run/prosody/prosody.log" };
}

modules_enabled = {
    "roster"; "saslauth"; "disco"; "vcard"; "presence"; "message"; "iq";
    "offline"; "ping"; "private"; "time"; "version";
}
modules_disabled = { "s2s"; "tls" }

authentication = "internal_hashed"
storage = "internal"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = false

c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
component_interfaces = { "127.0.0.1" }
component_ports = { 5347 }
http_ports = { }
https_ports = { }

VirtualHost "openfire.main.server"

-- group relay of stubs/server (GroupRelay): group messages to <groupId>@conference.openfire.main.server
Component "conference.openfire.main.server"
    component_secret = "zentaria-relay-secret"
