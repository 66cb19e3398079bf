package com.obvedex.ui.Activities;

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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvedex.Adapters.BasicCardResultAdapter;
import com.obvedex.Adapters.CardResultAdapter;
import com.obvedex.Database.ResponseData;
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

public class ShowResponseActivity extends AppCompatActivity  {


    BasicCardResultAdapter cardAdapter;
    CardResultAdapter cardAdapterAdvance;
    /**
     * Replaced in onCreate by the object taken from the intent.
     */
    ResponseData responseData = new ResponseData();
    List<CardModel> cardModelList = new ArrayList<>();
    RecyclerView recyclerviewCard;
    EditText textOutput;
    Button copyBtn,downloadBtn;
    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_response);

        recyclerviewCard = findViewById(R.id.recyclerviewCard);
        textOutput = findViewById(R.id.textOutput);
        copyBtn = findViewById(R.id.copyBtn);
        downloadBtn = findViewById(R.id.downloadBtn);

        //AdView ads
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The activity needs extras containing "dataCard"; getExtras() returns null when the
        // intent carries no extras.
        responseData = (ResponseData) getIntent().getExtras().getSerializable("dataCard");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // While a finger is on the text field, the parent is asked not to intercept touches, so
        // the field can scroll its own text inside a scrolling parent. ACTION_UP hands control
        // back. Returning false lets the EditText still handle the event for cursor and selection.
        textOutput.setOnTouchListener(new View.OnTouchListener()  {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (v.getId() == R.id.textOutput) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Masking with ACTION_MASK removes the pointer-index bits, so an up event is
                    // recognised during multi-touch as well.
                    switch (event.getAction() & MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        // The comparisons ignore case, so "pipe" and "PIPE" take the same branch. A null respType
        // would throw here.
        if(responseData.getRespType().equalsIgnoreCase("PIPE")||responseData.getRespType().equalsIgnoreCase("CSV")||responseData.getRespType().equalsIgnoreCase("TEXT")){

            // Category "1" parses resp_string as basic cards; any other value parses it as advance
            // cards.
            if(responseData.getCategory_resp().equalsIgnoreCase("1")){

                cardAdapter = new BasicCardResultAdapter(fromString(responseData.getResp_string()),ShowResponseActivity.this,ShowResponseActivity.this);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                recyclerviewCard.setLayoutManager(layoutManager);
                recyclerviewCard.setItemAnimator(new DefaultItemAnimator());
                recyclerviewCard.setAdapter(cardAdapter);

            }else{
                cardAdapterAdvance = new CardResultAdapter(fromStringAdvance(responseData.getResp_string()),ShowResponseActivity.this,ShowResponseActivity.this);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                recyclerviewCard.setLayoutManager(layoutManager);
                recyclerviewCard.setItemAnimator(new DefaultItemAnimator());
                recyclerviewCard.setAdapter(cardAdapterAdvance);

            }
            recyclerviewCard.setVisibility(View.VISIBLE);
            textOutput.setVisibility(View.GONE);
        }else{
            recyclerviewCard.setVisibility(View.GONE);
            textOutput.setText(responseData.getResp_string());
            textOutput.setVisibility(View.VISIBLE);
        }

        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String copyData = "";
                // json and xml are copied as shown; any other resp_string must parse as a JSON
                // array, and an empty array ends in the toast. Both branches wrap the copied text
                // in a header and footer.
                if(responseData.getRespType().equalsIgnoreCase("json")||responseData.getRespType().equalsIgnoreCase("xml")||(fromString(responseData.getResp_string()).size()>0)){

                    // Reached only for card types. TEXT uses the advance export and pipe or csv
                    // use generateNoteOnSD; each result already includes header and footer.
                    if((!responseData.getRespType().equalsIgnoreCase("json"))&&(!responseData.getRespType().equalsIgnoreCase("xml"))){
                        // TEXT holds advance cards, which are copied as the advance text export.
                        copyData = responseData.getRespType().equalsIgnoreCase("TEXT") ? GeneratedResponseActivity.generateNoteOnSDAdv(fromStringAdvance(responseData.getResp_string()))
                                : generateNoteOnSD(fromString(responseData.getResp_string()),responseData.getRespType());
                    }else{
                        // textOutput is an editable field, so any edits the user made to the
                        // displayed text are copied.
                        copyData = addHeader()+textOutput.getText().toString();
                        copyData = copyData+addFooter();
                    }
                    ClipboardManager clipboard = (ClipboardManager) ShowResponseActivity.this.getSystemService(CLIPBOARD_SERVICE);
                    // "text" is only the clip label; the copied content is copyData.
                    ClipData clip = ClipData.newPlainText("text", copyData);
                    clipboard.setPrimaryClip(clip);

                    showCopyDialogue();
                }else{
                    Toast.makeText(getApplicationContext(),"No data to copy!!",Toast.LENGTH_SHORT).show();
                }
            }
        });


        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving needs both write and read storage permission; if either is missing, the
                // user is only asked for them here.
                if(permissionGranted()){
                    if((responseData.getRespType().equalsIgnoreCase("PIPE"))||(responseData.getRespType().equalsIgnoreCase("CSV"))||responseData.getRespType().equalsIgnoreCase("TEXT")){
                        // For TEXT, the parsed basic list is passed, but saveToExternalStorage
                        // ignores it for that type and re-parses resp_string as advance cards.
                        saveToExternalStorage(fromString(responseData.getResp_string()),responseData.getRespType());
                    }else{
                        // Raw bodies of five characters or fewer count as empty. For example, "[]"
                        // (2 characters) gives the toast, while a longer body is saved.
                        if(textOutput.getText().toString().length()>5){
                            // A null list is fine because the json and xml path never reads
                            // cardlist.
                            saveToExternalStorage(null,responseData.getRespType());
                        }else{
                            Toast.makeText(getApplicationContext(),"No data to download!!",Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    requestPermission();
                }
            }
        });

    }


    /**
     * Writes the export to ObveDex under the external storage root. The name ends in a
     * dd-MM-yyyy_HH-mm-ss stamp; pipe, csv and text use .txt, json uses .json and xml uses .xml.
     */
    public void saveToExternalStorage(List<BasicCardModel> cardlist,String exportType) {
        File storageDir = null;
        File file = null;
        String note = "";
        String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ObveDex";
        try {
            // The stamp has a resolution of one second. Two saves within the same second produce
            // the same name, and the earlier file is replaced below.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss");
            Date dateObj = new Date();

            storageDir = new File(extStorageDirectory);
            // The result of mkdirs is not checked. If the folder is missing, the write below
            // throws and the catch shows the failure toast.
            if (!storageDir.exists()) { storageDir.mkdirs(); }

            if(exportType.equalsIgnoreCase("pipe")||exportType.equalsIgnoreCase("csv")||exportType.equalsIgnoreCase("text")){
                file = new File(extStorageDirectory,"Bulk Credit Card Details (CardTools.example)"+sdf.format(dateObj)+".txt");
            }else{
                if(exportType.equalsIgnoreCase("json")){
                    file = new File(extStorageDirectory, "Bulk Credit Card Details (CardTools.example)" + sdf.format(dateObj) + ".json");
                }else if(exportType.equalsIgnoreCase("xml")){
                    file = new File(extStorageDirectory, "Bulk Credit Card Details (CardTools.example)" + sdf.format(dateObj) + ".xml");
                }
            }

            // The old file is deleted first so a same-named save replaces it rather than adding to
            // it.
            if(file.exists()){
                file.delete();
            }
            file.createNewFile();
            OutputStream outputStream = new FileOutputStream(file);
            // Pipe and csv use the list the caller passed. Text re-parses the stored JSON as
            // advance cards. json and xml wrap whatever textOutput currently shows.
            if((exportType.equalsIgnoreCase("pipe"))||(exportType.equalsIgnoreCase("csv"))){
                note = generateNoteOnSD(cardlist,exportType);
            }else if(exportType.equalsIgnoreCase("text")){
                note = GeneratedResponseActivity.generateNoteOnSDAdv(fromStringAdvance(responseData.getResp_string()));
            }else{
                note = addHeader()+textOutput.getText().toString();
                note = note+addFooter();
            }
            try {
                // getBytes uses the platform default charset, which is UTF-8 on Android, so the
                // non-breaking spaces in the footer take two bytes each.
                outputStream.write(note.getBytes());
                outputStream.flush();
            } finally {
                outputStream.close();
            }

            // The dialog is shown only after the file has been written and closed.
            showDownloadDialogue(file.getAbsolutePath(),file.getName());


        }catch(Exception e) {
            Log.e("saveToExternalStorage()", e.getMessage());
            Toast.makeText(getApplicationContext(),"File could not be saved!!",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The dialog is not cancellable. Open launches a viewer and leaves the dialog up; only OK
     * dismisses it.
     */
    public void showDownloadDialogue(final String path,String filename){

        ViewGroup viewGroup = findViewById(android.R.id.content);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.download_popup_view, viewGroup, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final TextView filenameText = dialogView.findViewById(R.id.filename);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        Button buttonOpen = dialogView.findViewById(R.id.buttonopen);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        filenameText.setText("File saved on location:\n\n"+path);

        buttonOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTxtExportFile(ShowResponseActivity.this,path);
            }
        });
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    public static void openTxtExportFile(Context context,String path){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.obvedex.provider", new File(path));
            // setFlags replaces all existing flags on the intent with this single grant.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.parse("file://" + path);
        }
        intent.setDataAndType(uri, "text/plain");
        try {
            // A chooser is always shown. ActivityNotFoundException is caught first so a missing
            // viewer gets its own message.
            context.startActivity(Intent.createChooser(intent, "Open file"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No Application Available to View file", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "File could not be opened", Toast.LENGTH_SHORT).show();
        }
    }


    private boolean permissionGranted(){
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
            return true;
        }else{
            return false;
        }
    }

    private void requestPermission(){
        String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE,android.Manifest.permission.READ_EXTERNAL_STORAGE};
        // Request code 1 identifies this request if a result callback looks for it.
        ActivityCompat.requestPermissions(this,permissions,1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's Up button closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The anonymous TypeToken subclass keeps the ArrayList<BasicCardModel> element type, which
     * erasure would otherwise lose. Malformed JSON makes Gson throw JsonSyntaxException.
     */
    public static ArrayList<BasicCardModel> fromString(String string) {
        Type listType = new TypeToken<ArrayList<BasicCardModel>>() {}.getType();
        return new Gson().fromJson(string, listType);
    }

    /**
     * Same as fromString but targets the advance card model.
     */
    public static ArrayList<CardModel> fromStringAdvance(String string) {
        Type listType = new TypeToken<ArrayList<CardModel>>() {}.getType();
        return new Gson().fromJson(string, listType);
    }



    /**
     * Builds the header and then one line per card. With number A, month M, year Y and CVV C, pipe
     * gives "A|M|Y|C" and csv gives "A, M/Y, C". Any other type adds no lines. A null list throws
     * inside the try; the exception is printed and the result is header plus footer only.
     */
    public String generateNoteOnSD(List<BasicCardModel> cardlist,String exportType) {
        // This is the same text that addHeader returns.
        String  note = "- - - - - - - - - - - - - - - - - - - - - - - - - - - \n" +
                "FOLLOWING CARD DETAILS ARE GENERATED FROM CARDTOOLS.EXAMPLE\n"+
                "- - - - - - - - - - - - - - - - - - - - - - - - - - - \n\n";
        try {
            if(exportType.equalsIgnoreCase("pipe")){
                for(BasicCardModel cardModel:cardlist){
                    note = note+cardModel.getCardNum();
                    note = note+"|"+cardModel.getExpMonth()+"|"+cardModel.getExpYear();
                    note = note+"|"+cardModel.getCardCvv();
                    note = note+"\n";
                }
            }else if(exportType.equalsIgnoreCase("csv")){
                for(BasicCardModel cardModel:cardlist){
                    note = note+cardModel.getCardNum();
                    note = note+", "+cardModel.getExpMonth()+"/"+cardModel.getExpYear();
                    note = note+", "+cardModel.getCardCvv();
                    note = note+"\n";
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        // The footer is appended outside the try, so it is present even when card formatting fails
        // partway.
        note = note+addFooter();
        return  note;
    }

    /**
     * The confirmation can be closed only with OK, because cancelling is turned off.
     */
    public void showCopyDialogue(){
        ViewGroup viewGroup = findViewById(android.R.id.content);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.copy_popup_view, viewGroup, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setCancelable(false);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }


    /**
     * Returns a fixed block of tool links and a disclaimer. It starts with a newline so it is
     * separated from the body, and uses non-breaking spaces to indent the section titles.
     */
    public String addFooter(){
        String footer = "" +
                "\n--------------------------------------------------------------------------------------\n"+
                "\u00a0 \u00a0 \u00a0 \u00a0\u00a0 \u00a0 \u00a0 \u00a0 \u00a0 \u00a0\t       MORE TOOLS\n"+
                "--------------------------------------------------------------------------------------\n\n" +
                "1. SINGLE VALID VISA CARD GENERATOR:\n"+
                " \u00a0 https://www.cardtools.example/visa-card-generator/\n\n"+
                "2. BULK VALID VISA CARD GENERATOR:\n"+
                " \u00a0 https://www.cardtools.example/bulk-visa-card-generator/\n\n"+
                "3. CREDIT CARD VALIDATOR:\n"+
                " \u00a0 https://www.cardtools.example/credit-card-validator/\n\n"+
                "4. BIN/IIN CHECKER:\n"+
                " \u00a0 https://www.cardtools.example/bin-checker/\n\n"+
                "5. BIN/IIN SEARCH TOOL:\n"+
                " \u00a0 https://www.cardtools.example/bin-search/\n\n\n"+
                "--------------------------------------------------------------------------------------\n"+
                "\u00a0 \u00a0 \u00a0 \u00a0\u00a0 \u00a0 \u00a0 \u00a0 \u00a0 \u00a0\t       DISCLAIMER\n"+
                "--------------------------------------------------------------------------------------\n"+
                "Credit card numbers and details generated from CardTools.example \n" +
                "are VALID credit card numbers which follow the rule formula of Luhn Algorithm.\n" +
                "These credit cards must NOT be used for harming or deceiving peoples.\n" +
                "These credit cards are solely for educational purpose only. Use at your own risk! \n" +
                "\n--------------------------------------------------------------------------------------\n";
        return footer;
    }

    /**
     * Ends in a blank line so the body starts on its own line.
     */
    public String addHeader(){
        String header =  "- - - - - - - - - - - - - - - - - - - - - - - - - - - \n" +
                "FOLLOWING CARD DETAILS ARE GENERATED FROM CARDTOOLS.EXAMPLE\n"+
                "- - - - - - - - - - - - - - - - - - - - - - - - - - - \n\n";
        return header;
    }
}
