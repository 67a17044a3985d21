// Stand-in for RePlugin's host library (com.qihoo360.replugin), not served by Maven Central: an installed plugin's record.
package com.qihoo360.replugin.model;

public class PluginInfo {
}
