/*
 * Holds a single public string field, result, with no accessors.
 */
package com.zentaria.http.bean;

public class QrResult {

    public String result;
}
