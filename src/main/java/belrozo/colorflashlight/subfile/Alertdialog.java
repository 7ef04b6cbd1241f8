package belrozo.colorflashlight.subfile;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a message in a dialog that the user closes with its OK button.
 */
public class Alertdialog {

    private Context context;

    public Alertdialog(Context context) {
        this.context = context;
    }

    public void showAlertdialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(android.R.string.ok, null);
        alertDialog.show();
    }
}
