/*
 * Declares the card API's GET calls for Retrofit, which ApiUtils turns into an implementation with
 * Gson decoding and main-thread callbacks. Each returned Call sends nothing until it is executed
 * or enqueued.
 */
package com.obvedex.Utils;

import com.obvedex.Model.BankModel;
import com.obvedex.Model.Bin;
import com.obvedex.Model.BinCheckerResponseModel;
import com.obvedex.Model.Brand;
import com.obvedex.Model.Country;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/** The card API's calls; each takes the token for its Authorization header. */
public interface APIService {

    /**
     * No fixed path: the caller passes the bin-search URL, absolute or relative to BASE_URL, along
     * with its query parameters.
     */
    @GET
    Call<BinCheckerResponseModel> getBinInfo(@Url String url, @Header("Authorization") String token, @QueryMap Map<String, String> params);

    /**
     * The list calls resolve against BASE_URL and decode a JSON array into a list of the model.
     */
    @GET("api/brands")
    Call<List<Brand>> getBrandSearch(@Header("Authorization") String token, @QueryMap Map<String, String> params);

    @GET("api/issuers")
    Call<List<BankModel>> getIssuer(@Header("Authorization") String token, @QueryMap Map<String, String> params);

    @GET("api/bins")
    Call<List<Bin>> getBin(@Header("Authorization") String token, @QueryMap Map<String, String> params);

    @GET("api/countries")
    Call<List<Country>> getCountries(@Header("Authorization") String token, @QueryMap Map<String, String> params);
}
