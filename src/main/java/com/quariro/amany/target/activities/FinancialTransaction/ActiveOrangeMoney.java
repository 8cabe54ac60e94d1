/*
 * Collects a customer's phone, name and national ID plus two gallery images, sends them as one
 * JSON POST to activate a wallet, and prints a receipt once the server answers "Done". The submit
 * handler checks connectivity, then the three text fields, then both images, locks the inputs and
 * calls active. The error listener and the non-session error replies unlock the inputs again. On
 * success the stored printer type picks the route: "wireless" prints straight away on the built-in
 * printer through printReciept2, while "bluetooth" lists paired printers in printProcess and
 * leaves printing to mHandler once it receives message 101. operationID is set from the reply
 * before either route reads it.
 */
package com.quariro.amany.target.activities.FinancialTransaction;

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

public class ActiveOrangeMoney extends AppCompatActivity {
    /**
     * token and userID are read in assign and sent as SecretKey and AgentId; date and time are
     * labels drawn beside the values on the Bluetooth receipt.
     */
    String token, userID, valueCh, totalach, ph, date, time;
    Toolbar toolbar;
    EditText edit_mob, edit_name, edit_nationalID;
    Button btn_active;
    ImageView image_user1, image_user2, upload1, upload2, cancle1, cancle2;
    /**
     * txt_image1 and txt_image2 hold the Base64 text of the chosen images, and the empty string
     * means no image: the submit check tests for it and the cancel buttons restore it. centerName
     * is printed on both receipts and header titles the Bluetooth one.
     */
    String txt_image1 = "", txt_image2 = "", centerName = "", header = "";
    Locale locale;
    RequestQueue requestQueue;
    String credit;
    progressDialog progressDialog;
    Bitmap bitmap1, bitmap2;
    SharedPreferences preferences;

    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    /**
     * bD and name are filled at the same index k in printProcess, so slot i of each describes the
     * same printer and a row index from the list dialog picks the device directly; the ten slots
     * match the stop at k == 10.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    DecimalFormat dec = new DecimalFormat("#0.000");
    private String[] name = new String[10], address = new String[10];
    private AlertDialog alertDialog;
    /**
     * items holds the first n kept names in the same order as name, so any row index it yields is
     * valid for name and bD.
     */
    private String[] items;
    /**
     * mPrinter is created only when the user picks a printer; printReciept and the 101 message
     * check it for null before using it.
     */
    private BluetoothPrinter mPrinter;
    /**
     * thermalPrinter is obtained once from Printer.getInstance() and is written to by
     * printReciept2 and printPhoto.
     */
    Printer thermalPrinter = Printer.getInstance();
    /**
     * type is loaded in assign with the default "wireless", so a device with no stored choice
     * prints through printReciept2; a value other than "wireless" or "bluetooth" starts no print
     * route. operationID is filled from the reply's InvoiceId.
     */
    String type = "", operationID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale has to be applied before setContentView so the layout and its strings are
        // inflated in the stored language; init then needs the inflated views, and onClick needs
        // every field init and assign set.
        loadLanguage();
        setContentView(R.layout.activity_active_orange_money);
        init();
        onClick();
    }

    private void init() {
        edit_mob = findViewById(R.id.phone_orange);
        edit_name = findViewById(R.id.name_orange);
        edit_nationalID = findViewById(R.id.nationalID_orange);
        btn_active = findViewById(R.id.active_orange);
        image_user1 = findViewById(R.id.image1_user);
        image_user2 = findViewById(R.id.image2_user);
        upload2 = findViewById(R.id.upload2);
        upload1 = findViewById(R.id.upload1);
        cancle1 = findViewById(R.id.cancale1);
        cancle2 = findViewById(R.id.cancale2);
        assign();
    }

    /**
     * Each preference read falls back to "0" when nothing is stored, so the request still goes out
     * with "0" as key and agent id in that case.
     */
    private void assign() {
        toolbar = findViewById(R.id.toolbar_active_orangeMoney);
        requestQueue = Volley.newRequestQueue(this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        credit = preferences.getString("credit", "0");
        centerName = preferences.getString("userName", "0");
        progressDialog = new progressDialog(ActiveOrangeMoney.this);
        // Only "en" and "ar" set a navigation icon; any other stored language code leaves the
        // toolbar without one.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        Log.e("***id***", userID);
        SharedPreferences sharedPreferences = getSharedPreferences("printer_shared", MODE_PRIVATE);
        type = sharedPreferences.getString("printerType", "wireless");
        // These are Arabic labels for the Bluetooth receipt; printReciept draws date, time and
        // header beside the values they label.
        date = "التاريخ";
        time = "الوقت";
        ph = "الرقم";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        header = "بوابة الدفع الالكترونى";

    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActiveOrangeMoney.this, Financial_transactions_category.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        // Resetting txt_image1 to "" is what makes the submit check ask for a new image; the
        // bitmap field keeps its old value.
        cancle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_user1.setVisibility(View.GONE);
                upload1.setVisibility(View.VISIBLE);
                txt_image1 = "";
                cancle1.setVisibility(View.GONE);
            }
        });
        cancle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_user2.setVisibility(View.GONE);
                upload2.setVisibility(View.VISIBLE);
                txt_image2 = "";
                cancle2.setVisibility(View.GONE);
            }
        });
        // Request codes 1 and 2 tie each picker to its slot in onActivityResult; changing one side
        // without the other fills the wrong image.
        upload1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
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
        btn_active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order, so an offline device gets only the connection
                // message even with empty fields. The button and fields are locked and a progress
                // dialog shown before active is called, so a second tap cannot send a second
                // activation while the first is pending.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (!edit_mob.getText().toString().isEmpty() &&
                            !edit_name.getText().toString().isEmpty() &&
                            !edit_nationalID.getText().toString().isEmpty()) {
                        if (!txt_image1.equals("") && !txt_image2.equals("")) {
                            btn_active.setClickable(false);
                            edit_name.setEnabled(false);
                            edit_mob.setEnabled(false);
                            edit_nationalID.setEnabled(false);
                            progressDialog.ShowProgressDialog(false);
                            active(edit_name.getText().toString(), edit_mob.getText().toString(),
                                    edit_nationalID.getText().toString());
                        } else {
                            Toast.makeText(ActiveOrangeMoney.this,
                                    getResources().getString(R.string.add_twoImage), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ActiveOrangeMoney.this,
                                getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ActiveOrangeMoney.this,
                            getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the body from the arguments, the session values read in assign and both Base64
     * images, then queues a POST whose reply is handled by the listeners below. A JSONException
     * while building is only printed, and the request is still sent with the keys already put.
     */
    private void active(final String name, String phone, String nationalID) {
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("CustomerName", name);
            parameters.put("SecretKey", token);
            parameters.put("AgentId", userID);
            parameters.put("Mobile", phone);
            parameters.put("NationalNumber", nationalID);
            parameters.put("FirstAttachment", txt_image1);
            parameters.put("SecondAttachment", txt_image2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://www.payments.example//api/OrangeMoneyPoket/Add", parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String Response_panar = response.getString("Response");
                    String Message = response.getString("Message");
                    // Response selects the branch: "Done" prints, "Error" is checked for the
                    // session message, and any other value is shown to the user with Message.
                    if (Response_panar.equals("Done")) {
                        Toast.makeText(ActiveOrangeMoney.this,
                                getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        progressDialog.HideProgressDialog();
                        // operationID has to be set before either print route, because both
                        // receipts read it; the inputs stay locked on this path since the screen
                        // moves on after printing.
                        operationID = response.getString("InvoiceId");
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth"))
                            printProcess();

                    } else if (Response_panar.equals("Error")) {
                        if (Message.equals("Invalied SecretKey")) {
                            // session is no longer valid: clear stored credentials and return to login
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(ActiveOrangeMoney.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(ActiveOrangeMoney.this, Message, Toast.LENGTH_LONG).show();
                            progressDialog.HideProgressDialog();
                            btn_active.setClickable(true);
                            edit_name.setEnabled(true);
                            edit_mob.setEnabled(true);
                            edit_nationalID.setEnabled(true);
                        }
                    } else {
                        Toast.makeText(ActiveOrangeMoney.this, Message, Toast.LENGTH_LONG).show();

                        progressDialog.HideProgressDialog();
                        btn_active.setClickable(true);
                        edit_name.setEnabled(true);
                        edit_mob.setEnabled(true);
                        edit_nationalID.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                btn_active.setClickable(true);
                edit_name.setEnabled(true);
                edit_mob.setEnabled(true);
                edit_nationalID.setEnabled(true);
                // The error classes are compared exactly, so a subclass of either falls through to
                // the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ActiveOrangeMoney.this,
                            getResources().getString(R.string.notConnect),
                            Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(ActiveOrangeMoney.this,
                            getResources().getString(R.string.err_try),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ActiveOrangeMoney.this,
                            getResources().getString(R.string.try_again),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        // Timeout 60000 ms with a maximum retry count of -1: Volley retries only while its retry
        // counter is at most that maximum, and the counter is already 1 after the first failure,
        // so exactly one attempt is made.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, -1, 0.0F));

        requestQueue.add(jsonObjectRequest);
    }

    private void loadLanguage() {
        // updateConfiguration changes this activity's resources, so later getString calls return
        // text in the stored language; setDefault also changes default-locale formatting, which is
        // why the date and time formatters pin Locale.US.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // "ar" applies when no language has been stored, which also selects the right-arrow icon
        // in assign.
        String code = preferences.getString("key_lang", "ar");
        Log.e("**code", code);
        return code;
    }

    private String imageToString(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Every image is recompressed as JPEG at quality 100 whatever its source format, and the
        // whole result becomes one Base64 string placed in the JSON body, so request size grows
        // with the photo.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] imageByte = outputStream.toByteArray();

        return Base64.encodeToString(imageByte, Base64.DEFAULT);
    }
    //////////// get image from gallery
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 fills the first slot and 2 the second; a cancelled pick or a null intent leaves
        // the slot as it was.
        if (requestCode == 1 && resultCode == RESULT_OK && null != data) {
            Uri filePath = data.getData();
            // String.valueOf turns a null type into the text "null", which matches none of the
            // accepted types, so an unknown type gets the toast instead of throwing. Example:
            // "image/jpeg" passes on "jpeg", while "image/gif" is refused.
            String mimeType = String.valueOf(getContentResolver().getType(filePath)).toLowerCase();
            Log.e("** mimeType", mimeType);
            if (mimeType.contains("png") ||
                    mimeType.contains("jpeg") || mimeType.contains("jpg")) {
                // If getBitmap throws IOException only the stack trace is printed, and the view
                // and txt_image1 keep their earlier state.
                try {
                    bitmap1 = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                    image_user1.setVisibility(View.VISIBLE);
                    upload1.setVisibility(View.GONE);
                    image_user1.setImageBitmap(bitmap1);
                    txt_image1 = imageToString(bitmap1);
                    cancle1.setVisibility(View.VISIBLE);
                    Log.e("** ", "image :  " + txt_image1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.confirmImage), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK && null != data) {
            Uri filePath = data.getData();
            String mimeType = String.valueOf(getContentResolver().getType(filePath)).toLowerCase();
            Log.e("** mimeType", mimeType);
            if (mimeType.contains("png") ||
                    mimeType.contains("jpeg") || mimeType.contains("jpg")) {
                try {
                    bitmap2 = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                    image_user2.setVisibility(View.VISIBLE);
                    upload2.setVisibility(View.GONE);
                    image_user2.setImageBitmap(bitmap2);
                    txt_image2 = imageToString(bitmap2);
                    cancle2.setVisibility(View.VISIBLE);
                    Log.e("** ", "image :  " + txt_image2);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.confirmImage), Toast.LENGTH_LONG).show();
            }
        }
    }
    //// wireless printing
    private String printReciept2() {
        // Prints on the built-in printer in one pass and then opens the Result screen; the early
        // returns leave the user on this screen, and the returned text is not read by onResponse.
        try
        {
            // Status 0 and 2 show the error dialog and return; 1 goes on to the voltage check; any
            // other value prints nothing and falls through to the Result screen below.
            int paperStatus = thermalPrinter.getPaperStatus();
            switch (paperStatus)
            {
                case 0:
                {
                    progressDialog.Diaolg_erro(this);
                    return "No paper";
                }
                case 1:
                {
                    boolean voltageCheck = thermalPrinter.voltageCheck();
                    // A failed voltage check returns with no dialog and without opening the Result
                    // screen.
                    if (voltageCheck)
                    {
                        String GetCurrentDate = GetCurrentDate();
                        String GetCurrentTime = GetCurrentTime();
                        String phone_cust = edit_mob.getText().toString();
                        String national_id = edit_nationalID.getText().toString();
                        printPhoto(R.drawable.logo_machine);
                        thermalPrinter.printText("         " + "تفعيل محفظة اورانج مونى" , true);
                        thermalPrinter.printText("رقم التليفون  : "+phone_cust);
                        thermalPrinter.printText("الرقم القومى  : "+national_id);
                        // operationID is compared with the text "null", so the line is left out
                        // when the reply carried that text as its invoice id.
                        if(!operationID.equals("null"))
                            thermalPrinter.printText(" رقم العملية : "+operationID, true);
                        thermalPrinter.printText("-------------------------------", true);
                        thermalPrinter.printText("الوقت                       "+GetCurrentTime, true);
                        thermalPrinter.printText("التاريخ                 "+GetCurrentDate, true);
                        thermalPrinter.printText("اسم المركز : "+centerName, true);
                        thermalPrinter.printText("-------------------------------", true);
                        thermalPrinter.printText("             خدمة العملاء", true);
                        // reverse flips the bytes of these strings before printing; for ASCII text
                        // such as "123" the printer receives "321".
                        thermalPrinter.printText("           "+reverse(Info.phone_print), true);
                        thermalPrinter.printText("         "+reverse("www.payments.example"), true);

                        thermalPrinter.printText("", true);
                        thermalPrinter.printText("", true);
                        thermalPrinter.printText("", true);

                    } else
                        return "Low baterry";
                }
                    // Only a completed print breaks out to reach the Result screen; the other
                    // cases have already returned.
                    break;
                case 2:

                    progressDialog.Diaolg_erro(this);
                    return "Printing error";
            }
        }catch (Exception e)
        {
            // After an exception the error dialog is shown, yet execution still continues to the
            // Result screen.
            progressDialog.Diaolg_erro(this);
            Log.e("**err", e.toString());
        }
        // keyR "77" and the typeR text describe the operation to the Result screen; mHandler sends
        // the same key on the Bluetooth route.
        Intent intent=new Intent(ActiveOrangeMoney.this, Result.class);
        intent.putExtra("keyR","77");
        intent.putExtra("typeR","تفعيل محفظة اورنج");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    public String GetCurrentDate()
    {
        Date date = new Date();
        // Locale.US keeps Western digits on the receipt even after loadLanguage makes Arabic the
        // default locale.
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return simpleDateFormat1.format(date.getTime());
    }
    public String GetCurrentTime()
    {
        Date date = new Date();
        // HH gives 24-hour time, so a quarter past two in the afternoon prints as 14:15.
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HH:mm", Locale.US);
        return simpleDateFormat1.format(date.getTime());
    }
    public String reverse(String source) {
        // getBytes uses the platform default charset and the loop swaps bytes, so the output
        // equals the reversed characters only when each character encodes to one byte, as digits,
        // letters and dots do in ASCII.
        byte[] rev = source.getBytes();
        byte[] b = new byte[rev.length];
        for (int i = 0; i < rev.length; i++) {
            b[i] = rev[rev.length - i - 1];
        }
        return new String(b);
    }
    public  void printPhoto(int img){
        try {
            // A missing or undecodable resource gives null and only a log line, and any exception
            // is swallowed, so the receipt carries on without a logo.
            Bitmap mBitmap= BitmapFactory.decodeResource(getResources(),img);
            if(mBitmap!=null){
                // Utils.decodeBitmap supplies the byte data printImage takes; the bitmap's own
                // width and height are passed with it.
                byte[] data= Utils.decodeBitmap(mBitmap);
                int height=mBitmap.getHeight();
                int width=mBitmap.getWidth();
                thermalPrinter.printImage(data, width, height);

            }else{
                Log.e("Print Photo error","the file isn't exists");
            }
        } catch (Exception e) {

            e.printStackTrace();
            Log.e("PrintTools","the file isn't exists");
        }
    }

    /**************************************/

    public void printProcess() {
        // The progress dialog stays up while the user picks a printer; it is hidden on cancel,
        // when no printer is found, on a failure, or by messages 102 and 103.
        progressDialog.ShowProgressDialog(false);
        int k = 0;
        try {

            // If the scan throws, for example because getDefaultAdapter returns null on a device
            // without Bluetooth, the error dialog is shown; k keeps its count so far, and with k
            // at 0 the no-devices dialog below appears as well.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            // Loop through paired devices, keeping at most 10 printers
            for (BluetoothDevice device : pairedDevices) {
                bDevice = device;
                address[k] = bDevice.getAddress();
                // Only paired devices whose trimmed name contains "POS" or "Razy" are kept; k
                // counts them and the loop stops once ten are stored, the size of bD and name.
                if (device.getName().trim().contains("POS") || device.getName().trim().contains("Razy")) {
                    this.name[k] = device.getName();
                    bD[k] = device;
                    k++;
                    if (k == 10) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            progressDialog.HideProgressDialog();
            progressDialog.Diaolg_erro(this);
        }
        int n = k;
        if (n == 0) {
            Infodialog(this.getResources().getString(R.string.unableToFindPairedDevices));
            progressDialog.HideProgressDialog();
        } else {
            items = new String[n];
            for (int i = 0; i < n; i++) {
                items[i] = this.name[i];
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(this.getResources().getString(R.string.pairedDevices));
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progressDialog.HideProgressDialog();
                }
            });

            // Choosing a row only opens the connection; the printer is handed mHandler, and the
            // receipt is drawn only when mHandler receives message 101.
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    try {
                        // This repeats the scan's name filter, so every listed row passes it.
                        if (name[item].contains("POS") || name[item].contains("Razy")) {
                            mPrinter = new BluetoothPrinter(bD[item]);
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            mPrinter.setHandler(mHandler);
                            mPrinter.openConnection();
                        }
                    } catch (Exception e) {

                        progressDialog.HideProgressDialog();
                        progressDialog.Diaolg_erro(ActiveOrangeMoney.this);
                    }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    public void Infodialog(String m) {
        // Shows m in a dialog that cannot be cancelled, so only the button closes it; pressing it
        // also opens the error dialog, and alertDialog is overwritten with this dialog.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(m);
        builder1.setPositiveButton(this.getResources().getString(R.string.done),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        progressDialog.Diaolg_erro(ActiveOrangeMoney.this);
                    }

                });
        alertDialog = builder1.create();
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread here, so each case may touch views directly. Going by their toasts, 100 means
     * connecting, 101 connected, 102 failed to connect and 103 disconnected.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 100:
                    Toast.makeText(ActiveOrangeMoney.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    try
                    {
                        Toast.makeText(ActiveOrangeMoney.this,"تم الاتصال بالطابعة " , Toast.LENGTH_LONG).show();
                        // printReciept reads edit_mob and edit_nationalID, so it must run before
                        // findEdits clears them.
                        printReciept();
                        // This posts the close to run 10 s later on this handler's thread, giving
                        // the printer time to finish the queued image while the screen stays
                        // responsive.
                        if (mPrinter != null) {
                            mPrinter.closeConnectionLater(10000);
                        }

                        // Emptying every EditText in the window resets the form after the receipt
                        // has been sent.
                        findEdits((ViewGroup) getWindow().getDecorView());

                    }
                    catch (Exception ex)
                    {
                        // An exception skips the remaining steps of this case and only hides the
                        // progress dialog.
                        progressDialog.HideProgressDialog();
                    }

                    break;
                case 102:
                    Toast.makeText(ActiveOrangeMoney.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(ActiveOrangeMoney.this);
                    // finish closes this screen after a failed connection, dropping the entered
                    // data.
                    finish();
                    break;
                case 103:
                    Toast.makeText(ActiveOrangeMoney.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // This is the only place the Bluetooth route opens the Result screen.
                    Intent intent=new Intent(ActiveOrangeMoney.this,Result.class);
                    intent.putExtra("keyR","77");
                    intent.putExtra("typeR","تفعيل محفظة اورنج مونى");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    progressDialog.HideProgressDialog();
                    break;
            }
        }
    };
    /**
     * Depth-first walk: nested groups are searched recursively and each EditText found is emptied;
     * EditText is not a ViewGroup, so it reaches the second branch.
     */
    public void findEdits(ViewGroup viewTree) {
        int childCount = viewTree.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewTree.getChildAt(i);

            if (view instanceof ViewGroup) {
                findEdits((ViewGroup) view);

            } else if (view instanceof EditText) {
                ((EditText) view).setText("");
            }
        }
    }


    /**
     * pG is the canvas being drawn; printReciept replaces it with a new one each time a full
     * canvas is sent to the printer.
     */
    private PrintGraphics pG;

    /**
     * Draws the receipt as text on a 576-pixel-wide canvas and sends it to mPrinter as one or more
     * images, with k1 as the running y position; without a connected printer nothing is drawn and
     * "success" is still returned.
     */
    public String printReciept()
    {
        String GetCurrentDate = GetCurrentDate();
        String GetCurrentTime = GetCurrentTime();

        if (mPrinter != null)
        {
            this.pG=new PrintGraphics();
            pG.initCanvas(576);
            pG.initPaintImage();
            // j is half the canvas width, 288 for the 576 set above.
            int i=this.pG.getWidth();
            int j=i/2;

            Drawable drawable=getResources().getDrawable(R.drawable.logo_blutooth);
            Drawable drawable1=drawable;
            int width=drawable1.getIntrinsicWidth();
            int i1=width/2;
            // A logo 200 pixels wide gives i1 = 100 and j1 = (288 - 100) / 2 = 94 as its left
            // edge.
            int j1=(j-i1)/2;
            int i2=drawable1.getIntrinsicHeight();
            int j2=i2/2;
            int k1=15+j2;  //Y position of next Start
            this.pG.drawImage(j1, 0.0F , this, R.drawable.logo_blutooth);
            // This step of 105 moves the first text row below the logo.
            k1=k1+ 5 *21;
            this.pG.initPaint2();
            this.pG.drawText(110, k1, header);
            // 5/2 is integer division and equals 2, so this step is 30, not 37.5.
            k1=k1+ 5/2 *15;
            this.pG.drawText(80, k1,"تفعيل محفظة اورنج مونى");
            this.pG.initPaint();
            k1=k1+ 5 * 8;
            this.pG.drawText(5 , k1, this.edit_mob.getText().toString());
            this.pG.drawText(285 , k1,"رقم التليفون");
            k1=k1+ 5 * 7;
            this.pG.drawText(5 , k1 , this.edit_nationalID.getText().toString());
            this.pG.drawText(280 , k1,"الرقم القومى");
            k1=k1+ 5 * 7;
            // When the invoice id row is drawn, k1 moves down one more row of 35.
            if(!operationID.equals("null")) {
                this.pG.drawText(5, k1, this.operationID);
                this.pG.drawText(275, k1, "رقم العملية");
                k1 = k1 + 5 * 7;
            }
            this.pG.drawText(0, k1,"- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            k1=k1+ 5 * 7;
            this.pG.initPaint();
            this.pG.drawText(5 , k1, GetCurrentTime);
            this.pG.drawText(325, k1,time );
            k1=k1+ 5 * 7;
            this.pG.drawText(5 , k1, GetCurrentDate);
            this.pG.drawText(320, k1, date);
            k1=k1+ 5 * 7;
            this.pG.drawText(5 , k1, centerName);
            this.pG.drawText(250, k1,"اسم المركز : ");
            k1=k1+ 5 * 7;
            pG.drawText(0,k1,"- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            k1=k1+ 5 * 7;
            pG.drawText(150,k1,"خدمة العملاء");
            k1=k1+ 5 * 7;
            // Once k1 reaches 410 the canvas so far is printed and drawing restarts at y 35 on a
            // new canvas. With a logo 100 pixels tall and an invoice id, k1 runs 65, 170, 200,
            // 240, 275, 310, 345, 380, 415, 450, 485, 520 and is 555 here, so this flush happens.
            if(k1>= 410) {
                this.mPrinter.printImage(this.pG.getCanvasImage());
                this.pG=new PrintGraphics();
                pG.initCanvas(576);
                pG.initPaint();
                k1=5 * 7;
            }
            this.pG.drawText(125,k1, Info.phone_print);
            k1=k1+ 5 * 7;
            // After a flush above, the phone row sits at 35 and k1 becomes 70, so this second
            // check does not flush again.
            if(k1>= 410) {
                this.mPrinter.printImage(this.pG.getCanvasImage());

                this.pG = new PrintGraphics();
                pG.initCanvas(576);
                pG.initPaint();
                k1=5 * 7;
            }
            this.pG.drawText(90,k1, "www.payments.example");
            k1=k1+ 5 * 7;
            this.pG.drawText(100,k1, "");
            k1=k1+ 5 * 7;
            this.pG.drawText(100,k1, "");
            k1=k1+ 5 * 7;
            this.pG.drawText(100,k1, "");
            // The last canvas is always printed here, whether or not an earlier one was flushed.
            this.mPrinter.printImage(this.pG.getCanvasImage());
        }
        return "success";
    }
}
