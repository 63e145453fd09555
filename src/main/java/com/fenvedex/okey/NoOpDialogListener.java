/*
 * Click handler that does nothing with the dialog or the button pressed.
 */
package com.fenvedex.okey;

import android.content.DialogInterface;

class NoOpDialogListener implements
        DialogInterface.OnClickListener{

    public void onClick(DialogInterface dialog, int which){

    }
}
