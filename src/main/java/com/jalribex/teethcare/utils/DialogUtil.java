/*
 * Static helpers that ask the user to turn Bluetooth on, check whether it is on, and build alert
 * and progress dialogs from string resource IDs. The two-button showModalDialog overloads keep
 * their dialog in the shared static modalDialog1 so dismissModalDialog1 can close it from
 * anywhere; each new call replaces that reference. The single-button overload and the progress
 * builders keep no reference.
 */
package com.jalribex.teethcare.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public class DialogUtil {

    /**
     * Request code sent with the enable prompt; the caller's onActivityResult compares against it
     * to recognise the answer.
     */
    public static final int REQUEST_ENABLE_BT = 165;
    public static AlertDialog modalDialog1 = null;

    /**
     * Opens the system prompt to switch Bluetooth on; the user's choice arrives in this fragment's
     * onActivityResult with REQUEST_ENABLE_BT.
     */
    public static void enableBluetooth(Fragment fragment){
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        fragment.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    public static void enableBluetooth(Activity activity){
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    /**
     * True when the device's Bluetooth adapter is switched on, as reported through the system
     * BluetoothManager.
     */
    public static boolean getBleStatus(Context context){
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

        return mBluetoothAdapter.isEnabled();
    }

    /**
     * Closes only the dialog stored by the most recent two-button showModalDialog; one already
     * replaced is out of reach.
     */
    public static void dismissModalDialog1(){
        if(modalDialog1 != null)
            modalDialog1.dismiss();
    }
    /**
     * Non-cancelable confirm dialog: back presses and outside taps do nothing, so the user must
     * press a button, which also closes it. Either runnable may be null, and then that button only
     * closes the dialog. Title and message come from resource IDs.
     */
    public static void showModalDialog(Context context,int nDlgMessageID, int nFromID, int nYesID, int nNoID, Runnable yes_runnable,@Nullable final Runnable no_runnable) {

        modalDialog1 = new AlertDialog.Builder(context)
                .setMessage(context.getResources().getString(nDlgMessageID))
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(context.getResources().getString(nFromID))
                .setCancelable(false)
                .setPositiveButton(nYesID, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (yes_runnable != null) {
                            yes_runnable.run();
                        }
                    }
                })
                .setNegativeButton(nNoID, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (no_runnable != null) {
                            no_runnable.run();
                        }
                    }
                })
                .create();
        modalDialog1.show();
    }

    /**
     * Same as the overload above, but the message is passed as ready text.
     */
    public static void showModalDialog(Context context,String strDlgMessage, int nFromID, int nYesID, int nNoID, Runnable yes_runnable,@Nullable final Runnable no_runnable) {

        modalDialog1 = new AlertDialog.Builder(context)
                .setMessage(strDlgMessage)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(context.getResources().getString(nFromID))
                .setCancelable(false)
                .setPositiveButton(nYesID, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (yes_runnable != null) {
                            yes_runnable.run();
                        }
                    }
                })
                .setNegativeButton(nNoID, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (no_runnable != null) {
                            no_runnable.run();
                        }
                    }
                })
                .create();
        modalDialog1.show();
    }

    /**
     * Builds but does not show the dialog, whatever the name says; the caller must call show() and
     * later dismiss(). The user cannot cancel it.
     */
    public static ProgressDialog showDialog(Activity context, int id) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getResources().getString(id));
        dialog.setCancelable(false);
        return dialog;
    }
    public static ProgressDialog showDialog(Fragment context, int id) {
        // getActivity() and getResources() need the fragment to be attached when this is called.
        ProgressDialog dialog = new ProgressDialog(context.getActivity());
        dialog.setMessage(context.getResources().getString(id));
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Single OK-button alert shown at once; it is not stored in modalDialog1, so
     * dismissModalDialog1 cannot close it.
     */
    public static void showModalDialog(Context context,int nDlgMessageID, int nFromID, Runnable yes_runnable) {
        new AlertDialog.Builder(context)
                .setMessage(context.getResources().getString(nDlgMessageID))
                .setTitle(context.getResources().getString(nFromID))
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (yes_runnable != null) {
                                    yes_runnable.run();
                                }
                            }
                        })
                .create().show();

    }
}
