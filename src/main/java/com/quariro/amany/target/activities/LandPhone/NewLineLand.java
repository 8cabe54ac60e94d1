/*
 * Runs a screen for submitting a new landline contract: the user enters a governorate code, a
 * phone number and a name and picks two images, and these are posted as JSON with the stored agent
 * credentials. When the server answers "Done", it keeps the returned InvoiceId and prints a
 * receipt by one of two paths, chosen by the saved printer type. The "wireless" path prints at
 * once through the Printer class and then opens the Result screen. The "bluetooth" path lists
 * matching paired devices and opens a BluetoothPrinter connection, and the receipt is drawn only
 * when mHandler gets the "connected" code. Both paths read the text fields again at print time, so
 * the fields must keep their values until the receipt is drawn.
 */
package com.quariro.amany.target.activities.LandPhone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.activities.Result;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.Info;
import com.quariro.amany.target.model.Utils;
import com.quariro.amany.target.model.progressDialog;
import com.quariro.amany.target.printer.BluetoothPrinter;
import com.quariro.amany.target.printer.PrintGraphics;
import com.quariro.amany.target.printer.PrinterType;
import com.quariro.amany.target.printer_type2.Printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NewLineLand extends AppCompatActivity {
    Button btn_add;
    EditText edit_gov, edit_phone, edit_name;
    ImageView image_user1, image_user2, upload2, upload1, cancle1, cancle2;
    RequestQueue requestQueue;
    /**
     * Loaded from the "userinfo" preferences in assign(), each defaulting to "0" when missing;
     * token and userID go into every request body, and centerName is printed on both receipts.
     */
    String token, userID, credit,centerName="";
    /**
     * Base64 JPEG text of the chosen images; an empty string means "no image", which the submit
     * check rejects, and the cancel buttons reset it to empty.
     */
    String txt_image1 = "", txt_image2 = "";
    progressDialog progressDialog;
    TextView t_credit;
    SharedPreferences preferences;
    Toolbar toolbar;
    private AlertDialog alertDialog;
    private BluetoothAdapter bAdapter;
    /**
     * bD and name share indexes with the device list dialog: slot j holds the j-th paired device
     * whose name passed the POS/Razy filter, up to 10.
     */
    private BluetoothDevice bDevice,bD[]=new BluetoothDevice[10];
    private String[] dialogList;
    private PrintGraphics pg;
    DecimalFormat dec=new DecimalFormat("#0.000");
    /**
     * Written for every bonded device at the current match count, so a later non-matching device
     * can overwrite the address stored in that slot.
     */
    private String[] address = new String[10];
    private BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];
    Printer p=Printer.getInstance();
    Bitmap bitmap1,bitmap2;
    /**
     * Printer path read from "printer_shared" in init(); "wireless" is the default, "bluetooth"
     * selects the paired-device path, and any other value prints nothing after a successful
     * request.
     */
    String type="";
    String date,time,ph,valueCh,totalach,header="";
    /**
     * InvoiceId from a "Done" response; receipts skip the operation line when it equals the text
     * "null", which is what getString returns for a JSON null.
     */
    String operationID="";



    /**
     * Receives the connection codes that BluetoothPrinter posts after setHandler(mHandler);
     * created without a Looper argument while the activity is built, so messages are handled on
     * the main thread and may touch views.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: // connecting
                    Toast.makeText(NewLineLand.this,"جاري الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    break;
                case 102: // connection failed
                    // A failed connection shows the error dialog and then closes this activity, so
                    // the user does not return to the filled form.
                    Toast.makeText(NewLineLand.this,"فشل الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(NewLineLand.this);
                    finish();
                    break;
                case 101: // connected
                    // The receipt is drawn and sent as soon as the link is up. Every EditText in
                    // the window is then cleared at once, and the connection is closed 10 seconds
                    // later by a posted task, so the screen stays responsive meanwhile.
                    try {
                        Toast.makeText(NewLineLand.this, "تم الاتصال بالطابعة " , Toast.LENGTH_LONG).show();
                        // Must run before findEdits below, because printReciept reads the phone,
                        // governorate and name fields, and findEdits empties them.
                        printReciept();
                        if (mPrinter != null) {
                            mPrinter.closeConnectionLater(10000);
                        }
                        ViewGroup vg = (ViewGroup) getWindow().getDecorView();
                        findEdits(vg);

                    } catch (Exception ex) {
                        // Any failure while printing or clearing the fields only hides the progress
                        // dialog. The user stays on this screen, and the inputs are still disabled
                        // from the submit.
                        progressDialog.HideProgressDialog();
                    }
                    break;
                // A lost link, including one that may follow the delayed close above, sends the
                // user to Result with the landline-contract type and clears the back stack.
                case 103: // connection lost
                    Toast.makeText(NewLineLand.this,"انقطع الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    Intent i=new Intent(NewLineLand.this,Result.class);
                    i.putExtra("keyR","78");
                    i.putExtra("typeR","تعاقد خط ارضي");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    progressDialog.HideProgressDialog();
                    break;
            }
        }
    };
    Locale locale;
    /**
     * loadLanguage() must run before setContentView so the layout is inflated with the saved
     * locale's resources; init() must run before onClick() because the listeners use the views it
     * finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_new_line_land);
        init();
        onClick();
    }

    /**
     * Looks up every view first, because assign() writes to t_credit and toolbar; then sets the
     * Arabic labels that printReciept uses for the time and date rows.
     */
    private void init() {
        edit_gov = findViewById(R.id.gov_newLine);
        edit_phone = findViewById(R.id.phone_newLine);
        edit_name = findViewById(R.id.name_newLine);
        btn_add = findViewById(R.id.add_newLine);
        image_user1 = findViewById(R.id.image1_user);
        image_user2 = findViewById(R.id.image2_user);
        upload2 = findViewById(R.id.upload2);
        upload1 = findViewById(R.id.upload1);
        cancle1 = findViewById(R.id.cancale1);
        cancle2 = findViewById(R.id.cancale2);
        toolbar = findViewById(R.id.toolbar_land_phone_bill);
        t_credit = findViewById(R.id.creditUser_L);
        assign();
        // This local variable hides the field of the same name, so the field keeps pointing at
        // "userinfo" as set in assign().
        SharedPreferences preferences = getSharedPreferences("printer_shared", MODE_PRIVATE);
        type = preferences.getString("printerType","wireless");
        date="التاريخ";
        time="الوقت";
        ph="الرقم";
        valueCh="قيمة الفاتورة";
        totalach="اجمالي التكلفة";
        header="تارجت للدفع الالكترونى";
    }

    private void assign() {
        requestQueue = Volley.newRequestQueue(this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        credit = preferences.getString("credit", "0");
        centerName=preferences.getString("userName", "0");
        progressDialog = new progressDialog(NewLineLand.this);
        t_credit.setText(credit);
        // The back arrow follows reading direction: left for "en", right for "ar"; any other
        // language code leaves the toolbar without a navigation icon.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        Log.e("***id***", userID);
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back goes to CategoryLandPhone as a fresh task rather than popping, so this
                // screen and any earlier ones are cleared.
                Intent i = new Intent(NewLineLand.this, CategoryLandPhone.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        // Returns slot 1 to its "pick an image" state; emptying txt_image1 makes the next submit
        // fail the two-image check until a new image is chosen.
        cancle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                image_user1.setVisibility(View.GONE);
                upload1.setVisibility(View.VISIBLE);
                txt_image1 = "";
                cancle1.setVisibility(View.GONE);
            }
        });
        cancle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                image_user2.setVisibility(View.GONE);
                upload2.setVisibility(View.VISIBLE);
                txt_image2 = "";
                cancle2.setVisibility(View.GONE);
            }
        });
        upload1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 routes the picked image to slot 1 in onActivityResult; upload2
                // uses code 2 for slot 2.
                startActivityForResult(intent, 1);

            }
        });
        upload2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 2);

            }
        });
        // Checks run in order, each with its own toast: network first, then all three text fields
        // non-empty, then both images chosen. Only when all pass are the button and fields locked,
        // which blocks a second submit while the request is pending; the Volley callbacks unlock
        // them on most failure paths.
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (!edit_gov.getText().toString().isEmpty() && !edit_phone.getText().toString().isEmpty()
                            && !edit_name.getText().toString().isEmpty()) {
                        if (!txt_image1.equals("") && !txt_image2.equals(""))
                        {
                            btn_add.setClickable(false);
                            edit_name.setEnabled(false);
                            edit_gov.setEnabled(false);
                            edit_phone.setEnabled(false);
                            progressDialog.ShowProgressDialog(false);
                            addRequest(edit_gov.getText().toString(), edit_phone.getText().toString(), edit_name.getText().toString());
                        } else {
                            Toast.makeText(NewLineLand.this, getResources().getString(R.string.add_twoImage), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(NewLineLand.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NewLineLand.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends one POST whose body holds the customer fields, both base64 images and the agent's
     * SecretKey and AgentId. The listener runs on the main thread, so it can update views and
     * start the print path directly.
     */
    private void addRequest(String gov, String phone, String customerName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CustomerName", customerName);
            jsonObject.put("SecretKey", token);
            jsonObject.put("AgentId", userID);
            jsonObject.put("Gov", gov);
            jsonObject.put("Phone", phone);
            jsonObject.put("FirstAttachment", txt_image1);
            jsonObject.put("SecondAttachment", txt_image2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Success is decided by the "Response" text: "Done" prints, "Error" with the exact message
        // "Invalied SecretKey" logs the agent out, and any other "Error" message or other value is
        // shown to the user with the form unlocked. On "Done" the fields stay locked and filled so
        // the receipt can read them.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.payments.example//api/NewLandLine/Add", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    Log.e("** response ", response.toString());
                    String Res = response.getString("Response");
                    String message = response.getString("Message");
                    if (Res.equals("Done")) {
                        Toast.makeText(NewLineLand.this, getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        progressDialog.HideProgressDialog();
                        // If the response has no InvoiceId, getString throws, the catch below only
                        // logs, and no receipt is printed.
                        operationID=response.getString("InvoiceId");
                        if (type.equals("wireless")) {
                            printReciept2();
                        }else if (type.equals("bluetooth"))
                        {
                            printProcess();
                        }

                    } else if (Res.equals("Error")) {
                        if (message.equals("Invalied SecretKey")) {
                            // Replacing the stored token and id with "x" and credit with "0"
                            // leaves no working session, and the flags start Login as a new task
                            // so Back cannot return here.
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(NewLineLand.this, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } else {
                            Toast.makeText(NewLineLand.this, message, Toast.LENGTH_LONG).show();
                            progressDialog.HideProgressDialog();
                            btn_add.setClickable(true);
                            edit_name.setEnabled(true);
                            edit_gov.setEnabled(true);
                            edit_phone.setEnabled(true);
                        }
                    } else {
                        Toast.makeText(NewLineLand.this, message, Toast.LENGTH_LONG).show();
                        progressDialog.HideProgressDialog();
                        btn_add.setClickable(true);
                        edit_name.setEnabled(true);
                        edit_gov.setEnabled(true);
                        edit_phone.setEnabled(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            // The form is unlocked before the message is chosen, so every transport failure lets
            // the user resubmit. The class match is exact, so subclasses of TimeoutError or
            // ServerError fall to the generic message.
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                btn_add.setClickable(true);
                edit_name.setEnabled(true);
                edit_gov.setEnabled(true);
                edit_phone.setEnabled(true);
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(NewLineLand.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(NewLineLand.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(NewLineLand.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }
            }
        });
        // 60000 ms initial timeout, -1 retries and 0 backoff: after the first timeout the retry
        // count becomes 1, which is not <= -1, so Volley makes a single attempt and then calls the
        // error listener.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                -1,
                0.0F));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Sets both the JVM default locale and this activity's resource configuration from the saved
     * code, so string lookups and layout direction follow it.
     */
    private void loadLanguage() {
        String lang = getLangCode();
        locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Reads the saved language from the "lang" preferences, falling back to "ar" when none has
     * been stored.
     */
    private String getLangCode() {
        SharedPreferences pref = getSharedPreferences("lang", MODE_PRIVATE);
        String lang = pref.getString("key_lang", "ar");
        Log.e("**code", lang);
        return lang;
    }
    /**
     * Compresses at JPEG quality 100 whatever the source format, so a PNG is sent as JPEG too;
     * Base64.DEFAULT inserts line breaks into the output.
     */
    private String imageToString(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] imageBytes = outputStream.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }
    /**
     * getType can return null for some URIs; String.valueOf turns that into "null", which matches
     * none of the image types, so the user gets the confirmImage toast. Request code 1 compares
     * the type as returned, while code 2 lowercases it first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Uri filePath = data.getData();
            String mimeType = String.valueOf(getContentResolver().getType(filePath));
            Log.e("** mimeType",mimeType);
            if (mimeType.contains("png") || mimeType.contains("jpeg") || mimeType.contains("jpg")) {
                try {
                    // If loading the bitmap throws, the slot keeps its previous image and base64
                    // text, and the user sees nothing.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                    image_user1.setVisibility(View.VISIBLE);
                    upload1.setVisibility(View.GONE);
                    image_user1.setImageBitmap(bitmap);
                     bitmap1=bitmap;
                    txt_image1 = imageToString(bitmap);
                    cancle1.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.confirmImage), Toast.LENGTH_LONG).show();
            }
        }
        else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            Uri filePath = data.getData();
            String mimeType = String.valueOf(getContentResolver().getType(filePath)).toLowerCase();
            Log.e("** mimeType",mimeType);
            if (mimeType.contains("png") || mimeType.contains("jpeg") || mimeType.contains("jpg")) {
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                    image_user2.setVisibility(View.VISIBLE);
                    upload2.setVisibility(View.GONE);
                    image_user2.setImageBitmap(bitmap);
                    bitmap2=bitmap;
                    txt_image2 = imageToString(bitmap);
                    cancle2.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.confirmImage), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Status 0 and 2 show the error dialog and return without leaving the screen, and status 1
     * with a low voltage check returns with no message. A full print, an unknown status or an
     * exception all reach the Result screen below. The returned text is not used by the caller.
     */
    private String printReciept2() {


        try
        {
            int resultS=p.getPaperStatus();
            switch (resultS)
            {
                case 0:
                    //No paper
                    progressDialog.Diaolg_erro(NewLineLand.this);
                    return "No paper";
                case 1:
                    //Paper ok
                    boolean helth2=p.voltageCheck();
                    if (helth2==true)
                    {
                        // The printed phone is the two fields joined with no separator, for
                        // example gov "02" and phone "12345678" print as "0212345678".
                        String getCurrentDate=GetCurrentDate();
                        String getCurrentTime=GetCurrentTime();
                        String key=edit_gov.getText().toString()+edit_phone.getText().toString();
                        printPhoto(R.drawable.logo_machine);
                        p.printText("         "+"تعاقد خط ارضي",true);

                        p.printText("رقم التليفون  : "+key);
                        p.printText("الاسم  : "+edit_name.getText().toString());
                        if (!operationID.equals("null")) {
                            p.printText(" رقم العملية : " + operationID, true);
                        }
                        p.printText("-------------------------------",true);
                        p.printText("الوقت                       "+getCurrentTime,true);
                        p.printText("التاريخ                 "+getCurrentDate,true);
                        p.printText("اسم المركز : "+centerName,true);
                        p.printText("-------------------------------",true);
                        p.printText("             "+"خدمة العملاء",true);
                        // Both customer-service lines pass through reverse(), so their bytes are
                        // sent to the printer in reverse order.
                        p.printText("           "+reverse(Info.phone_print),true);
                        p.printText("         "+reverse("www.payments.example"),true);
                        // Three empty lines feed blank paper after the last text line.
                        p.printText("",true);
                        p.printText("",true);
                        p.printText("",true);


                        break;
                    }else {
                        return "Low baterry";}
                case 2:
                    //Printing error
                    progressDialog.Diaolg_erro(NewLineLand.this);
                    return "Printing error";
            }

        }catch (Exception e)
        {
            progressDialog.Diaolg_erro(NewLineLand.this);
            Log.e("**err",e.toString());
        }
        // Reached after a normal print and also after a caught exception, so the user moves on to
        // Result even when printing failed partway.
        Intent j=new Intent(NewLineLand.this,Result.class);
        j.putExtra("keyR","78");
        j.putExtra("typeR","تعاقد خط ارضي ");
        j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(j);
        return "success";
    }

    /**
     * Locale.US keeps the digits ASCII whatever locale loadLanguage set, e.g. "2024-03-07" rather
     * than Arabic-Indic digits; GetCurrentTime uses the same rule with 24-hour "HH:mm".
     */
    public String GetCurrentDate(){
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return dateFormat.format(date.getTime());
    }
    public String GetCurrentTime(){
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        return dateFormat.format(date.getTime());
    }
    /**
     * Reverses the default-charset bytes, not the characters: "abc" becomes "cba", and text whose
     * characters take more than one byte is reordered byte by byte.
     */
    public String reverse(String window)
    {

        byte[] buf = window.getBytes();
        byte[] reversed = new byte[buf.length];
        for (int i = 0; i < buf.length;++i ){
            reversed[i] = buf[buf.length - i - 1];
        }
        return new String(reversed);
    }
    /**
     * Converts a drawable resource into printer image bytes through Utils.decodeBitmap and sends
     * them with the bitmap's own size; a resource that does not decode is only logged, so the
     * receipt prints without the logo.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),img);
            if(bmp!=null){
                byte[] command = Utils.decodeBitmap(bmp);
                int height=bmp.getHeight();
                int width=bmp.getWidth();

                p.printImage(command,width,height);
            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Collects up to 10 bonded devices whose trimmed name contains "POS" or "Razy" and offers them
     * in a list. Picking one opens a BluetoothPrinter connection, and control continues in
     * mHandler. If reading the bonded devices throws, the error dialog is shown, but any devices
     * matched before the throw are still listed.
     */
    public void printProcess() {

        progressDialog.ShowProgressDialog(false);
        int i = 0;
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
                        Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
                        if (pairedDevices.size() > 0) {
                            for (BluetoothDevice device : pairedDevices) {
                                bDevice = device;
                                address[i] = bDevice.getAddress();
                                if (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy"))
                                {
                                    name[i] = bDevice.getName();
                                    bD[i] = bDevice;
                                    i++;
                                }

                                // Stops at 10 so the index never passes the size of the name, bD
                                // and address arrays.
                                if (i == 10)
                                    break;
                            }
                        }

        } catch (Exception e) {
            progressDialog.HideProgressDialog();
            progressDialog.Diaolg_erro(NewLineLand.this);
        }

            // With no matching device the info dialog explains it and the progress dialog is
            // hidden; nothing is printed and the form stays locked.
            if (i == 0)
            {
                Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
                progressDialog.HideProgressDialog();
                return;
            }
            dialogList = new String[i];
            for (int j = 0; j < i; j++)
                dialogList[j] = name[j];
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getResources().getString(R.string.pairedDevices));
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                         progressDialog.HideProgressDialog();
                    }
                });
             // which is the list position, and it indexes name and bD directly because dialogList
             // was copied from name in the same order.
             dialog.setItems(dialogList, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                if (name[which].contains("POS") || name[which].contains("Razy"))
                                {
                                    mPrinter = new BluetoothPrinter(bD[which]);
                                    // The TIII type and GBK encoding are set before
                                    // openConnection, and the handler is attached, so the 100 to
                                    // 103 codes reach mHandler.
                                    mPrinter.setCurrentPrintType(PrinterType.TIII);
                                    mPrinter.setEncoding("GBK");
                                    mPrinter.setHandler(mHandler);
                                    mPrinter.openConnection();
                                }

                            } catch (Exception e) {
                                progressDialog.HideProgressDialog();
                                progressDialog.Diaolg_erro(NewLineLand.this);
                            }

                        }

                    });
                    alertDialog = dialog.create();
                    alertDialog.show();

    }

    /**
     * The dialog cannot be dismissed by Back or an outside tap; its only button closes it and then
     * shows the shared error dialog.
     */
    public void Infodialog(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str);

        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                progressDialog.Diaolg_erro(NewLineLand.this);
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();


    }
    /**
     * Walks the whole view tree depth first and empties every EditText it finds, including fields
     * nested in layouts. A node that is a ViewGroup is only descended into, never cleared itself.
     */
    public void findEdits(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                findEdits((ViewGroup) view);
            }
            else if(view instanceof EditText) {
                EditText tv = (EditText) view;
                tv.setText("");
            }
        }
    }
    /**
     * Draws the Bluetooth receipt onto a 576-pixel-wide canvas and sends it as images. Y is the
     * running baseline, moved by a fixed step after each row. Values are drawn at x=5 and Arabic
     * labels further right on the same row. Does nothing when no printer was created.
     */
    public String printReciept() {

        int width = 576;
        int Y = 0;
        int X = 0;
        String getCurrentDate = GetCurrentDate();
        String getCurrentTime = GetCurrentTime();

        if (mPrinter != null) {

            pg = new PrintGraphics();
            pg.initCanvas(width);
            pg.initPaintImage();
            Y=(pg.getWidth() / 2);
            Drawable mDrawable = getResources().getDrawable(R.drawable.logo_blutooth);
            // Puts the logo left of centre: if getWidth() returns 576 and the logo is 200 pixels
            // wide, Y is 288 and X is (288 - 100) / 2 = 94.
            X=(Y - mDrawable.getIntrinsicWidth()/2)/2;
            // Y now starts below the logo: for a 150-pixel logo it is 75 + 15 = 90, and the next
            // line makes it 195.
            Y = mDrawable.getIntrinsicHeight() / 2 + 15;
            pg.drawImage(X,0, this, R.drawable.logo_blutooth);
            Y=Y+105;

            pg.initPaint2();
            pg.drawText(110,Y, header);
            Y=Y+30;

            pg.drawText(80,Y, "تفعيل محفظة اورنج مونى");
            pg.initPaint();
            Y=Y+40;

            pg.drawText(5, Y, edit_gov.getText().toString()+edit_phone.getText().toString());
            pg.drawText(285, Y, "رقم التليفون");
            Y=Y+35;

            // The operation row and its 35-pixel step are skipped when InvoiceId was JSON null, so
            // every later row moves up by 35.
            if (!operationID.equals("null")) {
                pg.drawText(5, Y, operationID);
                pg.drawText(275, Y, "رقم العملية");
                Y = Y + 35;
            }

            pg.drawText(5, Y, edit_name.getText().toString());
            pg.drawText(280, Y, "الاسم");
            Y=Y+50;

            pg.drawText(0, Y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            Y=Y+35;

            pg.initPaint();
            pg.drawText(5, Y, getCurrentTime);
            pg.drawText(325, Y, time);
            Y=Y+35;

            pg.drawText(5, Y, getCurrentDate);
            pg.drawText(320, Y, date);
            Y=Y+35;

            pg.drawText(5, Y, centerName);
            pg.drawText(250, Y, "اسم المركز : ");
            Y=Y+35;

            pg.drawText(0, Y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            Y=Y+35;

            pg.drawText(150, Y, "خدمة العملاء");
            Y=Y+35;

            // flush the canvas and start a new one when it is full
            if (Y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(width);
                pg.initPaint();
                Y = 35;
            }


            pg.drawText(125,  Y,Info.phone_print);
            Y=Y+35;

            // After the flush above, Y is 70 here, so the website row stays on the second canvas.
            if (Y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(width);
                pg.initPaint();
                Y = 35;
            }

            pg.drawText(90,  Y,"www.payments.example");
            Y=Y+35;

            // The empty rows only add height to the canvas, leaving blank paper below the last
            // text.
            pg.drawText(100,  Y,"");
            Y=Y+35;

            pg.drawText(100,  Y,"");
            Y=Y+35;

            pg.drawText(100,  Y,"");

            // Sends whatever remains on the current canvas; without this call the rows after the
            // last flush would never print.
            mPrinter.printImage(pg.getCanvasImage());

        }
        return "success";
    }
}
