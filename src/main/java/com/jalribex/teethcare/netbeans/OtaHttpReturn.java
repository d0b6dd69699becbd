/*
 * Extends HttpReturn with an Ota payload, held in data and read or replaced through its getter and
 * setter.
 */
package com.jalribex.teethcare.netbeans;

public class OtaHttpReturn extends HttpReturn {

    private Ota data;

    public Ota getData() {
        return data;
    }

    public void setData(Ota data) {
        this.data = data;
    }
}
