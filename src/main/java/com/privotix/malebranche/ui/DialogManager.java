/*
 * Contract for showing a progress dialog, an alert, and dismissing progress.
 */
package com.privotix.malebranche.ui;

public interface DialogManager {

	void showProgressDialog(int message);
	void showAlertDialog(String message);
	void dismissProgressDialog();
	
}
