package com.QUAVORIO.hitra1ka.Components;

/**
 * Holds the last results reply (a JSON array as text) from RezultatiPoizvedba for rezultati,
 * since it can be too large for an Intent extra.
 */
public class DataHolder {

    private static final DataHolder holder = new DataHolder();

    private String data;

    private DataHolder() {
    }

    public static DataHolder getInstance() {
        return holder;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
