package com.obvedex.Model;

/** One entry of the API's brand list for a country. */
public class Brand {

    private String brand;

    public String getBrand() {
        return brand;
    }
}
