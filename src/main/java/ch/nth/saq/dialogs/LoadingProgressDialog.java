/*
 * A ProgressDialog built with the ProgressDialog style, whose content view is replaced by the
 * loading_progress_dialog layout when it is created.
 */
package ch.nth.saq.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import ch.nth.saq.R;

public class LoadingProgressDialog extends ProgressDialog {

 public LoadingProgressDialog(Context context) {
  super(context, R.style.ProgressDialog);
 }

 @Override protected void onCreate(Bundle savedInstanceState)
 {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.loading_progress_dialog);
 }
}
