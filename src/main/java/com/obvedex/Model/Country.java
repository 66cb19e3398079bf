package com.obvedex.Model;

/** One entry of the API's country list for a brand. */
public class Country {

    private String country_name_x;

    public String getCountry_name_x() {
        return country_name_x;
    }
}
