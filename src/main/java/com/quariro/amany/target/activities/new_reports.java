/*
 * Shows an agent's transaction report for a date range and reprints the receipt for any row the
 * user picks. onCreate reads the agent id, secret key and dates from the launching Intent, then
 * posts them to the reports endpoint and fills a RecyclerView from the "Report" array. A row tap
 * comes back through click_item into rePrint, which fetches that transaction's details into shared
 * fields such as Amount, ChargeCode, InvoiceID and the mode flag x. It then prints in one of two
 * ways. With the "wireless" printer type it prints at once through the Printer singleton. With
 * "bluetooth" it lets the user pick a paired printer and prints only when mHandler receives the
 * connected message.
 */
package com.quariro.amany.target.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.quariro.amany.target.adapter.adapter_newReports;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.ExpensesModel;
import com.quariro.amany.target.model.Info;
import com.quariro.amany.target.model.New_Report;
import com.quariro.amany.target.model.Utils;
import com.quariro.amany.target.model.progressDialog;
import com.quariro.amany.target.printer.BluetoothPrinter;
import com.quariro.amany.target.printer.PrintGraphics;
import com.quariro.amany.target.printer.PrinterType;
import com.quariro.amany.target.printer_type2.Printer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with the adapter through setlistner, so a tapped report row calls click_item on this
 * activity. Receipt fields are plain instance fields: rePrint writes them and the print methods
 * read them later, so a print must follow a successful rePrint.
 */
public class new_reports extends AppCompatActivity implements adapter_newReports.Interface_print {
    /**
     * Holds whichever dialog was built last, either the paired-device picker from printProcess or
     * the info dialog from Infodialog.
     */
    private AlertDialog alertDialog;
    /**
     * Set in printProcess from BluetoothAdapter.getDefaultAdapter(), which can be null on a device
     * without Bluetooth.
     */
    private BluetoothAdapter bAdapter;
    /**
     * Names shown in the device picker. Row i matches name[i] and bD[i] because printProcess
     * copies them in the same order.
     */
    private String[] dialogList;
    Toolbar toolbar;
    RecyclerView recyclerView;
    /**
     * Printer type read in init. Only "wireless" and "bluetooth" lead to a print in rePrint; any
     * other value prints nothing.
     */
    String type;
    /**
     * Shared printer instance used by printReciept2, printReceipt2Exp and printPhoto on the
     * wireless path.
     */
    Printer p = Printer.getInstance();
    adapter_newReports adapter_newReports;
    /**
     * Rebuilt on each non-empty reports response and handed to the adapter.
     */
    ArrayList<New_Report> newReportArrayList;
    /**
     * Key/value lines for the expense receipt, rebuilt by rePrint for service ids 217, 218 and 229
     * only.
     */
    ArrayList<ExpensesModel> arrayListExp;
    SharedPreferences preferences;
    /**
     * datefrom, dateto, userID and token come from the Intent in init. centerName comes from
     * preferences. The rest is overwritten by each rePrint response.
     */
    String datefrom, dateto, userID, token, centerName, numPhone, dateOp, timeOp, Amount, ChargeCode,date,
            CardSerial, CardOperationNumber, ServiceName, ServiceId, NetAfter;
    progressDialog progress;
    private PrintGraphics pg;
    /**
     * Text drawn only on the Bluetooth receipt in printReciept, under the logo.
     */
    String header = "نوفا باي للدفع الألكترونى";
    /**
     * Locale applied by loadLanguage before any layout is inflated.
     */
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the inflated layout and getString calls use the saved
        // language.
        loadLanguage();
        setContentView(R.layout.activity_new_reports);
        init();
        // When offline, only a toast is shown and no request is sent, so the list stays empty.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            progress.ShowProgressDialog(true);
            show_reports();
        } else
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

        // Back arrow returns to Home and clears this task, instead of simply finishing this
        // screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(new_reports.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_new_reportss);
        // These extras are sent as-is in every request body. A missing extra leaves the field
        // null.
        userID = getIntent().getStringExtra("userID");
        token = getIntent().getStringExtra("token");
        dateto = getIntent().getStringExtra("dateto_new");
        datefrom = getIntent().getStringExtra("datefrom_new");
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        recyclerView = findViewById(R.id.recycle_new_reports);
        // "0" is the fallback when no user name was saved. It is printed as the center name on
        // receipts.
        centerName = preferences.getString("userName", "0");
        progress = new progressDialog(this);
        // Only "en" gets the left arrow. Every other language code, including the default "ar",
        // gets the right arrow for a right-to-left layout.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        SharedPreferences pref = getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        // Defaults to "wireless" when the user never chose a printer type.
        type = pref.getString("printerType", "wireless");

    }

    /**
     * Posts the agent id, secret key and date range, then builds the list from the "Report" array.
     * Each path of the response and error listeners hides the progress dialog that onCreate
     * showed.
     */
    private void show_reports() {
        RequestQueue queue = Volley.newRequestQueue(this);
        JSONObject js = new JSONObject();
        try {
            js.put("AgentId", userID);
            js.put("SecretKey", token);
            js.put("From", datefrom);
            js.put("To", dateto);

        } catch (JSONException ex) {
            ex.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** err json", ex.toString());
        }
        // The request body is the JSON built above. The response arrives on the main thread, so
        // the views can be touched directly.
        JsonObjectRequest re = new JsonObjectRequest(Request.Method.POST
                , "https://www.novapay.example//api/Agents/GetAgentNewReports", js, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("Report");
                    // An empty array only shows a toast. No adapter is set, so the RecyclerView
                    // stays blank.
                    if (jsonArray.length() == 0) {
                        Toast.makeText(new_reports.this, getResources().getString(R.string.no_report), Toast.LENGTH_LONG).show();
                        progress.HideProgressDialog();
                    } else {
                        // Every item must carry all ten keys read below. A missing key throws
                        // JSONException, and the catch hides the progress dialog without showing
                        // any rows.
                        newReportArrayList = new ArrayList<New_Report>(jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            New_Report data = new New_Report();
                            data.setAmount(object.getString("Amount"));
                            data.setCommission(object.getString("commission"));
                            data.setNetAfter(object.getString("NetAfter"));
                            data.setNetBefore(object.getString("NetBefore"));
                            data.setTime(object.getString("Time"));
                            data.setNotes(object.getString("Notes"));
                            data.setCardOperationNumber(object.getString("CardOperationNumber"));
                            data.setType(object.getString("Type"));
                            data.setResellerCreditId(object.getString("ResellerCreditId"));
                            data.setInvoiceId(object.getString("InvoiceId"));
                            newReportArrayList.add(data);
                        }
                        // The adapter is created once the list is complete. setlistner wires row
                        // taps back to click_item.
                        adapter_newReports = new adapter_newReports(newReportArrayList, new_reports.this);
                        adapter_newReports.setlistner(new_reports.this);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(new_reports.this, LinearLayoutManager.VERTICAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(adapter_newReports);
                        progress.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                    Log.e("** err json", e.toString());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err reports", error.toString());
                // Errors are compared by exact class. Any other VolleyError type, such as a
                // connection failure, gets the generic try-again message.
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(new_reports.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(new_reports.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(new_reports.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                progress.HideProgressDialog();
            }
        });
        // Sets a 20 s timeout with a retry count of -1 and no backoff. Volley's DefaultRetryPolicy
        // then allows no retry, so a timeout fails straight to the error listener.
        re.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0f));
        queue.add(re);
    }


    /**
     * Replaces the default Locale and the resource configuration with the saved language code, so
     * later resource lookups and default-locale formatting follow it.
     */
    private void loadLanguage() {
        String language = getLangCode();
        locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }

    /**
     * Saved language code, falling back to "ar" when none was stored.
     */
    private String getLangCode() {
        SharedPreferences prefs = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return prefs.getString("key_lang", "ar");
    }

    /**
     * Prints the standard receipt on the wireless printer from the fields set by rePrint. x
     * chooses the body: 0 prints phone, amount and invoice, and 1 prints the card code, serial and
     * numbers. It returns a status string that rePrint ignores.
     */
    public String printReciept2() {
        try {
            // Paper status 0 and 2 show the error dialog and return at once. Only 1 goes on to the
            // battery check and printing, and any other value skips printing.
            switch (p.getPaperStatus()) {
                case 0:
                    Diaolg_erro();
                    return "No paper";
                case 1:
                    // A failed voltage check returns "Low baterry" without printing.
                    if (p.voltageCheck()) {
                        GetCurrentDate();
                        GetCurrentTime();
                        String name = ServiceName;
                        printPhoto(R.drawable.logo_machine);
                        p.printText("      " + name, true);

                        // A JSON null read through getString arrives as the text "null", so these
                        // checks drop fields the server left empty. The "-" check also drops a
                        // customer name sent as a dash.
                        if (x == 0) {
                            if (!CustomerName.equals("null") && !CustomerName.equals("-"))
                                p.printText(CustomerName, true);

                            p.printText("رقم التليفون : " + numPhone, true);
                            p.printText("قيمة الشحن : " + Amount, true);
                            if (!InvoiceID.equals("null"))
                                p.printText("رقم العملية : " + InvoiceID, true);


                        } else if (x == 1) {
                            // Removes dashes and spaces from the card code before printing. For
                            // example "1234-5678 90" becomes "1234567890". The cleaned value is
                            // written back to ChargeCode.
                            String code = "";
                            for (int i = 0; i < ChargeCode.length(); i++) {

                                if (ChargeCode.charAt(i) != '-' && ChargeCode.charAt(i) != ' ') {
                                    code += ChargeCode.charAt(i);

                                }
                            }

                            ChargeCode = code;

                            p.printText("رقم الكارت", true);
                            // Uses the printText overload that takes an int instead of the boolean
                            // that every other line passes.
                            p.printText(ChargeCode, 2);
                            p.printText("الرقم المسلسل : " + CardSerial, true);
                            p.printText("قيمة الشحن : " + Amount, true);
                            if (!CardOperationNumber.equals("null"))
                                p.printText("رقم العملية : " + CardOperationNumber, true);

                            if (!InvoiceID.equals("null"))
                                p.printText("رقم الحركة : " + InvoiceID, true);


                        }

                        p.printText("--------------------------------", true);
                        p.printText("الوقت : " + timeOp, true);
                        p.printText("التاريخ : " + dateOp, true);
                        p.printText("اسم المركز : " + centerName, true);
                        p.printText("--------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // The support phone and site text are passed through reverse before
                        // printing, so their byte order is flipped.
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.novapay.example"), true);
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);


                        break;
                    } else
                        return "Low baterry";
                case 2:
                    Diaolg_erro();

                    return "Printing error";
                default:
                    break;
            }

        } catch (Exception e) {
            Diaolg_erro();

            Log.e("**err", e.toString());
        }

        // Reached after a completed print, an unmatched status or a caught exception. The early
        // returns above skip it.
        progress.HideProgressDialog();


        return "success";
    }


    /**
     * Decodes a drawable resource, converts it to printer bytes with Utils.decodeBitmap and sends
     * it with its pixel size. A resource that does not decode is only logged.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bitBmp = BitmapFactory.decodeResource(getResources(), img);
            if (null != bitBmp) {
                byte[] data = Utils.decodeBitmap(bitBmp);
                p.printImage(data, bitBmp.getWidth(), bitBmp.getHeight());
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Starts the Bluetooth path. It lists bonded devices whose names contain one of six markers
     * and shows them in a picker. It then opens a connection to the chosen one. Printing happens
     * later in mHandler when message 101 arrives.
     */
    public void printProcess() {


        progress.ShowProgressDialog(false);
        int cou = 0;
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            // Any exception here, such as a null adapter, shows the error dialog. Control still
            // falls through to the cou == 0 check below.
            Set<BluetoothDevice> devices = bAdapter.getBondedDevices();
            for (BluetoothDevice mDevice : devices) {
                address[cou] = mDevice.getAddress();
                Log.e("** device name", mDevice.getName());
                // A device is kept when its trimmed name contains "POS", "Razy", "T12", "RM",
                // "TIII" or "AB". Kept devices share index cou across name and bD.
                if (mDevice.getName().trim().contains("POS") || mDevice.getName().trim().contains("Razy")
                        || mDevice.getName().trim().contains("T12") || mDevice.getName().trim().contains("RM")
                        || mDevice.getName().trim().contains("TIII") || mDevice.getName().trim().contains("AB")) {

                    name[cou] = mDevice.getName();
                    bD[cou] = mDevice;

                    cou++;
                }
                // Stops once 10 devices match, the size of bD, so the arrays cannot overflow.
                if (cou == bD.length) break;
            }
        } catch (Exception t) {
            Diaolg_erro();
        }
        // With no matching paired printer, the user only sees an info message and the progress
        // dialog is hidden.
        if (cou == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
            return;
        }
        // Copies the first cou names so the picker holds only filled slots.
        dialogList = new String[cou];
        for (int i = 0; i < cou; i++) {
            dialogList[i] = name[i];
        }
        AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);
        infoDialog.setTitle(getResources().getString(R.string.pairedDevices));
        // Backing out of the picker hides the progress dialog shown at the top of this method.
        infoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progress.HideProgressDialog();
            }
        });
        infoDialog.setItems(dialogList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The row index which selects the same slot in name and bD. Each listed name
                    // already passed the same marker test in the loop above.
                    if (name[which].contains("POS") || name[which].contains("Razy") || name[which].contains("T12") || name[which].contains("RM") || name[which].contains("TIII") || name[which].contains("AB")) {
                        // Connection results are delivered as messages to mHandler, which does the
                        // actual printing on message 101.
                        mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();                    }

                } catch (Exception e) {
                    Diaolg_erro();

                }
            }
        });
        alertDialog = infoDialog.create();
        alertDialog.show();

    }


    /**
     * Shows a message that cannot be dismissed by back or by touching outside. Its button closes
     * it and then opens Diaolg_erro, which leads back to Home.
     */
    public void Infodialog(String info) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(info);
        alert.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Diaolg_erro();
            }
        });
        alertDialog = alert.create();
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    /**
     * Walks the view tree depth-first and clears the text of every EditText it finds. Nested
     * groups are handled by recursion.
     */
    public void findEdits(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                findEdits((ViewGroup) view);
            } else if (view instanceof EditText) {
                ((EditText) view).setText("");
            }
        }
    }

    /**
     * Locale.US keeps the digits Western even when the default locale was switched to Arabic by
     * loadLanguage. For example, the output has the form yyyy-MM-dd.
     */
    public String GetCurrentDate() {
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(now.getTime());

    }

    /**
     * Gives a 24-hour "HH:mm" string in the US locale, for the same reason as GetCurrentDate.
     */
    public String GetCurrentTime() {
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        return sdf.format(now.getTime());
    }

    /**
     * Draws the standard receipt on a 576-pixel-wide canvas and sends it as one image to the
     * connected Bluetooth printer. If mPrinter is null nothing is printed, but the progress dialog
     * is still hidden.
     */
    public String printReciept() {

        String name = ServiceName;

        Log.e("** x", "" + x);

        if (mPrinter != null) {

            pg = new PrintGraphics();
            // A width of 576 matches the canvas width used by printReceiptExp.
            pg.initCanvas(576);
            pg.initPaintImage();

            // Places the logo a quarter of the way across. For example, a logo 200 wide gives (288
            // - 100) / 2 = 94 as its left edge.
            int width = pg.getWidth();
            width /= 2;
            Drawable drawable = getResources().getDrawable(R.drawable.logo_blutooth);
            width -= (drawable.getIntrinsicWidth() / 2);
            width /= 2;

            float centerY = 15;
            int height = drawable.getIntrinsicHeight() / 2;
            pg.drawImage((float) width, (float) 0, this, R.drawable.logo_blutooth);
            // Starts the text below the logo. For example, a logo 160 high gives height 80, so
            // centerY = 15 + 80 + 105 = 200 for the header line.
            centerY += height + 105;
            pg.initPaint2();
            pg.drawText(110, centerY, header);
            centerY += 30;
            // Card receipts draw the service name at x 0 with the plain paint. Other receipts use
            // initPaint2 at x 100, as the header does.
            if (x == 1) {
                pg.initPaint();
                pg.drawText(0, centerY, name);
            } else {
                pg.initPaint2();
                pg.drawText(100, centerY, name);
            }
            centerY += 50;
            pg.initPaint();
            // Each drawn row adds 35 to centerY, so skipped "null" fields leave no blank gap.
            if (x == 0) {
                if (!CustomerName.equals("null") && !CustomerName.equals("-")) {
                    pg.drawText(5, centerY, CustomerName);
                    centerY += 35;
                }
                pg.drawText(5, centerY, numPhone);
                pg.drawText(265, centerY, "رقم التليفون");
                centerY += 35;
                pg.drawText(5, centerY, Amount);
                pg.drawText(270, centerY, "قيمة الشحن");
                centerY += 35;
                if (!InvoiceID.equals("null")) {
                    pg.drawText(5, centerY, InvoiceID);
                    pg.drawText(280, centerY, "رقم العملية");
                    centerY += 35;

                }


            } else if (x == 1) {

                // On card receipts the charge code is drawn with initPaint4 and gets 40 instead of
                // 35 of vertical space. The plain paint is then restored.
                pg.drawText(275, centerY, "كود الشحن");
                centerY += 35;
                pg.initPaint4();
                pg.drawText(5, centerY, ChargeCode);
                pg.initPaint();
                centerY += 40;
                pg.drawText(5, centerY, CardSerial + "");
                pg.drawText(260, centerY, "الرقم المسلسل");
                centerY += 35;
                pg.drawText(5, centerY, Amount);
                pg.drawText(270, centerY, "قيمة الكارت");
                centerY += 35;
                if (!InvoiceID.equals("null")) {
                    pg.drawText(5, centerY, InvoiceID);
                    pg.drawText(280, centerY, "رقم الحركة");
                    centerY += 35;
                }
                if (!CardOperationNumber.equals("null")) {
                    pg.drawText(5, centerY, CardOperationNumber);
                    pg.drawText(260, centerY, "رقم العملية");
                    centerY += 35;
                }


            }


            // The footer is drawn the same way for both receipt kinds, from the current centerY.
            pg.drawText(0, centerY, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            centerY += 35;
            pg.initPaint();
            pg.drawText(5, centerY, timeOp);
            pg.drawText(312, centerY, "الوقت");
            centerY += 35;
            pg.drawText(5, centerY, dateOp);
            pg.drawText(315, centerY, "التاريخ");
            centerY += 35;
            pg.drawText(5, centerY, centerName);
            pg.drawText(250, centerY, "اسم المركز : ");
            centerY += 35;
            pg.drawText(0, centerY, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            centerY += 35;
            pg.drawText(155, centerY, "خدمة العملاء");
            centerY += 35;
            pg.drawText(80, centerY, Info.phone_print);
            centerY += 35;
            pg.drawText(90, centerY, "www.novapay.example");
            centerY += 35;
            pg.drawText(100, centerY, "");
            centerY += 35;
            pg.drawText(100, centerY, "");
            centerY += 35;
            pg.drawText(100, centerY, "");

            // The whole canvas is sent as one image. The three empty rows above only extend its
            // height for paper feed.
            mPrinter.printImage(pg.getCanvasImage());
            Log.e("** done paint", "done");

        }

        progress.HideProgressDialog();
        return "success";
    }

    /**
     * Reverses the bytes of the string in the platform default encoding. For example, "abc"
     * becomes "cba".
     */
    public String reverse(String input) {

        byte a[] = input.getBytes();
        byte b[] = new byte[a.length];
        for (int i = 0; i < a.length; i++)
            b[i] = a[a.length - i - 1];
        return new String(b);

    }

    /**
     * Fetches one transaction by ResellerCreditId and stores its fields, then picks the receipt
     * kind and printer path. notes is the row's notes from the adapter. It is split into key/value
     * lines only for the expense service ids.
     */
    public void rePrint(String resellerCreditId, String notes) {
        RequestQueue queue = Volley.newRequestQueue(this);
        JSONObject js = new JSONObject();
        try {
            js.put("AgentId", userID);
            js.put("SecretKey", token);
            js.put("ResellerCreditId", resellerCreditId);

        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** err json", e.toString());
        }

        JsonObjectRequest re = new JsonObjectRequest(Request.Method.POST
                , "https://www.novapay.example//api/MobReports/Reprinting", js, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // "Response" decides the branch: "Success" reads "Report", and "Error" reads
                    // "Message". Any other value does nothing, and the progress dialog stays up.
                    String re = response.getString("Response");
                    Log.e("** response", re);
                    if (re.equals("Success")) {
                        // Each getString throws JSONException if its key is absent, which skips
                        // printing and hides the progress dialog in the catch.
                        JSONObject object = response.getJSONObject("Report");
                        Amount = object.getString("Amount");
                        NetAfter = object.getString("NetAfter");
                        CustomerName = object.getString("CustomerName");
                        CardSerial = object.getString("CardSerial");
                        CardOperationNumber = object.getString("CardOperationNumber");
                        ChargeCode = object.getString("ChargeCode");
                        ServiceName = object.getString("ServiceName");
                        ServiceId = object.getString("ServiceId");
                        numPhone = object.getString("CustometPhone");
                        date = object.getString("Time");
                        InvoiceID = object.getString("InvoiceId");
                        Notes = object.getString("Notes");
                        int space = 0;

                        // the date part is only taken when the time value contains a space
                        for (int i = 0; i < date.length(); i++) {
                            if (date.charAt(i) == ' ') {
                                space = i;
                                dateOp = date.substring(0, space);
                                break;
                            }
                        }
                        // A value of the form "A B" gives dateOp "A" and timeOp "B".
                        timeOp = date.substring(space + 1, date.length());

                        Log.e("** time", timeOp);
                        Log.e("** date", dateOp);


                        // x chooses the receipt body in every print method. A charge code of
                        // "null" means a non-card receipt (0), and any other value means a card
                        // receipt (1).
                        if (ChargeCode.equals("null")) {
                            x = 0;
                        } else {
                            x = 1;


                            // For card receipts, notes or service names that contain the cards
                            // word plus a carrier name are replaced by a short card label. The
                            // branches are tried in order, and only the first match applies.
                            if (Notes.contains("كروت") && Notes.contains("فودافون")) {

                                ServiceName = "كارت فودافون";
                            } else if (ServiceName.contains("كروت") && (ServiceName.contains("اورانج") || ServiceName.contains("أورانج"))) {

                                ServiceName = "كارت فوداف" + "ون";
                                ServiceName = "كارت اورانج";

                            } else if (ServiceName.contains("كروت") && ServiceName.contains("اتصالات")) {

                                ServiceName = "كارت اتصالات";

                            } else if (ServiceName.contains("كروت") && (ServiceName.contains("وي") || ServiceName.contains("وى"))) {

                                ServiceName = "كارت وي";

                            }
                        }
                        Log.e("** x", ServiceId + "");


                        // These three service ids go to the expense receipt. mHandler applies the
                        // same test on the Bluetooth path.
                        if (ServiceId.equals("217") || ServiceId.equals("218") || ServiceId.equals("229")) {
                            arrayListExp = new ArrayList<>();
                            ArrayList<String> arrayList = new ArrayList<>();
                            int i = 0;
                            // Splits notes at each ';'. For example, "a:1;b:2" gives "a:1" and "
                            // b:2", because each piece after the first starts at the ';', which
                            // becomes a space. Notes without ';' give no lines at all.
                            if (notes.contains(";")) {
                                for (int j = 0; j < notes.length(); j++) {
                                    if (notes.charAt(j) == ';') {
                                        arrayList.add(notes.substring(i, j).replace(';', ' '));
                                        i = j;
                                    }

                                }
                                // Adds the text after the last ';' as the final piece.
                                arrayList.add(notes.substring(i).replace(';', ' '));

                            }
                            for (i = 0; i < arrayList.size(); i++) {
                                ExpensesModel expensesModel = new ExpensesModel();
                                Log.e("** key", arrayList.get(i));
                                // A piece without ':', such as the blank one after a closing ';',
                                // has no key and value, so it is skipped.
                                if (arrayList.get(i).indexOf(':') < 0) continue;
                                String key = arrayList.get(i).substring(0, arrayList.get(i).indexOf(':'));
                                String value = arrayList.get(i).substring(arrayList.get(i).indexOf(':') + 1);
                                expensesModel.setKey(key);
                                expensesModel.setValue(value);
                                arrayListExp.add(expensesModel);
                            }


                            // The wireless path prints at once. The Bluetooth path only opens the
                            // picker, and the actual print waits for mHandler.
                            if(type.equals("wireless")){
                                printReceipt2Exp();
                            }
                            else if (type.equals("bluetooth")) {
                                printProcess();
                            }

                        }

                        else {


                            if(type.equals("wireless")){
                                printReciept2();
                            }
                            else if (type.equals("bluetooth")) {
                                printProcess();
                            }

                        }




                    } else if (re.equals("Error")) {
                        String message = response.getString("Message");
                        // A rejected secret key replaces the stored token and user id with "x" and
                        // the credit with "0". It then opens Login in a fresh task, so the user
                        // must sign in again.
                        if (message.equals("Invalied SecretKey")) {
                            progress.HideProgressDialog();
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(new_reports.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        } else {
                            progress.HideProgressDialog();
                            Toast.makeText(new_reports.this, message, Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                    Log.e("** err json", e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err reprint", error.toString());
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(new_reports.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(new_reports.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(new_reports.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                progress.HideProgressDialog();
            }
        });
        queue.add(re);
    }

    /**
     * Shows the print-error dialog with its paid-text view hidden. Its button returns to Home and
     * clears the task.
     */
    private void Diaolg_erro() {
        Dialog myDialog;
        myDialog = new Dialog(this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.diaolg_error_print);

        Button ok;
        ok = myDialog.findViewById(R.id.exit_err_print);
        TextView tv = myDialog.findViewById(R.id.txt_paid_done);
        tv.setVisibility(View.GONE);
        myDialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.cancel();
                Intent intent = new Intent(new_reports.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Adapter callback for a tapped row. It forwards both values to rePrint.
     */
    @Override
    public void click_item(String resellerCreditId, String notes) {

        rePrint(resellerCreditId, notes);

    }


    //<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< Print >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    //Blutooth

    private BluetoothDevice[] bD = new BluetoothDevice[10];
    /**
     * Filled with the address of each bonded device scanned, indexed by cou.
     */
    private String[] address = new String[10];
    /**
     * Set when the user picks a printer in printProcess. It stays null until then, which makes the
     * Bluetooth print methods skip drawing.
     */
    private BluetoothPrinter mPrinter = null;
    /**
     * Names of matching devices, in the same slots as bD.
     */
    private String[] name = new String[10];
    /**
     * Start empty and are overwritten by each rePrint response.
     */
    String CustomerName = "", InvoiceID = "", Notes = "";
    /**
     * Receipt mode, 0 or 1, set in rePrint and read by every print method.
     */
    int x;

    /**
     * This is the Bluetooth receipt for the three expense service ids. It relies on arrayListExp
     * having been filled by rePrint. Like printReciept, it hides the progress dialog when done.
     */
    public String printReceiptExp() {


        GetCurrentDate();
        GetCurrentTime();

        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();
            // Uses the same logo placement arithmetic as printReciept: half the canvas width minus
            // half the logo width, halved again.
            int centerX = pg.getWidth();
            centerX /= 2;
            Drawable drawable = getResources().getDrawable(R.drawable.logo_blutooth);
            centerX -= (drawable.getIntrinsicWidth() / 2);
            centerX /= 2;
            float centerY = 15;
            int height = drawable.getIntrinsicHeight() / 2;
            pg.drawImage((float) centerX, (float) 0, this, R.drawable.logo_blutooth);
            centerY += height + 105;
            pg.initPaint2();
            centerY += 20;

            pg.drawText(100, centerY, "وزارة التربية والتعليم");
            centerY += 40;
            pg.drawText(50, centerY, "الدفع الفوري للمصاريف الدراسية");
            centerY += 50;
            pg.drawText(240, centerY, "الرقم القومي");
            centerY += 40;

            pg.drawText(5, centerY, numPhone + "");
            centerY += 40;
            // Each expense line takes two rows, the key at x 240 and then the value at x 5, 40
            // apart.
            for (int i = 0; i < arrayListExp.size(); i++) {
                pg.drawText(240, centerY, arrayListExp.get(i).getKey());
                centerY += 40;
                pg.drawText(5, centerY, arrayListExp.get(i).getValue() + "");
                centerY += 40;

            }

            pg.drawText(5, centerY, Amount + "");
            pg.drawText(280, centerY, "القيمة");
            centerY += 40;
            // The invoice line is skipped only when InvoiceID is empty.
            if (!InvoiceID.equals("")) {
                pg.drawText(10, centerY, "عملية دفع فورية ناجحة برقم " + InvoiceID);
                centerY += 40;

            }
            pg.drawText(240, centerY, "توقيت السداد");
            centerY += 40;
            // Prints the raw "Time" value from the response rather than the split dateOp and
            // timeOp.
            pg.drawText(5, centerY, date);
            centerY += 35;
            pg.drawText(100, centerY, "");
            centerY += 35;
            pg.drawText(100, centerY, "");
            centerY += 35;
            pg.drawText(100, centerY, "");
            mPrinter.printImage(pg.getCanvasImage());

        }
        progress.HideProgressDialog();
        return "success";
    }


    /**
     * Wireless version of the expense receipt. It prints the national-id label with numPhone, one
     * "key : value" line per arrayListExp entry, then the amount, invoice and payment time. Errors
     * use the progress helper's Diaolg_erro.
     */
    private String printReceipt2Exp() {

        String result = "success";

        try {
            // The same paper-status handling as printReciept2: 0 and 2 stop with an error dialog,
            // and only 1 prints after the voltage check.
            switch (p.getPaperStatus()) {
                case 0:
                    progress.Diaolg_erro(this);
                    return "No paper";
                case 1:
                    if (p.voltageCheck()) {
                        printPhoto(R.drawable.logo_machine);
                        p.printText("", true);
                        p.printText("          وزارة التربية والتعليم  ", true);
                        p.printText("        الدفع الفوري للمصاريف الدراسية", true);
                        p.printText("الرقم القومي : " + numPhone, true);
                        // One line per entry, so an empty arrayListExp prints none.
                        for (int i = 0; i < arrayListExp.size(); i++) {

                            p.printText(arrayListExp.get(i).getKey() + " : " + arrayListExp.get(i).getValue(), true);

                        }


                        p.printText("القيمة : " + Amount, true);
                        if (!InvoiceID.equals(""))
                            p.printText("عملية دفع فورية ناجحة برقم " + InvoiceID, true);
                        p.printText("توقيت السداد  " + date, true);
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);

                        break;
                    } else
                        return "Low baterry";
                case 2:
                    progress.Diaolg_erro(this);

                    return "Printing error";
                default:
                    break;
            }

        } catch (Exception e) {
            progress.Diaolg_erro(this);
            Log.e("**err", e.toString());
        }


        return result;
    }

    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Toast.makeText(new_reports.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    try {
                        Toast.makeText(new_reports.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // ServiceId was set by the rePrint call that started the Bluetooth path,
                        // so it chooses the matching receipt here.
                        if(ServiceId.equals("217") || ServiceId.equals("218") || ServiceId.equals("229")){
                            printReceiptExp();
                        }
                        else
                            printReciept();
                        // The connection is closed only after a 10 s delay. The close is posted to
                        // the handler's thread, which is the main thread for a default Handler, so
                        // that thread is not blocked meanwhile.
                        if (mPrinter != null) {
                            mPrinter.closeConnectionLater(10000);

                        }
                        // After printing, clears every EditText in this window.
                        ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
                        findEdits(viewGroup);

                    } catch (Exception e) {
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();

                    }
                    break;
                // A failed connection hides the progress dialog, shows the error dialog and
                // finishes this activity.
                case 102:
                    Toast.makeText(new_reports.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    Diaolg_erro();
                    finish();
                    break;
                // A dropped connection only shows a toast and hides the progress dialog.
                case 103:
                    Toast.makeText(new_reports.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };
}
