/*
 * Drives a cascading card BIN lookup screen. The user picks a country from a fixed list, which
 * fetches that country's brands; a brand fetches issuing banks; a bank fetches BINs. Each fetch
 * goes through the Retrofit APIService with the shared auth token. The find button checks
 * connectivity and may show an interstitial ad before getBinDetails loads the chosen BIN's record,
 * fills the result views, locks the selectors and swaps in a reset button. Shared state is the
 * widget fields bound in init, the iserrorViewShown flag, and a progress overlay that blocks
 * touches while a request runs. Resetting, by button or when setMenuVisibility reports the
 * fragment hidden, clears every selection and restores the country list.
 */
package com.obvedex.ui.Fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.obvedex.Model.BankModel;
import com.obvedex.Model.Bin;
import com.obvedex.Model.BinCheckerModel;
import com.obvedex.Model.BinCheckerResponseModel;
import com.obvedex.Model.Brand;
import com.obvedex.R;
import com.obvedex.Utils.APIService;
import com.obvedex.Utils.ApiUtils;
import com.obvedex.Utils.InternetCheck;
import com.obvedex.Utils.MySingalton;
import com.obvedex.Utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class BinSearch extends Fragment {

    /**
     * All four selectors lose their key listener in init, so their text changes only by picking
     * from an adapter or by code, such as the "SELECT BRAND", "SELECT BANK" and "SELECT BIN"
     * placeholders written when an earlier level changes.
     */
    AutoCompleteTextView brandDropdown, countryDropdown, bankDropdown, binDropDown;
    /**
     * progressDialog is a layout overlay rather than a dialog. outputLayout and outputLayout2 are
     * always shown or hidden together. btnLayout (find) and btnLayoutReset take turns being
     * visible.
     */
    LinearLayout progressDialog, outputLayout,outputLayout2, btnLayout, btnLayoutReset;
    private APIService mAPIService;
    TextView binCode, binBank, binType, binLevel, binIso, binIso2, binIso3, binBrand, binWebsite, binContact;
    NestedScrollView binSearchLayout;
    /**
     * Each array is rebuilt from the latest brand, bank or BIN response, one entry per returned
     * item in response order, and is then handed to the matching dropdown adapter.
     */
    public String[] brandList, binList, bankList;
    ImageView settingImage;
    /**
     * Volley queue from the app-wide singleton, used only by the siteverify request; all lookup
     * calls go through mAPIService instead.
     */
    RequestQueue queue;
    /**
     * The dropdown click checks set this before opening an error dialog, and the dialog's dismiss
     * listener clears it, so repeated taps on a locked level open at most one dialog at a time.
     */
    boolean iserrorViewShown = false;
    private AdView mAdView;
    /**
     * Loaded once in onCreateView and requested again after every close. Its close callback is
     * what runs the BIN lookup whenever the ad was shown first.
     */
    private InterstitialAd mInterstitialAd;


    public static BinSearch newInstance() {
        return new BinSearch();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // init must run before any listener below is attached, because every one of them reads the
        // widget fields it binds.
        View root = inflater.inflate(R.layout.bin_search_fragment, container, false);
        init(root);
        // Spinner for settingImage: a half turn around the view's centre every 700 ms, repeating
        // until clearAnimation. The find button captures it, and every lookup outcome clears it.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(700);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        queue = MySingalton.getInstance(getActivity()).getRequestQueue();
        // The completion callback is empty, and the banner load below does not wait for
        // initialization to finish.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        mAdView = root.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // InterstitialAd init
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(interstitialRequest);
        // Only onAdClosed does work. The other callbacks are empty, so a failed ad load just
        // leaves isLoaded false and the find button then looks up directly.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            // The deferred lookup reads the BIN field at the moment the ad closes, not when find
            // was tapped. A new ad is then requested so the next search can show one again.
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                getBinDetails(binDropDown.getText().toString());
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdClicked() {
            }
        });

        // A brand can only be chosen after a country. Both checks test for empty country text, and
        // the flag set by whichever fires first keeps the second from opening another dialog.
        brandDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (countryDropdown.getText() != null && countryDropdown.getText().length() == 0 && !iserrorViewShown) {
                    iserrorViewShown = true;
                    showErrorDialogue("Please select Country");
                }
                if (countryDropdown.getText().toString().equalsIgnoreCase("") && !iserrorViewShown) {
                    iserrorViewShown = true;
                    showErrorDialogue("Please select Country");
                }

            }
        });

        // A bank needs a real brand. Besides empty text, the "SELECT BRAND" placeholder written by
        // the country listener counts as no brand.
        bankDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    if (brandDropdown.getText() != null && brandDropdown.getText().length() == 0 && !iserrorViewShown) {
                        iserrorViewShown = true;
                        showErrorDialogue("Please select Brand");
                    }
                    if (brandDropdown.getText().toString().equalsIgnoreCase("") && !iserrorViewShown) {
                        iserrorViewShown = true;
                        showErrorDialogue("Please select Brand");
                    }

                    if(brandDropdown.getText().toString().equalsIgnoreCase("SELECT BRAND") && !iserrorViewShown){
                        iserrorViewShown = true;
                        showErrorDialogue("Please select Brand");
                    }
                }
        });
        // Same rule one level down: the BIN list needs a bank, and the "SELECT BANK" placeholder
        // counts as none.
        binDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bankDropdown.getText() != null && bankDropdown.getText().length() == 0 && !iserrorViewShown) {
                    iserrorViewShown = true;
                    showErrorDialogue("Please select Bank");
                }
                if (bankDropdown.getText().toString().equalsIgnoreCase("") && !iserrorViewShown) {
                    iserrorViewShown = true;
                    showErrorDialogue("Please select Bank");
                }
                if(bankDropdown.getText().toString().equalsIgnoreCase("SELECT BANK") && !iserrorViewShown){
                    iserrorViewShown = true;
                    showErrorDialogue("Please select Bank");
                }
            }
        });
        // InternetCheck answers asynchronously, so isAdded guards against touching views after the
        // fragment has been detached. On success the bank field goes back to its placeholder and
        // banks are fetched for the current country and brand text. The BIN field is left as it
        // was.
        brandDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new InternetCheck(new InternetCheck.Consumer() {
                    @Override
                    public void accept(Boolean internet) {
                        if (!isAdded()) return;
                        if (internet) {
                            bankDropdown.setText("SELECT BANK");
                            getBank(countryDropdown.getText().toString(), brandDropdown.getText().toString());
                        } else {
                            showErrorDialogue("No Internet connection.");
                        }
                    }
                });

            }
        });
        // Choosing a bank puts the BIN field back to its placeholder and fetches BINs matching all
        // three current selections.
        bankDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new InternetCheck(new InternetCheck.Consumer() {
                    @Override
                    public void accept(Boolean internet) {
                        if (!isAdded()) return;
                        if (internet) {
                            binDropDown.setText("SELECT BIN");
                            getBin(countryDropdown.getText().toString(), brandDropdown.getText().toString(), bankDropdown.getText().toString());
                        } else {
                            showErrorDialogue("No Internet connection.");
                        }
                    }
                });

            }
        });

        // Undoes what a successful getBinDetails locked: it clears texts and adapters, re-enables
        // all four selectors, rebuilds the country adapter through setCountry, swaps the buttons
        // back and hides both result layouts.
        btnLayoutReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bankDropdown.setText("");
                brandDropdown.setText("");
                binDropDown.setText("");
                countryDropdown.setText("");
                bankDropdown.setAdapter(null);
                brandDropdown.setAdapter(null);
                binDropDown.setAdapter(null);


                bankDropdown.setEnabled(true);
                brandDropdown.setEnabled(true);
                binDropDown.setEnabled(true);
                countryDropdown.setEnabled(true);

                setCountry();
                btnLayoutReset.setVisibility(View.GONE);
                btnLayout.setVisibility(View.VISIBLE);
                outputLayout.setVisibility(View.GONE);
                outputLayout2.setVisibility(View.GONE);


            }
        });
        // Only a six-character BIN proceeds. The "SELECT BIN" placeholder is 10 characters and an
        // empty field is 0, so both fall through to the error dialog.
        btnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ////find bin

                if (binDropDown.getText().toString().length() == 6) {
                    new InternetCheck(new InternetCheck.Consumer() {
                        @Override
                        public void accept(Boolean internet) {
                            if (!isAdded()) return;

                            if (internet) {
                                // The spinner starts in both branches. When the ad is shown, the
                                // lookup waits for onAdClosed; otherwise getBinDetails runs at
                                // once.
                                settingImage.startAnimation(rotate);
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                } else {
                                    getBinDetails(binDropDown.getText().toString());
                                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                                }
                            } else {
                                showErrorDialogue("No Internet connection.");
                            }

                        }
                    });

                } else {
                    showErrorDialogue("Please select valid BIN");

                }
            }
        });

        // Clearing focus keeps the country field from starting focused with the keyboard up.
        // Touch-mode focus is then enabled so a tap can still focus it.
        countryDropdown.clearFocus();
        countryDropdown.setFocusableInTouchMode(true);
        hideSoftKeyboard(getActivity());
        return root;

    }

    /**
     * Runs a SafetyNet reCAPTCHA check. A non-empty token is passed to handleSiteVerify and an
     * empty one is ignored. On failure the status code, or the message for other exception types,
     * is logged and the spinner stops.
     */
    public void startCaptcha(){
        SafetyNet.getClient(getActivity()).verifyWithRecaptcha(Utils.SITE_KEY)
                .addOnSuccessListener(getActivity(),
                        new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {

                            @Override
                            public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                                String userResponseToken = response.getTokenResult();
                                if (!userResponseToken.isEmpty()) {
                                    handleSiteVerify(userResponseToken);
                                }
                            }
                        })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;
                            Log.d("ContentValues", "Error message: " +
                                    CommonStatusCodes.getStatusCodeString(apiException.getStatusCode()));
                        } else {
                            Log.d("ContentValues", "Unknown type of error: " + e.getMessage());
                        }
                        settingImage.clearAnimation();

                    }
                });
    }
    /**
     * POSTs the secret and the token to the siteverify endpoint. A "success" of true runs
     * getBinDetails with the current BIN text; false shows the "error-codes" value in a toast.
     * JSON errors and network errors both stop the spinner.
     */
    protected void handleSiteVerify(final String responseToken) {
        //it is google recaptcha siteverify server
        String url = "https://www.google.com/recaptcha/api/siteverify";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("success")) {
                                getBinDetails(binDropDown.getText().toString());
                            } else {
                                settingImage.clearAnimation();
                                Toast.makeText(getActivity(), jsonObject.getString("error-codes"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception ex) {
                            settingImage.clearAnimation();
                            Log.d("ContentValues", "JSON exception: " + ex.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                settingImage.clearAnimation();
                Log.d("ContentValues", "Error message: " + error.getMessage());
            }
        }) {
            // Volley form-encodes this map as the POST body, so both values are sent as fields
            // rather than in the URL.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("secret",Utils.SECRET_KEY );
                params.put("response", responseToken);
                return params;
            }
        };
        // Allows 50000 ms per attempt, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * The null checks matter because setMenuVisibility can call this before onCreateView has bound
     * any views. The country adapter is rebuilt only when the country field exists, unlike the
     * reset button, which assumes every view is bound.
     */
    public void resetValues() {
        if(bankDropdown!=null){
            bankDropdown.setText("");
            bankDropdown.setAdapter(null);
            bankDropdown.setEnabled(true);
        }
        if(brandDropdown!=null){
            brandDropdown.setText("");
            brandDropdown.setAdapter(null);
            brandDropdown.setEnabled(true);
        }
        if(binDropDown!=null)
        {
            binDropDown.setText("");
            binDropDown.setAdapter(null);
            binDropDown.setEnabled(true);
        }
        if(countryDropdown!=null)
        {
            countryDropdown.setText("");
            countryDropdown.setEnabled(true);
            setCountry();
        }
        if(btnLayoutReset!=null)
        btnLayoutReset.setVisibility(View.GONE);
        if(btnLayout!=null)
        btnLayout.setVisibility(View.VISIBLE);
        if(outputLayout!=null)
        outputLayout.setVisibility(View.GONE);
        if(outputLayout2!=null)
        outputLayout2.setVisibility(View.GONE);
    }

    /**
     * Binds every view field, turns off typing on the four selectors and fills the country list
     * from Utils.countries. Every other method reads these fields, so none of them can run until
     * this has.
     */
    public void init(View root) {
        mAPIService = ApiUtils.getAPIService();
        progressDialog = root.findViewById(R.id.ProgressBar_main);
        binSearchLayout = root.findViewById(R.id.binSearchLayout);
        outputLayout = root.findViewById(R.id.outputLayout);
        outputLayout2= root.findViewById(R.id.outputLayout2);
        binCode = root.findViewById(R.id.bincodeValue);
        binBank = root.findViewById(R.id.binBankValue);
        binType = root.findViewById(R.id.binTypeValue);
        binLevel = root.findViewById(R.id.binLevelValue);
        binIso = root.findViewById(R.id.binIsoValue);
        binIso2 = root.findViewById(R.id.binIso2Value);
        binIso3 = root.findViewById(R.id.binIso3Value);
        binBrand = root.findViewById(R.id.binBrandValue);
        binWebsite = root.findViewById(R.id.binWebsiteValue);
        binContact = root.findViewById(R.id.binContactValue);
        brandDropdown = root.findViewById(R.id.branddropdown);
        countryDropdown = root.findViewById(R.id.countrydropdown);
        bankDropdown = root.findViewById(R.id.bankbdropdown);
        binDropDown = root.findViewById(R.id.bindropdown);
        btnLayoutReset = root.findViewById(R.id.btnLayoutReset);
        btnLayout = root.findViewById(R.id.btnLayout);
        settingImage = root.findViewById(R.id.settingImage);
        brandDropdown.setKeyListener(null);
        countryDropdown.setKeyListener(null);
        bankDropdown.setKeyListener(null);
        binDropDown.setKeyListener(null);
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, Utils.countries);
        countryDropdown.setAdapter(arrayAdapter);
        // position indexes Utils.countries directly, so it picks the right country only while the
        // dropdown shows that array unfiltered and in order.
        countryDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new InternetCheck(new InternetCheck.Consumer() {
                    @Override
                    public void accept(Boolean internet) {
                        if (!isAdded()) return;
                        if (internet) {
                            // Only the brand field is reset to its placeholder here; the bank and
                            // BIN fields keep their earlier text until their own parent level
                            // changes.
                            brandDropdown.setText("SELECT BRAND");
                            getBrand(Utils.countries[position]);
                        } else {
                            showErrorDialogue("No Internet connection.");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * When hidden, every selection is reset. When shown, the connectivity check only warns if
     * offline and otherwise does nothing. The superclass call runs after both branches.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        if (visible == false){
            resetValues();
          }else{
            new InternetCheck(new InternetCheck.Consumer() {
                @Override
                public void accept(Boolean internet) {
                    if (!isAdded()) return;
                    if (internet) {

                    } else {
                        showErrorDialogue("No Internet connection.");
                    }
                }
            });

        }
            super.setMenuVisibility(visible);
        }

    /**
     * Shows the blocking overlay, posts the country as the "country" field and fills brandList
     * from the response. A null response or body leaves the brand adapter unchanged, but the
     * overlay is still hidden. On failure a toast reports the error.
     */
    private void getBrand(String country) {
        showProgressbar();
        Map<String, String> data = new HashMap<>();
        data.put("country", country);
        mAPIService.getBrandSearch(Utils.authToken, data).enqueue(new Callback<List<Brand>>() {
            @Override
            public void onResponse(Call<List<Brand>> call, retrofit2.Response<List<Brand>> response) {
                if (!isAdded()) return;
                if(response!=null && response.body()!=null) {
                    brandList = new String[response.body().size()];
                    int index = 0;
                    for (Brand brand : response.body()) {
                        brandList[index] = brand.getBrand();
                        index++;
                    }
                    ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, brandList);
                    brandDropdown.setAdapter(arrayAdapter);
                }
                hideProgressbar();
            }

            @Override
            public void onFailure(Call<List<Brand>> call, Throwable t) {
                if (!isAdded()) return;
                hideProgressbar();
                Toast.makeText(getActivity(), "Something went wrong!!", Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * A fresh adapter is needed because the reset paths drop or replace adapters. Nothing happens
     * if the view has not been bound yet.
     */
    public void setCountry() {
        if(countryDropdown!=null){
            ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, Utils.countries);
            countryDropdown.setAdapter(arrayAdapter);
        }

    }

    /**
     * Inflates the custom popup layout into an AlertDialog. getView() must be non-null, so this
     * only works while the fragment has a view. The content group is used only for layout
     * parameters, since attachToRoot is false.
     */
    public void showErrorDialogue(String msg) {
        ViewGroup viewGroup = getView().findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.error_dialogue_popup, viewGroup, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        TextView messageTextView = dialogView.findViewById(R.id.txtmsg);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        messageTextView.setText(msg);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setCancelable(true);
        // Dismissal by the OK button, the back key or an outside tap all run this listener, so
        // iserrorViewShown is cleared however the dialog closes.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                iserrorViewShown = false;
            }
        });
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Clearing FLAG_NOT_TOUCHABLE gives touch input back to the whole window. Every request
     * callback that passes the isAdded guard calls this, on both response and failure.
     */
    public void hideProgressbar() {
        progressDialog.setVisibility(View.GONE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the entire window ignore touches, not just the dropdowns, until
     * hideProgressbar runs.
     */
    public void showProgressbar() {
        progressDialog.setVisibility(View.VISIBLE);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    /**
     * Sends brand and country as form fields and fills bankList from each returned issuer. A null
     * body leaves the bank adapter unchanged.
     */
    private void getBank(String country, String brand) {
        showProgressbar();
        Map<String, String> data = new HashMap<>();
        data.put("brand", brand);
        data.put("country", country);
        mAPIService.getIssuer(Utils.authToken, data).enqueue(new Callback<List<BankModel>>() {
            @Override
            public void onResponse(Call<List<BankModel>> call, retrofit2.Response<List<BankModel>> response) {
                if (!isAdded()) return;

                if (response.body() != null) {
                    bankList = new String[response.body().size()];
                    int index = 0;
                    for (BankModel bank : response.body()) {
                        bankList[index] = bank.getIssuer();
                        index++;
                    }
                    ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, bankList);
                    bankDropdown.setAdapter(arrayAdapter);
                }
                hideProgressbar();

            }

            @Override
            public void onFailure(Call<List<BankModel>> call, Throwable t) {
                if (!isAdded()) return;
                hideProgressbar();
                Toast.makeText(getActivity(), "Something went wrong!!", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Same pattern with all three selections sent. Each returned Bin contributes its code to
     * binList for the final dropdown.
     */
    private void getBin(String country, String brand, String bank) {
        showProgressbar();
        Map<String, String> data = new HashMap<>();
        data.put("brand", brand);
        data.put("country", country);
        data.put("bank", bank);
        mAPIService.getBin(Utils.authToken, data).enqueue(new Callback<List<Bin>>() {
            @Override
            public void onResponse(Call<List<Bin>> call, retrofit2.Response<List<Bin>> response) {
                if (!isAdded()) return;

                if (response.body() != null) {
                    binList = new String[response.body().size()];
                    int index = 0;
                    for (Bin bin : response.body()) {
                        binList[index] = bin.getBin();
                        index++;
                    }
                    ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, binList);
                    binDropDown.setAdapter(arrayAdapter);
                }
                hideProgressbar();

            }

            @Override
            public void onFailure(Call<List<Bin>> call, Throwable t) {
                if (!isAdded()) return;
                hideProgressbar();
                Toast.makeText(getActivity(), "Something went wrong!!", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * The BIN is placed in a relative path, so for BIN 457173 the call goes to
     * "api/bin-search/457173" on the service's base URL, with an empty field map. Only an HTTP 200
     * locks the selectors and swaps the buttons; any other code just hides the result layouts.
     */
    private void getBinDetails(String bin) {
        showProgressbar();
        String url = "api/bin-search/" + bin;
        HashMap<String, String> data = new HashMap<>();
        mAPIService.getBinInfo(url, Utils.authToken, data).enqueue(new Callback<BinCheckerResponseModel>() {
            @Override
            public void onResponse(Call<BinCheckerResponseModel> call, retrofit2.Response<BinCheckerResponseModel> response) {
                if (!isAdded()) return;

                if (response.code() == 200) {
                    binDropDown.setEnabled(false);
                    countryDropdown.setEnabled(false);
                    bankDropdown.setEnabled(false);
                    brandDropdown.setEnabled(false);
                    btnLayoutReset.setVisibility(View.VISIBLE);
                    btnLayout.setVisibility(View.GONE);
                    // On 200 the body is used without a null check, so the service must always
                    // return a bin info object with that code.
                    BinCheckerModel binCheckerInfo = response.body().getBininfo();

                    binCode.setText(binCheckerInfo.getBin());

                    // Each field follows the same rule: null, empty or "-" shows "N/A", so an
                    // issuer of "-" displays N/A while "Some Bank" displays as is.
                    if (binCheckerInfo.getIssuer() != null && binCheckerInfo.getIssuer().length() > 0 && !binCheckerInfo.getIssuer().equalsIgnoreCase("-")) {
                        binBank.setText(binCheckerInfo.getIssuer());
                    } else {
                        binBank.setText("N/A");
                    }

                    if (binCheckerInfo.getBrand() != null && binCheckerInfo.getBrand().length() > 0 && !binCheckerInfo.getBrand().equalsIgnoreCase("-")) {
                        binBrand.setText(binCheckerInfo.getBrand());
                    } else {
                        binBrand.setText("N/A");
                    }

                    if (binCheckerInfo.getType() != null && binCheckerInfo.getType().length() > 0 && !binCheckerInfo.getType().equalsIgnoreCase("-")) {
                        binType.setText(binCheckerInfo.getType());
                    } else {
                        binType.setText("N/A");
                    }


                    if (binCheckerInfo.getCategory() != null && binCheckerInfo.getCategory().length() > 0 && !binCheckerInfo.getCategory().equalsIgnoreCase("-")) {
                        binLevel.setText(binCheckerInfo.getCategory());
                    } else {
                        binLevel.setText("N/A");
                    }

                    if (binCheckerInfo.getCountry_name_x() != null && binCheckerInfo.getCountry_name_x().length() > 0 && !binCheckerInfo.getCountry_name_x().equalsIgnoreCase("-")) {
                        binIso.setText(binCheckerInfo.getCountry_name_x());
                    } else {
                        binIso.setText("N/A");
                    }

                    if (binCheckerInfo.getAlpha_2() != null && binCheckerInfo.getAlpha_2().length() > 0 && !binCheckerInfo.getAlpha_2().equalsIgnoreCase("-")) {
                        binIso2.setText(binCheckerInfo.getAlpha_2());
                    } else {
                        binIso2.setText("N/A");
                    }


                    if (binCheckerInfo.getAlpha_3() != null && binCheckerInfo.getAlpha_3().length() > 0 && !binCheckerInfo.getAlpha_3().equalsIgnoreCase("-")) {
                        binIso3.setText(binCheckerInfo.getAlpha_3());
                    } else {
                        binIso3.setText("N/A");
                    }

                    if (binCheckerInfo.getBank_url() != null && binCheckerInfo.getBank_url().length() > 0 && !binCheckerInfo.getBank_url().equalsIgnoreCase("-")) {
                        binWebsite.setText(binCheckerInfo.getBank_url());
                    } else {
                        binWebsite.setText("N/A");
                    }

                    if (binCheckerInfo.getBank_phone() != null && binCheckerInfo.getBank_phone().length() > 0 && !binCheckerInfo.getBank_phone().equalsIgnoreCase("-")) {
                        binContact.setText(binCheckerInfo.getBank_phone());
                    } else {
                        binContact.setText("N/A");
                    }


                    outputLayout.setVisibility(View.VISIBLE);
                    outputLayout2.setVisibility(View.VISIBLE);
                    settingImage.clearAnimation();
                    // The results sit below the selectors, so the scroll brings outputLayout into
                    // view once both layouts are visible.
                    scrollToView(binSearchLayout, outputLayout);
                } else {
                    outputLayout.setVisibility(View.GONE);
                    outputLayout2.setVisibility(View.GONE);
                    settingImage.clearAnimation();

                }
                hideProgressbar();
            }

            @Override
            public void onFailure(Call<BinCheckerResponseModel> call, Throwable t) {
                if (!isAdded()) return;
                settingImage.clearAnimation();
                hideProgressbar();
            }
        });

    }

    /**
     * Works out the view's offset inside the scroll view and smooth-scrolls vertically to it; the
     * horizontal offset is collected but not used.
     */
    private void scrollToView(final NestedScrollView scrollView,
                              final View view) {
        Point childOffset = new Point();
        getDeepChildOffset(scrollView, view.getParent(), view, childOffset);
        scrollView.smoothScrollTo(0, childOffset.y);
    }

    /**
     * Adds the child's left and top, relative to its direct parent, to accumulatedOffset and walks
     * up the tree until it reaches the scroll view. For example, a view at top 300 inside a
     * container at top 40 gives y = 340. The view must be a descendant of the scroll view and
     * every ancestor up to it a ViewGroup.
     */
    private void getDeepChildOffset(final ViewGroup nestedScrollView,
                                    final ViewParent viewParent,
                                    final View child, final Point accumulatedOffset) {
        ViewGroup parent = (ViewGroup) viewParent;
        accumulatedOffset.x += child.getLeft();
        accumulatedOffset.y += child.getTop();
        if (parent.equals(nestedScrollView)) {
            return;
        }
        getDeepChildOffset(nestedScrollView, parent.getParent(), parent,
                accumulatedOffset);
    }

    /**
     * Uses the focused view's window token when there is one. Otherwise it passes the token of a
     * new, unattached View along with HIDE_IMPLICIT_ONLY.
     */
    private void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocusedView = getActivity().getCurrentFocus();
        if (currentFocusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    currentFocusedView.getWindowToken(), 0);
        } else {
            inputMethodManager.hideSoftInputFromWindow(new View(getActivity()).getWindowToken(),
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

}
