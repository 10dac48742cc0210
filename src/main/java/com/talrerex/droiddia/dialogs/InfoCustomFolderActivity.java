/*
 * Loads the bundled empty-custom-folder HTML page into the info screen's WebView.
 */
package com.talrerex.droiddia.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.talrerex.gred.R;

public class InfoCustomFolderActivity extends Activity { 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.info_screen_layout);
		WebView wv = (WebView)this.findViewById(R.id.webView1);
		wv.loadUrl("file:///android_asset/empty_custom_folder.htm");
	}
}
