/*
 * Starts the diagram editor. onCreate first stores the screen density in static fields that
 * DrawView's constructor reads, then builds the DrawView and creates the working folders. It also
 * creates the shared bitmap, canvas and sheet held statically in DrawingCanvas, if they are not
 * already there. The launching intent decides what is opened: a view or edit intent loads an
 * http(s) URL on a background thread or opens a local path, and the two cloud actions load a
 * document or start a new one. onActivityResult routes results from the screens this activity
 * starts back to the sheet.
 */
package com.talrerex.droiddia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.box.onecloud.android.OneCloudData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import unnamed.DrawingCanvas;
import unnamed.ActionHelper;
import unnamed.DiagramSheet;

public class DroidDiaActivity extends Activity {
	/**
	 * Request codes shared with the screens this activity starts; RESULT_PREFERENCES and
	 * RESULT_FILECHOOSER are also compared as result codes.
	 */
	private static final int RESULT_FILE_SAVE = 199;
	private static final int RESULT_FILE_LOAD = 198;
	private static final int RESULT_PREFERENCES = 200;
	private static final int RESULT_FILECHOOSER = 300;
	private static final int RESULT_NEW_SHEET = 400;
	
	/**
	 * Root of the app's folders on external storage; onCreate creates its tmp and custom
	 * subfolders.
	 */
	public static final String appDataPath = Environment.getExternalStorageDirectory().toString() + "/.droiddia";
	public static DroidDiaActivity instance = null;	
	public static boolean cloudMode = false;	
	public static OneCloudData cloudData = null;
	public static float xdpi = 0;
	public static int densityDpi = 0;
	/**
	 * Default values; onCreate changes both when the signature check matches.
	 */
	public static long licenceFlagA = 0;
	public static long licenceFlagB = 1;
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for request codes 198, 199 and 1 go to the sheet whatever the result code,
		// before the cases below.
		if (requestCode == RESULT_FILE_LOAD || requestCode == RESULT_FILE_SAVE || requestCode == 1) {
			DrawingCanvas.sheet.onActivityResult(requestCode);
		}
		// The chooser answers with result code 300 and the chosen path in the "file" extra.
		if (resultCode == RESULT_FILECHOOSER && requestCode == RESULT_FILECHOOSER) {
			Bundle bundle = data.getExtras();
			String fileName = bundle.getString("file");
			// openFile remembers the folder and file name itself, once the file has loaded.
			DrawingCanvas.sheet.openFile(fileName);
		} else
		if (requestCode == RESULT_NEW_SHEET && resultCode == RESULT_PREFERENCES) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				int _width = extras.getInt("width");
				int _height = extras.getInt("height");
				DrawingCanvas.sheet.setSheetSize(_width, _height);
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (DrawingCanvas.sheet != null) {
			DrawingCanvas.sheet.onDraw(DrawingCanvas.canvas);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;		
				
		PackageManager pm = this.getPackageManager();
		final Context context = this.getApplicationContext();
		
		// checkSignatures compares the signing certificates of this package and the named package.
		// Only on SIGNATURE_MATCH do the flags change from 0 and 1 to 537 and 1234.
		int signCheck = pm.checkSignatures(this.getPackageName(), 
				"com.talrerex.droiddia.licence");		
		if (signCheck == PackageManager.SIGNATURE_MATCH) {
			licenceFlagA = 537;
			licenceFlagB = 1234;
		}
		
		Intent intent = this.getIntent();
		String action  = intent.getAction();
		String scheme  = intent.getScheme();
		
        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // xdpi and densityDpi must be set before the DrawView below is built, because its
        // constructor derives its slops from xdpi.
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);        
        xdpi = metrics.xdpi;
        densityDpi = metrics.densityDpi; 

		DrawView view = new DrawView(this);

		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setContentView(view);

		// Width and height are swapped, so an 800x1280 portrait screen gives a first bitmap of
		// 1280x800. DrawView later replaces it with an ARGB_8888 bitmap of its own size.
		int sheetWidth = metrics.heightPixels;
		int sheetHeight = metrics.widthPixels;
				
		File tempPathFile = new File(Environment.getExternalStorageDirectory(), ".droiddia/tmp/");
		File customPathFile = new File(Environment.getExternalStorageDirectory(), ".droiddia/custom/");
		
		if (!tempPathFile.exists()) {
			tempPathFile.mkdirs();
		}
		if (!customPathFile.exists()) {
			customPathFile.mkdirs();
		}

		// Static fields persist across activity recreation within the same process, so an existing
		// bitmap and sheet are kept rather than rebuilt.
		if (DrawingCanvas.bitmap == null) {
			DrawingCanvas.bitmap = Bitmap.createBitmap(sheetWidth, sheetHeight,
					Bitmap.Config.RGB_565);
			
			DrawingCanvas.canvas = new Canvas(DrawingCanvas.bitmap);
		}

		ActionHelper actionHelper = ActionHelper.getInstance();
		if (DrawingCanvas.sheet == null) {
			DrawingCanvas.sheet = DiagramSheet.getInstance(view);
			// needsLayout makes the first drawableStateChanged fit the sheet's viewport to the
			// view.
			DrawingCanvas.sheet.needsLayout = true;
		}
		
		if (action.equals(Intent.ACTION_VIEW) || action.equals(Intent.ACTION_EDIT)) {
			cloudMode = false;
			if (scheme.equals("http") || scheme.equals("https")) {
			    final Uri data = intent.getData();
			    // The download runs off the main thread, which network I/O must not block; the sheet
			    // loads the received bytes on the main thread and is rendered again.
			    new Thread() {
			    	public void run() {
					    URL url;
						try {
							url = new URL(data.toString());
							HttpURLConnection connection = (HttpURLConnection) url.openConnection();
							int returnCode = connection.getResponseCode();
							// Any 2xx status is accepted (204 / 100 = 2, for example); other codes
							// end the thread without loading.
							if (returnCode/100 == 2) {
						        InputStream is = connection.getInputStream();
						        ByteArrayOutputStream received = new ByteArrayOutputStream();
						        byte[] buffer = new byte[8192];
						        // The whole body is buffered in memory, so the sheet is loaded
						        // from a complete copy.
						        for (int n; (n = is.read(buffer)) > 0;)
						        	received.write(buffer, 0, n);
						        final byte[] body = received.toByteArray();
						        runOnUiThread(new Runnable() {
						        	public void run() {
								        DrawingCanvas.sheet.loadStream(new ByteArrayInputStream(body), data.getPath());
								        view.drawableStateChanged();
						        	}
						        });
							}
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
			    	}
			    }.start();
			} else {
				Uri data = intent.getData();
				String filename = data.getPath();
				DrawingCanvas.sheet.openFile(filename);
			}
			// Runs at once in both branches. For a download it renders the sheet as it stands, and
			// the UI-thread callback renders it again after loading.
			view.drawableStateChanged();
		} else if (action.equals("BoxOneEdit")) {
			// Cloud mode is set for both cloud actions and cleared for view and edit intents.
			cloudMode = true;						
			final Handler handler = new Handler();						
			cloudData = intent.getParcelableExtra("com.box.android.ONE_CLOUD");
			final String fileName = cloudData.a();
			final InputStream inputStream = cloudData.b();
			DrawingCanvas.sheet.loadStream(inputStream, fileName);
			SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(DiagramSheet.getInstance(null).view.getContext());
			SharedPreferences.Editor spe = sp.edit();
			// The name is stored under save_file with commit, which writes synchronously.
			spe.putString("save_file", fileName);
			spe.commit();	
			view.drawableStateChanged();
		} else if (action.equals("BoxOneCreate")) {
			final Handler handler = new Handler();
			cloudData = intent.getParcelableExtra("com.box.android.ONE_CLOUD");
			cloudMode = true;
			// A new Box file starts on an empty sheet of the default size, not on what the sheet still holds.
			DrawingCanvas.sheet.setSheetSize(1280, 800);
			view.drawableStateChanged();
		}
		
		// Focus goes to the drawing view, which the constructor made focusable in touch mode.
		view.requestFocus();
	}
}
