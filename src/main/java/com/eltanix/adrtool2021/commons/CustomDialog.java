/*
 * Shows a small dialog whose title and text come from the Bundle's "title" and "text" entries,
 * with the title bar optionally collapsed. The constructor copies both strings. onCreate inflates
 * custom_dialog, makes the window background transparent, fills or hides the title, and makes the
 * close button dismiss the dialog.
 */
package com.eltanix.adrtool2021.commons;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltanix.adrtool2021.R;

public class CustomDialog extends Dialog implements View.OnClickListener {

	private final boolean	hideTitle;
	private final String	title;
	private final String	text;

	public CustomDialog(Activity activity, Bundle args) {
		this(activity, args, false);
	}
	
	public CustomDialog(Activity activity, Bundle args, boolean hideTitle) {
		super(activity);
		this.hideTitle = hideTitle;
		this.title = args.getString("title");
		this.text = args.getString("text");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(final Bundle args) {
		super.onCreate(args);

        if (getWindow() != null) {
	        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.custom_dialog);

		if (hideTitle) {
			RelativeLayout rl = findViewById(R.id.rl_custom_dialog_title);
			ViewGroup.LayoutParams params = rl.getLayoutParams();
			// INVISIBLE alone would still reserve the title's space, so the zero height lets the
			// text move up into it.
			params.height = 0;
			rl.setVisibility(View.INVISIBLE);
			rl.setLayoutParams(params);
		} else {
			((TextView) findViewById(R.id.tv_custom_dialog_title)).setText(title);
		}

        ((TextView) findViewById(R.id.tv_custom_dialog_text)).setText(text);
		findViewById(R.id.ib_custom_dialog_close).setOnClickListener((View v) -> {
            dismiss();
        });
	}

	@Override
	public void onClick(View v) {
		
	}

}
