/*
 * Shows Android alert dialogs, toasts and one shared progress spinner through static helpers. Each
 * alert helper builds an AlertDialog, wires its buttons to an IOnAlertBoxClickCallback or to
 * DialogInterface listeners from the caller, and shows it at once. Two overloads take their
 * callback by casting the Context itself. Several helpers built with the SaveChangesDialog style
 * recolor the positive button, which only works once the dialog is showing. The progress helpers
 * share one static ProgressDialog, so display and hide calls pair up across activities, and a new
 * spinner is built only when none is showing.
 */
package com.welvador.blureditor.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.welvador.blureditor.R;

public class DialogUtility {

    /**
     * Receives button outcomes. Some helpers call only onPositiveClicked, even for a negative
     * button or a cancel, and tell outcomes apart by which callback object they were given.
     */
    public interface IOnAlertBoxClickCallback {
        void onPositiveClicked();
        void onNegativeClicked();
    }

    DialogInterface mLastOpenInterface;
    /**
     * Does nothing when context is null, so the caller gets neither a dialog nor an error. With
     * cancellable false, back presses and outside touches can't close it, so the positive button
     * is the user's only way out.
     */
    public static void displayAlert(final Context context, int message, int positiveButtonText,
                                    DialogInterface.OnClickListener onClickListener,
                                    boolean cancellable) {
        if(context != null )
            new AlertDialog.Builder(context).setTitle("").setMessage(message).setCancelable(cancellable).setPositiveButton(positiveButtonText, onClickListener).create().show();
    }

    /**
     * Title-and-message note with no buttons; because it is cancelable, a back press is how the
     * user closes it.
     */
    public static void displayAlert(final Context context, String message, String title) {

        if(context != null )
            new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(true).create().show();
    }

    public static void displayAlert(final Context context, int message, int positiveButtonText,
                                    DialogInterface.OnClickListener onClickListener) {

        if(context != null )
            new AlertDialog.Builder(context).setTitle("").setMessage(message).setCancelable(true).setPositiveButton(positiveButtonText, onClickListener).create().show();
    }

    /**
     * context must implement IOnAlertBoxClickCallback, or the cast throws ClassCastException
     * before anything is shown. The dialog is not cancelable, so the user must pick a button and
     * one of the two callback methods runs.
     */
    public static void showAlertBox(Context context, int title, int message, int positiveText, int negativeText) {
        final IOnAlertBoxClickCallback callback = (IOnAlertBoxClickCallback) context;
        new AlertDialog.Builder(context).setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onPositiveClicked();
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onNegativeClicked();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Resolves the message and the OK and Cancel labels from resources, then delegates to the
     * String overload, which routes OK to positiveCallback and Cancel or a cancel to
     * negativeCallback.
     */
    public static void showWarningDialog(Context context, int message, IOnAlertBoxClickCallback positiveCallback, IOnAlertBoxClickCallback negativeCallback) {
        String positiveText = context.getString(R.string.ok);
        String negativeText =context.getString(R.string.cancel);
        showAlertBox(context, context.getString(message), positiveText, negativeText, positiveCallback, negativeCallback);
    }

    public static void showAlertBox(final Context context, String message,String positive, String negative, final IOnAlertBoxClickCallback positiveCallback, final IOnAlertBoxClickCallback negativeCallback) {
        AlertDialog.Builder builder;

        // The style supplies the look; the positive button color is set separately once the dialog
        // is shown.
        builder = new AlertDialog.Builder(context, R.style.SaveChangesDialog);

        builder.setMessage(message);

        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (positiveCallback != null)
                    positiveCallback.onPositiveClicked();
            }
        });

        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismiss rather than cancel, so the cancel listener below does not also fire, and
                // negativeCallback runs once per Cancel tap.
                dialog.dismiss();
                if (negativeCallback != null)
                    negativeCallback.onPositiveClicked();
            }
        });

        final AlertDialog dialog = builder.create();

        // getButton returns null until the dialog is shown, so the positive color is applied from
        // the show listener rather than right after create.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                ((AlertDialog) di).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            }
        });

        // Back presses and outside touches cancel the dialog and reach the same negativeCallback
        // method as the Cancel button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (negativeCallback != null)
                    negativeCallback.onPositiveClicked();
            }
        });
        dialog.show();
    }

    /**
     * Two-button confirm: OK calls callback.onPositiveClicked when callback is non-null, while
     * Cancel, back or an outside touch close the dialog without calling it.
     */
    public static void showAlertBox(Context context, String title, String message,
                                    IOnAlertBoxClickCallback callback) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context, R.style.SaveChangesDialog);

        builder.setTitle(title);
        builder.setMessage(message);

        //set positive button and its callback
        builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                if (callback != null)
                    callback.onPositiveClicked();
            }

        });

        //set icon
        builder.setIcon(0);

        //set negative button and its callback
        builder.setNegativeButton(R.string.cancel, new DismissClickListener());

        AlertDialog aDialog = builder.create();
        aDialog.show();
        // getButton returns the button only after show(), so this line must stay after the show
        // call.
        aDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    /**
     * Informational dialog with only OK, which needs no action of its own because AlertDialog
     * dismisses itself after any button click.
     */
    public static void showAlert(Context context, int title, int message) {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(context, R.style.SaveChangesDialog);

        builder.setTitle(title);
        builder.setMessage(message);

        //set positive button and its callback
        builder.setPositiveButton(R.string.ok, new EmptyClickListener());

        AlertDialog aDialog = builder.create();
        aDialog.show();
        aDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    /**
     * positiveButtonColor is applied as a color value, not a resource id. 0 (transparent) keeps the
     * themed color.
     */
    public static void showCancelDialog(Context context, String title, String message, int positiveButtonColor, final IOnAlertBoxClickCallback callback) {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(context, R.style.SaveChangesDialog);

        builder.setTitle(title);
        builder.setMessage(message);

        //set positive button and its callback
        builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                if (callback != null)
                    callback.onPositiveClicked();
            }
        });

        // With cancelable false, back does not cancel, so this listener runs only if code calls
        // cancel on the dialog; it then reports the same onPositiveClicked as OK.
        builder.setCancelable(false);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (callback != null)
                    callback.onPositiveClicked();
            }
        });

        AlertDialog aDialog = builder.create();
        aDialog.show();

        // Read after show, since getButton is null before it.
        Button btn = aDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if(positiveButtonColor !=0)
            btn.setTextColor(positiveButtonColor);
    }

    /**
     * Retry calls callback.onPositiveClicked and Cancel only closes; with a null callback, Retry
     * just closes too.
     */
    public static void showRetryBox(Context context, String message, final IOnAlertBoxClickCallback callback) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context, R.style.SaveChangesDialog);

        builder.setMessage(message);
        //set positive button and its callback
        builder.setPositiveButton(R.string.retry, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                if (callback != null)
                    callback.onPositiveClicked();
            }
        });
        //set negative button and its callback
        builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog aDialog = builder.create();
        aDialog.show();
    }

    public static void showAlertBox(Context context, String message) {
        // Requires context to implement IOnAlertBoxClickCallback; the cast throws
        // ClassCastException otherwise.
        final IOnAlertBoxClickCallback callback = (IOnAlertBoxClickCallback) context;
            new AlertDialog.Builder(context)
                    .setTitle("Video Error")
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            callback.onPositiveClicked();
                        }
                    })
                    .setIcon(0)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            callback.onPositiveClicked();
                        }
                    }).show();

    }

    /**
     * Back or an outside touch runs onCancelListener instead of the positive listener, so a caller
     * can tell a cancel from a button press.
     */
    public static void displayAlert(final Context context, int message, int positiveButtonText,
                                    DialogInterface.OnClickListener onClickListener,
                                    DialogInterface.OnCancelListener onCancelListener) {

        if(context != null )
            new AlertDialog.Builder(context).setTitle("").setMessage(message).setCancelable(true).setPositiveButton(positiveButtonText, onClickListener).setOnCancelListener(onCancelListener).create().show();

    }

    /**
     * OK cancels the dialog, which also dismisses it; with no listeners set, the result is the
     * same as a back press.
     */
    public static void showAlertWithOkButton(Context context, String title, String message) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context, R.style.SaveChangesDialog);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        //set positive button and its callback
        builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        AlertDialog aDialog = builder.create();
        aDialog.show();
    }

    /**
     * The title argument is used as the message, so the dialog has no title line.
     */
    public static void showAlertWithOkButtonWithCallback(Context context, String title, final IOnAlertBoxClickCallback callback) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context, R.style.SaveChangesDialog);
        builder.setMessage(title);
        builder.setCancelable(true);
        //set positive button and its callback
        builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        // The dismiss listener fires however the dialog closes (OK's cancel, back or an outside
        // touch), so callback.onPositiveClicked runs once per dialog; callback must be non-null or
        // onDismiss throws.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onPositiveClicked();
            }
        });

        AlertDialog aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Full two-button variant: each button calls its own listener and a cancel calls
     * onCancelListener, so one of the three runs each time the user closes it.
     */
    public static void displayAlert(final Context context, int message, int positiveButtonText, int negativeButtonText,
                                    DialogInterface.OnClickListener positiveButtonClicklistener,
                                    DialogInterface.OnClickListener negativeButtonClicklistener,
                                    DialogInterface.OnCancelListener onCancelListener) {

        if(context != null )
            new AlertDialog.Builder(context).setTitle("").setMessage(message).setCancelable(true)
                    .setPositiveButton(positiveButtonText, positiveButtonClicklistener)
                    .setNegativeButton(negativeButtonText, negativeButtonClicklistener)
                    .setOnCancelListener(onCancelListener)
                    .create().show();
    }

    /**
     * Empty because AlertDialog already dismisses after a button click; it only gives OK a
     * listener to register.
     */
    static class EmptyClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }

    static class DismissClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    public static void displayAlert(final Context context, String message, int positiveButtonText,
                                    DialogInterface.OnClickListener onClickListener) {

        if(context != null )
            new AlertDialog.Builder(context).setTitle("").setMessage(message).setCancelable(true).setPositiveButton(positiveButtonText, onClickListener).create().show();
    }

    /**
     * The one progress dialog shared by every caller. It is null before the first display and
     * after hideProgressDialog.
     */
    private static ProgressDialog sProgressDialog;

    public static void displayProgressDialog(Activity activity, int message) {
        // A call while a spinner is already showing is ignored, message included, so overlapping
        // calls share one spinner and keep the first message; a null activity is also ignored.
        if ((sProgressDialog == null || !sProgressDialog.isShowing()) && activity != null) {
            sProgressDialog = new ProgressDialog(activity);
            sProgressDialog.setMessage(activity.getString(message));
            sProgressDialog.setCanceledOnTouchOutside(false);
            sProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            sProgressDialog.setCancelable(false);
            // show throws BadTokenException when the activity's window is gone. The exception is
            // logged and the field keeps a dialog that is not showing, which the next display call
            // replaces.
            try{
                sProgressDialog.show();
            }catch (WindowManager.BadTokenException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Back cancels this spinner and calls onCancelListener; outside touches do not. After a
     * cancel, isShowing is false, so the next display call builds a new dialog.
     */
    public static void displayProgressDialog(Activity activity, int message, DialogInterface.OnCancelListener onCancelListener) {
        if ((sProgressDialog == null || !sProgressDialog.isShowing()) && activity != null) {
            sProgressDialog = new ProgressDialog(activity);
            sProgressDialog.setMessage(activity.getString(message));
            sProgressDialog.setCanceledOnTouchOutside(false);
            sProgressDialog.setOnCancelListener(onCancelListener);
            sProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            sProgressDialog.setCancelable(true);
            try{
                sProgressDialog.show();
            }catch (WindowManager.BadTokenException e){
                e.printStackTrace();
            }
        }
    }

    public static void hideProgressDialog() {
        // Only a showing dialog is dismissed and released. A dialog that failed to show or was
        // cancelled stays referenced until the next display replaces it.
        if (sProgressDialog != null && sProgressDialog.isShowing()) {
            // dismiss can throw IllegalArgumentException when the dialog's window is no longer
            // attached, such as after its activity is destroyed. It is logged and the field is
            // still cleared.
            try {
                sProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            sProgressDialog = null;
        }
    }

    public static boolean isProgressDialogShowing() {
        return (sProgressDialog != null && sProgressDialog.isShowing());
    }

    /**
     * Resolves the string resource first, so context must be non-null.
     */
    public static void showToast(Context context, int message) {
        showToast(context, context.getString(message));
    }

    /**
     * This function is used to show the toast.
     * @param context context to show the toast in
     * @param message (message string)
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
