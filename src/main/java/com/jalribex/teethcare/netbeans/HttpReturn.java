package com.jalribex.teethcare.netbeans;

/**
 * Common part of every server reply, filled by Gson. msgCode is 1 for a saved feedback, 1052 when
 * newer firmware exists and 1051 when it does not.
 */
public class HttpReturn {

    /**
     * Gson leaves this at 0 when the reply has no msgCode field.
     */
    private int msgCode;

    public int getMsgCode() {
        return msgCode;
    }
}
