/*
 * Read-only holder that Gson fills from the bin-search JSON by matching field names, so names such
 * as country_name_x and alpha_2 must keep the JSON keys' exact spelling; a key missing from the
 * response leaves its field null.
 */
package com.obvedex.Model;

/** The details of one BIN, as the API sends them. */
public class BinCheckerModel {

    private String bin, issuer, brand, type, category, country_name_x, alpha_2, alpha_3, bank_url, bank_phone;

    public String getBin() {
        return bin;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getBrand() {
        return brand;
    }

    public String getType() {
        return type;
    }

    public String getCategory() {
        return category;
    }

    public String getCountry_name_x() {
        return country_name_x;
    }

    public String getAlpha_2() {
        return alpha_2;
    }

    public String getAlpha_3() {
        return alpha_3;
    }

    public String getBank_url() {
        return bank_url;
    }

    public String getBank_phone() {
        return bank_phone;
    }
}
