package com.obvedex.Utils;

/** Keys, the API's address and token, and the values of the forms' drop-downs. */
public class Utils {

    /** reCAPTCHA keys for startCaptcha; none ship with this build. */
    public static final String SITE_KEY = "";
    public static final String SECRET_KEY = "";

    /**
     * The card API's base URL: the "obvedex.api.url" system property when set (runs and tests
     * point it at the stub server), else the API's own host.
     */
    public static String BASE_URL = System.getProperty("obvedex.api.url", "https://www.cardtool.example/");

    /** Sent verbatim as the Authorization header of every API call. */
    public static String authToken = "Bearer obvedex-app";

    /** The API's country names, as BinSearch sends them. */
    public static final String[] countries = {"Australia", "Brazil", "Canada", "Germany", "India",
            "New Zealand", "United Kingdom", "United States"};

    public static final String[] brands = {"VISA", "MASTERCARD", "AMERICAN EXPRESS", "DISCOVER", "JCB"};

    public static final String[] month = {"Random", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

    public static final String[] year = {"Random", "2027", "2028", "2029", "2030", "2031", "2032", "2033"};

    public static final String[] money = {"$1000", "$500", "$2000", "$5000", "$10000"};

    public static final String[] quantityAdvance = {"5", "10", "20", "50"};

    public static final String[] quantityBasic = {"10", "20", "50", "100"};

    public static final String[] formatAdvance = {"TEXT", "JSON", "XML"};

    public static final String[] formatBasic = {"PIPE", "CSV", "JSON", "XML"};
}
