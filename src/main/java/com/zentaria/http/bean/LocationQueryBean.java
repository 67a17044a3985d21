/*
 * Filter and page number that queryLocationHistory sends when requesting location history.
 */
package com.zentaria.http.bean;

public class LocationQueryBean {
    public String startTime;
    public String endTime;
    public String empno;
    public int page;
}
