/*
 * Closes the dialog with dismiss on any button, so no cancel listener fires.
 */
package com.fenvedex.okey;

import android.content.DialogInterface;

class DismissDialogListener implements
        DialogInterface.OnClickListener{

    public void onClick(DialogInterface dialog, int which){

        dialog.dismiss();

    }
}
