/*
 * Builds a form where the user picks a card brand, country and bank, plus an optional CVV, expiry,
 * quantity, money range, output format and PIN flag, then fetches generated card records from a
 * web service and opens a results screen. Picking a brand starts a country lookup, and picking a
 * country starts a bank lookup; each runs through Retrofit after an InternetCheck. The final card
 * request goes through Volley, sometimes after an interstitial ad closes. Results land either in
 * cardModelList, which the RecyclerView adapter shares, or as JSON/XML text in textOutput, and
 * each result is also stored in the local database. The copy and download buttons read that same
 * list and text, and showProgressbar/hideProgressbar bracket every network call.
 */
package com.obvedex.ui.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.underscore.lodash.U;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvedex.Adapters.CardResultAdapter;
import com.obvedex.Database.DatabaseClient;
import com.obvedex.Database.ResponseData;
import com.obvedex.Model.BankModel;
import com.obvedex.Model.CardModel;
import com.obvedex.Model.Country;
import com.obvedex.R;
import com.obvedex.Utils.APIService;
import com.obvedex.Utils.ApiUtils;
import com.obvedex.Utils.InternetCheck;
import com.obvedex.Utils.MySingalton;
import com.obvedex.Utils.Utils;
import com.obvedex.ui.Activities.GeneratedResponseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment itself is the item-click listener for the month, money, year, quantity and format
 * dropdowns. Brand and country have their own listeners because picking from them starts network
 * lookups.
 */
public class AdvanceCardFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * progressDialog is a layout shown as a loading overlay, not a dialog. generateCard is the
     * layout that acts as the generate button.
     */
    LinearLayout progressDialog, generateCard;
    private APIService mAPIService;
    /**
     * bankList and countriesList are rebuilt from each lookup response, in the order the server
     * returns the entries, and back the bank and country dropdown adapters.
     */
    public String[] bankList;
    public String[] countriesList;
    EditText textOutput;
    Button copyBtn, downloadBtn;
    TextInputEditText et_cvvNo;
    NestedScrollView mailScroll;
    /**
     * init removes the key listener from every one of these dropdowns. Their text therefore only
     * changes through a pick from the list or through setText in this class, and the generate
     * logic reads the values straight from that text.
     */
    AutoCompleteTextView monthdropdown, yeardropdown, quantitydropdown, formatdropdown, brandDropdown, countryDropdown, bankDropdown, moneyDropdown;
    RecyclerView recyclerviewCard;
    RelativeLayout outputLayout;
    CardResultAdapter cardAdapter;
    /**
     * This same list instance is handed to CardResultAdapter, so clearing or adding here changes
     * what the adapter shows once it is notified. getCard also passes the list to the results
     * screen, and the copy and download buttons read it.
     */
    List<CardModel> cardModelList = new ArrayList<>();
    ImageView settingImage;
    /**
     * Set before a click-triggered warning is shown and cleared by the error dialog's dismiss
     * listener. Repeated taps on the country or bank field therefore do not stack several
     * identical dialogs.
     */
    boolean iserrorViewShown = false;
    Switch pinSwitch;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    /**
     * Hand-off slots between the generate click and the interstitial's close callback. Just before
     * showing the ad, the click stores its computed CVV, month, year and PIN values here, and
     * onAdClosed reads them back to call getCard.
     */
    private String
            mainCvvnum, mainfinalMonthvalue, mainfinalYearvalue, mainpinValue;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);

        // init binds every view field. It has to run before the listeners below, which dereference
        // those fields.
        init(rootView);

        // Half-turn spin around the image's centre, 700 ms per pass, repeating until
        // clearAnimation is called. Each rejecting branch of the generate click stops it, as do
        // the success, parse-error and network-error paths of getCard.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(700);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);

        // The completion callback is empty, so the ad requests below are issued without waiting
        // for initialisation to finish.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        /* Ads on bottom */
        mAdView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        /* Full screen Ads on Button Click*/

        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        // The first interstitial is requested as soon as the view is built, so it may be ready by
        // the time the user taps generate. The click uses isLoaded to decide whether to show it.
        mInterstitialAd.loadAd(interstitialRequest);
        // Only onAdClosed does any work; every other callback is empty. A failed load therefore
        // just leaves isLoaded false, and the click falls back to calling getCard directly.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                // Generate the cards once the interstitial is closed, then load the next one
                getCard(countryDropdown.getText().toString(), brandDropdown.getText().toString(), bankDropdown.getText().toString(), mainCvvnum, mainfinalMonthvalue, mainfinalYearvalue, moneyDropdown.getText().toString(), quantitydropdown.getText().toString(), formatdropdown.getText().toString(), mainpinValue);
                AdRequest interstitialRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(interstitialRequest);
            }
        });

        /* Button for Generate Card*/

        generateCard.setOnClickListener(new View.OnClickListener() {
            // Validates the form in a fixed order: the CVV first, then the three required
            // selections. Only after that does it check connectivity, which answers
            // asynchronously.
            public void onClick(View v) {

                final String pinValue;
                final String cvvnum;
                final String finalMonthvalue;
                final String finalYearvalue;

                // The spinner starts before validation, so each rejecting branch below has to call
                // clearAnimation itself.
                settingImage.startAnimation(rotate);

                // The service takes the PIN flag as the word "on" or "off". getCard later reads a
                // Pin field from each card only when the flag is "on".
                if (pinSwitch.isChecked()) {
                    pinValue = "on";
                } else {
                    pinValue = "off";
                }

                // An empty CVV field sends "random". A filled field must have exactly three
                // characters, so "12" or "1234" stops here with an error dialog. Only the length
                // is checked.
                if (et_cvvNo.getText().toString().length() > 0) {
                    cvvnum = et_cvvNo.getText().toString();
                    if (cvvnum.length() != 3) {
                        showErrorDialogue("Please enter valid 3 digit CVV");
                        settingImage.clearAnimation();
                        return;
                    }
                } else {
                    cvvnum = "random";
                }

                // "random" in any letter case is normalised to lower case, so "RANDOM" is sent as
                // "random". Any other month text is sent as shown; the year below follows the same
                // rule.
                if (monthdropdown.getText().toString().equalsIgnoreCase("random")) {
                    finalMonthvalue = "random";
                } else {
                    finalMonthvalue = monthdropdown.getText().toString();
                }

                if (yeardropdown.getText().toString().equalsIgnoreCase("random")) {
                    finalYearvalue = "random";
                } else {
                    finalYearvalue = yeardropdown.getText().toString();
                }

                /* Brand, country and bank must all be selected */

                if ((!brandDropdown.getText().toString().equalsIgnoreCase("brand") && !brandDropdown.getText().toString().equalsIgnoreCase("")) && (!countryDropdown.getText().toString().equalsIgnoreCase("select country") && !countryDropdown.getText().toString().equalsIgnoreCase("")) && (!bankDropdown.getText().toString().equalsIgnoreCase("select bank") && !bankDropdown.getText().toString().equalsIgnoreCase(""))) {

                    // The connectivity answer arrives later on a callback. The values computed
                    // above are therefore captured as final locals rather than read again.
                    new InternetCheck(new InternetCheck.Consumer() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            // The fragment may have been detached by the time the check answers.
                            // Returning early avoids touching views or getActivity() without a
                            // host.
                            if (!isAdded()) return;
                            if (aBoolean) {
                                // With a ready interstitial, generation moves to onAdClosed. The
                                // values are parked in the main* fields first because that
                                // callback cannot see these locals.
                                if (mInterstitialAd.isLoaded()) {
                                    mainCvvnum = cvvnum;
                                    mainfinalYearvalue = finalYearvalue;
                                    mainfinalMonthvalue = finalMonthvalue;
                                    mainpinValue = pinValue;
                                    mInterstitialAd.show();
                                } else {
                                    // Without a loaded ad, cards are requested immediately with
                                    // the locals. Brand, country, bank, money, quantity and format
                                    // are read from their fields at this moment.
                                    getCard(countryDropdown.getText().toString(), brandDropdown.getText().toString(), bankDropdown.getText().toString(), cvvnum, finalMonthvalue, finalYearvalue, moneyDropdown.getText().toString(), quantitydropdown.getText().toString(), formatdropdown.getText().toString(), pinValue);
                                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                                }
                            } else {
                                // Offline, no request is made; the user sees the error and the
                                // spinner stops.
                                showErrorDialogue("No Internet connection.");
                                settingImage.clearAnimation();
                            }
                        }
                    });
                } else {
                    // Only the first missing selection is reported, checked in the order brand,
                    // country, bank, so the user fixes them one at a time.
                    if (brandDropdown.getText().toString().equalsIgnoreCase("brand") || brandDropdown.getText().toString().equalsIgnoreCase("")) {
                        showErrorDialogue("Please select Brand from the list");
                        settingImage.clearAnimation();
                    } else if (countryDropdown.getText().toString().equalsIgnoreCase("select country") || countryDropdown.getText().toString().equalsIgnoreCase("")) {
                        showErrorDialogue("Please select Country");
                        settingImage.clearAnimation();
                    } else if (bankDropdown.getText().toString().equalsIgnoreCase("select bank") || bankDropdown.getText().toString().equalsIgnoreCase("")) {
                        showErrorDialogue("Please select Bank");
                        settingImage.clearAnimation();
                    }
                }
            }
        });

        // The adapter keeps a reference to cardModelList, which getCard fills in place.
        cardAdapter = new CardResultAdapter(cardModelList, getActivity(), getActivity());
        final RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerviewCard.setLayoutManager(linearLayoutManager);
        recyclerviewCard.setItemAnimator(new DefaultItemAnimator());
        recyclerviewCard.setAdapter(cardAdapter);

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without both storage permissions the tap only asks for them, using request code
                // 1. This tap does not save anything, so the user has to tap again after granting.
                if (permissionGranted()) {
                    // A non-empty card list is saved. Otherwise, a textOutput longer than five
                    // characters, as JSON or XML mode leaves it, is saved. With neither, an error
                    // appears; for example, an empty list and empty text give "No data to
                    // download!!".
                    if (cardModelList.size() > 0) {
                        saveToExternalStorage(cardModelList, formatdropdown.getText().toString());
                    } else {
                        if (textOutput.getText().toString().length() > 5) {
                            saveToExternalStorage(cardModelList, formatdropdown.getText().toString());
                        } else {
                            showErrorDialogue("No data to download!!");
                        }
                    }
                } else {
                    requestPermission();
                }
            }
        });

        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In JSON or XML mode the visible text is copied, even when it is empty. In other
                // modes something is copied only when cards exist, rendered by generateNoteOnSD
                // into the same layout the text file uses.
                if (cardModelList.size() > 0 || formatdropdown.getText().toString().equalsIgnoreCase("json") || formatdropdown.getText().toString().equalsIgnoreCase("xml")) {
                    String text = "";
                    if (formatdropdown.getText().toString().equalsIgnoreCase("json") || formatdropdown.getText().toString().equalsIgnoreCase("xml")) {
                        text = textOutput.getText().toString();
                    } else {
                        text = generateNoteOnSD(cardModelList);
                    }

                    // The clip goes onto the clipboard as plain text labelled "text" and replaces
                    // the current primary clip.
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", text);
                    clipboard.setPrimaryClip(clip);
                    showCopyDialogue();
                } else {
                    showErrorDialogue("No data to copy!!");
                }
            }
        });

        // Hides any keyboard left open when the screen is created.
        hideSoftKeyboard(getActivity());
        return rootView;
    }

    /**
     * Puts the form back to its starting state. It runs when setMenuVisibility reports the page
     * hidden, which can happen before onCreateView has bound the views; that is why every field is
     * null-checked.
     */
    public void resetValues() {
        if (brandDropdown != null) {
            // The brand text is cleared and its list restored. Country and bank lose their
            // adapters, so those lists only come back after a new brand or country pick fetches
            // them.
            brandDropdown.setText("");
            ArrayAdapter brandadapter = new ArrayAdapter<>
                    (getActivity(), android.R.layout.simple_list_item_1, Utils.brands);
            brandDropdown.setAdapter(brandadapter);
        }

        if (countryDropdown != null) {
            countryDropdown.setText("");
            countryDropdown.setAdapter(null);
        }

        if (bankDropdown != null) {
            bankDropdown.setText("");
            bankDropdown.setAdapter(null);
        }

        if (et_cvvNo != null) {
            et_cvvNo.setText("");
        }

        if (pinSwitch != null) {
            // The PIN switch goes back to on.
            pinSwitch.setChecked(true);
        }

        if (monthdropdown != null) {
            ArrayAdapter monthadapter = new ArrayAdapter<>
                    (getActivity(), android.R.layout.simple_list_item_1, Utils.month);
            monthdropdown.setAdapter(monthadapter);
            // Passing false to setText stops AutoCompleteTextView from filtering its list and
            // opening the popup for the new text. The first entry becomes the default, as in
            // setDropDown.
            monthdropdown.setText(monthdropdown.getAdapter().getItem(0).toString(), false);
        }

        if (moneyDropdown != null) {
            ArrayAdapter moneyadapter = new ArrayAdapter<>
                    (getActivity(), android.R.layout.simple_list_item_1, Utils.money);
            moneyDropdown.setAdapter(moneyadapter);
            moneyDropdown.setText(moneyDropdown.getAdapter().getItem(0).toString(), false);
        }

        if (yeardropdown != null) {
            ArrayAdapter yearadapter = new ArrayAdapter<>
                    (getActivity(), android.R.layout.simple_list_item_1, Utils.year);
            yeardropdown.setAdapter(yearadapter);
            yeardropdown.setText(yeardropdown.getAdapter().getItem(0).toString(), false);
        }

        if (quantitydropdown != null) {
            ArrayAdapter quantityadapter = new ArrayAdapter<>
                    (getActivity(), android.R.layout.simple_list_item_1, Utils.quantityAdvance);
            quantitydropdown.setAdapter(quantityadapter);
            quantitydropdown.setText(quantitydropdown.getAdapter().getItem(0).toString(), false);
        }

        if (formatdropdown != null) {
            ArrayAdapter formatadapter = new ArrayAdapter<>
                    (getActivity(), android.R.layout.simple_list_item_1, Utils.formatAdvance);
            formatdropdown.setAdapter(formatadapter);
            formatdropdown.setText(formatdropdown.getAdapter().getItem(0).toString(), false);
        }

        // cardAdapter is only created in onCreateView, and the list only gains cards through
        // getCard after the view exists, so the adapter is present whenever this branch runs.
        if (cardModelList != null && cardModelList.size() > 0) {
            cardModelList.clear();
            cardAdapter.notifyDataSetChanged();
        }

        // Both output views are hidden, so the screen shows neither old text nor old cards.
        if (textOutput != null) {
            textOutput.setText("");
            textOutput.setVisibility(View.GONE);
        }

        if (recyclerviewCard != null) {
            recyclerviewCard.setVisibility(View.GONE);
        }
    }

    /**
     * Reports whether a network is available. Below Android Q it asks about the active network.
     * From Q on it scans all networks and returns true if any of them advertises the INTERNET
     * capability, which means the network claims internet access, not that access was verified.
     */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean hasInternet = false;
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return (activeNetwork != null && activeNetwork.isConnected());
        } else {
            Network[] networks = cm.getAllNetworks();
            if (networks.length > 0) {
                for (Network network : networks) {
                    NetworkCapabilities nc = cm.getNetworkCapabilities(network);
                    if (nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
                        hasInternet = true;
                }
            }
        }
        return hasInternet;
    }

    /* Init the views here */

    public void init(View rootView) {

        // The Retrofit service used by getCountries and getBank; card generation uses Volley
        // instead.
        mAPIService = ApiUtils.getAPIService();
        progressDialog = rootView.findViewById(R.id.ProgressBar_main);
        mailScroll = rootView.findViewById(R.id.mailScroll);
        textOutput = rootView.findViewById(R.id.textOutput);
        outputLayout = rootView.findViewById(R.id.outputLayout);
        pinSwitch = rootView.findViewById(R.id.switchpin);
        copyBtn = rootView.findViewById(R.id.copyBtn);
        downloadBtn = rootView.findViewById(R.id.downloadBtn);
        generateCard = rootView.findViewById(R.id.btnLayout);
        et_cvvNo = rootView.findViewById(R.id.et_cvv);
        settingImage = rootView.findViewById(R.id.settingImage);
        recyclerviewCard = rootView.findViewById(R.id.recyclerviewCard);
        monthdropdown = rootView.findViewById(R.id.monthdropdown);
        yeardropdown = rootView.findViewById(R.id.yeardropdown);
        quantitydropdown = rootView.findViewById(R.id.quantitydropdown);
        formatdropdown = rootView.findViewById(R.id.formatdropdown);
        brandDropdown = rootView.findViewById(R.id.branddropdown);
        countryDropdown = rootView.findViewById(R.id.countrydropdown);
        bankDropdown = rootView.findViewById(R.id.bankbdropdown);
        moneyDropdown = rootView.findViewById(R.id.moneydropdown);

        // Removing the key listener turns these fields into read-only text, so their values come
        // only from list picks or from code.
        brandDropdown.setKeyListener(null);
        countryDropdown.setKeyListener(null);
        bankDropdown.setKeyListener(null);
        monthdropdown.setKeyListener(null);
        yeardropdown.setKeyListener(null);
        moneyDropdown.setKeyListener(null);
        quantitydropdown.setKeyListener(null);
        formatdropdown.setKeyListener(null);


        // This focus listener and the matching ones below hide any keyboard still open from the
        // CVV field when the user moves to a dropdown.
        brandDropdown.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideSoftKeyboard(getActivity());
            }
        });

        countryDropdown.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideSoftKeyboard(getActivity());
            }
        });

        countryDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping country before any brand is chosen warns once. The flag stays set until
                // that dialog is dismissed.
                if ((brandDropdown.getText() != null && brandDropdown.getText().length() == 0) && !iserrorViewShown) {
                    iserrorViewShown = true;
                    showErrorDialogue("Please select Brand from the list");
                }
            }
        });

        bankDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks share the flag. Whichever fires first sets it and blocks the second,
                // so an empty country or a placeholder country leads to at most one warning until
                // the dialog is dismissed.
                if ((countryDropdown.getText() != null && countryDropdown.getText().length() == 0) && !iserrorViewShown) {
                    iserrorViewShown = true;
                    showErrorDialogue("Please select Country");

                }
                if (countryDropdown.getText().toString().equalsIgnoreCase("select country") && !iserrorViewShown) {
                    iserrorViewShown = true;
                    showErrorDialogue("Please select Country");
                }
            }
        });

        bankDropdown.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideSoftKeyboard(getActivity());
            }
        });

        yeardropdown.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideSoftKeyboard(getActivity());
            }
        });

        moneyDropdown.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideSoftKeyboard(getActivity());
            }
        });

        quantitydropdown.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideSoftKeyboard(getActivity());
            }
        });

        formatdropdown.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideSoftKeyboard(getActivity());
            }
        });

        monthdropdown.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideSoftKeyboard(getActivity());
            }
        });

        brandDropdown.setActivated(false);
        et_cvvNo.setActivated(false);
        et_cvvNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The CVV field hides the keyboard only when it loses focus, so the keyboard stays
                // open while the user types.
                if (!hasFocus) {
                    hideSoftKeyboard(getActivity());
                }
            }
        });

        pinSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(getActivity());
            }
        });

        // textOutput sits inside the NestedScrollView. While a finger is down, the parent is asked
        // not to intercept, so the text box scrolls its own content; ACTION_UP hands scrolling
        // back to the parent. Returning false lets the text view still handle the touch itself.
        textOutput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.textOutput) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        /*Insert the values into dropdown fields*/

        setDropDown();

        // Picking a country resets the bank field to its placeholder and fetches banks for that
        // country and the current brand, but only when the device is online.
        countryDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /* Load the banks only when internet is available */

                new InternetCheck(new InternetCheck.Consumer() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (!isAdded()) return;
                        if (aBoolean) {
                            // With the placeholder set, the generate check treats the bank as
                            // unselected until the user picks from the newly loaded list.
                            bankDropdown.setText("SELECT BANK");
                            getBank(countryDropdown.getText().toString(), brandDropdown.getText().toString());
                        } else {
                            showErrorDialogue("No Internet connection.");
                        }
                    }
                });
            }
        });
    }

    /**
     * Gives each option dropdown its list from Utils and shows the first entry as the default, so
     * every option field has a value before the first generate tap.
     */
    void setDropDown() {
        ArrayAdapter monthadapter = new ArrayAdapter<>
                (getActivity(), android.R.layout.simple_list_item_1, Utils.month);

        monthdropdown.setAdapter(monthadapter);
        monthdropdown.setOnItemClickListener(this);
        monthdropdown.setText(monthdropdown.getAdapter().getItem(0).toString(), false);

        /* Brand list drop down*/

        ArrayAdapter brandadapter = new ArrayAdapter<>
                (getActivity(), android.R.layout.simple_list_item_1, Utils.brands);

        brandDropdown.setAdapter(brandadapter);
        brandDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new InternetCheck(new InternetCheck.Consumer() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (!isAdded()) return;
                        if (aBoolean) {
                            // The placeholder makes the generate check treat the country as
                            // unselected until a country is picked from the new list.
                            countryDropdown.setText("SELECT COUNTRY");
                            // position is used as an index into Utils.brands, the same array the
                            // brand adapter was built from.
                            getCountries(Utils.brands[position]);
                        } else {
                            showErrorDialogue("No Internet connection.");
                        }
                    }
                });
            }
        });

        /* Money Range values drop down*/

        ArrayAdapter moneyadapter = new ArrayAdapter<>
                (getActivity(), android.R.layout.simple_list_item_1, Utils.money);

        moneyDropdown.setAdapter(moneyadapter);
        moneyDropdown.setOnItemClickListener(this);
        moneyDropdown.setText(moneyDropdown.getAdapter().getItem(0).toString(), false);

        /* Year values drop down*/

        ArrayAdapter yearadapter = new ArrayAdapter<>
                (getActivity(), android.R.layout.simple_list_item_1, Utils.year);

        yeardropdown.setAdapter(yearadapter);
        yeardropdown.setOnItemClickListener(this);
        yeardropdown.setText(yeardropdown.getAdapter().getItem(0).toString(), false);

        /*Quantity*/

        ArrayAdapter quantityadapter = new ArrayAdapter<>
                (getActivity(), android.R.layout.simple_list_item_1, Utils.quantityAdvance);

        quantitydropdown.setAdapter(quantityadapter);
        quantitydropdown.setOnItemClickListener(this);
        quantitydropdown.setText(quantitydropdown.getAdapter().getItem(0).toString(), false);

        /*Format*/

        ArrayAdapter formatadapter = new ArrayAdapter<>
                (getActivity(), android.R.layout.simple_list_item_1, Utils.formatAdvance);

        formatdropdown.setAdapter(formatadapter);
        formatdropdown.setOnItemClickListener(this);
        formatdropdown.setText(formatdropdown.getAdapter().getItem(0).toString(), false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selected values are read from the dropdowns when cards are generated
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // When the page becomes hidden, the form is reset. When it becomes visible, only
        // connectivity is checked, and a warning appears if the device is offline.
        if (!menuVisible) {
            resetValues();
        } else {
            new InternetCheck(new InternetCheck.Consumer() {
                @Override
                public void accept(Boolean aBoolean) {
                    if (!isAdded()) return;
                    if (!aBoolean) {
                        showErrorDialogue("No Internet connection.");
                    }
                }
            });
        }
        super.setMenuVisibility(menuVisible);
    }

    /**
     * Shows a small confirmation after a copy. The OK button dismisses it, and because it is
     * cancelable, back or an outside tap also closes it.
     */
    public void showCopyDialogue() {

        ViewGroup viewGroup = getView().findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.copy_popup_view, viewGroup, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setCancelable(true);


        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Hides the soft keyboard. If a view has focus, its window token is used; otherwise the call
     * passes the token of a new, unattached view together with HIDE_IMPLICIT_ONLY.
     */
    private void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View focusedView = getActivity().getCurrentFocus();
        if (null != focusedView) {
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        } else {
            inputMethodManager.hideSoftInputFromWindow(new View(getActivity())
                    .getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Renders cards as plain text: a fixed banner, then one numbered block per card with a tab
     * after each label. Two cards give blocks headed "(1)" and "(2)"; an empty list yields only
     * the banner.
     */
    public String generateNoteOnSD(List<CardModel> cardModels) {
        String textData = "- - - - - - - - - - - - - - - - - - - - - - - - - - - \n" +
                "FOLLOWING CARD DETAILS ARE GENERATED FROM CARDTOOL.EXAMPLE\n" +
                "- - - - - - - - - - - - - - - - - - - - - - - - - - - \n\n\n\n";
        try {
            int i = 1;
            for (CardModel cardModel : cardModels) {

                textData += "(" + i + ") \n" +
                        "CARD BRAND \t: " + cardModel.getIssuingNetwork() + "\n" +
                        "CARD NUMBER\t: " + cardModel.getCardNumber() + "\n" +
                        "BANK\t: " + cardModel.getBank() + "\n" +
                        "NAME\t: " + cardModel.getName() + "\n" +
                        "ADDRESS\t: " + cardModel.getAddress() + "\n" +
                        "COUNTRY\t: " + cardModel.getCountry() + "\n" +
                        "Money Range\t: " + cardModel.getMoneyRange() + "\n" +
                        "CVV/CVV2\t: " + cardModel.getCVV() + "\n" +
                        "EXPIRY\t: " + cardModel.getExpiry() + "\n" +
                        "CARD PIN\t: " + cardModel.getPin() + "\n" +
                        "\n";
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return textData;
    }

    /**
     * Writes the current output to a new file in an ObveDex folder under the external storage
     * root. The name is vcc_cards_ plus a day-month-year_hour-minute-second stamp and an extension
     * chosen by format. Text files are rebuilt from the card list; JSON and XML files hold the
     * banner followed by the text shown in textOutput.
     */
    public void saveToExternalStorage(List<CardModel> cardModels, String format) {
        String currentPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ObveDex";
        OutputStream output = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss");
            Date now = new Date();
            File path = new File(currentPath);
            if (!path.exists()) {
                // mkdirs also creates any missing parent folders.
                path.mkdirs();
            }
            File fileNew = null;
            // Only "text", "json" and "xml" produce a file. Any other format leaves fileNew null;
            // exists() then throws, and the catch logs the error and shows the error dialog.
            if (format.equalsIgnoreCase("text")) {
                fileNew = new File(currentPath, "vcc_cards_" + dateFormat.format(now) + ".txt");
            } else {
                if (format.equalsIgnoreCase("json")) {
                    fileNew = new File(currentPath, "vcc_cards_" + dateFormat.format(now) + ".json");
                } else if (format.equalsIgnoreCase("xml")) {
                    fileNew = new File(currentPath, "vcc_cards_" + dateFormat.format(now) + ".xml");
                }
            }

            // if the file already exists, delete it
            if (fileNew.exists()) {
                // A name clash can only happen when two saves fall within the same second, because
                // the name carries a timestamp down to the second.
                fileNew.delete();
            }

            fileNew.createNewFile();
            //Write to file

            output = new FileOutputStream(fileNew);
            String textData = "";
            if (format.equalsIgnoreCase("text")) {
                textData = generateNoteOnSD(cardModels);
            } else {
                textData = addHeader() + textOutput.getText().toString();
            }
            try {
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                output.write(textData.getBytes());
                output.flush();
            } finally {
                // Close the stream
                output.close();
            }
            // The success dialog is shown only after the write, flush and close have all
            // completed.
            showDownloadDialogue(fileNew.getAbsolutePath(), fileNew.getName());

        } catch (Exception e) {
            // Any failure, such as an unknown format, a folder or file that cannot be created, or
            // a write error, ends here with a logged message and an error dialog instead of the
            // success dialog.
            Log.e("saveToExternalStorage()", e.getMessage());
            showErrorDialogue("File could not be saved!!");
        }
    }

    /**
     * Shows msg in a custom error dialog. Its dismiss listener clears iserrorViewShown,
     * re-enabling the one-shot warnings on the country and bank fields; this happens whether the
     * dialog closes by OK, back or an outside tap.
     */
    public void showErrorDialogue(String msg) {

        ViewGroup viewGroup = getView().findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.error_dialogue_popup, viewGroup, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        TextView txtmsg = dialogView.findViewById(R.id.txtmsg);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        txtmsg.setText(msg);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setCancelable(true);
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
     * Tells the user where the file was saved. Both the path text and the Open button launch a
     * viewer for the file, while OK only closes the dialog.
     */
    public void showDownloadDialogue(final String path, String filename) {

        ViewGroup viewGroup = getView().findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.download_popup_view, viewGroup, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        TextView filenameTxt = dialogView.findViewById(R.id.filename);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        Button buttonOpen = dialogView.findViewById(R.id.buttonopen);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setCancelable(true);

        filenameTxt.setText("File saved on location:\n\n" + path);

        filenameTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTxtExportFile(getActivity(), path);
            }
        });
        buttonOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTxtExportFile(getActivity(), path);
            }
        });
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    public static void openTxtExportFile(Context context, String fullPath) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        Uri uriFile = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority string must match a FileProvider declared for the app; getUriForFile
            // throws IllegalArgumentException when it does not.
            uriFile = FileProvider.getUriForFile(context, "com.obvedex.provider", new File(fullPath));
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uriFile = Uri.parse("file://" + fullPath);
        }
        intent.setDataAndType(uriFile, "text/plain");

        try {
            context.startActivity(Intent.createChooser(intent, "Open file"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No Application Available to View file",
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "File could not be opened", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the external storage root path when media is mounted, otherwise an empty string.
     * appName does not affect the result.
     */
    public static String getPublicExternalStorageBaseDir(String appName) {

        if (isExternalStorageMounted()) {
            File file = Environment.getExternalStorageDirectory();
            return file.getAbsolutePath();
        } else {
            return "";
        }
    }

    public static boolean isExternalStorageMounted() {

        String status = Environment.getExternalStorageState();
        // MEDIA_MOUNTED means the storage is mounted with read-write access. Read-only media
        // reports a different state, so this returns false for it.
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches the countries available for a brand. The overlay blocks touches until the response
     * or the failure arrives, and a null body leaves the previous country list in place.
     */
    private void getCountries(String brand) {
        showProgressbar();

        Map<String, String> jsonParams = new HashMap<>();

        jsonParams.put("brand", brand);

        mAPIService.getCountries(Utils.authToken, jsonParams).enqueue(new Callback<List<Country>>() {
            @Override
            public void onResponse(Call<List<Country>> call, Response<List<Country>> response) {
                if (!isAdded()) return;
                if (response != null) {

                    if (response != null && response.body() != null) {
                        // The array is sized to the response and filled with each country's name,
                        // in server order.
                        countriesList = new String[response.body().size()];
                        int index = 0;
                        for (Country country : response.body()) {
                            countriesList[index] = country.getCountry_name_x();
                            index++;
                        }
                        ArrayAdapter countryAdapter = new ArrayAdapter<>
                                (getActivity(), android.R.layout.simple_list_item_1, countriesList);
                        countryDropdown.setAdapter(countryAdapter);
                    }
                }
                hideProgressbar();
            }

            @Override
            public void onFailure(Call<List<Country>> call, Throwable t) {
                if (!isAdded()) return;
                hideProgressbar();
                Toast.makeText(getActivity(), "Something went wrong!!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Follows the same flow as getCountries, keyed by brand and country, and fills the bank list
     * with issuer names.
     */
    private void getBank(String country, String brand) {
        showProgressbar();

        Map<String, String> jsonParams = new HashMap<>();

        jsonParams.put("brand", brand);
        jsonParams.put("country", country);

        mAPIService.getIssuer(Utils.authToken, jsonParams).enqueue(new Callback<List<BankModel>>() {
            @Override
            public void onResponse(Call<List<BankModel>> call, Response<List<BankModel>> response) {
                if (!isAdded()) return;
                if (response != null && response.body() != null) {

                    bankList = new String[response.body().size()];
                    int index = 0;
                    for (BankModel bankModel : response.body()) {
                        bankList[index] = bankModel.getIssuer();
                        index++;
                    }

                    ArrayAdapter bankAdapter = new ArrayAdapter<>
                            (getActivity(), android.R.layout.simple_list_item_1, bankList);
                    bankDropdown.setAdapter(bankAdapter);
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

    /* Encodes a value for use as a URL query parameter */
    private static String encodeParam(String value) {
        try {
            // URLEncoder turns spaces into '+' and reserved characters into %XX escapes, so "New
            // York" becomes "New+York" and "A&B" becomes "A%26B". String.valueOf turns a null
            // value into the text "null".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on the Java platform, so this fallback, which returns the
            // raw text, is not reached in practice.
            return String.valueOf(value);
        }
    }

    /**
     * Requests the cards with a GET built from the form values. On success it parses the
     * "creditCard" array into either text or CardModel objects, stores the result in the local
     * database, stops the spinner and opens GeneratedResponseActivity. dataformat and pin are
     * final because the response callback uses them.
     */
    private void getCard(String country, String brand, String bank, String cvv, String month, String year, String range, String amout, final String dataformat, final String pin) {
        showProgressbar();

        // A "$" is stripped from the money range before encoding, so "$100" is sent as "100".
        // cardtype is always "random".
        String url = Utils.BASE_URL + "api/generate-credit-cards?brand=" + encodeParam(brand) + "&country=" + encodeParam(country) +
                "&bank=" + encodeParam(bank) + "&cardtype=random&cvv=" + encodeParam(cvv) + "&month=" + encodeParam(month) + "&year=" + encodeParam(year) + "&range=" + encodeParam(range.replace("$", "")) + "&amount=" + encodeParam(amout) + "&dataformat=" + encodeParam(dataformat) + "&pin=" + encodeParam(pin);

        // Every value is already encoded, so spaces could only come from BASE_URL or the fixed
        // text. trim removes leading and trailing whitespace.
        url = url.replace(" ", "+").trim();

        JSONObject jsonObject = new JSONObject();

        JsonObjectRequest cardRequest = new JsonObjectRequest(Request.Method.GET, url, jsonObject,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) return;

                        try {

                            // Clearing first stops results of earlier requests from piling up in
                            // the shared list. This also happens in JSON or XML mode, which adds
                            // nothing to the list.
                            cardModelList.clear();
                            JSONArray resultArray = response.getJSONArray("creditCard");
                            if (dataformat.equalsIgnoreCase("json")) {
                                textOutput.setText("");
                                recyclerviewCard.setVisibility(View.GONE);
                                textOutput.setVisibility(View.VISIBLE);
                                // toString(4) indents nested values by four spaces. Removing every
                                // backslash turns escaped slashes such as "\/" into "/", and it
                                // also drops any other backslash inside values.
                                textOutput.setText(getStringFromJson(resultArray).replace("\\", ""));

                            } else if (dataformat.equalsIgnoreCase("xml")) {
                                textOutput.setText("");
                                recyclerviewCard.setVisibility(View.GONE);
                                textOutput.setVisibility(View.VISIBLE);
                                // U.jsonToXml converts the array's JSON text to XML for display.
                                String xmlVal = U.jsonToXml(resultArray.toString());
                                textOutput.setText(xmlVal);
                            } else {
                                // Each element must contain every key read below. A missing key
                                // makes getString throw, which the catch turns into a toast, and
                                // the results screen is not opened.
                                for (int i = 0; i < resultArray.length(); i++) {
                                    JSONObject obj = resultArray.getJSONObject(i);
                                    CardModel cardModel = new CardModel();
                                    cardModel.setIssuingNetwork(obj.getString("IssuingNetwork"));
                                    cardModel.setCardNumber(obj.getString("CardNumber"));
                                    cardModel.setCardType(obj.getString("CardType"));
                                    cardModel.setBank(obj.getString("Bank"));
                                    cardModel.setName(obj.getString("Name"));
                                    cardModel.setAddress(obj.getString("Address"));
                                    cardModel.setCountry(obj.getString("Country"));
                                    cardModel.setMoneyRange(obj.getString("MoneyRange"));
                                    cardModel.setCVV(obj.getString("CVV"));
                                    cardModel.setExpiry(obj.getString("Expiry"));
                                    // The Pin key is read only when PIN output is on, so a
                                    // response without it is still accepted when PIN output is
                                    // off.
                                    if (pin.equalsIgnoreCase("on")) {
                                        cardModel.setPin(obj.getString("Pin"));
                                    }

                                    cardModelList.add(cardModel);
                                }
                            }
                            // The brand is stored in the bin_num slot. In JSON and XML modes the
                            // saved response is the text shown in textOutput.
                            saveTask(dataformat, brand, dataformat.equalsIgnoreCase("json") || dataformat.equalsIgnoreCase("xml")
                                    ? textOutput.getText().toString() : fromArrayList((ArrayList<CardModel>) cardModelList));
                            hideProgressbar();
                            settingImage.clearAnimation();
                            Intent intent = new Intent(getContext(), GeneratedResponseActivity.class);
                            // Touches are blocked by the overlay while the request runs, so
                            // formatdropdown's text here matches dataformat. JSON and XML modes
                            // pass the raw array text; card mode passes the list itself as a
                            // Serializable extra.
                            intent.putExtra("format", formatdropdown.getText().toString());
                            if (formatdropdown.getText().toString().equalsIgnoreCase("json") || formatdropdown.getText().toString().equalsIgnoreCase("xml")) {
                                intent.putExtra("dataCard", resultArray.toString());
                            } else {
                                intent.putExtra("dataCard", (Serializable) cardModelList);
                            }
                            intent.putExtra("type", "advance");
                            startActivity(intent);
                        } catch (Exception ex) {
                            hideProgressbar();
                            // The toast shows the exception's own text, such as a JSONException
                            // message naming the missing key.
                            Toast.makeText(getActivity().getApplicationContext(), ex + "", Toast.LENGTH_SHORT).show();
                            settingImage.clearAnimation();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (!isAdded()) return;
                        // Only errors that carry an HTTP response are decoded. Every error stops
                        // the spinner, shows the error and lifts the touch block.
                        if (volleyError != null && volleyError.networkResponse != null) {
                            String statusCode = String.valueOf(volleyError.networkResponse.statusCode);
                            String json = null;
                            try {
                                json = new String(volleyError.networkResponse.data, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                System.out.println(e.toString());
                            }
                        }
                        settingImage.clearAnimation();
                        volleyError.printStackTrace();

                        // The toast shows the VolleyError's text; timeouts and connection errors
                        // reach this point as well.
                        Toast.makeText(getActivity().getApplicationContext(), volleyError + "", Toast.LENGTH_SHORT).show();
                        hideProgressbar();
                    }
                }) {

            // Headers sent with the GET: a JSON content type and the same auth token the Retrofit
            // calls pass.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("Authorization", Utils.authToken);
                return params;
            }
        };

        // The request waits at most 50 s for the server before its retry.
        cardRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request is queued on the shared queue that MySingalton returns for the application
        // context.
        MySingalton.getInstance(getActivity().getApplicationContext()).addRequestQueue(cardRequest);
    }

    /**
     * Returns true only when both read and write storage permissions are granted. If either is
     * missing, the download tap asks for both.
     */
    private boolean permissionGranted() {
        int external_writestorage_result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readstorage_result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return external_writestorage_result == PackageManager.PERMISSION_GRANTED && readstorage_result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
    }

    /**
     * Scrolls scrollView so that the view's top edge reaches the top of the scroll area. The
     * target is the view's offset summed over every ancestor below the scroll view.
     */
    private void scrollToView(final NestedScrollView scrollView, final View view) {
        Point childOffset = new Point();
        getDeepChildOffset(scrollView, view.getParent(), view, childOffset);
        scrollView.smoothScrollTo(0, childOffset.y);
    }

    /**
     * Walks up from child, adding each view's left and top to the running offset, until the parent
     * is mainParent. For example, a child at top 40 inside a layout at top 200 that sits directly
     * in the scroll view gives y = 240. Every ancestor up to mainParent must be a ViewGroup for
     * the cast to hold.
     */
    private void getDeepChildOffset(final ViewGroup mainParent, final ViewParent parent, final View child, final Point accumulatedOffset) {
        ViewGroup parentGroup = (ViewGroup) parent;
        accumulatedOffset.x += child.getLeft();
        accumulatedOffset.y += child.getTop();
        if (parentGroup.equals(mainParent)) {
            return;
        }
        getDeepChildOffset(mainParent, parentGroup.getParent(), parentGroup, accumulatedOffset);
    }

    public String getStringFromJson(JSONArray jsonArray) {
        String value = "";
        try {
            // Four-space indentation. If toString throws, the empty string set above is returned.
            value = jsonArray.toString(4);
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Pretty-prints JSON text character by character with tab indentation, copying anything inside
     * a quoted string unchanged.
     */
    public String formatString(String text) {

        StringBuilder json = new StringBuilder();
        String indentString = "";

        // isInsideQuotation tracks whether the scan is inside a quoted string.
        // isNextInsideQuotation marks that the previous character was an unpaired backslash, so an
        // escaped quote does not end the string.
        boolean isInsideQuotation = false;
        boolean isNextInsideQuotation = false;
        for (int i = 0; i < text.length(); i++) {
            char letter = text.charAt(i);
            switch (letter) {
                case '\"':
                    if (!isNextInsideQuotation) isInsideQuotation = !isInsideQuotation;
                    break;
                case '\\':
                    isNextInsideQuotation = !isNextInsideQuotation;
                    break;
                default:
                    isNextInsideQuotation = false;
            }
            if (isInsideQuotation || isNextInsideQuotation) {
                json.append(letter);
                continue;
            }
            switch (letter) {
                case '{':
                case '[':
                    // An opening bracket goes on its own line at the current indent, and the
                    // indent then grows by one tab. For example, {"a":1,"b":[2]} becomes a leading
                    // newline and "{", then "\"a\":1," and "\"b\":" one tab in, then "[" with "2"
                    // two tabs in, then "]" and "}" on their own lines.
                    json.append("\n" + indentString + letter + "\n");
                    indentString = indentString + "\t";
                    json.append(indentString);
                    break;
                case '}':
                case ']':
                    // replaceFirst removes one tab, so the depth drops by one per closing bracket.
                    // At depth zero the empty string is left as it is.
                    indentString = indentString.replaceFirst("\t", "");
                    json.append("\n" + indentString + letter);
                    break;
                case ',':
                    // After each comma a new line starts at the current indent.
                    json.append(letter + "\n" + indentString);
                    break;
                default:
                    json.append(letter);
                    break;
            }
        }
        return json.toString();
    }

    /**
     * Must follow every showProgressbar, because the window stays untouchable until
     * FLAG_NOT_TOUCHABLE is cleared here.
     */
    public void hideProgressbar() {
        progressDialog.setVisibility(View.GONE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Shows the overlay and makes the whole activity window ignore touches, so the form cannot
     * change while a request runs.
     */
    public void showProgressbar() {
        progressDialog.setVisibility(View.VISIBLE);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Stores one generated result in the local database on a background thread. The timestamp is
     * formatted before the task starts, so it records when saving began. Every row saved here gets
     * category "2".
     */
    private void saveTask(final String type, final String binNum, final String resp) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
        final String date = dateFormat.format(Calendar.getInstance().getTime());
        class SaveTask extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {
                ResponseData data = new ResponseData();
                data.setRespType(type);
                data.setGeneratedTime(date);
                data.setBin_num(binNum);
                data.setResp_string(resp);
                data.setCategory_resp("2");
                // The DAO insert runs inside doInBackground, off the main thread.
                DatabaseClient.getInstance(getActivity()).
                        getAppDatabase().taskDao().
                        insert(data);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }
        SaveTask task = new SaveTask();
        // execute runs the task on AsyncTask's default serial executor, so two saves in a row are
        // inserted one after the other.
        task.execute();
    }

    /**
     * Parses a JSON array of strings into a list, so ["a","b"] becomes [a, b]. The TypeToken tells
     * Gson the element type, which generics would otherwise erase.
     */
    public static ArrayList<String> fromString(String value) {
        Type listType = new TypeToken<ArrayList<String>>() {
        }.getType();

        return new Gson().fromJson(value, listType);
    }

    /**
     * Serialises the card list with Gson into a JSON array of objects keyed by CardModel's field
     * names. In card mode this is the text saved to the database.
     */
    public static String fromArrayList(ArrayList<CardModel> list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }

    /**
     * Returns the same banner that generateNoteOnSD starts with, so JSON and XML files open with
     * the heading that text files have.
     */
    public String addHeader() {
        String textData = "- - - - - - - - - - - - - - - - - - - - - - - - - - - \n" +
                "FOLLOWING CARD DETAILS ARE GENERATED FROM CARDTOOL.EXAMPLE\n" +
                "- - - - - - - - - - - - - - - - - - - - - - - - - - - \n\n\n\n";
        return textData;
    }
}
