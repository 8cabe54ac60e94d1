/*
 * Prints a bundled receipt image on a thermal printer when a button is tapped, then clears every
 * text field in the window and shows the print result as a toast. Printing goes through the shared
 * Printer instance, which is asked for paper status and voltage before the image bytes are sent.
 * Separately, initCanvas and drawImage build an off-screen white bitmap. Each image drawn onto it
 * extends the recorded content length. initCanvas must run before drawImage, since drawImage draws
 * onto the canvas it creates.
 */
package com.quariro.amany.target.printer_type2;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.quariro.amany.target.R;
import com.quariro.amany.target.model.Utils;
import com.quariro.amany.target.printer.PrintGraphics;

public class OneCardActivity extends AppCompatActivity {
    private Bitmap bm = null;
    private Canvas canvas = null;
    private AlertDialog alertDialog;
    AlertDialog.Builder dialogBuilder;
    int intPicWidth = 0;
    private float length = 0;
    private int width;
    public Paint paint = null;
    private Printer printer = Printer.getInstance();
    AlertDialog progressDialog;
    PrintGraphics printGraphics;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_one_card);
        // 16 = FLAG_NOT_TOUCHABLE; make the window accept touches again
        getWindow().clearFlags(16);
        // Only constructed here; the click flow below prints through the Printer singleton
        // instead.
        this.printGraphics = new PrintGraphics();
        findViewById(R.id.makanabyn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Order matters: the print runs first, then the fields are emptied, then the
                // returned status string is shown.
                String printReciept = OneCardActivity.this.printReciept();
                OneCardActivity.this.findEdits((ViewGroup) OneCardActivity.this.getWindow().getDecorView());
                Toast.makeText(OneCardActivity.this, "" + printReciept, Toast.LENGTH_LONG).show();
            }
        });

    }

    public void HideProgressDialog() {
        this.progressDialog.dismiss();
    }

    /**
     * The dialog cannot be dismissed by back or outside taps; only the Done button closes it. The
     * field is overwritten with each new dialog.
     */
    public void Infodialog(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialog create = builder.create();
        this.alertDialog = create;
        create.setCancelable(false);
        this.alertDialog.show();
    }

    /**
     * The bitmap is five times as tall as it is wide, e.g. i = 384 gives 384 x 1920; drawColor(-1)
     * paints it opaque white.
     */
    public void initCanvas(int i) {
        Bitmap createBitmap = Bitmap.createBitmap(i, i * 5, Bitmap.Config.ARGB_4444);
        this.bm = createBitmap;
        this.canvas = new Canvas(createBitmap);
        this.canvas.drawColor(-1);
        this.width = i;
    }


    /**
     * The float length is truncated, so 150.7 becomes 150.
     */
    public int getLength() {
        return (int) this.length;
    }

    public int getWidth() {
        return this.width;
    }

    public void drawImage(float f, float f2, Context context, int i) {
        try {
            Bitmap decodeResource = BitmapFactory.decodeResource(context.getResources(), i);
            this.canvas.drawBitmap(decodeResource, f, f2, (Paint) null);
            // length keeps the lowest bottom edge seen so far: a 100 px tall image at y = 50 gives
            // 150, and a later image ending higher leaves it unchanged.
            if (this.length < ((float) decodeResource.getHeight()) + f2) {
                this.length = ((float) decodeResource.getHeight()) + f2;
            }
            // Only the width of the most recent image is kept.
            this.intPicWidth = decodeResource.getWidth();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("**error",e.toString());

        }
    }

    /**
     * Status 0 returns "No paper", status 2 returns "Printing error", and any status other than 0,
     * 1 or 2 returns "success" without printing. Only status 1 with a passing voltage check
     * prints. Any exception yields "Printing error".
     */
    private String printReciept() {
        try {
            int paperStatus = this.printer.getPaperStatus();
            if (paperStatus == 0) {
                return "No paper";
            } else if (paperStatus == 1) {
                if (this.printer.voltageCheck()) {
                    Drawable drawable = getResources().getDrawable(R.drawable.the);
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    int intrinsicHeight = drawable.getIntrinsicHeight();
                    int intrinsicWidth = drawable.getIntrinsicWidth();
                    // The image size sent is the drawable's intrinsic size, not the decoded
                    // bitmap's size.
                    this.printer.printImage(Utils.decodeBitmap(bitmap), intrinsicWidth, intrinsicHeight);
                    this.printer.printEndLine();
                } else {
                    return "Low baterry";
                }
            } else if (paperStatus != 2) {
                return "success";
            } else {
                return "Printing error";
            }

        } catch (Exception e2) {
            Log.e("**err",e2.toString());
            return "Printing error";
        }
        return "success";
    }

    /**
     * Walks the view tree depth-first; containers are searched recursively and each EditText found
     * is set to empty text.
     */
    private void findEdits(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof ViewGroup) {
                findEdits((ViewGroup) childAt);
            } else if (childAt instanceof EditText) {
                ((EditText) childAt).setText("");
            }
        }
    }

}
