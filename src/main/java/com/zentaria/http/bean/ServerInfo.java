/*
 * Holds one server entry, with ports kept as strings, plus pingValue, which its setter fills in
 * separately and toString includes. compareTo orders servers by pingValue from highest to lowest.
 */
package com.zentaria.http.bean;

/**
 * 从服务器获取的虚拟服务器列表
 */

public class ServerInfo implements Comparable{

    public String area;
    public int id;
    public String ip;
    public int peernum;
    public String rpcport;
    public int state;
    public String wsport;

    /**
     * Defaults to 0 until setPingValue is called, so unmeasured servers sort as if their ping were
     * 0.
     */
    public int pingValue;

    @Override
    public int compareTo(Object o) {
        // Because the parameter is a raw Comparable Object, a non-ServerInfo argument throws
        // ClassCastException and null throws NullPointerException.
        ServerInfo s = (ServerInfo) o;
        // Other minus this gives descending order: with this at 30 and other at 50 the result is
        // 20, so this sorts after the 50 entry.
        return s.getPingValue()-this.getPingValue();
    }

    public String getArea() {
        return area;
    }

    public int getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public int getPeernum() {
        return peernum;
    }

    public int getPingValue() {
        return pingValue;
    }

    public String getRpcport() {
        return rpcport;
    }

    public int getState() {
        return state;
    }

    public String getWsport() {
        return wsport;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPeernum(int peernum) {
        this.peernum = peernum;
    }

    public void setPingValue(int pingValue) {
        this.pingValue = pingValue;
    }

    public void setRpcport(String rpcport) {
        this.rpcport = rpcport;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setWsport(String wsport) {
        this.wsport = wsport;
    }

    @Override
    public String toString() {
        return "ServerInfo{" +
                "id=" + id +
                ", ip='" + ip + '\'' +
                ", rpcport='" + rpcport + '\'' +
                ", area='" + area + '\'' +
                ", state=" + state +
                ", wsport='" + wsport + '\'' +
                ", peernum=" + peernum +
                ", pingValue="+pingValue +
                '}';
    }
}
