/*
 * Shows one non-cancelable alert whose message is chosen from the integer ActiveLock.startupMode.
 * The alert is opened as soon as the activity is created, and its only OK button is handled by
 * ErrorDialogListener.
 */
package com.bellator.ActiveLock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.bellator.ExecAssist.R;

public class GettingStartedPicker extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	// onCreateDialog ignores the id, so 0 is only a key for the activity's managed dialog.
    	showDialog(0);
    }

	// dialogs
    @Override
    protected Dialog onCreateDialog(int id) {
       super.onCreateDialog(id);
		
		Dialog dialog;
	   		
		dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.classarm_license_check)
			.setMessage(getErrorMessage(ActiveLock.startupMode))
			.setPositiveButton("OK", new ErrorDialogListener(this))
			.setCancelable(false)
			.create();

		return dialog;
	}
	

	/**
	 * Maps each listed code to its own string resource. Code 0 and any unlisted code both fall
	 * back to err_arm, so the method never returns the empty initial value.
	 */
	private String getErrorMessage(int code) {
		String message = "";
		switch (code) {
		case 0:
			message = getString(R.string.err_arm);
			break;
		case 1:
			message = getString(R.string.err_01);
			break;
		case -268435452:
			message = getString(R.string.err_04);
			break;
		case -268435448:
			message = getString(R.string.err_08);
			break;
		case -268435447:
			message = getString(R.string.err_09);
			break;
		case -268435446:
			message = getString(R.string.err_0a);
			break;
		case -268435444:
			message = getString(R.string.err_0c);
			break;
		case -268435443:
			message = getString(R.string.err_0d);
			break;
		case -268435442:
			message = getString(R.string.err_0e);
			break;
		case -268435439:
			message = getString(R.string.err_11);
			break;
		case -268435438:
			message = getString(R.string.err_12);
			break;
		case -268435437:
			message = getString(R.string.err_13);
			break;
		case -268435436:
			message = getString(R.string.err_14);
			break;
		default:
			message = getString(R.string.err_arm);
		}
		return message;
	}
	}
