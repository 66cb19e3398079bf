package com.obvedex.Model;

/** One entry of the API's bank (issuer) list for a brand and country. */
public class BankModel {

    private String issuer;

    public String getIssuer() {
        return issuer;
    }
}
