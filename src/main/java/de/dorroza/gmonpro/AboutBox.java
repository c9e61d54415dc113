package de.dorroza.gmonpro;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class AboutBox {
	/**
	 * Falls back to "Unknown" when the package manager cannot find this app's own package.
	 */
	static String VersionName(Context Ctx) {
		String vn;
		try
		{
			vn = Ctx.getPackageManager().getPackageInfo(Ctx.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			vn = "Unknown";
		}
		return vn;
	}
	static String BuildName(Context Ctx) {
		try
		{
			return String.valueOf(Ctx.getPackageManager().getPackageInfo(Ctx.getPackageName(), 0).versionCode);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "Unknown";
		}
	}
	public static void Show(Activity Ctx)
	{
		View AboutView;
		TextView AboutTextView;

		// With version name 1.8.5 and code 202200010, this text begins "Version 1.8.5
		// (202200010)".
		SpannableString aboutstext = new SpannableString("Version "+VersionName(Ctx)+" ("+BuildName(Ctx)+")\n\n\u00a9 2022 by Max Mustermann\n\n"+Ctx.getString(R.string.about));
		try
		{
			// If inflation throws an InflateException, a bare TextView becomes both the dialog
			// view and the text target.
			AboutView = Ctx.getLayoutInflater().inflate(R.layout.aboutbox, (ViewGroup) Ctx.findViewById(R.id.aboutView));
			AboutTextView = (TextView) AboutView.findViewById(R.id.aboutText);
		}
		catch (android.view.InflateException ex)
		{
			// Fall back to a plain TextView if the layout cannot be inflated
			AboutView = AboutTextView = new TextView(Ctx);
		}

		AboutTextView.setText(aboutstext);
		// Linkify must follow setText, since it scans the text already set.
		Linkify.addLinks(AboutTextView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);

		// The OK button has no listener, so pressing it just dismisses the dialog.
		new AlertDialog.Builder(Ctx).setTitle(Ctx.getString(R.string.about_about)+" "+Ctx.getString(R.string.app_name)).setCancelable(true).setIcon(R.mipmap.ic_actionbar_gmonpro).setPositiveButton("OK", null).setView(AboutView).show();
	}
}
