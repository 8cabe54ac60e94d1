/*
 * Lists transaction report rows, lets each row expand to show its amount, and prints a receipt for
 * payment rows on either the device's built-in printer or a paired Bluetooth printer. A print
 * click parses the row's notes into shared fields (code, value, type_card, billerName, count), and
 * the print methods later read those fields. The built-in path prints at once through
 * printReciept2. The Bluetooth path is asynchronous: printProcess lets the user pick a paired
 * printer and opens a connection, and mHandler calls printReciept when the connection message
 * arrives, so the shared fields must still hold that row's values at that point. Failures open an
 * error dialog whose exit button returns to Home.
 */
package com.quariro.amany.target.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.model.Info;
import com.quariro.amany.target.model.Utils;
import com.quariro.amany.target.model.progressDialog;
import com.quariro.amany.target.model.reportModel;
import com.quariro.amany.target.printer.BluetoothPrinter;
import com.quariro.amany.target.printer.PrintGraphics;
import com.quariro.amany.target.printer.PrinterType;
import com.quariro.amany.target.printer_type2.Printer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class rep_adapter extends RecyclerView.Adapter<rep_adapter.ViewHolder> {

    interfacee interfacee;
    progressDialog progress;
    Context context;
    /**
     * Filled by the print click and read later by the print methods; the Bluetooth print runs
     * after a connection callback, so a second click before it arrives replaces these values.
     */
    String code,value,ph,valueCh,totalach,air,date,time,centerName;
    String type;
    ArrayList<reportModel> arrayList;
    /**
     * Receipt layout selector from 0 to 7, set by the print click; the print methods receive it as
     * a parameter rather than reading this field.
     */
    int count=0;
    String header = "مركز المدفوعات النموذجي";
    String card = "";
    String billerName="";
    String data = "";
    /**
     * Built-in printer singleton used only when the saved printer type is "wireless".
     */
    Printer printer=Printer.getInstance();
    private BluetoothAdapter bAdapter;
    private AlertDialog alertDialog;
    private BluetoothPrinter mPrinter = null;
    private BluetoothDevice bDevice;
    /**
     * Slot i of bD and name holds the i-th paired device whose name matched in printProcess,
     * capped at 10; the picker dialog index maps straight into them.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    DecimalFormat dec = new DecimalFormat("#0.000");
    private String[] address = new String[10];
    private String[] name = new String[10];
    private String[] dialogList;
    String type_card="";
    /**
     * Canvas for the current Bluetooth receipt page; printReciept replaces it whenever a page is
     * flushed.
     */
    private PrintGraphics pg;

    // bluetooth printer connection states
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message codes 100 to 103 get a reaction; any other code is ignored.
            switch (msg.what) {
                case 100:
                    Toast.makeText(context, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    return;
                case 101:
                    try {
                        Toast.makeText(context, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // Prints with the value and count captured at click time; the layout also
                        // reads the code, type_card and billerName fields.
                        printReciept(value, count);
                        // The close is posted to run ten seconds later so the printer can take the
                        // canvas images before the connection is closed. For that time the thread
                        // this Handler runs on stays free.
                        if (mPrinter != null) {
                            mPrinter.closeConnectionLater(10000);
                        }
                        // Clears every EditText in the hosting activity's window once printing has
                        // been started; this cast needs the adapter's context to be an Activity.
                        findEdits((ViewGroup) ((Activity) context).getWindow().getDecorView());
                    } catch (Exception e) {
                        // Any exception while drawing or sending the receipt shows the
                        // paired-device error message and hides the progress dialog.
                        Infodialog(context.getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }
                    return;
                case 102:
                    Toast.makeText(context, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // A failed connection hides the progress dialog and also shows the error
                    // dialog after the toast.
                    progress.HideProgressDialog();
                    Diaolg_erro();
                    return;
                case 103:
                    progress.HideProgressDialog();
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Rows are read from this list by position, and getItemCount reports its size.
     */
    public rep_adapter(Context context,ArrayList<reportModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;

    }

    @NonNull
    @Override
    public rep_adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rep_adapter, parent, false);

        // Read again for each created holder, so a printer type changed in settings takes effect
        // for holders created after the change; "wireless" is the default.
        type = context.getSharedPreferences("printer_shared", Context.MODE_PRIVATE).getString("printerType", "wireless");
        centerName = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("userName", "0");

        // These label fields are drawn on the Bluetooth receipt beside the real time and date;
        // printReciept reaches them through this.time and this.date, because its local variables
        // of the same names hide them.
        date = "التاريخ";
        time = "الوقت";
        ph = "كود الشحن";
        valueCh = "قيمة الكارت";
        totalach = "اجمالي التكلفة";
        air = "خدمة كروت الشحن";

        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull rep_adapter.ViewHolder holder, int position) {
        // Expanded state for this binding, kept in a one-element array so the anonymous listener
        // can change it; each new bind starts the row collapsed at 0.
        final int [] index = {0};
        reportModel report = arrayList.get(position);
        holder.note.setText(report.getNotes());
        holder.date.setText(context.getResources().getString(R.string.date)+" : "+report.getDate());
        holder.Net.setText(context.getResources().getString(R.string.credit)+" : "+report.getNet());


        holder.printCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //card number
                code= report.getNotes().replaceAll("[^0-9]","");
                // Reset so that a row matching no phrase prints with count 0 instead of the
                // previous row's count.
                count = 0;

                value=report.getValue();

                //type of card
                data = report.getNotes();

                // name of provider internet
                type_card = report.getNotes().replaceAll("[0-9]","");
                type_card = type_card.replaceAll("بكود","");
                type_card = type_card.replaceAll("لرقم","");
                type_card = type_card.replaceAll("دفع","");
                type_card = type_card.replaceAll("الاسم","");



                // Rows whose value has no "-" are commission rows, not payments, so the print
                // button is hidden and nothing is printed.
                if (!report.getValue().contains("-")) {
                    holder.printCard.setVisibility(View.GONE);
                    return;
                } else {

                    // The branches are checked in order and the first phrase found wins, which
                    // gives count 1 to 7. If no phrase matches, count stays 0 and the receipt
                    // carries no operation lines.
                    if (data.contains("دفع كارت شحن")) {
                        //kart shan
                        count = 1;

                    }else if (data.contains("دفع شحن هوا")){
                        code= report.getNotes().replaceAll("[^0-9]","");
                        value=report.getValue();
                        count = 2;
                    }
                    else if (data.contains("دفع فاتورة تليفون ارضي")||data.contains("ارضى")){
                        code= report.getNotes().replaceAll("[^0-9]","");
                        value=report.getValue();

                        if (report.getNotes().contains(":")){
                            // Takes the text after the first colon, e.g. "pay 0123:Name" gives
                            // "Name"; without a colon billerName becomes empty.
                            billerName =report.getNotes().substring(report.getNotes().indexOf(":")+1);
                        }else {
                            billerName = "";
                        }
                        count = 3;

                    }else if (data.contains("دفع فاتورة انترنت")){
                        code= report.getNotes().replaceAll("[^0-9]","");
                        value=report.getValue();

                        if (report.getNotes().contains(":")){
                            billerName =report.getNotes().substring(report.getNotes().indexOf(":")+1);
                        }else {
                            billerName = "";
                        }
                        // For internet bills the title is instead the text before the first digit,
                        // with two words removed (see getTypeInternet).
                        type_card = getTypeInternet(report.getNotes());
                        count = 4;

                    }else if (data.contains("دفع فاتورة اتصالات") || data.contains("دفع فاتورة اورانج") || data.contains("دفع فاتورة فودافون")){

                        code= report.getNotes().replaceAll("[^0-9]","");
                        value=report.getValue();
                        count = 5;

                    }else if (data.contains("دفع فاتورة أنترنت")||data.contains("فاتورة موبايل")){

                        code= report.getNotes().replaceAll("[^0-9]","");
                        value=report.getValue();

                        if (report.getNotes().contains(":")){
                            billerName =report.getNotes().substring(report.getNotes().indexOf(":")+1);
                        }else {
                            billerName = "";
                        }

                        count = 6;

                    }
                    else if ( data.contains("موني")||data.contains("كاش")){

                        // The phone number part is the text before the first "/", so this branch
                        // needs a "/" in the notes; both code and type_card are then taken from
                        // that part only.
                        String phoneNum =   report.getNotes().substring(0, report.getNotes().indexOf("/"));
                        code= phoneNum.replaceAll("[^0-9]","");
                        value=report.getValue();
                         type_card = phoneNum.replaceAll("[0-9]","");
                         count=7;

                    }

                    Log.e("**count",""+count);
                }



                Log.e("**count",""+count);
                // Any saved type other than "wireless" or "bluetooth" prints nothing.
                if (type.equals("wireless")) {

                    printReciept2(value, count);
                }
                else if (type.equals("bluetooth")) {
                    // Only starts device selection; the receipt is printed later from mHandler
                    // once the connection reports message 101.
                    printProcess();
                }



            }
        });


        holder.note.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                data = report.getNotes();
                Log.e("** type22",type_card);



                // Toggles the details panel: a second tap collapses it and returns before the
                // amount and button are set up again.
                if (index[0] == 1) {
                    holder.details.setVisibility(View.GONE); index[0] = 0; return;
                }
                else if (index[0] == 0) {
                    index[0] = 1; holder.details.setVisibility(View.VISIBLE);
                }
                else {
                    return;
                }
           // Same sign rule as the print click: a value with no "-" is shown as a commission and
           // gets no print button.
           if (!report.getValue().contains("-")) {

               holder.printCard.setVisibility(View.GONE);
               holder.amount.setText(context.getResources().getString(R.string.commission)+" "+report.getValue());

           } else {
               holder.printCard.setVisibility(View.VISIBLE);
               holder.amount.setText(context.getResources().getString(R.string.amount) + " " + report.getValue());


               if (data.contains("دفع كارت شحن")) {
                   holder.printCard.setVisibility(View.VISIBLE);
                   holder.printCard.setText(context.getResources().getString(R.string.printCh));

                   //kart shan

                  count = 1;

               }else if (data.contains("دفع شحن هوا")){
                   holder.printCard.setVisibility(View.VISIBLE);
                   holder.printCard.setText(context.getResources().getString(R.string.printair));

               }
               else if (data.contains("دفع فاتورة تليفون ارضي")||data.contains("ارضى")){
                   holder.printCard.setVisibility(View.VISIBLE);
                   holder.printCard.setText(context.getResources().getString(R.string.printBill));

               }else if (data.contains("دفع فاتورة انترنت")){
                   holder.printCard.setVisibility(View.VISIBLE);
                   holder.printCard.setText(context.getResources().getString(R.string.printBill));

               }else if (data.contains("دفع فاتورة اتصالات") || data.contains("دفع فاتورة اورانج") || data.contains("دفع فاتورة فودافون")){
                   holder.printCard.setVisibility(View.VISIBLE);
                   holder.printCard.setText(context.getResources().getString(R.string.printBill));

               }else if (data.contains("دفع فاتورة أنترنت")||data.contains("فاتورة موبايل")){
                   holder.printCard.setVisibility(View.VISIBLE);
                   holder.printCard.setText(context.getResources().getString(R.string.printBill));

               }



           }



            }
        });


    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView note,date,amount,Net;
        Button printCard;
        LinearLayout details;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            note = itemView.findViewById(R.id.note);
            amount = itemView.findViewById(R.id.amount);
            date = itemView.findViewById(R.id.date);
            Net =itemView.findViewById(R.id.net);
            printCard = itemView.findViewById(R.id.printCard);
            details =itemView.findViewById(R.id.detailsReport);
            progress = new progressDialog(context);

        }
    }



    /**
     * Locale.US keeps the date digits ASCII whatever the device locale; the time formatter below
     * does the same.
     */
    public String GetCurrentDate() {
        Date date = new Date();
        String strDateFormat = "yyyy-MM-dd";
        SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat, Locale.US);
        return dateFormat.format(date.getTime());
    }
    public String GetCurrentTime() {
        Date date = new Date();
        String strDateFormat = "HH:mm";
        SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat, Locale.US);
        return dateFormat.format(date.getTime());
    }


    /**
     * Builds a title from the characters before the first digit, removing the two fixed words
     * after each character is appended, e.g. "abc12x" gives "abc"; a string with no digits is used
     * whole.
     */
    private String  getTypeInternet( String s){
        String s2 = "";
        for (int i =0 ;i< s.length();i++){

            if (!Character.isDigit(s.charAt(i))) {
                s2 = s2 + s.charAt(i);
                s2 = s2.replaceAll("دفع", "");
                s2 = s2.replaceAll("لرقم", "");
            }
            else
                break;
        }


        Log.e("**n title",s2);

        return s2;
    }


    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so RecyclerView reuses a holder
        // only for the same position and onCreateViewHolder runs for each new position.
        return position;
    }


    private String printReciept2(String value,int count) {

        try {
            // Paper status 0 means no paper and 2 a printer error; only status 1 goes on to print.
            switch (printer.getPaperStatus()) {
                case 0: // no paper
                    Diaolg_erro();
                    return "No paper";



                case 1:
                    // A failed voltage check returns without printing or showing any dialog.
                    if (printer.voltageCheck()) {

                    } else {
                        return "Low baterry";
                    }

                    String time = GetCurrentTime();
                    String date = GetCurrentDate();


                    String value2 = "";

                    // Drops each minus sign from the amount, e.g. "-25.500" becomes "25.500".
                    for (int i1 = 0; i1 < value.length(); i1++) {
                        //skip -
                        if (value.charAt(i1) != '-') {
                            value2 = value2 + value.charAt(i1);
                        }
                    }

                    // The logo is printed first, then the lines for this count, then the shared
                    // footer; count 0 prints only the logo and footer.
                    printPhoto(R.drawable.logo_machine);
                    if (count == 1) {

                        // The leading spaces push the title toward the middle of the paper line.
                        printer.printText("           "+type_card, true);
                        printer.printText("كود الشحن", true);
                        printer.printText(code, 2);

                        printer.printText("تكلفة الكارت                    " + value2, true);


                    }
                    else if (count == 2){

                        printer.printText("           "+type_card, true);
                        printer.printText("رقم التليفون           " + code, true);
                        printer.printText("قيمة الشحن                   " + value2, true);
                    }
                    else if (count == 3 || count == 4){
                        printer.printText("           "+type_card, true);
                        printer.printText(billerName + "      ", true);
                        printer.printText("رقم التليفون : " + code, true);
                        printer.printText("قيمة الفاتورة : " + value2, true);

                    }
                    else if (count == 5){

                        printer.printText("           "+type_card, true);
                        printer.printText("رقم التليفون : " + code, true);
                        printer.printText("قيمة الفاتورة : " + value2, true);

                    }
                    else if (count == 6){
                        printer.printText("           "+type_card, true);
                        printer.printText(billerName + "      ", true);
                        printer.printText("رقم التليفون : " + code, true);
                        printer.printText("قيمة الفاتورة : " + value2, true);

                    }else if (count == 7){
                        printer.printText("           "+type_card, true);
                        printer.printText("رقم التليفون : " + code, true);
                        printer.printText("المبلغ : " + value2, true);


                    }
                    // Footer shared by all counts: time, date and the center name read from
                    // preferences, between two rules.
                    printer.printText("--------------------------------", true);
                    printer.printText("الوقت                        " + time, true);
                    printer.printText("التاريخ                  " + date, true);
                    printer.printText("اسم المركز : " + centerName, true);
                    printer.printText("--------------------------------", true);


                    printer.printText("             خدمة العملاء", true);
                    // The phone number and site line go through reverse before being printed.
                    printer.printText("           " + reverse(Info.phone_print), true);
                    printer.printText("         " + reverse("www.billing-portal.example"), true);

                    // Three empty lines feed the paper past the tear edge.
                    printer.printText("", true);
                    printer.printText("", true);
                    printer.printText("", true);
                    break;

                case 2: // printer error
                    Diaolg_erro();
                    return "Printing error";
            }

        } catch (Exception ex) {
            Diaolg_erro();
            Log.e("**err", ex.toString());
        }
        return "success";


    }




    /**
     * Recursively walks the view tree and sets every EditText to an empty string; a nested
     * ViewGroup is searched before its later siblings.
     */
    public void findEdits(ViewGroup root) {

        int count = root.getChildCount();

        for (int q = 0; q < count; q++) {
            View v = root.getChildAt(q);

            if (v instanceof ViewGroup) {
                findEdits((ViewGroup) v);

            } else if (v instanceof EditText) {

                ((EditText)v).setText("");
            }
        }

    }
    /**
     * Reverses the bytes of the default-charset encoding, e.g. "123" gives "321"; for characters
     * that encode to more than one byte the byte order inside each character is reversed too.
     */
    public String reverse(String str) {
        byte[] strAsByteArray = str.getBytes();

        byte[] result =
                new byte[strAsByteArray.length];

        for (int i = 0; i<strAsByteArray.length; i++)
            result[i] =
                    strAsByteArray[strAsByteArray.length-i-1];

        return new String(result);
    }


    public String printReciept(String value,int count){
        // With no connected Bluetooth printer nothing is drawn, and "success" is still returned.
        if (mPrinter != null) {
            pg = new PrintGraphics();
            // 576 is the canvas width used for every page of the receipt.
            pg.initCanvas(576);
            pg.initPaint();
            // The logo sits at a negative y offset, and the header follows at y 185.
            pg.drawImage(90, -50, context, R.drawable.logo_blutooth);



            pg.initPaint2();
            String time =GetCurrentTime();
            String date = GetCurrentDate();


            String value2 = "";

            for (int i1 = 0; i1 < value.length(); i1++) {
                //skip -
                if (value.charAt(i1) != '-') {
                    value2 = value2 + value.charAt(i1);
                }
            }
            // y is the baseline of the next line and grows by 35 to 70 per line; the gaps differ
            // by count, and count 0 draws no operation lines.
            int y = 185;
            pg.initPaint2();
            pg.drawText(110, y, header);



            //---------------------------------1--------------------------------//
            y += 40;
            pg.initPaint();
            // Count 1 draws the code with paint 4 on its own line, 70 below the heading, before
            // the cost line.
            if (count == 1){
                pg.initPaint();
                pg.drawText(100,y,type_card);

                y += 35;
                pg.drawText(5, y, "كود الشحن");

                y += 70;
                pg.initPaint4();
                pg.drawText(5, y,code);

                y += 40;
                pg.initPaint();
                pg.drawText(5, y,value2);
                pg.drawText(270, y,  "تكلفة الكارت");

                y += 40;

                //---------------------------------2--------------------------------//
            }


            else if (count == 2){

                pg.initPaint();

                pg.drawText(120,y,type_card);


                y += 35;
                pg.drawText(5, y,code);
                pg.drawText(270, y, "رقم التليفون");

                y += 35;
                pg.drawText(5, y,value2);
                pg.drawText(270, y,  "قيمة الشحن");

                y += 35;

                //---------------------------------4--------------------------------//
            }

            else if (count == 3 || count == 4 ){

                pg.initPaint();

                pg.drawText(120,y,type_card);

                y += 35;
                pg.drawText(5, y,billerName);

                y += 35;
                pg.drawText(5, y,code);
                pg.drawText(270, y, "رقم التليفون");

                y += 35;
                pg.drawText(5, y,value2);
                pg.drawText(270, y,  "قيمة الفاتورة");

                y += 40;

                //---------------------------------5--------------------------------//
            }

            else if (count == 5){

                pg.initPaint();

                pg.drawText(120,y,type_card);

                y += 35;
                pg.drawText(5, y,code);
                pg.drawText(270, y, "رقم التليفون");

                y += 35;
                pg.drawText(5, y,value2);
                pg.drawText(270, y,  "قيمة الفاتورة");

                y += 40;

            }

            else if (count == 6){

                pg.initPaint();

                pg.drawText(120,y,type_card);

                y += 35;
                pg.drawText(5, y,code);
                pg.drawText(270, y, "رقم التليفون");

                y += 35;
                pg.drawText(5, y,value2);
                pg.drawText(270, y,  "قيمة الفاتورة");

                y += 40;

            }  else if (count == 7){

                pg.initPaint();

                pg.drawText(120,y,type_card);

                y += 35;
                pg.drawText(5, y,code);
                pg.drawText(270, y, "رقم التليفون");

                y += 35;
                pg.drawText(5, y,value2);
                pg.drawText(270, y,  "المبلغ");

                y += 40;

            }



            // For count 1, y is 410 here; the footer then moves it through 445, 480, 515, 550 and
            // 585 to 620, so the first check below flushes the page and the phone number starts a
            // new canvas at 35.
            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y += 35;
            pg.initPaint();
            pg.drawText(5, y, time);
            // The left column gets the current time and the right column the label field set in
            // onCreateViewHolder.
            pg.drawText(325, y, this.time);
            y += 35;
            pg.drawText(5, y, date);
            pg.drawText(320, y, this.date);


            y += 35;
            pg.drawText(5, y, centerName);
            pg.drawText(250, y, "اسم المركز : ");

            //------------------------------------------------------------- info
            y += 35;
            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y += 35;
            pg.drawText(150, y, "خدمة العملاء");
            y += 35;

            // canvas is full: print it and continue on a new one
            if (y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }
            pg.drawText(125, y, Info.phone_print);
            y += 35;

            if (y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }
            pg.drawText(90, y, "www.billing-portal.example");

            y += 35;
            // Three empty draws add blank space at the foot of the last page.
            pg.drawText(100, y, "");
            y += 35;
            pg.drawText(100, y, "");
            y += 35;
            pg.drawText(100, y, "");

            // Sends the last canvas; earlier pages were already sent by the flushes.
            mPrinter.printImage(pg.getCanvasImage());
        }
        return "success";
    }


    public void printProcess() {
        // The progress dialog stays up until a handler message, a cancel or an error hides it.
        progress.ShowProgressDialog(false);

        int count = 0;
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            // A device with no Bluetooth adapter or with Bluetooth off makes this throw, so the
            // catch shows the error dialog.
            Iterator<BluetoothDevice> iterator = bAdapter.getBondedDevices().iterator();
            count = 0;
            // collect up to 10 paired POS/Razy printers
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                bDevice = iterator.next();
                // address gets every bonded device at the current slot, but name and bD only
                // advance when the name contains one of the two substrings.
                address[count] = bDevice.getAddress();
                if (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy")) {
                    name[count] = bDevice.getName();
                    bD[count] = bDevice;
                    count++;
                }
            } while (count != 10);
        } catch (Exception e) {
            Diaolg_erro();
        }

        // Reached with no matching printer, including after the catch above; the info dialog
        // replaces the picker.
        if (count == 0) {
            Infodialog(context.getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
            return;
        }

        dialogList = new String[count];
        for (int i = 0; i < count; i++) {
            dialogList[i] = name[i];
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.pairedDevices));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progress.HideProgressDialog();
            }
        });
        // The list order equals the array order, so which indexes name and bD directly.
        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (name[which].contains("POS") || name[which].contains("Razy")) {
                        // Each pick builds a new printer object in the TIII mode with GBK text
                        // encoding and mHandler as its handler.
                        mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        // The connection result arrives later through mHandler, which prints on
                        // message 101.
                        mPrinter.openConnection();
                    }
                } catch (Exception e) {
                    progress.HideProgressDialog();
                    Diaolg_erro();
                }
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Non-cancelable message dialog; pressing its button closes it and then opens the error dialog
     * as well.
     */
    public void Infodialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(context.getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Diaolg_erro();
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    public void printPhoto(int img) {
        try {
            // Decodes the drawable into a bitmap, converts it to printer bytes with
            // Utils.decodeBitmap and sends them with its size; a null bitmap is only logged.
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int height = bmp.getHeight();
                int width = bmp.getWidth();
                printer.printImage(command, width, height);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }


    private void Diaolg_erro() {
        // Custom dialog without a title whose exit button restarts Home with the clear-top and
        // clear-task flags.
        final Dialog myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.diaolg_error_print);
        Button exit = myDialog.findViewById(R.id.exit_err_print);
        TextView txtPaidDone = myDialog.findViewById(R.id.txt_paid_done);
        // The paid-done text in the shared error layout is hidden, leaving only the error content.
        txtPaidDone.setVisibility(View.GONE);
        myDialog.show();
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.cancel();
                Intent intent = new Intent(context, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        });
    }


    private void ItemClick() {
    }


    /**
     * Callback taking a row position; the adapter declares a field of this type.
     */
    public interface interfacee {
        void click(int position);
    }
}
