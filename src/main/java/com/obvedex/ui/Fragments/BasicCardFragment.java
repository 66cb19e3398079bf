/*
 * Runs the BASIC generator entirely on the device. The generate button validates BIN and CVV,
 * builds the chosen number of cards with Luhn-valid numbers and picked or random expiry and CVV,
 * saves the batch as history category "1" on a background thread, then starts
 * GeneratedResponseActivity with the format, the cards and type "basic". One Random serves every
 * draw.
 */
package com.obvedex.ui.Fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.obvedex.Database.DatabaseClient;
import com.obvedex.Database.ResponseData;
import com.obvedex.Model.BasicCardModel;
import com.obvedex.R;
import com.obvedex.Utils.Utils;
import com.obvedex.ui.Activities.GeneratedResponseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * The basic generation form: a BIN, expiry, optional CVV, what the exports show, quantity and
 * format. The cards are made here, saved to history and shown in GeneratedResponseActivity.
 */
public class BasicCardFragment extends Fragment {

    TextInputEditText bin_edit_text, et_cvvNo;
    AutoCompleteTextView monthdropdown, yeardropdown, quantitydropdown, formatdropdown;
    Switch dateSwitch, cvvSwitch;
    LinearLayout generateCard;
    private final Random random = new Random();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_basic_card, container, false);
        bin_edit_text = rootView.findViewById(R.id.bin_edit_text);
        et_cvvNo = rootView.findViewById(R.id.et_cvv);
        dateSwitch = rootView.findViewById(R.id.switchdate);
        cvvSwitch = rootView.findViewById(R.id.switchcvv);
        generateCard = rootView.findViewById(R.id.btnLayout);
        monthdropdown = setDropDown(rootView.findViewById(R.id.monthdropdown), Utils.month);
        yeardropdown = setDropDown(rootView.findViewById(R.id.yeardropdown), Utils.year);
        quantitydropdown = setDropDown(rootView.findViewById(R.id.quantitydropdown), Utils.quantityBasic);
        formatdropdown = setDropDown(rootView.findViewById(R.id.formatdropdown), Utils.formatBasic);
        generateCard.setOnClickListener(v -> generateCards());
        return rootView;
    }

    private AutoCompleteTextView setDropDown(AutoCompleteTextView dropdown, String[] values) {
        // With no key listener the field cannot be typed into, so its text is always a list value,
        // which the Integer.parseInt of the quantity relies on.
        dropdown.setKeyListener(null);
        dropdown.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, values));
        // false skips filtering, so the dropdown still offers the full list after the first value
        // is preset.
        dropdown.setText(values[0], false);
        return dropdown;
    }

    private void generateCards() {
        String bin = bin_edit_text.getText().toString();
        String cvv = et_cvvNo.getText().toString();
        // Only length is checked: six or more characters pass, a shorter or empty BIN stops with
        // the error dialog.
        if (bin.length() < 6) {
            showErrorDialogue("Please enter valid BIN of at least 6 digits");
            return;
        }
        // An empty CVV means a random one per card; any length other than 3 is rejected.
        if (cvv.length() > 0 && cvv.length() != 3) {
            showErrorDialogue("Please enter valid 3 digit CVV");
            return;
        }
        String format = formatdropdown.getText().toString();
        ArrayList<BasicCardModel> cards = new ArrayList<>();
        for (int i = Integer.parseInt(quantitydropdown.getText().toString()); i > 0; i--) {
            // A blank CVV field draws a new value per card, zero-padded: 7 becomes "007".
            cards.add(new BasicCardModel(cardNumber(bin), pick(monthdropdown, Utils.month), pick(yeardropdown, Utils.year),
                    cvv.length() > 0 ? cvv : String.format("%03d", random.nextInt(1000)), dateSwitch.isChecked(), cvvSwitch.isChecked()));
        }
        // The history row is queued before the results screen opens; the insert finishes on its
        // own thread.
        saveTask(format, bin, new Gson().toJson(cards));
        Intent intent = new Intent(getContext(), GeneratedResponseActivity.class);
        intent.putExtra("format", format);
        intent.putExtra("dataCard", cards);
        intent.putExtra("type", "basic");
        startActivity(intent);
    }

    /** The chosen value, or for "Random" one of the values after the list's first. */
    private String pick(AutoCompleteTextView dropdown, String[] values) {
        String value = dropdown.getText().toString();
        // Index 0 is "Random" itself, so the draw covers indices 1 to length-1: months 01 to 12
        // from Utils.month's 13 entries, years 2027 to 2033 from Utils.year's 8.
        return value.equalsIgnoreCase("random") ? values[1 + random.nextInt(values.length - 1)] : value;
    }

    /** The BIN filled up with random digits to 15, then the Luhn check digit as the 16th. */
    private String cardNumber(String bin) {
        // A BIN longer than 15 characters is cut to 15, so the result is always 16 characters.
        StringBuilder number = new StringBuilder(bin.substring(0, Math.min(bin.length(), 15)));
        while (number.length() < 15) {
            number.append(random.nextInt(10));
        }
        int sum = 0;
        // Walks the 15 digits from the right, doubling every other one starting with the
        // rightmost, which sits second from the right once the check digit is added. Example: "4"
        // plus fourteen zeros gives 4 doubled to 8, sum 8, check digit (10 - 8) % 10 = 2, so
        // 4000000000000002.
        for (int i = 0; i < 15; i++) {
            int digit = number.charAt(14 - i) - '0';
            if (i % 2 == 0) {
                // A doubled value above 9 has 9 taken off, e.g. 7 gives 14, then 5.
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        // The outer % 10 turns a sum already divisible by 10 into check digit 0 rather than 10.
        return number.append((10 - sum % 10) % 10).toString();
    }

    private void saveTask(String type, String binNum, String resp) {
        ResponseData data = new ResponseData();
        data.setRespType(type);
        data.setGeneratedTime(new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss").format(Calendar.getInstance().getTime()));
        data.setBin_num(binNum);
        data.setResp_string(resp);
        data.setCategory_resp("1");
        DatabaseClient client = DatabaseClient.getInstance(getActivity());
        // Room refuses queries on the main thread unless told otherwise, so the insert runs on
        // AsyncTask's background executor.
        AsyncTask.execute(() -> client.getAppDatabase().taskDao().insert(data));
    }

    private void showErrorDialogue(String msg) {
        // Inflated with no parent because the dialog supplies its own; the OK button only
        // dismisses it.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.error_dialogue_popup, null);
        ((TextView) dialogView.findViewById(R.id.txtmsg)).setText(msg);
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(dialogView).create();
        dialogView.findViewById(R.id.buttonOk).setOnClickListener(v -> alertDialog.dismiss());
        alertDialog.show();
    }
}
