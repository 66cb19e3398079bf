/*
 * Shows generated card results handed over in the launching Intent, either as a RecyclerView list
 * (pipe, csv and text formats) or as JSON/XML text in an EditText, and lets the user copy that
 * output to the clipboard or save it to a timestamped file in a folder under external storage.
 * onCreate reads the "type" and "format" extras, fills one of the two lists or the parsed JSON
 * array, then picks which view to show. The copy and download click handlers read those same
 * fields again later. Text bodies come from generateNoteOnSD, generateNoteOnSDAdv, or the EditText
 * wrapped in addHeader/addFooter. Saving needs both storage permissions; without them a tap only
 * starts the system request.
 */
package com.obvedex.ui.Activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.underscore.lodash.U;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvedex.Adapters.BasicCardResultAdapter;
import com.obvedex.Adapters.CardResultAdapter;
import com.obvedex.Model.BasicCardModel;
import com.obvedex.Model.CardModel;
import com.obvedex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeneratedResponseActivity extends AppCompatActivity {

    EditText textOutput;
    Button copyBtn,downloadBtn;
    RecyclerView recyclerviewCard;

    private AdView mAdView;

    /**
     * Replaced by the Intent's list only when the type is basic; on the advance path it stays this
     * empty list.
     */
    List<BasicCardModel> cardModelList=new ArrayList<>();

    /**
     * Filled only when the type is not basic and the format is neither json nor xml. Otherwise it
     * stays empty, and the copy and download checks rely on the text area instead.
     */
    List<CardModel> cardModelListAdvance=new ArrayList<>();
    BasicCardResultAdapter cardAdapter;
    CardResultAdapter cardAdapterAdvance;

    /**
     * Both come from the launching Intent and steer every branch in onCreate and both click
     * handlers, always compared case-insensitively.
     */
    String toolType,formatData;
    /**
     * Set only on the advance path for json or xml. It stays null when the raw string fails to
     * parse, because that exception is only printed.
     */
    JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_response);

        recyclerviewCard=findViewById(R.id.recyclerviewCard);
        textOutput=findViewById(R.id.textOutput);
        copyBtn=findViewById(R.id.copyBtn);
        downloadBtn=findViewById(R.id.downloadBtn);

        // AdMob banner
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Both extras are read without defaults, and every later branch calls equalsIgnoreCase on
        // them.
        toolType=getIntent().getExtras().getString("type");
        formatData=getIntent().getExtras().getString("format");

        // Only the exact word basic (any case) selects the basic tool. Any other type value is
        // handled as the advance tool.
        if(toolType.equalsIgnoreCase("basic")){
            cardModelList=(List<BasicCardModel>) getIntent().getExtras().getSerializable("dataCard");

        }else {
            // Advance tool
            if (formatData.equalsIgnoreCase("json") || formatData.equalsIgnoreCase("xml")) {
                String rawData = getIntent().getExtras().getString("dataCard");
                try {
                    // A raw string such as [{"a":1}] yields an array of one object. Malformed text
                    // throws and leaves jsonArray null.
                    jsonArray = new JSONArray(rawData);

                } catch (Exception e) {
                    e.printStackTrace();

                }


            } else {

                cardModelListAdvance = (List<CardModel>) getIntent().getExtras().getSerializable("dataCard");
            }
        }


        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar is installed on the line above, so the action bar exists here. The up arrow
        // it shows is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Above part receives the intent data

        // Keep the parent from intercepting scroll gestures while the text area is touched
        textOutput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.textOutput) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Masking strips the pointer-index bits, so the action compares correctly
                    // during multi-touch.
                    switch (event.getAction() & MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });





        // Pipe, csv and text are shown as cards. Any other format value goes to the text area,
        // which only json and xml actually fill.
        if(formatData.equalsIgnoreCase("PIPE") || formatData.equalsIgnoreCase("CSV") ||
                formatData.equalsIgnoreCase("TEXT")) {

            if(toolType.equalsIgnoreCase("basic")) {
                cardAdapter = new BasicCardResultAdapter(cardModelList, GeneratedResponseActivity.this, GeneratedResponseActivity.this);

                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(GeneratedResponseActivity.this);
                recyclerviewCard.setLayoutManager(mLayoutManager);
                recyclerviewCard.setItemAnimator(new DefaultItemAnimator());
                recyclerviewCard.setAdapter(cardAdapter);
            }else {
                cardAdapterAdvance = new CardResultAdapter(cardModelListAdvance, GeneratedResponseActivity.this, GeneratedResponseActivity.this);

                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(GeneratedResponseActivity.this);
                recyclerviewCard.setLayoutManager(mLayoutManager);
                recyclerviewCard.setItemAnimator(new DefaultItemAnimator());
                recyclerviewCard.setAdapter(cardAdapterAdvance);
            }



            recyclerviewCard.setVisibility(View.VISIBLE);
            // Exactly one of the two views is visible, and the copy and download handlers assume
            // the same split.
            textOutput.setVisibility(View.GONE);
        }else {



            if(toolType.equalsIgnoreCase("basic")) {
                // The basic tool builds its JSON from the card list here, while the advance tool
                // renders the array parsed from the Intent string.
                setupTextView(cardModelList, formatData);
            }else {
                setupTextViewAdvance(jsonArray, formatData);
            }



            recyclerviewCard.setVisibility(View.GONE);
            textOutput.setVisibility(View.VISIBLE);
            textOutput.clearFocus();

            // Starts the view at the top of output that may be long.
            textOutput.scrollTo(0,0);
        }


        // For line formats the clipboard text is rebuilt from the list; for json and xml it is
        // taken from whatever the text area currently holds.
        copyBtn.setOnClickListener(v -> {


            if(toolType.equalsIgnoreCase("basic")) {

                // An empty list blocks copying only for line formats. With json or xml the data
                // lives in the text area, so copying goes ahead even if the list is empty.
                if (cardModelList.size() <= 0 && !formatData.equalsIgnoreCase("json") &&
                        !formatData.equalsIgnoreCase("xml")) {

                    showErrorDialogue("No data to copy!!");

                } else {

                    String data = "";

                    if (formatData.equalsIgnoreCase("json") || formatData.equalsIgnoreCase("xml")) {
                        // Basic json/xml output is wrapped in header and footer. The advance
                        // branch below copies the text exactly as shown, with neither.
                        data = addHeader() + textOutput.getText().toString();

                        data = data + addFooter();
                    } else {
                        data = generateNoteOnSD(cardModelList, formatData);

                    }
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The first argument is only the clip's label; the copied content is data.
                    ClipData clip = ClipData.newPlainText("text", data);
                    clipboard.setPrimaryClip(clip);

                    showCopyDialogue();
                }
            }else {

                if (cardModelListAdvance.size() <= 0 && !formatData.equalsIgnoreCase("json") &&
                        !formatData.equalsIgnoreCase("xml")) {

                    showErrorDialogue("No data to copy!!");

                } else {

                    String data = "";

                    if (formatData.equalsIgnoreCase("json") || formatData.equalsIgnoreCase("xml")) {
                        data=textOutput.getText().toString();
                    } else {
                        data = generateNoteOnSDAdv(cardModelListAdvance);

                    }
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", data);
                    clipboard.setPrimaryClip(clip);

                    showCopyDialogue();
                }

            }

        });

        // Each branch needs both storage permissions. Without them this tap only triggers the
        // request, and the save runs on a later tap once access is granted.
        downloadBtn.setOnClickListener(v -> {

            if(toolType.equalsIgnoreCase("basic")) {


                if (permissionGranted()) {
                    if (cardModelList.size() > 0) {
                        saveToExternalStorage(cardModelList, formatData);
                    } else {

                        // With no list items, saving still proceeds if the text area holds more
                        // than five characters. An empty JSON array renders as [] (2 characters)
                        // and is refused, while an array holding any object passes.
                        if (textOutput.getText().toString().length() > 5) {
                            saveToExternalStorage(cardModelList, formatData);

                        } else {
                            showErrorDialogue("No data to download!!");

                        }

                    }

                } else {

                    requestPermission();
                }
            }else {

                if (permissionGranted()) {
                    if (cardModelListAdvance.size() > 0) {
                        saveToExternalStorageAdv(cardModelListAdvance, formatData);
                    } else {

                        // Same five-character rule as the basic branch, applied to the advance
                        // tool's text output.
                        if (textOutput.getText().toString().length() > 5) {
                            saveToExternalStorageAdv(cardModelListAdvance, formatData);

                        } else {
                            showErrorDialogue("No data to download!!");

                        }

                    }

                } else {

                    requestPermission();
                }

            }



        });



    }

    /**
     * Saves the advance tool's output. Only text, json and xml get a file name. Any other format
     * leaves file null, so the save ends in the catch and its error dialog.
     */
    public void saveToExternalStorageAdv(List<CardModel> cardModels,String dataFormat) {


        // The folder path is built under the external storage root and created below if it is
        // absent.
        String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ObveDex";
        File folder = null;
        File file = null;

        try {

            // The name carries day-month-year_hour-minute-second, so two saves within the same
            // second get the same name. The delete below then replaces the earlier file.
            SimpleDateFormat currentDate = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss");
            Date dateobj = new Date();


            folder = new File(extStorageDirectory);
            if (!folder.exists())
                folder.mkdirs();

            if (dataFormat.equalsIgnoreCase("text")) {
                file = new File(extStorageDirectory, "vcc_cards_" + currentDate.format(dateobj)+ ".txt");
            } else if (dataFormat.equalsIgnoreCase("json")) {
                file = new File(extStorageDirectory, "vcc_cards_" + currentDate.format(dateobj)+ ".json");
            } else if (dataFormat.equalsIgnoreCase("xml")) {
                file = new File(extStorageDirectory, "vcc_cards_" + currentDate.format(dateobj)+ ".xml");
            }

            if (file.exists())
                file.delete();

            // Delete followed by createNewFile leaves an empty file before the stream writes to
            // it.
            file.createNewFile();

            OutputStream outputStream = new FileOutputStream(file);


            String data = "";

            // The text format body already ends with the footer from generateNoteOnSDAdv. json and
            // xml get the header plus the visible text, with no footer.
            if (dataFormat.equalsIgnoreCase("text")) {
                data = generateNoteOnSDAdv(cardModels);

            } else {
                data=addHeader() + textOutput.getText().toString();
            }


            try {
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                outputStream.write((data.getBytes()));
                outputStream.flush();
            } finally {
                // The stream is closed even when write fails, and that exception then reaches the
                // outer catch and its error dialog.
                outputStream.close();
            }

            showDownloadDialogue(file.getAbsolutePath(), file.getName());


        } catch (Exception e) {
            Log.e("saveToExternalStorage()", e.getMessage());
            showErrorDialogue("File could not be saved!!");
        }
    }

    /**
     * Static, so it can be called without an activity instance; this is also why addFooter has to
     * be static. Cards are numbered from 1. Two cards give a block starting "(1) " and one
     * starting "(2) ", each followed by labelled lines and a blank line, and the footer comes
     * last.
     */
    public static String generateNoteOnSDAdv(List<CardModel> cardModels){

        String addLine= "- - - - - - - - - - - - - - - - - - - - - - - - - - - " +
                "\n" + "FOLLOWING CARD DETAILS ARE GENERATED FROM CARDTOOL.EXAMPLE\n" +
                "- - - - - - - - - - - - - - - - - - - - - - - - - - - \n\n\n\n";


        try {

            int num=1;

            for (CardModel cardModel:cardModels) {

                addLine=addLine+"("+num+") "+"\nCARD BRAND \t: "+cardModel.getIssuingNetwork()
                        +"\nCARD NUMBER\t: "+ cardModel.getCardNumber()+ "\nBANK\t: "+cardModel.getBank()+
                        "\nNAME\t: "+cardModel.getName()+
                        "\nADDRESS\t: "+cardModel.getAddress()+"\nCOUNTRY\t: "+cardModel.getCountry()+
                        "\nMoney Range\t: "+cardModel.getMoneyRange()+"\nCVV/CVV2\t: "+cardModel.getCVV()+
                        "\nEXPIRY\t: "+ cardModel.getExpiry()+
                        "\nCARD PIN\t: "+cardModel.getPin()+"\n\n";

                num++;
            }
        } catch (Exception e) {
            // If a getter throws, the blocks already appended are kept and the footer is still
            // added.
            e.printStackTrace();
        }

        addLine=addLine+addFooter();

        return addLine;
    }

    public void showErrorDialogue(String msg){
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // Inflating with the content view as parent but without attaching lets the layout's own
        // parameters apply inside the dialog.
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.error_dialogue_popup, viewGroup, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);


        TextView messageTextView=dialogView.findViewById(R.id.txtmsg);

        Button buttonOk=dialogView.findViewById(R.id.buttonOk);

        messageTextView.setText(msg);


        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // This dialog can be dismissed with back or an outside tap, and the OK button also
        // dismisses it.
        alertDialog.setCancelable(true);

        buttonOk.setOnClickListener(v -> alertDialog.dismiss());
    }





    /**
     * Builds one JSON object per card, always with card_number. expiration_date (month and year
     * joined by a slash) and cvv are added only when their flags are on, so those keys are
     * entirely absent otherwise. Only xml and json write to the text area; any other format leaves
     * it untouched. Any exception is swallowed, which can leave the area blank after it was
     * cleared.
     */
    public void setupTextView(List<BasicCardModel> cardList,String dataFormat){

        JSONObject jsonObject;
        try{

            JSONArray jsonArray=new JSONArray();

            for (int i=0;i< cardList.size(); i++){

                jsonObject=new JSONObject();

                jsonObject.put("card_number",cardList.get(i).getCardNum());

                if (cardList.get(i).isDateActive()) {
                    jsonObject.put("expiration_date", cardList.get(i).getExpMonth()+"/"+cardList.get(i).getExpYear());
                }
                if (cardList.get(i).isCvvActive()) {
                    jsonObject.put("cvv", cardList.get(i).getCardCvv());
                }

                jsonArray.put(jsonObject);
            }


            if(dataFormat.equalsIgnoreCase("xml")) {

                textOutput.setText("");

                // The array's JSON text goes to U.jsonToXml, and its returned string is shown as
                // is.
                String xml = U.jsonToXml(jsonArray.toString());

                textOutput.setText(xml);
            }else if(dataFormat.equalsIgnoreCase("json")){

                textOutput.setText("");

                // Removing every backslash turns org.json's escaped slash, as in a\/b, into a/b.
                // It also strips the backslash from any other escape sequence.
                textOutput.setText(getStringFromJson(jsonArray).replace("\\",""));
            }



        }catch (Exception e){

        }

    }

    /**
     * A null array, left over from a failed parse in onCreate, makes getStringFromJson return an
     * empty string for json. For xml it throws into the catch here, so either way the area ends up
     * empty.
     */
    public void setupTextViewAdvance(JSONArray jsonArray,String dataFormat){

        try{

            if(dataFormat.equalsIgnoreCase("json")){

                textOutput.setText("");
                recyclerviewCard.setVisibility(View.GONE);
                textOutput.setVisibility(View.VISIBLE);

                textOutput.setText(getStringFromJson(jsonArray).replace("\\",""));
            }else if(dataFormat.equalsIgnoreCase("xml")){

                textOutput.setText("");

                recyclerviewCard.setVisibility(View.GONE);
                textOutput.setVisibility(View.VISIBLE);

                String xml = U.jsonToXml(jsonArray.toString());

                textOutput.setText(xml);
            }



        }catch (Exception e){

        }

    }

    /**
     * Pretty-prints with four spaces of indentation. Any failure, including a null array, yields
     * an empty string instead of an exception.
     */
    public String getStringFromJson(JSONArray ja){
        String temp = "";
        try {
            temp = ja.toString(4);
        }catch (Exception e){
        }
        return temp;
    }


    /**
     * Pipe and csv produce a .txt file whose body is built from the list. json and xml save the
     * header, the visible text and the footer. Any other format leaves file null, so the save ends
     * in the catch and its error dialog.
     */
    public void saveToExternalStorage(List<BasicCardModel> cardModels,String dataFormat) {


        String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ObveDex";
        File folder = null;
        File file = null;

        try {

            SimpleDateFormat currentDate = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss");
            Date dateobj = new Date();


            folder = new File(extStorageDirectory);
            if (!folder.exists())
                folder.mkdirs();

            if (dataFormat.equalsIgnoreCase("pipe") || dataFormat.equalsIgnoreCase("csv")) {
                file = new File(extStorageDirectory, "Bulk Credit Card Details (cardtool.example)" + currentDate.format(dateobj)+ ".txt");
            } else if (dataFormat.equalsIgnoreCase("json")) {
                file = new File(extStorageDirectory, "Bulk Credit Card Details (cardtool.example)" + currentDate.format(dateobj)+ ".json");
            } else if (dataFormat.equalsIgnoreCase("xml")) {
                file = new File(extStorageDirectory, "Bulk Credit Card Details (cardtool.example)" + currentDate.format(dateobj)+ ".xml");
            }

            if (file.exists())
                file.delete();

            file.createNewFile();

            OutputStream outputStream = new FileOutputStream(file);


            String data = "";

            if (dataFormat.equalsIgnoreCase("pipe") || dataFormat.equalsIgnoreCase("csv")) {
                data = generateNoteOnSD(cardModels, dataFormat);

            } else {
                data=addHeader() + textOutput.getText().toString();

                data = data + addFooter();
            }


            try {
                outputStream.write((data.getBytes()));
                outputStream.flush();
            } finally {
                outputStream.close();
            }

            showDownloadDialogue(file.getAbsolutePath(), file.getName());


        } catch (Exception e) {
            Log.e("saveToExternalStorage()", e.getMessage());
            showErrorDialogue("File could not be saved!!");
        }
    }

    /**
     * Not cancelable, so only OK closes it. The open button launches a viewer for the saved path
     * and leaves the dialog on screen.
     */
    public void showDownloadDialogue(String path,String filename){
        ViewGroup viewGroup = findViewById(android.R.id.content);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.download_popup_view, viewGroup, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);


        TextView filenameTxt=dialogView.findViewById(R.id.filename);

        Button buttonOk=dialogView.findViewById(R.id.buttonOk);
        Button openBtn=dialogView.findViewById(R.id.buttonopen);


        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        filenameTxt.setText("File saved on location:\n\n"+path);

        openBtn.setOnClickListener(v -> {

            openTxtExportFile(this,path);

        });

        buttonOk.setOnClickListener(v -> alertDialog.dismiss());
    }


    /**
     * From API 24 on, a content URI from FileProvider with a read grant is used, and the authority
     * string must match the app's declared provider. Older versions pass a plain file URI. The
     * MIME type is text/plain for every extension, including json and xml.
     */
    public static void openTxtExportFile(Context context, String path) {
        Uri uri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.obvedex.provider", new File(path));
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.parse("file://" + path);
        }
        String mimeType = "text/plain";
        intent.setDataAndType(uri, mimeType);
        try {
            context.startActivity(Intent.createChooser(intent, "Open file"));
        } catch (ActivityNotFoundException anf) {
            // Shown when no installed app can handle the intent; any other failure gets the
            // generic toast below.
            Toast.makeText(context, "No Application Available to View file", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "File could not be opened", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean permissionGranted () {
        // Both write and read access must be granted; either one missing returns false.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED;

    }

    private void requestPermission () {
        // The request code is fixed at 1, and this class does not react to the result, so the user
        // has to tap download again.
        int PERMISSION_REQUEST_CODE =1;
        ActivityCompat.requestPermissions(GeneratedResponseActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},PERMISSION_REQUEST_CODE);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {


            // The toolbar's up arrow simply closes this screen.
            case android.R.id.home:
                finish();
                return true;

            default:
               return super.onOptionsItemSelected(item);
        }
    }

    public static ArrayList<BasicCardModel> fromString(String value) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // BasicCardModel elements rather than generic maps.
        Type listType = new TypeToken<ArrayList<BasicCardModel>>() {
        }.getType();
        return new Gson().fromJson(value, listType);
    }

    public static ArrayList<CardModel> fromStringAdvance(String value) {
        Type listType = new TypeToken<ArrayList<CardModel>>() {
        }.getType();
        return new Gson().fromJson(value, listType);
    }

    /**
     * Pipe writes one line per card as number|month|year|cvv, so number N, month M, year Y and cvv
     * C give N|M|Y|C. Csv gives N, M/Y, C. Any other format adds no lines, leaving only the header
     * and footer.
     */
    public String generateNoteOnSD(List<BasicCardModel> cardsList,String dataFormat){

        String addLine= "- - - - - - - - - - - - - - - - - - - - - - - - - - - " +
                "\n" + "FOLLOWING CARD DETAILS ARE GENERATED FROM CARDTOOL.EXAMPLE\n" +
                "- - - - - - - - - - - - - - - - - - - - - - - - - - - \n\n";


        try {
            if (dataFormat.equalsIgnoreCase("pipe")) {

                for (BasicCardModel cardModel:cardsList) {

                    addLine=addLine+cardModel.getCardNum();

                    addLine=addLine+"|"+cardModel.getExpMonth()+"|"+cardModel.getExpYear();

                    addLine=addLine+"|"+cardModel.getCardCvv();



                    addLine=addLine+"\n";
                }
            }else if (dataFormat.equalsIgnoreCase("csv")) {

                for (BasicCardModel cardModel:cardsList) {

                    addLine=addLine+cardModel.getCardNum();

                    addLine=addLine+", "+cardModel.getExpMonth()+"/"+cardModel.getExpYear();

                    addLine=addLine+", "+cardModel.getCardCvv();



                    addLine=addLine+"\n";

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

            addLine=addLine+addFooter();

        return addLine;
    }

    public void showCopyDialogue(){
        ViewGroup viewGroup = findViewById(android.R.id.content);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.copy_popup_view, viewGroup, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);


        Button buttonOk=dialogView.findViewById(R.id.buttonOk);


        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Not cancelable; the OK button is the only way to close it.
        alertDialog.setCancelable(false);

        buttonOk.setOnClickListener(v -> alertDialog.dismiss());
    }

    /**
     * Fixed text appended to saved and copied output. No-break spaces indent the two section
     * titles.
     */
    public static String addFooter(){
        return "\n" +
                "--------------------------------------------------------------------------------------\n" +
                "\u00A0 \u00A0 \u00A0 \u00A0\u00A0 \u00A0 \u00A0 \u00A0 \u00A0 \u00A0\t       MORE TOOLS\n" +
                "--------------------------------------------------------------------------------------\n" +
                "\n" +
                "1. SINGLE VALID VISA CARD GENERATOR:\n" +
                " \u00A0 https://www.cardtool.example/visa-card-generator/\n" +
                "\n" +
                "2. BULK VALID VISA CARD GENERATOR:\n" +
                " \u00A0 https://www.cardtool.example/bulk-visa-card-generator/\n" +
                "\n" +
                "3. CREDIT CARD VALIDATOR:\n" +
                " \u00A0 https://www.cardtool.example/credit-card-validator/\n" +
                "\n" +
                "4. BIN/IIN CHECKER:\n" +
                " \u00A0 https://www.cardtool.example/bin-checker/\n" +
                "\n" +
                "5. BIN/IIN SEARCH TOOL:\n" +
                " \u00A0 https://www.cardtool.example/bin-search/\n" +
                "\n" +
                "\n" +
                "--------------------------------------------------------------------------------------\n" +
                "\u00A0 \u00A0 \u00A0 \u00A0\u00A0 \u00A0 \u00A0 \u00A0 \u00A0 \u00A0\t       DISCLAIMER\n" +
                "--------------------------------------------------------------------------------------\n" +
                "Credit card numbers and details generated from cardtool.example \n" +
                "are VALID credit card numbers which follow the rule formula of Luhn Algorithm.\n" +
                "These credit cards must NOT be used for harming or deceiving peoples.\n" +
                "These credit cards are solely for educational purpose only. Use at your own risk! \n" +
                "\n" +
                "--------------------------------------------------------------------------------------\n";


    }

    /**
     * Same banner that opens both note builders, except that generateNoteOnSDAdv adds two more
     * blank lines after it.
     */
    public String addHeader(){
        return "- - - - - - - - - - - - - - - - - - - - - - - - - - - " +
                "\n" + "FOLLOWING CARD DETAILS ARE GENERATED FROM CARDTOOL.EXAMPLE\n" +
                "- - - - - - - - - - - - - - - - - - - - - - - - - - - \n\n";


    }
}
