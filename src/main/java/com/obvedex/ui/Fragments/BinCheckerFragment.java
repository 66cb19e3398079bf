/*
 * Lets the user look up a six-digit card BIN and shows the issuer details that a Retrofit call
 * returns. onCreateView binds the views through Init, loads a banner and an interstitial ad, and
 * wires the two buttons. A lookup first checks connectivity and starts the spinner animation. If
 * the interstitial is ready, it is shown and getBinDetails runs from onAdClosed; otherwise
 * getBinDetails runs at once. A separate path, startCaptcha then handleSiteVerify, checks a
 * reCAPTCHA token over Volley before calling the same lookup. The reset button, resetValues and
 * setMenuVisibility return the screen to its input state.
 */
package com.obvedex.ui.Fragments;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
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
import com.google.android.material.textfield.TextInputEditText;
import com.obvedex.Model.BinCheckerModel;
import com.obvedex.Model.BinCheckerResponseModel;
import com.obvedex.R;
import com.obvedex.Utils.APIService;
import com.obvedex.Utils.ApiUtils;
import com.obvedex.Utils.InternetCheck;
import com.obvedex.Utils.MySingalton;
import com.obvedex.Utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class BinCheckerFragment extends Fragment {

    /**
     * View references assigned in Init; resetValues checks each for null because it can also be
     * reached through setMenuVisibility, which does not depend on Init having run.
     */
    LinearLayout getDetailsBtn, outputLayout, outputLayout2, btnLayoutReset, progressDialog;
    TextInputEditText bin_edit_text;
    TextView respText, generateBtn;
    ScrollView binCheckerLayout;
    ImageView settingImage;
    /**
     * Shared Volley queue from MySingalton; in this class only handleSiteVerify adds requests to
     * it.
     */
    RequestQueue queue;
    TextView binCode, binBank, binType, binLevel, binIso, binIso2, binIso3, binBrand, binWebsite, binContact;
    /**
     * Retrofit service from ApiUtils that getBinDetails uses for the lookup call.
     */
    private APIService mAPIService;
    /**
     * Interstitial ad whose close event starts the lookup when it was shown in place of a direct
     * call.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_slideshow, container, false);
        Init(rootView);

        // Half-turn rotation about the image centre, 700 ms per turn, linear and repeating
        // forever; it keeps spinning until a completion or failure path calls
        // settingImage.clearAnimation().
        RotateAnimation rotate = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(700);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        queue = MySingalton.getInstance(getActivity()).getRequestQueue();
        // The completion callback is empty, and the ad loads below are issued without waiting for
        // it.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Loaded once here and again in onAdClosed, so each shown ad is followed by a fresh load
        // for the next lookup.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(interstitialRequest);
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
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            // The BIN is read from the text field when the ad closes, not captured when the button
            // was clicked.
            @Override
            public void onAdClosed() {
                // Load the BIN details once the interstitial is dismissed, then preload the next ad.
                getBinDetails(bin_edit_text.getText().toString());
                // An interstitial can be shown once per load; without this reload isLoaded stays
                // false and later lookups take the direct getBinDetails path.
                AdRequest interstitialRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(interstitialRequest);
            }
        });
        // Undoes the state a successful getBinDetails leaves: re-enables and empties the input,
        // hides the results and this button, and shows the details button again.
        btnLayoutReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bin_edit_text.setEnabled(true);
                bin_edit_text.setText("");
                bin_edit_text.setCursorVisible(true);
                respText.setVisibility(View.GONE);
                btnLayoutReset.setVisibility(View.GONE);
                getDetailsBtn.setVisibility(View.VISIBLE);
                outputLayout.setVisibility(View.GONE);
                outputLayout2.setVisibility(View.GONE);
            }
        });
        getDetailsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard(getActivity());
                // Only the length is checked here, for example "123456" proceeds while "12345"
                // opens the error dialog; the content itself is left to the server.
                if (bin_edit_text.getText().toString().length() == 6) {
                    // The connectivity result arrives asynchronously, so isAdded guards against
                    // the fragment having been detached, since the branches need its activity and
                    // views.
                    new InternetCheck(
                            aBoolean -> {
                                if (!isAdded()) return;
                                if (aBoolean) {
                                    settingImage.startAnimation(rotate);
                                    // A ready ad defers the lookup to onAdClosed; otherwise the
                                    // lookup runs now and the spinner started just above is
                                    // stopped by its callbacks.
                                    if (mInterstitialAd.isLoaded()) {
                                        mInterstitialAd.show();
                                    } else {
                                        getBinDetails(bin_edit_text.getText().toString());
                                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                                    }
                                } else {
                                    showErrorDialogue("No Internet connection.");
                                }
                            });
                } else {
                    showErrorDialogue("Please enter valid 6 digit BIN");
                }
            }
        });
        // Clearing focus and hiding the keyboard lets the screen open without the soft keyboard
        // raised, while keeping the field tappable.
        bin_edit_text.clearFocus();
        bin_edit_text.setFocusableInTouchMode(true);
        hideSoftKeyboard(getActivity());
        return rootView;
    }

    /**
     * Requests a reCAPTCHA token with Utils.SITE_KEY and passes a non-empty token to
     * handleSiteVerify. The listeners are registered against the activity, so Play services
     * removes them when that activity stops. Failures are logged with their status text, and the
     * spinner is stopped.
     */
    public void startCaptcha() {

        SafetyNet.getClient(getActivity()).verifyWithRecaptcha(Utils.SITE_KEY)
                .addOnSuccessListener(getActivity(),
                        new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                            @Override
                            public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                                // Indicates communication with reCAPTCHA service was
                                // successful.
                                String userResponseToken = response.getTokenResult();
                                // An empty token starts no verification, and nothing on this path
                                // clears the spinner animation.
                                if (!userResponseToken.isEmpty()) {
                                    // Validate the user response token using the
                                    // reCAPTCHA siteverify API.
                                    handleSiteVerify(userResponseToken);
                                }
                            }
                        })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                  @Override
                  public void onFailure(Exception e) {
                      if (e instanceof ApiException) {
                          // An error occurred when communicating with the
                          // reCAPTCHA service. Refer to the status code to
                          // handle the error appropriately.
                          ApiException apiException = (ApiException) e;
                          int statusCode = apiException.getStatusCode();
                          Log.d("ContentValues", "Error message: " +
                                  CommonStatusCodes
                                          .getStatusCodeString(statusCode));
                      } else {
                          // A different, unknown type of error occurred.
                          Log.d("ContentValues", "Unknown type of error: " + e.getMessage());
                      }
                      settingImage.clearAnimation();
                  }
              });
    }

    /**
     * A false value resets the form through resetValues. A true value runs an asynchronous
     * connectivity check that only reports a failure. The superclass call comes last in both
     * cases.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        if (!visible) {
            resetValues();
        } else {
            new InternetCheck(
                    aBoolean -> {
                        if (!isAdded()) return;
                        if (!aBoolean)
                            showErrorDialogue("No Internet connection.");
                    });
        }
        super.setMenuVisibility(visible);
    }

    /**
     * POSTs the secret and token as form fields supplied by getParams. A true "success" runs
     * getBinDetails. A false one stops the spinner and toasts "error-codes". A parse error or
     * network error stops the spinner and logs the cause.
     */
    protected void handleSiteVerify(final String responseToken) {
        StringRequest req = new StringRequest(Request.Method.POST, "https://www.google.com/recaptcha/api/siteverify",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers on the main thread after the request finishes, by which
                        // time the fragment may be detached.
                        if (!isAdded()) return;
                        try {
                            JSONObject object = new JSONObject(response);
                            // A missing "success" key makes getBoolean throw, which lands in the
                            // catch below like malformed JSON.
                            boolean success = object.getBoolean("success");
                            if (success) {
                                getBinDetails(bin_edit_text.getText().toString());
                            } else {
                                settingImage.clearAnimation();
                                Toast.makeText(getActivity(), object.getString("error-codes"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception ex) {
                            settingImage.clearAnimation();
                            Log.d("ContentValues", "JSON exception: " + ex.getMessage());
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                settingImage.clearAnimation();
                Log.d("ContentValues", "Error message: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("secret", Utils.SECRET_KEY);
                params.put("response", responseToken);
                return params;
            }
        };
        // Allows 50000 ms for the first attempt, with Volley's default retry count and backoff
        // multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(req);
    }

    /**
     * Shows message in the custom error_dialogue_popup layout. The OK button dismisses it, and
     * because it is cancelable, back or an outside tap also dismisses it.
     */
    public void showErrorDialogue(String message) {
        // The group serves only as the layout parent for inflation; attachToRoot is false, so the
        // popup is not added to it.
        ViewGroup viewGroup = getView().findViewById(android.R.id.content);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View subView = inflater.inflate(R.layout.error_dialogue_popup, viewGroup, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(subView);

        final TextView messageTextView = subView.findViewById(R.id.txtmsg);
        final Button btnOk = subView.findViewById(R.id.buttonOk);

        messageTextView.setText(message);

        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(true);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Must run before any listener or lookup touches the view fields. Both output layouts start
     * hidden, so results appear only after a successful lookup.
     */
    public void Init(View rootView) {
        mAPIService = ApiUtils.getAPIService();
        getDetailsBtn = rootView.findViewById(R.id.btnLayout);
        btnLayoutReset = rootView.findViewById(R.id.btnLayoutReset);
        bin_edit_text = rootView.findViewById(R.id.bin_edit_text);
        respText = rootView.findViewById(R.id.respText);
        generateBtn = rootView.findViewById(R.id.generateBtn);
        binCheckerLayout = rootView.findViewById(R.id.binCheckerLayout);
        outputLayout = rootView.findViewById(R.id.outputLayout);
        outputLayout2 = rootView.findViewById(R.id.outputLayout2);
        binCode = rootView.findViewById(R.id.bincodeValue);
        binBank = rootView.findViewById(R.id.binBankValue);
        binType = rootView.findViewById(R.id.binTypeValue);
        binLevel = rootView.findViewById(R.id.binLevelValue);
        binIso = rootView.findViewById(R.id.binIsoValue);
        binIso2 = rootView.findViewById(R.id.binIso2Value);
        binIso3 = rootView.findViewById(R.id.binIso3Value);
        binBrand = rootView.findViewById(R.id.binBrandValue);
        binWebsite = rootView.findViewById(R.id.binWebsiteValue);
        binContact = rootView.findViewById(R.id.binContactValue);
        settingImage = rootView.findViewById(R.id.settingImage);
        progressDialog = rootView.findViewById(R.id.ProgressBar_main);

        outputLayout.setVisibility(View.GONE);
        outputLayout2.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        // Hides the keyboard each time the fragment resumes, not only on first creation.
        hideSoftKeyboard(getActivity());
        super.onResume();
    }

    /**
     * Same visible state as the reset button, plus clearing focus; each view is null-checked
     * because this can run before Init.
     */
    public void resetValues() {
        if (respText != null)
            respText.setVisibility(View.GONE);

        if (btnLayoutReset != null)
            btnLayoutReset.setVisibility(View.GONE);

        if (getDetailsBtn != null)
            getDetailsBtn.setVisibility(View.VISIBLE);

        if (outputLayout != null)
            outputLayout.setVisibility(View.GONE);

        if (outputLayout2 != null)
            outputLayout2.setVisibility(View.GONE);

        if (bin_edit_text != null) {
            bin_edit_text.setText("");
            bin_edit_text.setEnabled(true);
            bin_edit_text.setCursorVisible(true);
            bin_edit_text.clearFocus();
            bin_edit_text.setFocusableInTouchMode(true);
        }
    }


    /**
     * Builds a relative path such as "api/bin-search/123456" and sends it with Utils.authToken and
     * an empty parameter map. The touch-blocking progress overlay is shown first and hidden again
     * in each callback that passes the isAdded guard.
     */
    private void getBinDetails(String _bin_number) {
        showProgressbar();
        String binURL = "api/bin-search/" + _bin_number;
        HashMap<String, String> parms = new HashMap<>();
        mAPIService.getBinInfo(binURL, Utils.authToken, parms).enqueue(new Callback<BinCheckerResponseModel>() {

            @Override
            public void onResponse(Call<BinCheckerResponseModel> call, retrofit2.Response<BinCheckerResponseModel> response) {
                if (!isAdded()) return;
                // Any status other than 200, server errors included, is shown as the BIN not being
                // in the database.
                if (response.code() == 200) {
                    // The input is disabled so the displayed details stay tied to the searched BIN
                    // until reset.
                    bin_edit_text.setEnabled(false);
                    btnLayoutReset.setVisibility(View.VISIBLE);
                    getDetailsBtn.setVisibility(View.GONE);
                    respText.setVisibility(View.VISIBLE);
                    // A 200 response is expected to carry a body with bininfo; only the individual
                    // fields are null-checked below.
                    BinCheckerModel bininfo = response.body().getBininfo();
                    respText.setText(_bin_number + " IS A VALID BIN.");
                    respText.setTextColor(getResources().getColor(R.color.colorGreen));
                    binCode.setText(bininfo.getBin());
                    // Each optional field falls back to "N/A" when it is null, empty or "-", for
                    // example an issuer of "-" shows "N/A"; binCode above is set without this
                    // fallback.
                    if (bininfo.getIssuer() != null && bininfo.getIssuer().length() > 0 && !bininfo.getIssuer().equalsIgnoreCase("-"))
                        binBank.setText(bininfo.getIssuer());
                    else binBank.setText("N/A");

                    if (bininfo.getBrand() != null && bininfo.getBrand().length() > 0 && !bininfo.getBrand().equalsIgnoreCase("-"))
                        binBrand.setText(bininfo.getBrand());
                    else binBrand.setText("N/A");

                    if (bininfo.getType() != null && bininfo.getType().length() > 0 && !bininfo.getType().equalsIgnoreCase("-"))
                        binType.setText(bininfo.getType());
                    else binType.setText("N/A");

                    if (bininfo.getCategory() != null && bininfo.getCategory().length() > 0 && !bininfo.getCategory().equalsIgnoreCase("-"))
                        binLevel.setText(bininfo.getCategory());
                    else binLevel.setText("N/A");

                    if (bininfo.getCountry_name_x() != null && bininfo.getCountry_name_x().length() > 0 && !bininfo.getCountry_name_x().equalsIgnoreCase("-"))
                        binIso.setText(bininfo.getCountry_name_x());
                    else binIso.setText("N/A");

                    if (bininfo.getAlpha_2() != null && bininfo.getAlpha_2().length() > 0 && !bininfo.getAlpha_2().equalsIgnoreCase("-"))
                        binIso2.setText(bininfo.getAlpha_2());
                    else binIso2.setText("N/A");

                    if (bininfo.getAlpha_3() != null && bininfo.getAlpha_3().length() > 0 && !bininfo.getAlpha_3().equalsIgnoreCase("-"))
                        binIso3.setText(bininfo.getAlpha_3());
                    else binIso3.setText("N/A");

                    if (bininfo.getBank_url() != null && bininfo.getBank_url().length() > 0 && !bininfo.getBank_url().equalsIgnoreCase("-"))
                        binWebsite.setText(bininfo.getBank_url());
                    else binWebsite.setText("N/A");

                    if (bininfo.getBank_phone() != null && bininfo.getBank_phone().length() > 0 && !bininfo.getBank_phone().equalsIgnoreCase("-"))
                        binContact.setText(bininfo.getBank_phone());
                    else binContact.setText("N/A");

                    outputLayout.setVisibility(View.VISIBLE);
                    outputLayout2.setVisibility(View.VISIBLE);
                    settingImage.clearAnimation();
                    // Scrolls so the bank row, the first detail under the code, comes into view.
                    scrollToView(binCheckerLayout, binBank);
                } else {
                    respText.setVisibility(View.VISIBLE);
                    outputLayout.setVisibility(View.GONE);
                    outputLayout2.setVisibility(View.GONE);
                    settingImage.clearAnimation();
                    respText.setText("THE BIN THAT YOU ENTERED DO NOT EXIST IN OUR DATABASE.");
                    respText.setTextColor(getResources().getColor(R.color.red));
                    scrollToView(binCheckerLayout, respText);
                }
                // Both response branches reach this, so the window becomes touchable again after
                // either result.
                hideProgressbar();
            }

            @Override
            public void onFailure(Call<BinCheckerResponseModel> call, Throwable t) {
                // A network failure only stops the spinner and the overlay; no message is shown to
                // the user.
                if (!isAdded()) return;
                settingImage.clearAnimation();
                hideProgressbar();
            }
        });
    }

    /**
     * Clears the flag set by showProgressbar; the two must stay paired or the whole activity
     * window keeps ignoring touches.
     */
    public void hideProgressbar() {
        progressDialog.setVisibility(View.GONE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }

    /**
     * FLAG_NOT_TOUCHABLE on the activity window blocks every touch while the lookup runs, so the
     * buttons cannot start a second request.
     */
    public void showProgressbar() {
        progressDialog.setVisibility(View.VISIBLE);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager
                .LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Scrolls the specified {@link ScrollView} to the specified {@link View}.
     *
     * @param scrollViewParent The {@link ScrollView} parent.
     * @param view             The view to which we'll scroll.
     */

    private void scrollToView(final ScrollView scrollViewParent, final View view) {
        // Get deepChild Offset
        final Point childOffset = new Point();
        // The walk starts at the view's parent, so the view's own left and top are the first
        // values added.
        getDeepChildOffset(scrollViewParent, view.getParent(), view, childOffset);
        scrollViewParent.smoothScrollTo(0, childOffset.y);
    }

    /**
     * Used by {@link #scrollToView(ScrollView, View)} to get the
     * final y offset of the target descendant from its ancestor. Once the target view has been reached the recursion
     * unwinds and the true child offset is evaluated.
     *
     * @param mainParent    The main, {@link ScrollView} inside of which the passed descendant is a child of and we want to
     *                      scroll to.
     * @param parent        The target view's parent which is known to be a descendant of the mainParent.
     * @param child         The target view. The view we need to know the child offset for.
     * @param accumulatedOffset The accumulated offset of the target view's predecessors.
     */
    private void getDeepChildOffset(final ViewGroup mainParent, final ViewParent parent, final View child, final Point accumulatedOffset) {
        // Each step adds the child's position inside its parent, then climbs one level. For
        // example, a view at top 40 inside a row at top 300, inside a layout at top 500 that sits
        // directly in the scroll view, gives y = 40 + 300 + 500 = 840.
        final ViewGroup parentGroup = (ViewGroup) parent;
        accumulatedOffset.x += child.getLeft();
        accumulatedOffset.y += child.getTop();
        // The only stopping point is reaching mainParent, so the target view must be a descendant
        // of it.
        if (parentGroup.equals(mainParent)) {
            return;
        }
        getDeepChildOffset(mainParent, parentGroup.getParent(), parentGroup, accumulatedOffset);
    }

    private void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the window token of whatever view holds focus; with no
        // focused view the call does nothing.
        View focusView = getActivity().getCurrentFocus();
        if (focusView != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    focusView.getWindowToken(), 0);
        }
    }

}
