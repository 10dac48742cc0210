/*
 * Shows a bundled HTML page in a WebView, choosing one of two asset pages by whether the main
 * activity's two licence flags add up to the fixed constant that the export dialog also checks.
 */
package com.talrerex.droiddia.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.talrerex.droiddia.DroidDiaActivity;
import com.talrerex.gred.R;

public class InfoActivity extends Activity { 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.info_screen_layout);
		WebView wv = (WebView)this.findViewById(R.id.webView1);
		if (DroidDiaActivity.licenceFlagA + DroidDiaActivity.licenceFlagB ==
				1771L)
		{
			wv.loadUrl("file:///android_asset/a.html");
		} else {
			wv.loadUrl("file:///android_asset/b.html");
		}
	}
}
