/*
 * Like CancelDialogListener, any button click here just cancels the dialog.
 */
package com.fenvedex.okey;

import android.content.DialogInterface;

class CancelDialogListenerTwo implements
        DialogInterface.OnClickListener{

    public void onClick(DialogInterface dialog, int which){

        dialog.cancel();

    }
}
