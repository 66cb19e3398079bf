package com.obvedex.Model;

/** One entry of the API's BIN list for a brand, country and bank. */
public class Bin {

    private String bin;

    public String getBin() {
        return bin;
    }
}
