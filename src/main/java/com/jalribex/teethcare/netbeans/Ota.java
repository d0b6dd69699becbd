package com.jalribex.teethcare.netbeans;

/**
 * Firmware update payload, filled by Gson. The version is a string of digits such as "124".
 */
public class Ota {

    private String url;
    /**
     * The version is held as text, so "99" sorts after "124" unless it is parsed.
     */
    private String version;

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }
}
