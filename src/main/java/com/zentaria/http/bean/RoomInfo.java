/*
 * Holds room settings: code, eval and maxnum as ints, id as a long and the rest as strings.
 * Numeric fields default to 0 and strings to null, so an unset number cannot be told apart from a
 * real 0.
 */
package com.zentaria.http.bean;

public class RoomInfo {

    public int code;
    public String codec;
    public int eval;
    /**
     * A long here, while RoomListInfo keeps its id as a String, so the two need conversion to
     * match.
     */
    public long id;
    public int maxnum;
    public String resolution;
    /**
     * One string; nothing here splits it into separate entries.
     */
    public String servers;
    public String simulcast;

    public int getCode() {
        return code;
    }

    public String getCodec() {
        return codec;
    }

    public int getEval() {
        return eval;
    }

    public long getId() {
        return id;
    }

    public int getMaxnum() {
        return maxnum;
    }

    public String getResolution() {
        return resolution;
    }

    public String getServers() {
        return servers;
    }

    public String getSimulcast() {
        return simulcast;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setEval(int eval) {
        this.eval = eval;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMaxnum(int maxnum) {
        this.maxnum = maxnum;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setServers(String servers) {
        this.servers = servers;
    }

    public void setSimulcast(String simulcast) {
        this.simulcast = simulcast;


    }
}
