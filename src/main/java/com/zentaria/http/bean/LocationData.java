/*
 * One page of location history: a total count plus its LocationBean rows.
 */
package com.zentaria.http.bean;

import java.util.List;

public class LocationData {
    public int total;
    public List<LocationBean> rows;
}
