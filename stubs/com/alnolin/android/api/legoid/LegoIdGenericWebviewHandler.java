/*
 * Stand-in for the sign-in SDK (com.alnolin.android.api), which no registry serves. A sign-in
 * service is not rebuilt here: this plain stand-in has only the members that NuLEGOIdManager_android
 * uses, keeps the signed-in user and session id in the app's SharedPreferences, and reads its
 * endpoint configuration from the url it is given.
 */
package com.alnolin.android.api.legoid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alnolin.android.api.legoid.Interfaces.ILegoIdGenericWebviewHandler;

/**
 * Shows a web page with a close button in a layout.
 */
public class LegoIdGenericWebviewHandler
{
	private final LinearLayout layout;
	private final Activity activity;
	private final ILegoIdGenericWebviewHandler callback;
	private final String url;

	/**
	 * The last two arguments are further options of the SDK; the engine passes null for both, and
	 * this stand-in does not use them.
	 */
	public LegoIdGenericWebviewHandler(LinearLayout layout, Activity activity, ILegoIdGenericWebviewHandler callback, String url, String option1, String option2)
	{
		this.layout = layout;
		this.activity = activity;
		this.callback = callback;
		this.url = url;
	}

	public void executeRequest()
	{
		Button close = new Button(activity);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				callback.onLEGOIdGenericWebviewClosed();
			}
		});
		layout.addView(close);

		WebView webView = new WebView(activity);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				callback.onLEGOIdGenericWebviewUrlLoadStarted();
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				callback.onLEGOIdGenericWebviewUrlLoadCompleted();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				callback.onLEGOIdGenericWebviewLoadUrlError(errorCode, failingUrl);
			}
		});
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		webView.loadUrl(url);
	}
}
