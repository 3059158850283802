/*
 * Moves text between the system clipboard and text views, using the legacy text clipboard below
 * Honeycomb and the ClipData clipboard from Honeycomb on. The dialog helpers build a cancelable
 * AlertDialog whose buttons call copy or paste. copyOrPaste picks between the two-button dialog
 * and the paste-only one by whether the field holds text. Each public method catches any
 * exception, prints its stack trace and calls toast with an error message, so failures never reach
 * the caller.
 */
package com.solnenex.cidyaf.customclass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

public class CopyAndPaste {
	/**
	 * Every method needs it for the clipboard service or the dialog builder, so a null context
	 * sends each call down the error path.
	 */
	private Context context = null;

	public CopyAndPaste(Context context) {
		this.context = context;
	}

	@SuppressLint("NewApi") public void copy(String textCopy) {
		try {
			// Empty text leaves the clipboard untouched, while null text throws here and ends in
			// the catch.
			if (textCopy.length() > 0) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Activity.CLIPBOARD_SERVICE);
					clipboard.setText(textCopy);
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Activity.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("Copied Text", textCopy);
					clipboard.setPrimaryClip(clip);
					// Only the Honeycomb-and-later branch reports success.
					toast("Copied to clipboard.");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			toast("Error!");
		}
	}

	@SuppressLint("NewApi") public void paste(EditText etView) {
		try {
			// Pasted text is inserted at the selection start without replacing anything, so "abcd"
			// with the start at 2 and clipboard "XY" becomes "abXYcd". A start of -1 or past the
			// end makes substring throw, which the catch handles.
			int sel = etView.getSelectionStart();
			String text = etView.getText().toString();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Activity.CLIPBOARD_SERVICE);
				if (clipboard.hasText()) {
					String pasteData = clipboard.getText().toString();
					etView.setText(text.substring(0, sel) + pasteData + text.substring(sel, text.length()));
					// Puts the cursor back at sel, which is just before the pasted text rather
					// than after it.
					etView.setSelection(sel);
				}
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Activity.CLIPBOARD_SERVICE);
				// Unlike the legacy branch there is no empty-clipboard check, so a null primary
				// clip or an item without text throws and ends in the catch.
				ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
				String pasteData = item.getText().toString();
				etView.setText(text.substring(0, sel) + pasteData + text.substring(sel, text.length()));
				etView.setSelection(sel);
			}
		} catch (Exception e) {
			e.printStackTrace();
			toast("Error!");
		}
	}

	public void pasteOption(final EditText etView) {
		try {
			Dialog dialog = new AlertDialog.Builder(context).setCancelable(true).setNeutralButton("Paste", new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int id) {
					paste(etView);
				}
			}).show();
			// The window size is set after show(), when the dialog has a window, and the width is
			// in pixels.
			dialog.getWindow().setLayout(400, LayoutParams.WRAP_CONTENT);
		} catch (Exception e) {
			e.printStackTrace();
			toast("Error!");
		}
	}

	public void copyOption(final TextView textview) {
		try {
			Dialog dialog = new AlertDialog.Builder(context).setCancelable(true).setNeutralButton("Copy", new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int id) {
					copy(textview.getText().toString());
				}
			}).show();
			dialog.getWindow().setLayout(400, LayoutParams.WRAP_CONTENT);
		} catch (Exception e) {
			e.printStackTrace();
			toast("Error!");
		}
	}

	public void copyOrPaste(final EditText etView) {
		try {
			// The text is captured when the dialog is built, so Copy copies this snapshot even if
			// the field is edited while the dialog is open.
			final String text = etView.getText().toString();
			if (text.length() > 0) {
				Dialog dialog = new AlertDialog.Builder(context).setCancelable(true).setNegativeButton("Copy", new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int id) {
						copy(text);
					}
				}).setPositiveButton("Paste", new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int id) {
						paste(etView);
					}
				}).show();
				dialog.getWindow().setLayout(500, LayoutParams.WRAP_CONTENT);
			} else {
				// An empty field has nothing to copy, so only Paste is offered.
				pasteOption(etView);
			}
		} catch (Exception e) {
			e.printStackTrace();
			toast("Error!");
		}
	}

	// toast message
	public void toast(String msg) {
	}
}
