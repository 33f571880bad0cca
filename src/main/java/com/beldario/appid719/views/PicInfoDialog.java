/*
 * Builds a dialog from the pic_dialog layout that shows a user name, a description and an original
 * text, hiding each part that is null or empty. Description and original are rendered as HTML with
 * clickable links. The constructor builds the view and builder once, and show can be called more
 * than once.
 */
package com.beldario.appid719.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldario.appid719.R;

public class PicInfoDialog
{
	private AlertDialog.Builder dialogBuilder;
	private View view;

	public PicInfoDialog(Context context, String user, String description, String original)
	{
		Log.d("Pic", "description = " + description);
		Log.d("Pic", "original = " + original);

		dialogBuilder = new AlertDialog.Builder(context);
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the dialog the builder creates can take it as its content.
		view = inflater.inflate(R.layout.pic_dialog, null, false);

		TextView userTextView = view.findViewById(R.id.pic_dialog_owner);
		if(user != null && !user.isEmpty()){
			userTextView.setText(user);
		}
		else userTextView.setVisibility(View.GONE);

		TextView descTextView = view.findViewById(R.id.pic_dialog_description);
		if(description != null && !description.isEmpty()){
			// LinkMovementMethod makes links in the rendered HTML respond to taps.
			descTextView.setText(Html.fromHtml(description));
			descTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		else descTextView.setVisibility(View.GONE);

		TextView originalTextView = view.findViewById(R.id.pic_dialog_original);
		if(original != null && !original.isEmpty()){
			originalTextView.setText(Html.fromHtml(original));
			originalTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		else originalTextView.setVisibility(View.GONE);

		dialogBuilder.setView(view);
		// OK has an empty listener, so it just closes the dialog.
		dialogBuilder.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
	}

	public void show(){
		// Each call builds and shows a new dialog from the same builder, so the view leaves the
		// last dialog first.
		if(view.getParent() != null){
			((ViewGroup)view.getParent()).removeView(view);
		}
		dialogBuilder.show();
	}
}
