/*
 * Read-only login reply with valid, token and alltrip values; Gson can fill private fields without
 * setters.
 */
package com.obtarix.dartdrive.util;

public class tokenresult {

    private String valid;
    private String token;
    private String alltrip;

    public String getvalid() {
        return this.valid;
    }
    public String gettoken() {
        return this.token;
    }
    public String getAlltrip() {
        return this.alltrip;
    }

}
