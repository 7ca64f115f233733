/*
 * Button click callback that also receives the dialog, so it can dismiss it.
 */
package com.jieli.jl_dialog.interfaces;

import android.support.v4.app.DialogFragment;
import android.view.View;

public interface OnViewClickListener {
    void onClick(View v, DialogFragment dialogFragment);
}
