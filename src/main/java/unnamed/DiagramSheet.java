/*
 * Holds one diagram sheet per process: shapes kept sorted by z-index, lines joining them, and a
 * viewport made of sheet-space offsets plus a signed zoom level. onTouch turns gestures into
 * selection, dragging, line creation, panning and pinch zoom, drives the shared DrawView.buttons
 * menu panel and runs its buttons through handleMenuAction. viewToSheet, sheetToView and scaleSize
 * convert between view pixels and sheet units using offsetX, offsetY, zoom and zoomDirection.
 * Loading fills objectsByUid and bitmapData so lines and bitmap shapes can resolve their
 * references, then nulls both; saving and PNG or SVG export read the same two lists back out.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.talrerex.droiddia.DrawView;
import com.talrerex.droiddia.DroidDiaActivity;
import com.talrerex.droiddia.diagram.MainPreferenceActivity;
import com.talrerex.droiddia.diagram.component.PreferencesActivity;
import com.talrerex.droiddia.dialogs.ArrowChooserActivity;
import com.talrerex.droiddia.dialogs.ExportDialog;
import com.talrerex.droiddia.dialogs.FileDialog;
import com.talrerex.droiddia.dialogs.InfoActivity;
import com.talrerex.droiddia.dialogs.NewSheetDialog;
import com.talrerex.droiddia.dialogs.SaveDialog;
import com.talrerex.droiddia.gallery.GridTestActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Registered as a shared-preference listener by openLinePreferences and openComponentPreferences
 * and unregistered again in onActivityResult, so preference edits reach preferenceTarget only
 * while a preference screen opened here is in use.
 */
public final class DiagramSheet implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Set to each line created by a connect gesture in onTouch; it is static and clearSheet does
	 * not reset it, so it outlives a sheet reload.
	 */
	public static LineObject lastLine = null;
	/**
	 * Created lazily by getInstance; the constructor is private.
	 */
	private static DiagramSheet instance = null;
	/**
	 * Sheet coordinate shown at the view's top-left corner; viewToSheet adds it after unscaling
	 * and sheetToView subtracts it before scaling. It goes negative when the visible area is wider
	 * or taller than the sheet, which centres the sheet in the view.
	 */
	public int offsetX, offsetY;
	public int viewWidth, viewHeight;
	/**
	 * Interaction mode as the code uses it: 1 ordinary selection, 3 waiting for the second shape
	 * of a new line, 4 a line is selected, 6 set by the top-right corner tap, 2 set by onDraw when
	 * nothing is selected, and 5 is put back to 1 when a drag ends.
	 */
	private int mode = 1;
	/**
	 * Shapes are re-sorted with Collections.sort after each z-index change made here, so list
	 * order is paint order: drawContent paints from the start of the list and selectAt searches
	 * from the end, letting the topmost shape win a hit.
	 */
	private ArrayList components = new ArrayList();
	/**
	 * Lines in insertion order; selectLineAt searches from the end, so the most recently added
	 * line wins when several are hit.
	 */
	private ArrayList lines = new ArrayList();
	/**
	 * selected is the shape currently hit; connectFrom is the first shape of a line being created
	 * in mode 3.
	 */
	private Shape selected = null, connectFrom = null;
	public LineObject selectedLine = null;
	/**
	 * Lines joined to the shape whose context menu is open, excluding ConnectedLine instances;
	 * drawContent skips them and drawOverlay paints them over everything else. Null rather than
	 * empty when there are none.
	 */
	private ArrayList highlightedLines = null;
	private boolean dragging = false;
	/**
	 * downX and downY hold the view point where a selection began; a later move of more than 10 px
	 * from it hides the menu. touchX and touchY hold the view point where the next added component
	 * is placed.
	 */
	private int downX, downY, touchX, touchY;
	/**
	 * Default sheet size in sheet units, also used when loadFile or loadFromStream reads 0 or no
	 * width or height.
	 */
	private int sheetWidth = 1280, sheetHeight = 800;
	public float zoom = 1.0f;
	/**
	 * zoomLevel is the signed step last set through setZoomLevel or setViewport and zoomDirection
	 * its sign. With a negative direction zoom holds the inverse factor, so each conversion
	 * multiplies where it would otherwise divide.
	 */
	public int zoomLevel = 0, zoomDirection = 1;
	/**
	 * Drawing view; getInstance replaces it when called with another view, and it is cast to
	 * DrawView where its context and activity are needed.
	 */
	public View view = null;
	/**
	 * Toggled by main menu action 103; controls grid drawing and snapping of added, dragged and
	 * loaded shapes.
	 */
	private boolean gridEnabled = true;
	public boolean rendering = false;
	/**
	 * infoPending makes the next pass-0 draw paint the start screen once; tapEnabled lets the next
	 * tap test the start screen icons, and handleFooterTap clears it.
	 */
	private boolean infoPending = true, tapEnabled = true;
	/**
	 * Sum of getType() over the components, kept by addComponent, removeComponent and clearSheet;
	 * when licenceFlagA + licenceFlagB is not 1771 and this exceeds 40, adding and cloning are
	 * refused with a LimitNotice.
	 */
	private int totalWeight = 0;
	// bounds of the four link icons on the start screen
	private int[][] hotspots = new int[4][4];
	/**
	 * Zoom factors indexed by the absolute zoom level. The corner buttons keep zoomStep within
	 * -7..7, and setZoom and zoomBy derive a step index from the nearest entry.
	 */
	private float[] zoomSteps = { 1.0f, 1.2f, 1.5f, 1.8f, 2.0f, 2.5f, 3.0f,
			3.5f, 4.0f, 4.5f, 5.0f, 5.5f, 6.0f, 6.5f, 7.0f, 7.5f, 8.0f };
	/**
	 * Visible area in sheet units: viewWidth or viewHeight divided by zoom, or multiplied when
	 * zoomDirection is negative. viewWidth is still 0 when this initialiser runs, so both start at
	 * 0 until a viewport is set.
	 */
	public int scaledWidth = viewWidth, scaledHeight = viewHeight;
	/**
	 * Signed step changed by the corner buttons and passed to setZoomLevel; setZoom and zoomBy
	 * also derive it from a free factor.
	 */
	private int zoomStep = 0;
	/**
	 * Pending ZoomResetTask scheduled one second after a corner zoom tap; each new tap cancels the
	 * old task first, so taps in quick succession leave a single pending task.
	 */
	private TimerTask resetTask = null;
	private Timer timer = new Timer();
	/**
	 * Last canvas handed to onTouch.
	 */
	Canvas canvas = null;
	public boolean needsLayout = false;
	/**
	 * Set when GridTestActivity is started to add a shape; it blocks another start from an
	 * action-1 touch until action 7 clears it.
	 */
	public boolean gridTestStarted = false;
	/**
	 * Set when an action 1 or 6 lands on a visible menu button.
	 */
	private boolean lineMarked = false;

	/**
	 * Finger distance recorded by action 9 and updated by each action 10; new distance over old is
	 * the pinch factor.
	 */
	private float lastPinchDistance = 0;

	/**
	 * Maps each loaded shape's uid to the shape so loadLine can resolve start_object and
	 * end_object. Created at the start of a load and nulled when it ends.
	 */
	private HashMap objectsByUid = new HashMap();
	/**
	 * Decoded image bytes keyed by bitmap name during a load; bitmap shapes look up their src
	 * here, so bitmaps must be read before components. Nulled after each load.
	 */
	private HashMap bitmapData = new HashMap();
	/**
	 * Shape or line whose settings the open preference screen edits; onSharedPreferenceChanged
	 * forwards each changed key to it.
	 */
	private PreferenceConfigurable preferenceTarget = null;
	/**
	 * Upper bound on width × height × 4 bytes for an export bitmap, 16,384,000. An oversize export
	 * shrinks both sides by the square root of the ratio: 4000 × 3000 needs 48,000,000 bytes, the
	 * factor is sqrt(0.3413) ≈ 0.584, giving 2336 × 1752.
	 */
	private double maxBitmapBytes = 1.6384E07;
	private EditText inputField;

	/**
	 * Requires DroidDiaActivity.instance to exist. Removes the stored save_file preference so a
	 * new session starts with no current file name, and empties both temporary directories.
	 */
	private DiagramSheet(View diaView) {
		super();
		view = diaView;
		inputField = new EditText(
				com.talrerex.droiddia.DroidDiaActivity.instance.getBaseContext());
		inputField.setWidth(100);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(com.talrerex.droiddia.DroidDiaActivity.instance
						.getApplicationContext());
		SharedPreferences.Editor ed = prefs.edit();
		ed.remove("save_file");
		ed.commit();
		clearTmpDir();
		clearTempFiles();
	}

	/**
	 * Tests the four screen corners, each a quarter circle of radius iconWidth around the corner
	 * point. Returns 0 after a zoom step or opening the main menu, 1 after starting
	 * GridTestActivity to add a shape, and -1 when no corner was hit or adding was refused.
	 */
	private int handleCornerTap(float evx, float evy, Canvas c) {
		int cornerTap = 0;
		View buttons = (View) view;
		int buttonR = DrawView.buttons.iconWidth;
		Log.d("button_r", "" + buttonR);
		if ((evx >= 0) && (evx < buttonR)
				&& (evy > (c.getHeight() - buttonR))
				&& (evy < c.getHeight())
				&& (isNear(evx, evy, 0, c.getHeight(), buttonR))) {
			if (resetTask != null) {
				resetTask.cancel();
				resetTask = null;
			}
			// Bottom-left zooms out: from step 0 to -1, setZoomLevel uses zoomSteps[1] = 1.2 with
			// direction -1, so scaledWidth becomes viewWidth × 1.2 and more of the sheet fits in
			// the view.
			zoomStep--;
			if (zoomStep < -7) {
				zoomStep = -7;
			}
			setZoomLevel(zoomStep, 1);
			drawContent(c, 1);
			resetTask = new ZoomResetTask(this);
			timer.schedule(resetTask, 1000);
			DrawView.buttons.state = 0;
		} else if ((evx > (c.getWidth() - buttonR)) && (evx < c.getWidth())
				&& (evy > (c.getHeight() - buttonR)) && (evy < c.getHeight())
				&& (isNear(evx, evy, c.getWidth(), c.getHeight(), buttonR))) {
			if (resetTask != null) {
				resetTask.cancel();
				resetTask = null;
			}
			// Bottom-right zooms in: at step 2 the factor is 1.5, so scaledWidth becomes viewWidth
			// / 1.5.
			zoomStep++;
			if (zoomStep > 7) {
				zoomStep = 7;
			}
			setZoomLevel(zoomStep, 1);
			drawContent(c, 1);
			resetTask = new ZoomResetTask(this);

			timer.schedule(resetTask, 1000);
			DrawView.buttons.state = 0;
		} else if ((evx > 0) && (evx < buttonR) && (evy > 0)
				&& (evy < buttonR) && (isNear(evx, evy, 0, 0, buttonR))) {
			DrawView.buttons.showMainMenu();
		} else if ((evx > (c.getWidth() - buttonR)) && (evy < buttonR)
				&& (isNear(evx, evy, c.getWidth(), 0, buttonR))) {
			// Top-right adds a shape: touchX and touchY move to the view centre so
			// addComponentAtCenter places it there, unless the licence-flag sum is not 1771 and
			// totalWeight is over 40, in which case a LimitNotice is posted and -1 returned.
			mode = 6;
			touchX = c.getWidth() >> 1;
			touchY = c.getHeight() >> 1;
			if (DroidDiaActivity.licenceFlagA + DroidDiaActivity.licenceFlagB != 1771
					&& totalWeight > 40) {
				view.post(new LimitNotice(this, LimitNotice.ADD_REFUSED));
				cornerTap = -1;
			} else {
				gridTestStarted = true;
				Intent intent = new Intent(
						com.talrerex.droiddia.DroidDiaActivity.instance,
						GridTestActivity.class);
				com.talrerex.droiddia.DroidDiaActivity.instance
						.startActivity(intent);
				cornerTap = 1;
			}
		} else {
			cornerTap = -1;
		}
		return cornerTap;
	}

	/**
	 * Creates the instance on the first call with a non-null view; later non-null views replace
	 * the stored one, and a null argument only reads the instance, which is null until then.
	 */
	public static DiagramSheet getInstance(View v) {
		if (instance == null) {
			if (v != null) {
				instance = new DiagramSheet(v);
			}
		} else {
			if (v != null) {
				instance.view = v;
			}
		}
		return instance;
	}

	/**
	 * Applies a free zoom factor clamped to 0.5..7. Below 1 it stores the inverse with direction
	 * -1 and picks the largest step strictly below it: z = 0.5 gives 2.0, the scan passes 2.0 and
	 * stops at 1.8, index 3, so zoomStep = -3. From 1 up it picks the first step above z: z = 2.0
	 * gives index 5 (2.5). zoomLevel is left unchanged.
	 */
	private void setZoom(float z) {
		if (z < 0.5) {
			z = 0.5f;
		} else if (z > 7.0f) {
			z = 7.0f;
		}
		if (z < 1) {
			zoomDirection = -1;
			zoom = 1.0f / z;
			float iz = 1.0f / z;
			zoomStep = 0;
			for (int i = zoomSteps.length - 1; i >= 0; i--) {
				if (zoomSteps[i] < iz) {
					zoomStep = -i;
					break;
				}
			}
		} else {
			zoomDirection = 1;
			zoom = z;
			zoomStep = zoomSteps.length - 1;
			for (int i = 0; i < zoomSteps.length; i++) {
				if (zoomSteps[i] > z) {
					zoomStep = i;
					break;
				}
			}
		}
		// Shapes get thickness 0 and lines rescale before the viewport is recomputed with the new
		// factor.
		Shape s = null;
		Iterator i = components.iterator();
		while (i.hasNext()) {

			s = (Shape) i.next();
			s.setThickness(0);
		}
		Iterator l = lines.iterator();
		LineObject lo = null;
		while (l.hasNext()) {
			lo = (LineObject) l.next();
			lo.rescale();
		}
		recomputeViewport();
	}

	/**
	 * Multiplies the current effective factor by a pinch ratio, then applies it as setZoom does
	 * but with thickness 1. The effective factor is zoom, or 1/zoom when zoomed out: direction -1
	 * with zoom 1.5 is 0.667, a ratio of 1.2 gives 0.8, which stores zoom 1.25 with direction -1.
	 */
	private void zoomBy(float z, int alter) {
		z = ((zoomDirection < 0 ? 1 / zoom : zoom)) * z;
		if (z < 0.5) {
			z = 0.5f;
		} else if (z > 7.0f) {
			z = 7.0f;
		}
		if (z < 1) {
			zoomDirection = -1;
			zoom = 1.0f / z;
			float iz = 1.0f / z;
			zoomStep = 0;
			for (int i = zoomSteps.length - 1; i >= 0; i--) {
				if (zoomSteps[i] < iz) {
					zoomStep = -i;
					break;
				}
			}
		} else {
			zoomDirection = 1;
			zoom = z;
			zoomStep = zoomSteps.length - 1;
			for (int i = 0; i < zoomSteps.length; i++) {
				if (zoomSteps[i] > z) {
					zoomStep = i;
					break;
				}
			}
		}
		Shape s = null;
		Iterator i = components.iterator();
		while (i.hasNext()) {

			s = (Shape) i.next();
			s.setThickness(1);
		}
		Iterator l = lines.iterator();
		LineObject lo = null;
		while (l.hasNext()) {
			lo = (LineObject) l.next();
			lo.rescale();
		}
		recomputeViewport();
	}

	/**
	 * Builds the shape context menu and places it beside the shape. FreeText and FreeText2 get the
	 * text menu without resize and preference buttons; a MenuOwner builds its own. Button ids are
	 * handleMenuAction codes: 1 clone, 2 resize, 3 z-order, 4 text, 5 preferences, 6 delete, 7
	 * close, 8 new line. objX and objY are view pixels, objWidth and objHeight scaled sizes.
	 */
	private void showContextMenu(int objX, int objY, int objWidth,
			int objHeight, int touchX, int touchY) {
		final int CONTEXT_MENU_SHAPE = 1;
		final int CONTEXT_MENU_TEXT = 2;
		int menu = CONTEXT_MENU_SHAPE;
		if ((selected instanceof FreeText) || (selected instanceof FreeText2)) {
			menu = CONTEXT_MENU_TEXT;
		}
		MenuPanel buttons = DrawView.buttons;
		Shape sel = selected;
		int vw = viewWidth;
		int vh = viewHeight;
		if (sel instanceof MenuOwner) {
			MenuOwner d = (MenuOwner) sel;
			buttons.currentMenu = d.buildMenu(menu, buttons.style);
		} else {
			ButtonGrid menuGrid = null;
			switch (menu) {

			case CONTEXT_MENU_SHAPE: {
				menuGrid = new ButtonGrid(3, 3);
				menuGrid.setDensity(buttons.style);
				menuGrid.setButton(0, 0, 1, "ui_button_clone");
				menuGrid.setButton(1, 0, 2, "ui_button_resize");
				menuGrid.setButton(2, 0, 3, "ui_button_zindex");
				menuGrid.setButton(0, 1, 4, "ui_button_text");
				menuGrid.setButton(1, 1, 5, "ui_button_preference");
				menuGrid.setButton(2, 1, 8, "ui_button_line");
				menuGrid.setButton(1, 2, 6, "ui_button_delete");
				menuGrid.setButton(2, 2, 7, "ui_button_no");
				menuGrid.loadAndLayout();
				buttons.currentMenu = menuGrid;
				break;
			}
			case CONTEXT_MENU_TEXT: {
				menuGrid = new ButtonGrid(3, 3);
				menuGrid.setDensity(buttons.style);
				menuGrid.setButton(0, 0, 1, "ui_button_clone");
				menuGrid.setButton(1, 0, 3, "ui_button_zindex");
				menuGrid.setButton(0, 1, 4, "ui_button_text");
				menuGrid.setButton(1, 1, 8, "ui_button_line");
				menuGrid.setButton(1, 2, 6, "ui_button_delete");
				menuGrid.setButton(2, 2, 7, "ui_button_no");
				menuGrid.loadAndLayout();
				buttons.currentMenu = menuGrid;
				break;
			}
			}
			buttons.currentMenu.loadAndLayout();
		}
		// Default place is just above the shape's top-right corner: objX 100, objWidth 50 and
		// cellWidth 60 give offsetX 100 + 50 - 30 + 10 = 130. If the menu would pass the right
		// edge it moves left of the shape, then both axes are kept inside the view using 0.85 of a
		// cell height as top and bottom margin.
		buttons.offsetY = objY - buttons.currentMenu.cellHeight - 10;
		buttons.offsetX = objX + objWidth - buttons.currentMenu.cellWidth
				/ 2 + 10;
		if (buttons.offsetX + buttons.currentMenu.contentWidth
				+ buttons.currentMenu.cellWidth * 0.4 > vw) {
			buttons.offsetX = objX - buttons.currentMenu.contentWidth
					- 10;
		}

		if (buttons.offsetX < 0) {
			buttons.offsetX = 10;
		}
		if (buttons.offsetY - buttons.currentMenu.cellHeight * 0.85 < 0) {
			buttons.offsetY = (int) (buttons.currentMenu.cellHeight * 0.85);
		}
		if (buttons.offsetY + buttons.currentMenu.contentHeight
				+ buttons.currentMenu.cellHeight * 0.85 > vh) {
			buttons.offsetY = (int) (vh - (buttons.currentMenu.contentHeight + buttons.currentMenu.cellHeight * 0.85));
		}

		buttons.currentMenu.setOffset(buttons.offsetX, buttons.offsetY);

		// The shape becomes the panel listener, and state 1 marks the context menu, which onDraw
		// maps to the close button at cell (2,2).
		buttons.listener = sel;
		buttons.state = 1;
		// Collects lines joined to the shape so drawOverlay paints them above it while the menu is
		// open; ConnectedLine instances are left out.
		highlightedLines = new ArrayList();
		Iterator i = lines.iterator();
		while (i.hasNext()) {
			LineObject lo = (LineObject) i.next();
			if (lo.isConnectedTo(selected)
					&& !(lo instanceof ConnectedLine)) {
				highlightedLines.add(lo);
				lo.highlighted = true;
			}
		}
		if (highlightedLines.size() == 0) {
			highlightedLines = null;
		}
	}

	/**
	 * Appends without a duplicate check; paint order follows insertion.
	 */
	private void addLine(LineObject lo) {
		lines.add(lo);
	}

	/**
	 * Decodes the Base64 text with the CRLF flag and stores the bytes under the bitmap name; a
	 * repeated name replaces the earlier bytes.
	 */
	private void storeBitmap(String bitmapName, String bd) {
		byte[] data = Base64.decode(bd, Base64.CRLF);
		bitmapData.put(bitmapName, data);
	}

	/**
	 * Builds a line from its JSON and the shapes registered under start_object and end_object in
	 * objectsByUid, so components must be loaded first. A missing line_type is reported and
	 * treated as 0, a plain LineObject; 1 makes a ConnectedLine. A missing start_object or
	 * end_object name drops the line with a printed stack trace.
	 */
	private void loadLine(JSONObject json) {
		String startName;
		try {
			startName = json.getString("start_object");
			String endName = json.getString("end_object");
			Shape start = (Shape) objectsByUid.get(startName);
			Shape end = (Shape) objectsByUid.get(endName);
			int lineType = 0;
			try {
				lineType = json.getInt("line_type");
			} catch (org.json.JSONException e) {
				e.printStackTrace();
			}
			LineObject lo = null;
			switch (lineType) {
			case 0:
				lo = LineObject.fromJson(json, start, end, this);
				break;
			case 1:
				lo = ConnectedLine.fromJson2(json, start, end, this);
				break;

			default:
				lo = null;
				break;
			}
			addLine(lo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when the Euclidean distance between the two points is strictly less than r.
	 */
	private static boolean isNear(float x1, float y1, float x2, float y2, int r) {
		return (Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2)) < r);
	}

	/**
	 * Runs one menu button id against target and returns true when the caller should redraw. Ids
	 * 100 to 110 come from the main menu, 1 to 8 from the shape context menu, 21 to 33 from its
	 * submenus and 81 to 88 from the line menus; 0 and unknown ids return false. Submenus store
	 * previousMenu so their close buttons can restore it. Actions that open a preference screen or
	 * end the process return false.
	 */
	private boolean handleMenuAction(Shape target, int action) {

		boolean handled = true;
		MenuPanel panel = null;
		ButtonGrid menu = null;
		int[] invOffset = null;
		String text;
		switch (action) {
		// main menu
		case 100: {
			// Request codes 400, 300, 199, 198 and 1 go to startActivityForResult;
			// onActivityResult here acts on 198 and 199.
			Intent i = new Intent(
					com.talrerex.droiddia.DroidDiaActivity.instance,
					NewSheetDialog.class);
			com.talrerex.droiddia.DroidDiaActivity.instance.startActivityForResult(i,
					400);
			DrawView.buttons.state = 0;
			return handled;
		}
		case 101: {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(com.talrerex.droiddia.DroidDiaActivity.instance);
			// The file dialog starts in the directory of the last opened file, or the root when
			// none was stored, and lists .dia and .ddia files.
			String filePath = prefs.getString("save_path", "/");
			Intent i = new Intent(
					com.talrerex.droiddia.DroidDiaActivity.instance,
					FileDialog.class);
			Bundle b = new Bundle();
			b.putString("fileFilter", ".dia;.ddia");
			b.putString("path", filePath);
			i.putExtras(b);
			com.talrerex.droiddia.DroidDiaActivity.instance.startActivityForResult(i,
					300);
			DrawView.buttons.state = 0;
			return handled;
		}
		case 102: {
			Intent i = new Intent(
					com.talrerex.droiddia.DroidDiaActivity.instance,
					SaveDialog.class);
			com.talrerex.droiddia.DroidDiaActivity.instance.startActivity(i);
			DrawView.buttons.state = 0;
			return handled;
		}
		case 103: {
			// Only flips the flag; shapes already placed are not re-snapped.
			gridEnabled = !gridEnabled;
			DrawView.buttons.state = 0;
			return handled;
		}
		case 104: {
			Intent i = new Intent(((DrawView) view).context,
					MainPreferenceActivity.class);
			((DrawView) view).activity.startActivityForResult(i, 199);
			DrawView.buttons.state = 0;
			return handled;
		}
		case 105: {
			DrawView.buttons.state = 0;
			return handled;
		}
		case 107: {
			com.talrerex.droiddia.DroidDiaActivity.instance.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			// false - to prevent redrawing screen
			return false;
		}
			// sub menu
		case 110: {
			DrawView.buttons.state = 0;
			Intent i = new Intent(view.getContext(), InfoActivity.class);
			com.talrerex.droiddia.DroidDiaActivity.instance.startActivity(i);
			// Showing the info screen re-arms the start screen: the next pass-0 draw paints it
			// again and its icons accept another tap.
			infoPending = true;
			tapEnabled = true;
			return handled;
		}
		case 109: {

			Intent i = new Intent(
					com.talrerex.droiddia.DroidDiaActivity.instance,
					ExportDialog.class);
			DroidDiaActivity.instance.startActivity(i);
			DrawView.buttons.state = 0;
			return handled;
		}
		case 106: {
			DrawView.buttons.showConfirmMenu();
			return handled;
		}
		case 108: {
			panel = DrawView.buttons;
			// Restores the previous menu and sets state 10, which the next onDraw resets to 0.
			panel.offsetX = panel.previousMenu.offsetX;
			panel.offsetY = panel.previousMenu.offsetY;
			panel.currentMenu = panel.previousMenu;
			panel.state = 10;
			return handled;
		}
		// sheet - context menu
		case 1: {
			// Cloning follows the same limit as adding. The copy goes through addComponent, and
			// the original loses its hit mark and selection.
			if (target != null) {
				if (DroidDiaActivity.licenceFlagA + DroidDiaActivity.licenceFlagB != 1771
						&& totalWeight > 40) {
					view.post(new LimitNotice(this, LimitNotice.CLONE_REFUSED));
				} else {
					addComponent(target.copy());
					target.setHit(false);
					selected = null;
				}
			}
			DrawView.buttons.state = 0;
			return handled;
		}
		case 2: {
			// Opens the resize submenu over the context menu. pos is where button 2 sits in the
			// current menu and invOffset the focus cell of the new one, so the new menu shifts by
			// pos - invOffset: pos (120, 0) with invOffset (60, 60) moves it 60 right and 60 up,
			// putting its focus button over the tapped one. panel.fontSize receives the unit label
			// the submenu shows.
			if (selected != null) {
				panel = DrawView.buttons;
				String caption = selected.getUnitLabel();
				if (panel.listener instanceof MenuOwner) {
					MenuOwner d = (MenuOwner) panel.listener;
					menu = d.buildMenu(2, panel.style);
				}
				if (menu == null) {
					menu = new ButtonGrid(4, 3);
					menu.setDensity(panel.style);
					menu.setButton(2, 0, 21, "ui_button_resize_vertical_add");
					menu.setButton(0, 1, 23, "ui_button_resize_horizontal_sub");
					menu.setButton(1, 1, -1, "ui_button_resize");
					menu.setButton(2, 1, 24, "ui_button_resize_horizontal_add");
					menu.setButton(1, 2, 22, "ui_button_resize_vertical_sub");
					menu.setButton(2, 2, 25, "ui_button_empty");
					menu.setButton(3, 2, 26, "ui_button_no");
					menu.loadAndLayout();
				}
				invOffset = menu.getFocusPosition();
				int[] pos = panel.currentMenu.findPosition(2);
				menu.setOffset(panel.offsetX + (pos[0] - invOffset[0]),
						panel.offsetY + (pos[1] - invOffset[1]));
				panel.offsetX += pos[0] - invOffset[0];
				panel.offsetY += pos[1] - invOffset[1];
				panel.previousMenu = panel.currentMenu;
				panel.currentMenu = menu;
				panel.state = 2;
				panel.fontSize = caption;
			}
			return handled;
		}
		case 3: {
			panel = DrawView.buttons;
			menu = new ButtonGrid(2, 3);
			menu.setDensity(panel.style);
			menu.setButton(1, 0, 31, "ui_button_zindex_add");
			menu.setButton(0, 1, -1, "ui_button_zindex");
			menu.setButton(0, 2, 32, "ui_button_zindex_sub");
			menu.setButton(1, 2, 33, "ui_button_no");
			menu.loadAndLayout();
			invOffset = menu.getFocusPosition();
			int[] pos = panel.currentMenu.findPosition(3);
			menu.setOffset(panel.offsetX + (pos[0] - invOffset[0]),
					panel.offsetY + (pos[1] - invOffset[1]));
			panel.offsetX += pos[0] - invOffset[0];
			panel.offsetY += pos[1] - invOffset[1];
			panel.previousMenu = panel.currentMenu;
			panel.currentMenu = menu;
			panel.state = 3;
			return handled;
		}
		case 4: {
			// Editing text and preferences open an activity, so no redraw is requested.
			openComponentPreferences(true);
			return false;
		}

		case 5: {
			openComponentPreferences(false);
			return false;
		}
		// Delete asks for confirmation: yes is 27, no is 29, placed like the resize submenu and
		// marked state 4.
		case 6: {
			panel = DrawView.buttons;
			menu = new ButtonGrid(2, 3);
			menu.setDensity(panel.style);
			menu.setButton(1, 0, 27, "ui_button_yes");
			menu.setButton(0, 1, -1, "ui_button_delete");
			menu.setButton(0, 2, 29, "ui_button_no");
			menu.loadAndLayout();
			invOffset = menu.getFocusPosition();
			int[] pos = panel.currentMenu.findPosition(6);
			menu.setOffset(panel.offsetX + (pos[0] - invOffset[0]),
					panel.offsetY + (pos[1] - invOffset[1]));
			panel.offsetX += pos[0] - invOffset[0];
			panel.offsetY += pos[1] - invOffset[1];
			panel.previousMenu = panel.currentMenu;
			panel.currentMenu = menu;
			panel.state = 4;
			return handled;
		}
		case 7: {
			DrawView.buttons.state = 0;
			// menu canceled
			if (selected != null) {
				selected.setHit(false);
				selected = null;
			}
			// Cancelling the menu also leaves connect mode.
			mode = 1;
			return handled;
		}
		case 8: {
			// Starts connect mode with the selected shape as the first end; the next action 1 or 4
			// that hits a shape creates the line in onTouch. Sound and vibration follow
			// AppSettings.
			mode = 3;
			if (selected != null) {
				AppSettings settings = AppSettings.getInstance();
				if (settings.soundEnabled) {
					ActionHelper.getInstance().playSound();
				}
				if (settings.vibrationEnabled) {
					DrawView.vibrator.vibrate(30);
				}
				connectFrom = selected;
				synchronized (this) {
					Toast mes = Toast
							.makeText(
									view.getContext(),
									"touch long on second object to connect line",
									20);

					mes.setGravity(Gravity.CENTER, 0, 0);
					mes.show();
					DrawView.buttons.state = 0;
					return handled;
				}
			}
			return handled;
		}
		case 21: {
			// Resize steps pass plus or minus the shape's current unit value; 21 and 22 change
			// height, 23 and 24 width. ConnectedLines starting at the shape then recompute their
			// junction. With no selection the case breaks and returns false.
			if (selected != null) {
				selected.setHeight(selected.getUnitValue());
				detachLinesFrom(selected);
				return handled;
			}
			break;
		}
		case 22: {
			if (selected != null) {
				selected.setHeight(-selected.getUnitValue());
				detachLinesFrom(selected);
				return handled;
			}
			break;
		}
		case 23: {
			if (selected != null) {
				selected.setWidth(-selected.getUnitValue());
				detachLinesFrom(selected);
				return handled;
			}
			break;
		}
		case 24: {
			if (selected != null) {
				selected.setWidth(selected.getUnitValue());
				detachLinesFrom(selected);
				return handled;
			}
			break;
		}
		case 25: {
			if (selected != null) {
				// Cycles the resize unit and shows its label; state 2 keeps the resize submenu up.
				text = selected.nextUnit();
				MenuPanel dmenu = DrawView.buttons;
				dmenu.fontSize = text;
				dmenu.state = 2;
				return handled;
			}
			break;
		}
		case 26: {
			// Closes the resize submenu back to the context menu, state 1, and recomputes
			// junctions once more.
			panel = DrawView.buttons;
			panel.offsetX = panel.previousMenu.offsetX;
			panel.offsetY = panel.previousMenu.offsetY;
			panel.currentMenu = panel.previousMenu;
			panel.state = 1;
			detachLinesFrom(selected);
			return handled;
		}
		case 27: {
			if (selected != null) {
				// removeComponent also drops each line joined to the shape.
				removeComponent(selected);
				selected = null;
			}
			DrawView.buttons.state = 0;
			return handled;
		}
		case 29: {
			panel = DrawView.buttons;
			panel.offsetX = panel.previousMenu.offsetX;
			panel.offsetY = panel.previousMenu.offsetY;
			panel.currentMenu = panel.previousMenu;
			// 1 - show context menu
			panel.state = 1;
			return handled;
		}
		case 31: {
			// Raising or lowering moves the shape past its nearest overlapping neighbour only;
			// shapes that don't overlap it keep their order.
			if (selected != null) {
				raiseZIndex(selected);
				Collections.sort(components);
				return handled;
			}
			break;
		}
		case 32: {
			if (selected != null) {
				lowerZIndex(selected);
				Collections.sort(components);
				return handled;
			}
			break;
		}
		case 33: {
			panel = DrawView.buttons;
			panel.offsetX = panel.previousMenu.offsetX;
			panel.offsetY = panel.previousMenu.offsetY;
			panel.currentMenu = panel.previousMenu;
			// 1 - show context menu
			panel.state = 1;
			return handled;
		}
		case 81: {
			DrawView.buttons.state = 0;
			// menu canceled
			if (selectedLine != null) {
				selectedLine.setSelected(false);
				selectedLine.selectedPointIndex = -1;
				selectedLine.insertIndex = -1;
				selectedLine = null;
			}
			mode = 1;
			return handled;
		}
		case 82: {
			panel = DrawView.buttons;
			// Line delete confirmation: yes is 86, no is 87, shown in state 6.
			menu = new ButtonGrid(2, 3);
			menu.setDensity(panel.style);
			menu.setButton(1, 0, 86, "ui_button_yes");
			menu.setButton(0, 1, -1, "ui_button_delete");
			menu.setButton(0, 2, 87, "ui_button_no");
			menu.loadAndLayout();
			invOffset = menu.getFocusPosition();
			int[] pos = panel.currentMenu.findPosition(82);
			menu.setOffset(panel.offsetX + (pos[0] - invOffset[0]),
					panel.offsetY + (pos[1] - invOffset[1]));
			panel.offsetX += pos[0] - invOffset[0];
			panel.offsetY += pos[1] - invOffset[1];
			panel.previousMenu = panel.currentMenu;
			panel.currentMenu = menu;
			panel.state = 6;
			return handled;
		}
		case 83: {
			if (selectedLine != null) {
				// Adds a point midway on the selected line, then releases the line.
				selectedLine.insertMidpoint();
				selectedLine.deselectObjects();
				selectedLine = null;
				selectedLine = null;
			}
			DrawView.buttons.state = 0;
			return handled;
		}
		case 84: {
			if (selectedLine != null) {
				selectedLine.removePoint();
				selectedLine.deselectObjects();
				selectedLine = null;
				selectedLine = null;
			}
			DrawView.buttons.state = 0;
			return handled;
		}
		case 85: {
			if (selectedLine != null) {
				openLinePreferences(false);
				return false;
			}
			break;
		}
		case 86: {
			DrawView.buttons.state = 0;
			if (selectedLine != null) {
				// Clears the selection flag before the line leaves the list.
				selectedLine.setSelected(false);
			}
			LineObject lo = selectedLine;
			lines.remove(lo);
			DrawView.buttons.state = 0;
			selectedLine = null;
			return handled;
		}
		case 87: {
			// cancel operation - restored previous menu
			panel = DrawView.buttons;
			panel.offsetX = panel.previousMenu.offsetX;
			panel.offsetY = panel.previousMenu.offsetY;
			panel.currentMenu = panel.previousMenu;
			panel.state = 5;
			return handled;
		}
		case 88: {
			// 88 stores the line settings as defaults; the case breaks, so false is returned and
			// no redraw follows.
			if (selectedLine != null) {
				openLinePreferences(true);
			}
			break;
		}
		default:
			break;
		}
		return false;
	}

	/**
	 * Reads a .ddia document as a stream. Top-level names are compared in lower case: filetype is
	 * read and dropped, bitmaps fills bitmapData and sheet builds components and lines. bitmaps
	 * must come before sheet for bitmap shapes to find their data, the order saveToStream writes.
	 * Returns false after an IOException or JSONException; other exceptions reach the caller.
	 */
	private boolean loadFromReader(JsonReader reader) {
		boolean result = false;
		String name;
		objectsByUid = new HashMap();

		try {
			reader.beginObject();
			while (reader.hasNext()) {
				name = reader.nextName().toLowerCase();
				if (name.equals("filetype")) {
					reader.nextString();
				} else if (name.equals("bitmaps")) {
					readBitmaps(reader);
				} else if (name.equals("sheet")) {
					parseSheet(reader);
				}
			}
			reader.endObject();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Reads a whole JSON file into memory after clearing the sheet and parses it with JSONTokener;
	 * the first value must be an object with a bitmaps array. A JSONException stops parsing where
	 * it happens and keeps what was already added; the viewport is then reset to the drawing
	 * bitmap at zoom level 0 and true returned. Any other exception returns false. Both lookup
	 * maps are nulled afterwards.
	 */
	private boolean loadFromStream(InputStream is) {
		clearSheet();
		byte[] buf = new byte[10240];
		objectsByUid = new HashMap();
		boolean result = false;
		StringBuffer jsonText = new StringBuffer();
		try {
			boolean finished = false;
			int readed;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while (finished == false) {
				// A read of 0 or -1 bytes ends the loop.
				readed = is.read(buf);
				if (readed <= 0) {
					finished = true;
				} else {
					bytes.write(buf, 0, readed);
				}
			}
			is.close();
			// The bytes are decoded as UTF-8 in one piece, so a multi-byte character split across
			// two reads stays intact.
			jsonText.append(new String(bytes.toByteArray(), "UTF-8"));
			JSONTokener jt = new JSONTokener(jsonText.toString());
			try {
				JSONObject jo = null;
				JSONArray bitmaps;
				bitmapData = new HashMap();
				jo = (JSONObject) jt.nextValue();
				// saveToStream writes bitmaps and sheet in one object; older files hold two values.
				JSONObject head = jo;
				bitmaps = jo.getJSONArray("bitmaps");

				int length = bitmaps.length();
				for (int i = 0; i < length; i++) {
					jo = (JSONObject) bitmaps.get(i);
					if (jo != null) {
						storeBitmap(jo.getString("name"), jo.getString("data"));
					}
				}

				jo = head.has("sheet") ? head : (JSONObject) jt.nextValue();
				jo = jo.getJSONObject("sheet");
				// optInt yields 0 for a missing size, which falls back to 1280 × 800.
				sheetWidth = jo.optInt("width");
				sheetHeight = jo.optInt("height");
				if (sheetWidth == 0) {
					sheetWidth = 1280;
				}
				if (sheetHeight == 0) {
					sheetHeight = 800;
				}
				// Components load before lines, since loadLine resolves line ends through
				// objectsByUid.
				JSONArray objects = jo.getJSONArray("components");
				for (int i = 0; i < objects.length(); i++) {
					addComponentFromJson(objects.getJSONObject(i));
				}

				objects = jo.getJSONArray("lines");
				for (int i = 0; i < objects.length(); i++) {
					loadLine(objects.getJSONObject(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			offsetX = 0;
			offsetY = 0;
			viewWidth = DrawingCanvas.bitmap.getWidth();
			viewHeight = DrawingCanvas.bitmap.getHeight();
			scaledWidth = viewWidth;
			scaledHeight = viewHeight;
			setZoomLevel(0, 0);

			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			objectsByUid = null;
			bitmapData = null;
		}

		return result;
	}

	/**
	 * Renumbers z-index as 0, 10, 20 and so on in list order and sorts again. The gaps let
	 * raiseZIndex and lowerZIndex place a shape by plus or minus 1: a shape set to 21 sorts
	 * between 20 and 30 and is renumbered by the next call.
	 */
	private void reindexComponents() {
		Shape s;
		int z = 0;
		Iterator<Shape> iterator = components.iterator();
		while (iterator.hasNext()) {
			s = iterator.next();
			s.setZIndex(z);
			z += 10;
		}
		Collections.sort(components);
	}

	/**
	 * Rescales shapes at thickness 0 and all lines, then recomputes the viewport at the current
	 * zoom; zoomDir is not read.
	 */
	private void refreshLayout(int zoomDir) {
		Shape s = null;
		Iterator i = components.iterator();
		while (i.hasNext()) {

			s = (Shape) i.next();
			s.setThickness(0);
		}
		Iterator l = lines.iterator();
		LineObject lo = null;
		while (l.hasNext()) {
			lo = (LineObject) l.next();
			lo.rescale();
		}
		recomputeViewport();
	}

	/**
	 * Adds a shape, restores z order, snaps it when the grid is on and adds its type to
	 * totalWeight. Callers that want the shape in front call placeOnTop afterwards.
	 */
	private void addComponent(Shape s) {
		components.add(s);
		Collections.sort(components);
		reindexComponents();
		if (gridEnabled == true) {
			s.snapToGrid();
		}
		totalWeight += s.getType();
	}

	/**
	 * Reads the sheet object from the stream. Each component object is copied into a JSONObject
	 * and re-tokenised from its text, so it reaches the same factories as the JSONTokener path.
	 * Unknown names are skipped. Lines resolve shapes loaded before them, so components must
	 * precede lines, as saveToStream writes them.
	 */
	private void parseSheet(JsonReader reader) throws IOException, JSONException {
		reader.beginObject();
		String name;
		while (reader.hasNext()) {
			name = reader.nextName().toLowerCase();
			if (name.equals("width")) {
				sheetWidth = reader.nextInt();
			} else if (name.equals("height")) {
				sheetHeight = reader.nextInt();
			} else if (name.equals("components")) {
				reader.beginArray();
				String line;
				while (reader.hasNext()) {
					line = readJsonObject(reader).toString();
					JSONTokener jt = new JSONTokener(line);
					JSONObject jo = (JSONObject) jt.nextValue();
					addComponentFromJson(jo);
				}
				reader.endArray();
			} else if (name.equals("lines")) {
				parseLines(reader);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
	}

	/**
	 * Loads a JSON file by path. save_path and save_file are stored before reading, so they name
	 * the file even when parsing fails. The file is read while available() reports bytes. IO
	 * errors only print; other exceptions, for instance a first value that is not an object, also
	 * show a wrong-format toast. The maps are nulled in every case.
	 */
	private void loadFile(String fileName) {
		clearSheet();
		byte[] buf = new byte[10240];
		objectsByUid = new HashMap();
		StringBuffer jsonText = new StringBuffer();
		File f = new File(fileName);

		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(DiagramSheet.getInstance(null).view.getContext());
			SharedPreferences.Editor ed = prefs.edit();
			ed.putString("save_path", f.getParent());
			ed.putString("save_file", f.getName());
			ed.commit();
			FileInputStream is = new FileInputStream(f);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while (is.available() > 0) {
				int readed = is.read(buf);
				bytes.write(buf, 0, readed);
			}
			is.close();
			jsonText.append(new String(bytes.toByteArray(), "UTF-8"));
			JSONTokener jt = new JSONTokener(jsonText.toString());
			try {
				JSONObject jo = null;
				JSONArray bitmaps = null;
				bitmapData = new HashMap();
				jo = (JSONObject) jt.nextValue();
				// saveToStream writes bitmaps and sheet in one object; older files hold two values.
				JSONObject head = jo;
				bitmaps = jo.getJSONArray("bitmaps");

				int length = bitmaps.length();
				for (int i = 0; i < length; i++) {
					jo = (JSONObject) bitmaps.get(i);
					if (jo != null) {
						storeBitmap(jo.getString("name"), jo.getString("data"));
					}
				}

				jo = head.has("sheet") ? head : (JSONObject) jt.nextValue();
				jo = jo.getJSONObject("sheet");
				sheetWidth = jo.optInt("width");
				sheetHeight = jo.optInt("height");
				if (sheetWidth == 0) {
					sheetWidth = 1280;
				}
				if (sheetHeight == 0) {
					sheetHeight = 800;
				}
				JSONArray objects = jo.getJSONArray("components");
				for (int i = 0; i < objects.length(); i++) {
					addComponentFromJson(objects.getJSONObject(i));
				}

				objects = jo.getJSONArray("lines");
				for (int i = 0; i < objects.length(); i++) {
					loadLine(objects.getJSONObject(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			offsetX = 0;
			offsetY = 0;
			viewWidth = DrawingCanvas.bitmap.getWidth();
			viewHeight = DrawingCanvas.bitmap.getHeight();
			scaledWidth = viewWidth;
			scaledHeight = viewHeight;
			setZoomLevel(0, 0);

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			synchronized (this) {
				Toast mes = Toast
						.makeText(
								view.getContext(),
								"File cannot be load! Wrong format.\r\nYou can send this file to us for test.",
								40);

				mes.setGravity(Gravity.CENTER, 0, 0);
				mes.show();
			}
		} finally {
			objectsByUid = null;
			bitmapData = null;
		}

	}

	/**
	 * Creates one shape from its type string through the matching factory, adds it and registers
	 * it under uid for loadLine. An unknown type or a null factory result adds nothing. Bitmap
	 * types pass the bytes stored under src, null when that name was not read. A JSONException,
	 * such as a missing type, skips the component; a missing uid throws after the shape was added,
	 * so it stays on the sheet without a uid entry.
	 */
	private void addComponentFromJson(JSONObject json) {
		try {
			Shape s = null;
			String type = json.getString("type");
			if (type.equals("bitmap")) {
				s = BitmapObject.fromJson(json,
						(byte[]) bitmapData.get(json.getString("src")), this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}

			} else if (type.equals("custom_bitmap")) {
				s = BitmapObject.fromCustomJson(json,
						(byte[]) bitmapData.get(json.getString("src")), this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("diamond")) {
				s = DiamondObject.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("ellipse")) {
				s = EllipseObject.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("rectangle")) {
				s = RectangleObject.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("free_text")) {
				s = FreeText.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-delay")) {
				s = FlowDelay.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-extract")) {
				s = ExtractShape.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-tape")) {
				s = ProcessShape2.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-subroutine")) {
				s = SubroutineShape.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-process")) {
				s = ProcessShape.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-preparation")) {
				s = FlowPreparationWidget.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-alt.process")) {
				s = RoundedRectShape.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-manual")) {
				s = FlowManualOperation.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-manual")) {
				s = DataIoShape.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-doc")) {
				s = TextShape.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-display")) {
				s = FlowDisplay.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-dataio")) {
				s = DataIoShape.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-manual.inp")) {
				s = FlowPredefinedProcess.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-card")) {
				s = CutCornerRectShape.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-sum")) {
				s = ConnectorShape2.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-or")) {
				s = GridShapeWidget.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-merge")) {
				s = FlowMerge.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-off.page")) {
				s = FlowOffPageWidget.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-connector")) {
				s = ConnectorShape.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-terminator")) {
				s = TerminatorShape.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-decision")) {
				s = FlowDecision.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-int.storage")) {
				s = StorageShape.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-database")) {
				s = DatabaseShape.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-direct.access")) {
				s = FlowDirectAccess.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-stored.data")) {
				s = StoredDataShape.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-seq.access")) {
				s = AccessShape.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-sort")) {
				s = DecisionShape.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("flw-collate")) {
				s = CollateShape.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("arw-double-hor")) {
				// arrows
				s = RoundRectElement.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("arw-up")) {
				s = ResizableShape2.parse(json, this);
				if (s != null) {

					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("arw-down")) {
				s = GridShape.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("arw-left")) {
				s = ResizableShape.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("arw-right")) {
				s = RightArrow.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("arw-crn-down-left")) {
				s = LShape.parse(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("arw-crn-down-right")) {
				s = ArrowCornerShape.parse(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("arw-crn-up-left")) {
				s = CornerShape.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("arw-crn-up-right")) {
				s = BracketShape.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("arw-cross-down")) {
				s = ArrowDownShape.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("arw-cross-left")) {
				s = ArrowCrossLeft.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("arw-cross-quad")) {
				s = ArrowCrossQuad.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("arw-cross-right")) {
				s = ArrowCrossRightShape.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("arw-cross-up")) {
				s = ArrowCrossUpShape.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("arw-pipe-hrz")) {
				s = ResizableRectShape.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("arw-pipe-ver")) {
				s = RectangleShape2.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("arw-tail-down")) {
				s = ArrowDownShape2.fromJson(json, this);
				if (s != null) {
					addComponent(s);

					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("arw-tail-left")) {
				s = ArrowLeftShape.fromJson(json, this);
				if (s != null) {

					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("arw-tail-right")) {
				s = ArrowTailRight.fromJson(json, this);
				if (s != null) {

					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("arw-tail-up")) {
				s = ArrowPlain.fromJson(json, this);
				if (s != null) {

					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("bpmn.task")) {
				s = BpmnTaskObject.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("bpmn.transaction")) {
				s = TransactionObject.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("bpmn.event.subproc")) {
				s = SubprocessObject.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("bpmn.call.activity")) {
				s = CallActivity.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);

				}
			} else if (type.equals("bpmn.group")) {
				s = DiagramShape.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("bpmn.event")) {
				s = BpmnEventObject.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("bpmn.gateway")) {
				s = BpmnGateway.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("bpmn.pool.vertical")) {
				s = RoundRectObject.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("bpmn.pool.horizontal")) {
				s = HorizontalPoolObject.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("bpmn.lane.vertical")) {
				s = RectangleShape.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("bpmn.lane.horizontal")) {
				s = HorizontalLaneObject.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("bpmn.artifact.dataobject")) {
				s = DataObjectShape.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("bpmn.artifact.comment")) {
				s = FreeText2.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("bpmn.artifact.datastorage")) {
				s = DataStoreArtifact.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("bpmn.artifact.replymessage")) {
				s = BpmnReplyMessage.fromJson(json, this);
				if (s != null) {
					addComponent(s);
					objectsByUid.put(json.getString("uid"), s);
				}
			} else if (type.equals("bpmn.artifact.requestmessage")) {
				s = RequestMessageArtifact.fromJson(json, this);
				if (s != null) {
					addComponent(s);

					objectsByUid.put(json.getString("uid"), s);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Concatenates SVG fragments separated by blank lines: components implementing SvgRenderable
	 * in z order, then all lines. Other shapes contribute nothing. Synchronized on the sheet like
	 * drawSheet and drawContent.
	 */
	private synchronized String exportText() {
		StringBuffer sb = new StringBuffer();
		Iterator i = components.iterator();
		Shape s = null;
		SvgRenderable sr = null;
		while (i.hasNext()) {
			s = (Shape) i.next();
			if (s instanceof SvgRenderable) {
				sr = (SvgRenderable) s;
				sb.append(sr.toSvg());
				sb.append("\r\n\r\n");
			}
		}
		i = lines.iterator();
		LineObject lo = null;
		while (i.hasNext()) {
			lo = (LineObject) i.next();
			sb.append(lo.toSvg());
			sb.append("\r\n\r\n");
		}
		return sb.toString();
	}

	/**
	 * Frees a bitmap shape's pixels, removes each line joined to the shape and the shape itself,
	 * and subtracts its type from totalWeight. Joined lines are collected first and removed
	 * afterwards, because removing inside the indexed loop would shift the indices still to be
	 * read.
	 */
	private void removeComponent(Shape s) {
		if (s instanceof BitmapObject) {
			((BitmapObject) s).recycle();
		}
		int count = lines.size();
		if (count > 0) {
			Vector del = new Vector();
			for (int i = 0; i < count; i++) {
				LineObject lo = (LineObject) lines.get(i);
				if (lo.isConnectedTo(s)) {
					del.add(lo);
				}
			}
			int delSize = del.size();
			if (delSize > 0) {
				for (int i = 0; i < delSize; i++) {
					lines.remove(del.get(i));
				}
			}
			del.clear();
		}
		components.remove(s);
		totalWeight -= s.getType();
	}

	/**
	 * Paints the whole sheet for export: white background, all shapes at pass 0 in z order, then
	 * all lines. Unlike drawContent it draws no grid, border, overlays or start screen and culls
	 * nothing outside the view.
	 */
	private synchronized void drawSheet(Canvas c) {
		c.drawColor(Color.WHITE);
		c.clipRect(0, 0, c.getWidth(), c.getHeight());
		Shape s = null;
		Iterator i = components.iterator();
		while (i.hasNext()) {
			s = (Shape) i.next();

			s.draw(c, 0);
		}
		Iterator l = lines.iterator();
		while (l.hasNext()) {
			((LineObject) l.next()).draw(c);
		}
	}

	/**
	 * Reads the next object of the reader, with its nested objects and arrays, into a JSONObject.
	 * Integral numbers become Long, other numbers Double.
	 */
	private static JSONObject readJsonObject(JsonReader reader) throws IOException, JSONException {
		JSONObject jo = new JSONObject();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			jo.put(name, readJsonValue(reader));
		}
		reader.endObject();
		return jo;
	}

	/**
	 * Converts one value at the reader's position. Numbers are read as text and tried as Long,
	 * then Double: "12" becomes Long 12 and "1.5" Double 1.5. Arrays recurse element by element,
	 * null becomes JSONObject.NULL, and strings fall to the default branch.
	 */
	private static Object readJsonValue(JsonReader reader) throws IOException, JSONException {
		switch (reader.peek()) {
		case BEGIN_OBJECT:
			return readJsonObject(reader);
		case BEGIN_ARRAY: {
			JSONArray ja = new JSONArray();
			reader.beginArray();
			while (reader.hasNext()) {
				ja.put(readJsonValue(reader));
			}
			reader.endArray();
			return ja;
		}
		case BOOLEAN:
			return Boolean.valueOf(reader.nextBoolean());
		case NULL:
			reader.nextNull();
			return JSONObject.NULL;
		case NUMBER: {
			String number = reader.nextString();
			try {
				return Long.valueOf(number);
			} catch (NumberFormatException e) {
				return Double.valueOf(number);
			}
		}
		default:
			return reader.nextString();
		}
	}

	/**
	 * Each line object is rebuilt as JSONObject text and reparsed before loadLine, matching the
	 * path used for components.
	 */
	private void parseLines(JsonReader reader) throws IOException, JSONException {
		reader.beginArray();
		String line;
		while (reader.hasNext()) {
			line = readJsonObject(reader).toString();
			JSONTokener jt = new JSONTokener(line);
			JSONObject jo = (JSONObject) jt.nextValue();
			loadLine(jo);
		}
		reader.endArray();
	}

	/**
	 * Recomputes the visible size in sheet units and shifts the offset by half the change so the
	 * view centre stays put. Zooming a 1000 px view from 1 to 2 drops scaledWidth from 1000 to
	 * 500, dx = -500, so offsetX grows by 250. When the visible area is larger than the sheet the
	 * sheet is centred instead: scaledWidth 1500 on a 1280 sheet gives offsetX -110.
	 */
	private void recomputeViewport() {
		int dx = scaledWidth;
		int dy = scaledHeight;
		if (zoomDirection >= 0) {

			scaledWidth = (int) (viewWidth / zoom);
			scaledHeight = (int) (viewHeight / zoom);

		} else {
			scaledWidth = (int) (viewWidth * zoom);
			scaledHeight = (int) (viewHeight * zoom);
		}
		dx = scaledWidth - dx;
		dy = scaledHeight - dy;
		if (scaledWidth > sheetWidth) {
			offsetX = -((scaledWidth - sheetWidth) / 2);
		} else {
			offsetX += -dx / 2;
		}
		if (scaledHeight > sheetHeight) {
			offsetY = -((scaledHeight - sheetHeight) / 2);
		} else {
			offsetY += -dy / 2;
		}
	}

	/**
	 * Asks each ConnectedLine whose source is s to recompute its junction; plain lines and null
	 * input are left alone. Called after a shape is moved or resized.
	 */
	private void detachLinesFrom(Shape s) {
		if ((lines == null) || (s == null)) {
			return;
		}
		Iterator i = lines.iterator();
		while (i.hasNext()) {
			LineObject lo = (LineObject) i.next();
			if (lo instanceof ConnectedLine) {
				ConnectedLine jl = (ConnectedLine) lo;
				if (jl.source == s) {
					jl.setJunction();
				}
			}
		}
	}

	/**
	 * Reads the bitmaps array into a fresh bitmapData. Key names are compared in lower case, and
	 * an entry lacking name or data is dropped.
	 */
	private void readBitmaps(JsonReader reader) throws IOException {
		bitmapData = new HashMap();
		reader.beginArray();
		String name;
		String data;
		while (reader.hasNext()) {
			reader.beginObject();
			data = null;
			name = null;
			while (reader.hasNext()) {
				String n = reader.nextName().toLowerCase();
				if (n.equals("name")) {
					name = reader.nextString();
				} else if (n.equals("data")) {
					data = reader.nextString();
				}
			}
			if ((data != null) && (name != null)) {
				storeBitmap(name, data);
			}
			reader.endObject();
		}
		reader.endArray();
	}

	/**
	 * Clears the highlight mark on every line and drops highlightedLines.
	 */
	private void clearHighlights() {
		if (lines != null) {
			LineObject lo = null;
			Iterator i = lines.iterator();
			while (i.hasNext()) {
				lo = (LineObject) i.next();
				lo.highlighted = false;
			}
			highlightedLines = null;
		}
	}

	/**
	 * Looks forward in the list for the first later shape that overlaps s and sets s one above it,
	 * then sorts and renumbers. With z-indexes 0, 10, 20 and s at 0 overlapping the shape at 20
	 * but not 10, s gets 21 and ends last. No overlapping shape leaves the order as it was.
	 */
	private void raiseZIndex(Shape s) {
		Shape processed = null;
		int pos = components.indexOf(s);
		int count = components.size();
		for (int i = pos + 1; i < count; i++) {
			processed = (Shape) components.get(i);
			if (processed.overlaps(s)) {
				s.setZIndex(processed.getZIndex() + 1);
				break;
			}
		}
		Collections.sort(components);
		reindexComponents();
	}

	/**
	 * Empties the sheet: lines, then shapes after freeing bitmap pixels, selections, totalWeight
	 * and the app temp directory, then requests garbage collection. Sheet size, offsets and zoom
	 * are kept; callers reset those.
	 */
	private void clearSheet() {
		lines.clear();
		Iterator i = components.iterator();
		Shape s = null;

		while (i.hasNext()) {
			s = (Shape) i.next();
			if (s instanceof BitmapObject) {
				((BitmapObject) s).recycle();
			}

		}
		components.clear();
		selected = null;
		selectedLine = null;
		totalWeight = 0;
		clearTmpDir();
		System.gc();
	}

	/**
	 * Mirror of raiseZIndex: looks backward for the nearest earlier overlapping shape and sets s
	 * one below it.
	 */
	private void lowerZIndex(Shape s) {
		Shape processed = null;
		int pos = components.indexOf(s);
		int count = components.size();
		for (int i = pos - 1; i >= 0; i--) {
			processed = (Shape) components.get(i);
			if (processed.overlaps(s)) {
				s.setZIndex(processed.getZIndex() - 1);
				break;
			}
		}
		Collections.sort(components);
		reindexComponents();
	}

	/**
	 * Creates the .droiddia/tmp folder on external storage when absent and deletes the files in
	 * it, not subfolders. Any exception, such as a null file list, is swallowed.
	 */
	private static void clearTempFiles() {
		int fileCount;
		try {

			File f = new File(Environment.getExternalStorageDirectory(), ".droiddia/tmp/");
			if (!f.exists()) {
				f.mkdirs();
			}
			File[] files = f.listFiles();
			fileCount = files.length;
			for (int i = 0; i < fileCount; i++) {
				if (files[i].isFile()) {
					files[i].delete();
				}
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Handles a tap on the start screen icons. It disables further icon taps whether or not one
	 * was hit, finds the first hotspot rectangle containing the point, bounds included, and opens
	 * its URI with ACTION_VIEW. Index 0 first tries an app scheme and falls back to a web URI when
	 * no activity handles it. Other failures show a toast.
	 */
	private void handleFooterTap(int x, int y) {
		tapEnabled = false;
		int r = -1;
		for (int i = 0; i < 4; i++) {
			if (((hotspots[i][0]) <= x) && (x <= (hotspots[i][2]))
					&& ((hotspots[i][1]) <= y) && (y <= (hotspots[i][3]))) {
				r = i;
				break;
			}
		}
		if (r != -1) {
			try {
				switch (r) {
				case 0: {
					try {
						Intent intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("fb://page/100000000000001"));
						com.talrerex.droiddia.DroidDiaActivity.instance.startActivity(intent);
					} catch (ActivityNotFoundException es) {
						Intent intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://www.facebook.com/pages/Diagrams/100000000000001"));
						com.talrerex.droiddia.DroidDiaActivity.instance.startActivity(intent);
					}
					break;
				}
				case 1: {
					Intent intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://plus.google.com/u/0/100000000000000000001/posts"));
					com.talrerex.droiddia.DroidDiaActivity.instance.startActivity(intent);
					break;
				}
				case 2: {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("mailto:help@diagrams.example"));
					com.talrerex.droiddia.DroidDiaActivity.instance.startActivity(intent);
					break;

				}
				case 3: {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://www.diagrams.example"));
					com.talrerex.droiddia.DroidDiaActivity.instance.startActivity(intent);
					break;
				}
				}
			} catch (Exception ex) {
				synchronized (this) {
					Toast mes = Toast.makeText(view.getContext(),
							"Something is wrong, I cannot open new activity!",
							20);
					mes.setGravity(Gravity.CENTER, 0, 0);
					mes.show();
				}
			}
		}
	}

	/**
	 * Gives s a z-index one above the current last shape, then sorts and renumbers so it ends
	 * last. Needs a non-empty list; callers add s first.
	 */
	private void placeOnTop(Shape s) {
		s.setZIndex(((Shape) components.get(components.size() - 1)).getZIndex() + 1);
		Collections.sort(components);
		reindexComponents();
	}

	/**
	 * Deletes plain files in tmpdia under the app data path; nothing happens when the folder is
	 * missing.
	 */
	private static void clearTmpDir() {
		File f = new File(
				DroidDiaActivity.appDataPath + "/tmpdia");
		if (f.exists() == true) {
			File[] files = f.listFiles();
			for (int i = 0, c = files.length; i < c; i++) {
				File ff = files[i];
				if (ff.isFile() == true) {
					ff.delete();
				}
			}
		}
	}

	/**
	 * Selects the topmost shape under a view point. The first pass clears every hit mark and
	 * leaves the iterator at the end; the second walks backward so the last-drawn hit shape wins.
	 * Returns whether one was found; selected is null otherwise.
	 */
	private boolean selectAt(int tx, int ty) {
		boolean result = false;
		int[] coord = viewToSheet(tx, ty);
		ListIterator li = components.listIterator();
		Shape s = null;
		selected = null;
		while (li.hasNext()) {
			s = (Shape) li.next();
			s.setHit(false);
		}
		while (li.hasPrevious()) {
			s = (Shape) li.previous();
			if ((selected == null) && (s.hitTest(coord[0], coord[1]))) {
				selected = s;
			}
		}
		if (selected != null) {
			result = true;
		}
		return result;
	}

	/**
	 * Keeps the current line when the point still hits it, so a point drag can continue; otherwise
	 * ends its drag, deselects it and searches backward for the newest line hit.
	 */
	private boolean selectLineAt(int tx, int ty) {
		boolean result = false;
		int[] coord = viewToSheet(tx, ty);
		if (selectedLine != null) {
			if (selectedLine.hitTest(coord[0], coord[1])) {
				return true;
			}
			selectedLine.endDrag();
			selectedLine.setSelected(false);
		}
		selectedLine = null;

		ListIterator li = lines.listIterator();
		LineObject lo = null;
		while (li.hasNext()) {
			lo = (LineObject) li.next();
		}
		while (li.hasPrevious()) {
			lo = (LineObject) li.previous();
			if ((selectedLine == null) && (lo.hitTest(coord[0], coord[1]))) {
				selectedLine = lo;
			}
		}

		if (selectedLine != null) {
			result = true;
		}
		return result;
	}

	/**
	 * Converts a pixel delta to sheet units: divided by zoom for direction 0 or above, multiplied
	 * otherwise. A 30 px drag is 15 units at zoom 2 and 45 units when zoomed out at 1.5.
	 */
	private int[] deviceToSheetDelta(int x, int y) {
		int[] result = new int[2];
		if (zoomDirection >= 0) {
			result[0] = (int) (x / zoom);
			result[1] = (int) (y / zoom);
		} else {
			result[0] = (int) (x * zoom);
			result[1] = (int) (y * zoom);
		}
		return result;
	}

	/**
	 * Scales in the same direction as scaleSize, multiplying by zoom for direction 0 or above and
	 * dividing otherwise, in floats; drawContent uses it for grid spacing, so 10 units are 20 px
	 * apart at zoom 2.
	 */
	private float[] deviceToSheetDeltaF(int x, int y) {
		float[] result = new float[2];
		if (zoomDirection >= 0) {
			result[0] = ((float) x) * zoom;
			result[1] = ((float) y) * zoom;
		} else {
			result[0] = ((float) x) / zoom;
			result[1] = ((float) y) / zoom;
		}
		return result;
	}

	/**
	 * Grows the sheet to hold a shape dragged past an edge. The overflow is truncated to tens and
	 * 20 added in its direction: -37 becomes -30 - 20 = -50 and 23 becomes 20 + 20 = 40, while 0
	 * stays 0. Width or height grows by the absolute value. A negative amount means the left or
	 * top edge, so all shapes and line points move right or down by it to stay inside.
	 */
	private void expandSheet(int expandX, int expandY) {
		expandX = (expandX / 10) * 10 + ((int) Math.signum(expandX)) * 20;
		expandY = (expandY / 10) * 10 + ((int) Math.signum(expandY)) * 20;
		sheetWidth += Math.abs(expandX);
		sheetHeight += Math.abs(expandY);
		Shape s = null;
		int tX, tY, cX, cY;
		Iterator i = components.iterator();
		while (i.hasNext()) {
			s = (Shape) i.next();
			cX = s.getX();
			cY = s.getY();
			if (expandX < 0) {
				cX += -expandX;
			}
			if (expandY < 0) {
				cY += -expandY;
			}
			s.setPosition(cX, cY);
		}
		// The offset follows the growth so the content keeps its place in the view, then the
		// visible size is recomputed.
		offsetX += expandX;
		offsetY += expandY;
		recomputeViewport();
		tX = expandX < 0 ? -expandX : 0;
		tY = expandY < 0 ? -expandY : 0;
		LineObject lo = null;
		Iterator l = lines.iterator();
		while (l.hasNext()) {
			lo = (LineObject) l.next();
			lo.translate2(tX, tY);
		}
		int maxLeft, maxTop, maxRight, maxBottom;
		maxLeft = sheetWidth;
		maxTop = sheetHeight;
		maxRight = 0;
		maxBottom = 0;
		i = components.iterator();
		while (i.hasNext()) {
			s = (Shape) i.next();
			int cl = s.getX();
			int ct = s.getY();
			int cr = cl + s.getWidth();
			int cb = ct + s.getHeight();
			maxLeft = maxLeft > cl ? cl : maxLeft;
			maxTop = maxTop > ct ? ct : maxTop;
			maxRight = maxRight < cr ? cr : maxRight;
			maxBottom = maxBottom < cb ? cb : maxBottom;
		}
		l = lines.iterator();
		while (l.hasNext()) {
			lo = (LineObject) l.next();
			if (lo.points != null) {
				for (int j = 0; j < lo.points.length; j++) {
					maxLeft = maxLeft > lo.points[j][0] ? lo.points[j][0]
							: maxLeft;

					maxTop = maxTop > lo.points[j][1] ? lo.points[j][1]
							: maxTop;
					maxRight = maxRight < lo.points[j][0] ? lo.points[j][0]
							: maxRight;
					maxBottom = maxBottom < lo.points[j][1] ? lo.points[j][1]
							: maxBottom;
				}

			}
		}
		new Rect(maxLeft, maxTop, maxRight, maxBottom);
	}

	/**
	 * Handles one touch action; x, y hold current and px, py previous finger positions, index 0
	 * being the first finger. Action 1 and 4 select, connect or open menus, 2 drags, 5 edits text,
	 * 6 pans, 7 ends a drag, 9 and 10 pinch, 11 refreshes layout. Returns -1 for a touch left
	 * alone, 0 when handled and 1 when an activity was started or a line released; drags return a
	 * code described at case 2. Actions that break out of the switch repaint at pass 0 and return
	 * 0.
	 */
	public final synchronized int onTouch(float[] x, float[] y, float[] px,
			float[] py, int a, Canvas c) {
		float ox = x[0];
		float oy = y[0];
		float opx = px[0];
		float opy = py[0];
		int result = -1;
		canvas = c;

		// touches on a visible menu button are left to the menu
		if (MenuPanel.getInstance(null).isVisible()
				&& ((a == 1) || (a == 6) || (a == 2))
				&& (MenuPanel.getInstance(null).findButtonAt((int) ox, (int) oy) != 0)
				&& (mode != 3)) {
			// Mode 3 is excluded above so a shape under a button can still be picked as the second
			// end of a line.
			if (((a == 1) || (a == 6)) && (lineMarked == false)) {
				lineMarked = true;
			}
			result = -1;
		} else {
			switch (a) {
			case 1: {
				// In connect mode a hit creates a line from connectFrom to the hit shape; hitting
				// the first shape again makes a ConnectedLine, except on BpmnLabel and SymbolText.
				// The line takes the default line preferences, a ConnectedLine gets corner radius
				// at least 20, both ends are locked and the line becomes selected in mode 4. If
				// either end is Selectable, ArrowChooserActivity opens with the BPMN arrow
				// library.
				if (selectAt((int) ox, (int) oy) && (mode == 3)) {
					if ((connectFrom != null) && (selected != null)) {
						LineObject lo = null;
						if (connectFrom == selected) {
							if (!(selected instanceof BpmnLabel)
									&& !(selected instanceof SymbolText)) {
								lo = new ConnectedLine(connectFrom, selected, this);
							}
						} else {
							lo = new LineObject(connectFrom, selected, this);
						}
						if (lo != null) {
							addLine(lo);

							SharedPreferences pref = PreferenceManager
									.getDefaultSharedPreferences(com.talrerex.droiddia.DroidDiaActivity.instance
											.getApplicationContext());
							lo.loadDefaultPreferences(pref);
							lo.rescale();

							if (lo instanceof ConnectedLine) {
								if (lo.getCornerRadius() < 20) {
									lo.setCornerRadius(20);
								}
							}

							connectFrom.setHit(false);
							connectFrom.setLocked(true);
							selected.setLocked(true);
							selectedLine = lo;
							lastLine = lo;
							selected.setHit(false);
							mode = 4;
							drawContent(c, 0);
							DrawView.buttons.state = 0;
							result = 0;

							if (connectFrom instanceof Selectable ||
									selected instanceof Selectable) {
								Shape labelSource = null;
								if (connectFrom instanceof Selectable) {
									labelSource = connectFrom;
								}
								if (selected instanceof Selectable) {
									labelSource = selected;
								}
								Intent i = new Intent(
										com.talrerex.droiddia.DroidDiaActivity.instance,
										ArrowChooserActivity.class);
								Bundle b = new Bundle();
								b.putInt(
										"arrowLibrary",
										com.talrerex.gred.R.array.BpmnArrows);
								i.putExtras(b);
								com.talrerex.droiddia.DroidDiaActivity.instance.startActivity(i);

							}
							if (selected != null) {
								selected.setHit(false);

							}
							if (connectFrom != null) {
								connectFrom.setHit(false);

							}
							return result;
						}

					}
					return result;

				}
				// Otherwise a line hit opens its menu unless one of its points is selected: a
				// ConnectedLine gets the submenu, other lines the edit menu 20 px from the finger.
				if (selectLineAt((int) ox, (int) oy)) {
					if (selectedLine.selectedPointIndex == -1) {
						if (selectedLine instanceof ConnectedLine) {
							DrawView.buttons.showSubMenu((int) ox, (int) oy);

						} else {
							DrawView.buttons.showEditMenu((int) ox + 20,
									(int) oy + 20);
						}

						mode = 4;
						downX = (int) ox;
						downY = (int) oy;
					}
					return 0;
				}
				// A shape hit opens its context menu at the shape's view position and size and
				// records the down point for the 10 px drag threshold.
				if (selectAt((int) ox, (int) oy)) {

					mode = 1;
					int[] coord = sheetToView(selected.getX(), selected.getY());
					int[] selectedSize = scaleSize(selected.getWidth(), selected.getHeight());

					showContextMenu(coord[0], coord[1], selectedSize[0],
							selectedSize[1], (int) ox, (int) oy);

					downX = (int) ox;
					downY = (int) oy;

					break;
				}
				// Empty space starts GridTestActivity to add a shape at the touch point, unless a
				// menu is up or one was already started; the adding limit applies as for the
				// corner tap.
				if ((MenuPanel.getInstance(null).isVisible() == false) && (gridTestStarted == false)) {

					mode = 1;
					touchX = (int) ox;
					touchY = (int) oy;
					if ((DroidDiaActivity.licenceFlagA + DroidDiaActivity.licenceFlagB != 1771)
							&& (totalWeight > 40)) {

						view.post(new LimitNotice(this, LimitNotice.ADD_REFUSED));
						return -1;

					}
					gridTestStarted = true;
					Intent intent = new Intent(
							com.talrerex.droiddia.DroidDiaActivity.instance,
							GridTestActivity.class);
					com.talrerex.droiddia.DroidDiaActivity.instance.startActivity(intent);
					result = 1;
				}
				return result;
			}
			case 2: {
				// Drag result is 0 when moved on both axes, plus 1 when dx is 0 and plus 2 when dy
				// is 0, so 3 means no movement in sheet units. A 1 px finger move at zoom 2
				// converts to 0 on both axes, giving 3.
				int dx = 0, dy = 0;

				// A selected line point moves first; the menu hides once the finger is more than
				// 10 px from where the selection started.
				if ((selectedLine != null) && (selectedLine.selectedPointIndex != -1)) {
					if ((Math.abs(ox - downX) > 10)
							|| (Math.abs(oy - downY) > 10)) {
						DrawView.buttons.state = 0;
					}
					int[] coord = deviceToSheetDelta((int) (ox - opx), (int) (oy - opy));

					if (!dragging) {
						dragging = true;
						drawContent(c, 1);
					}
					dx = coord[0];
					dy = coord[1];
					selectedLine.moveSelectedPoint(dx, dy);
					result = 0;
					if (dx == 0) {
						result = 1;
					}
					if (dy == 0) {
						result = result + 2;
					}
					return result;

				}
				if ((selected != null) && (mode == 1)) {
					if ((Math.abs(ox - downX) > 10)
							|| (Math.abs(oy - downY) > 10)) {
						DrawView.buttons.state = 0;
					}
					int[] coord = deviceToSheetDelta((int) (ox - opx), (int) (oy - opy));

					// The first move redraws at pass 1 with dragging set, which leaves the hit
					// shape out of drawContent so drawOverlay paints it above the rest.
					if (!dragging) {
						dragging = true;
						drawContent(c, 1);
					}
					dx = coord[0];
					dy = coord[1];
					selected.move(dx, dy);
					result = 0;
					if (dx == 0) {
						result = 1;
					}
					if (dy == 0) {
						result = result + 2;
					}
					return result;
				}
				// Without a selection a move can still pick a line and open its menu, or pick a
				// shape; in connect mode that shape completes a plain LineObject without default
				// preferences or arrow choice.
				if ((mode != 3) && (selectedLine == null)
						&& (selectLineAt((int) ox, (int) oy))) {

					result = 0;
					if ((selectedLine != null)
							&& (selectedLine.selectedPointIndex == -1)) {
						if (selectedLine instanceof ConnectedLine) {
							DrawView.buttons.showSubMenu((int) ox, (int) oy);
						} else {
							DrawView.buttons.showEditMenu((int) ox, (int) oy);
						}

						mode = 4;
						downX = (int) ox;
						downY = (int) oy;
					}
					return result;
				}
				if (selectAt((int) ox, (int) oy)) {
					downX = (int) ox;
					downY = (int) oy;
					int[] coord = sheetToView(selected.getX(), selected.getY());
					int[] selectedSize = scaleSize(
							selected.getWidth(), selected.getHeight());
					if (mode == 3) {
						if ((connectFrom != null) && (selected != null)) {
							selectedLine = new LineObject(connectFrom, selected, this);
							addLine(selectedLine);
							connectFrom.setHit(false);
							selected.setHit(false);
							connectFrom.setLocked(true);
							selected.setLocked(true);
							drawContent(c, 0);
							mode = 4;
							DrawView.buttons.state = 0;
						}
					} else if (mode == 1) {

						showContextMenu(coord[0], coord[1],
								selectedSize[0], selectedSize[1], (int) ox,
								(int) oy);
					} else {
						selected = null;

					}

					drawContent(c, 1);
					result = 0;
				}
				return result;
			}
			case 4: {
				// Release: start screen icons are checked while tapEnabled, corners next,
				// returning at once when one is hit, then a visible menu's button runs through
				// handleMenuAction; action 0 means no button.
				int action = 0;
				if (tapEnabled) {
					handleFooterTap((int) ox, (int) oy);
				}
				int cornerTap = handleCornerTap(ox, oy, c);
				if (cornerTap != -1) {
					return cornerTap;
				}
				if (DrawView.buttons.isVisible()) {
					action = DrawView.buttons.findButtonAt((int) ox, (int) oy);
					if (handleMenuAction(selected, action)) {
						drawContent(c, 0);
						result = 0;
					}
				}
				// In mode 4 a release with no button tries to snap the selected line to a junction
				// at the finger; success keeps it selected and sets action 999 so the later checks
				// are skipped, failure deselects it and returns to mode 1 with result 1.
				if ((mode == 4) && (action == 0) && (selectedLine != null)) {
					if (selectedLine.snapToJunction((int) ox, (int) oy)) {
						result = 0;
					} else {
						result = 1;
					}
					if (result == 0) {
						if (selectedLine instanceof ConnectedLine) {
							((ConnectedLine) selectedLine).setJunction();
						}
						drawContent(c, 0);
						action = 999;
					} else {
						selectedLine.setSelected(false);
						selectedLine = null;
						DrawView.buttons.state = 0;
						drawContent(c, 0);
						mode = 1;
					}
				}
				// Still nothing chosen: pick a line and open its menu, or pick a shape below.
				if ((action == 0) && selectLineAt((int) ox, (int) oy)) {
					if (selectedLine.selectedPointIndex == -1) {
						if (selectedLine instanceof ConnectedLine) {
							DrawView.buttons.showSubMenu((int) ox, (int) oy);
						} else {
							DrawView.buttons.showEditMenu((int) ox, (int) oy);
						}
						mode = 4;
						downX = (int) ox;
						downY = (int) oy;
						action = 999;
					}
					drawContent(c, 0);
					result = 0;
				}
				// A shape hit completes a line in connect mode just as action 1 does. Otherwise
				// the context menu opens only in modes 1, 4 and 6 with no button pressed, and mode
				// returns to 1.
				if ((action == 0) && selectAt((int) ox, (int) oy)) {
					if (mode == 3) {
						if ((connectFrom != null) && (selected != null)) {
							LineObject lo = null;
							if (connectFrom == selected) {
								if (!(selected instanceof BpmnLabel)
										&& !(selected instanceof SymbolText)) {
									lo = new ConnectedLine(connectFrom, selected, this);
								}
							} else {
								lo = new LineObject(connectFrom, selected, this);
							}
							if (lo != null) {
								addLine(lo);
								SharedPreferences pref = PreferenceManager
										.getDefaultSharedPreferences(com.talrerex.droiddia.DroidDiaActivity.instance
												.getApplicationContext());
								lo.loadDefaultPreferences(pref);
								lo.rescale();
								if (lo instanceof ConnectedLine) {
									if (lo.getCornerRadius() < 20) {
										lo.setCornerRadius(20);
									}
								}
								connectFrom.setHit(false);
								connectFrom.setLocked(true);
								selected.setLocked(true);
								selectedLine = lo;
								lastLine = lo;
								selected.setHit(false);
								mode = 4;
								drawContent(c, 0);
								DrawView.buttons.state = 0;
								result = 0;
								if (connectFrom instanceof Selectable ||
										selected instanceof Selectable) {
									Shape labelSource = null;
									if (connectFrom instanceof Selectable) {
										labelSource = connectFrom;
									}
									if (selected instanceof Selectable) {
										labelSource = selected;
									}
									Intent i = new Intent(
											com.talrerex.droiddia.DroidDiaActivity.instance,
											ArrowChooserActivity.class);
									Bundle b = new Bundle();
									b.putInt(
											"arrowLibrary",
											com.talrerex.gred.R.array.BpmnArrows);
									i.putExtras(b);
									com.talrerex.droiddia.DroidDiaActivity.instance.startActivity(i);
								}
								drawContent(c, 0);
								return result;
							}
						}
						return result;
					}
					if ((mode != 1 && mode != 6 && mode != 4) || action != 0) {
						return result;
					}
					int[] coord = sheetToView(selected.getX(), selected.getY());
					int[] selectedSize = scaleSize(selected.getWidth(), selected.getHeight());
					showContextMenu(coord[0], coord[1], selectedSize[0],
							selectedSize[1], (int) ox, (int) oy);
					downX = (int) ox;
					downY = (int) oy;
					drawContent(c, 0);
					mode = 1;
					result = 0;
				}
				return result;
			}
			case 5: {
				// Edits text: corners and menu buttons go first. Elsewhere the selection is
				// dropped; a line hit opens a dialog for its start and end texts, a Drawable shape
				// a dialog for its text, and any other shape its preference screen. Returns 0 once
				// the touch is outside the menu.
				boolean outsideMenu = true;
				result = handleCornerTap(ox, oy, c);
				if (result == -1) {
					if (DrawView.buttons.isVisible()) {
						int action = DrawView.buttons.findButtonAt((int) ox, (int) oy);
						if (action != 0) {
							if (handleMenuAction(selected, action)) {
								drawContent(c, 0);
								result = 0;
							}
							outsideMenu = false;
						}
					}
					if (outsideMenu) {
						DrawView.buttons.state = 0;
						if (selected != null) {
							selected.setHit(false);
						}
						selected = null;
						if (selectLineAt((int) ox, (int) oy)) {
							if (selectedLine != null) {
								selectedLine.setSelected(false);
								LineObject lo = selectedLine;
								AlertDialog.Builder builder = new AlertDialog.Builder(
										DroidDiaActivity.instance);
								builder.setTitle(null);
								View dialogView = DroidDiaActivity.instance.getLayoutInflater().inflate(
										com.talrerex.gred.R.layout.edit_line_text_dialog_with_icon_layout,
										(ViewGroup) DroidDiaActivity.instance
												.findViewById(com.talrerex.gred.R.id.ScrollView01));
								EditText startText = (EditText) dialogView
										.findViewById(com.talrerex.gred.R.id.resX);
								EditText endText = (EditText) dialogView
										.findViewById(com.talrerex.gred.R.id.resY);
								((ImageButton) dialogView.findViewById(com.talrerex.gred.R.id.imageButton1))
										.setOnClickListener(new LineTextClearListener(this));
								startText.setText(lo.getStartText());
								endText.setText(lo.getEndText());
								startText.setSelectAllOnFocus(true);
								endText.setSelectAllOnFocus(true);
								builder.setView(dialogView);
								builder.setPositiveButton("Ok", new LineTextOkListener(this,
										startText, lo, endText));
								builder.show();
							}
						} else if (selectAt((int) ox, (int) oy) && (selected != null)) {
							Shape shape = selected;
							if (!(shape instanceof Drawable)) {
								openComponentPreferences(false);
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										DroidDiaActivity.instance);
								builder.setTitle(null);
								View dialogView = DroidDiaActivity.instance.getLayoutInflater().inflate(
										com.talrerex.gred.R.layout.edit_text_dialog_with_icon_layout,
										(ViewGroup) DroidDiaActivity.instance
												.findViewById(com.talrerex.gred.R.id.layout_root));
								EditText inputText = (EditText) dialogView
										.findViewById(com.talrerex.gred.R.id.resX);
								((ImageButton) dialogView.findViewById(com.talrerex.gred.R.id.imageButton1))
										.setOnClickListener(new TextClearListener(this));
								inputText.setText(((Drawable) shape).getText());
								inputText.setSelectAllOnFocus(true);
								builder.setView(dialogView);
								builder.setPositiveButton("Ok", new TextOkListener(this,
										inputText, shape));
								builder.show();
							}
						}
						return 0;
					}
				}
				return result;
			}
			case 6: {
				// Pans: selections and menu are dropped and the finger delta is negated and
				// converted to sheet units, so the content follows the finger: a 40 px move right
				// at zoom 2 lowers offsetX by 20. An axis is clamped to the sheet only while the
				// visible span fits inside it; otherwise the centring offset stays.
				DrawView.buttons.state = 0;
				if (selected != null) {
					selected.setHit(false);
					selected = null;
				}
				if (selectedLine != null) {
					selectedLine.setSelected(false);
					selectedLine = null;
				}
				mode = 1;
				int dx = -(int) (ox - opx);
				int dy = -(int) (oy - opy);
				int sx, sy;
				if (zoomDirection >= 0) {
					sx = (int) (dx / zoom);
					sy = (int) (dy / zoom);
				} else {
					sx = (int) (dx * zoom);
					sy = (int) (dy * zoom);
				}
				int newX = sx + offsetX;
				int newY = sy + offsetY;
				if (scaledWidth <= sheetWidth) {
					offsetX = newX;
					if (offsetX + scaledWidth > sheetWidth) {
						offsetX = sheetWidth - scaledWidth;
					}
					if (offsetX < 0) {
						offsetX = 0;
					}
				}
				if (scaledHeight <= sheetHeight) {
					offsetY = newY;
					if (offsetY + scaledHeight > sheetHeight) {
						offsetY = sheetHeight - scaledHeight;
					}
					if (offsetY < 0) {
						offsetY = 0;
					}
				}
				result = 0;
				drawContent(c, 1);
				return result;
			}
			case 7: {
				// End of a gesture: clears the grid-test and drag flags, snaps the released shape
				// when the menu is hidden and handles a shape left past the sheet edges.
				if (gridTestStarted) {
					gridTestStarted = false;

				}
				if (dragging == true) {
					dragging = false;
				}
				if ((selected != null) && (!DrawView.buttons.isVisible())) {
					if (gridEnabled == true) {
						selected.snapToGrid();
					}
					// Overflow is negative past left or top and positive past right or bottom.
					// With the licence-flag sum at 1771 the sheet grows through expandSheet;
					// otherwise the shape is pushed back with a 1 px margin, so width 60 at x 1250
					// on a 1280 sheet moves to 1219, and a LimitNotice is posted.
					if ((selected.getX() < 0) || (selected.getY() < 0)
							|| (selected.getX() + selected.getWidth() > sheetWidth)
							|| (selected.getY() + selected.getHeight() > sheetHeight)) {
						int cr = 0, cb = 0;
						if (selected.getX() < 0) {
							cr = selected.getX();
						} else if (selected.getX() + selected.getWidth() > sheetWidth) {
							cr = selected.getX() + selected.getWidth()
									- sheetWidth;
						}
						if (selected.getY() < 0) {
							cb = selected.getY();
						} else if (selected.getY() + selected.getHeight() > sheetHeight) {
							cb = selected.getY() + selected.getHeight()
									- sheetHeight;
						}
						if (DroidDiaActivity.licenceFlagA + DroidDiaActivity.licenceFlagB == 1771) {
							expandSheet(cr, cb);
						} else {
							int nx = selected.getX();
							int ny = selected.getY();
							if (nx < 0) {
								nx = 1;
							}
							if (ny < 0) {
								ny = 1;
							}
							int clampedX = selected.getWidth() + nx > sheetWidth
									? sheetWidth - selected.getWidth() - 1 : nx;
							int clampedY = selected.getHeight() + ny > sheetHeight
									? sheetHeight - selected.getHeight() - 1 : ny;
							selected.setPosition(clampedX, clampedY);
							view.post(new LimitNotice(this, LimitNotice.SHEET_FIXED));
						}
					}
					selected.getConnectionPoint(640, 400);
					selected.setHit(false);
					detachLinesFrom(selected);
					selected = null;

					if (mode == 5) {
						mode = 1;
					}
				}
				// Highlights from the context menu end with the gesture, and a dragged line point
				// is snapped and released.
				clearHighlights();
				if (selectedLine != null) {
					selectedLine.endDrag();
					selectedLine.snapPointToGrid(gridEnabled);
					selectedLine.selectedPointIndex = -1;
				}
				break;
			}
			case 9: {
				// Pinch start records the distance between the first two fingers.
				float dx = x[1] - x[0];
				float dy = y[1] - y[0];
				lastPinchDistance = (float) Math.sqrt(dx * dx + dy * dy);
				return result;
			}
			case 10: {

				// Pinch move. If either finger lies on the selected shape, a distance change above
				// 1 px resizes it: within 22° of horizontal it changes width, between 67° and 112°
				// height, otherwise width with -1 passed as height. Without such a shape the
				// distance ratio zooms: 200 to 220 px calls zoomBy(1.1).
				if (DrawView.buttons.isVisible()) {
					DrawView.buttons.state = 0;

				}
				float dx = x[1] - x[0];
				float dy = y[1] - y[0];

				int[] selS = viewToSheet((int) x[0], (int) y[0]);
				int[] selE = viewToSheet((int) x[1], (int) y[1]);
				float newPinchDistance = (float) Math.sqrt(dx * dx + dy * dy);
				// atan2 in degrees made absolute, so 0 and 180 both mean a horizontal finger pair
				// and 90 a vertical one.
				double angle = Math.atan2(y[1] - y[0], x[1] - x[0]) * 180.0 / Math.PI;
				angle = Math.abs(angle);
				if (lastPinchDistance > 0 && newPinchDistance > 0) {
					float pive = newPinchDistance / lastPinchDistance;
					if (pive != 0) {
						if (selected != null
								&& (selected.hitTest(selS[0], selS[1]) || selected
										.hitTest(selE[0], selE[1]))) {

							float rz = newPinchDistance - lastPinchDistance;
							if (rz > 1 || rz < -1) {
								if ((angle <= 22) || (angle >= 158)) {
									selected.resize(
											(int) (rz + selected.getWidth()),
											selected.getHeight());
								} else if ((angle >= 67) && (angle <= 112)) {
									selected.resize(selected.getWidth(),
											(int) (rz + selected.getHeight()));
								} else {
									selected.resize(
											(int) (rz + selected.getWidth()), -1);
								}
								drawContent(c, 1);

							}
							result = 0;
						} else {

							zoomBy(pive, 1);
							drawContent(c, 1);
							result = 0;
						}
					}
					lastPinchDistance = newPinchDistance;
				}
				return result;
			}
			case 11: {
				// Recomputes junctions for the selected shape and rescales everything before the
				// repaint below.
				detachLinesFrom(selected);
				refreshLayout(0);
				break;
			}
			default:
				return result;
			}
			drawContent(c, 0);
			result = 0;
		}
		return result;
	}

	/**
	 * Renders the sheet into a bitmap and writes it to fileName, inside the external .droiddia/tmp
	 * folder when useTemp is set. scale 0 exports at 1x, any other value at 2x; quality 0 writes
	 * PNG, other values JPEG at 100. The viewport, scaled sizes and zoomStep are saved, replaced
	 * for drawing and restored through setZoomLevel. Returns the absolute path, or null when
	 * writing failed.
	 */
	public final String exportPng(String fileName, int scale, int quality,
			boolean useTemp) {
		float fScale = 1.0f;
		int iScale = 1;
		int bmpWidth = 0;
		int bmpHeight = 0;
		long memSize = 0;
		int oldxz = this.zoomStep;
		if (scale == 0) {
			fScale = 1.0f;
			iScale = 1;
			this.zoomStep = 0;
		} else {
			fScale = 2.0f;
			iScale = 2;
			this.zoomStep = 4;
		}
		bmpWidth = (int) (sheetWidth * fScale);
		bmpHeight = (int) (sheetHeight * fScale);
		// Bitmaps over maxBitmapBytes are shrunk and use the 1x mark size. A 1280 × 800 sheet at
		// 2x is 2560 × 1600 × 4 = 16,384,000 bytes, equal to the limit, so it is not reduced.
		memSize = bmpWidth * bmpHeight * 4;
		if (memSize > maxBitmapBytes) {
			double sc = Math.sqrt(maxBitmapBytes / memSize);
			bmpWidth *= sc;
			bmpHeight *= sc;
			fScale = (float) (fScale * sc);
			iScale = 1;
			this.zoomStep = 0;
		}
		Bitmap bmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
		int oldox = offsetX;
		int oldoy = offsetY;
		int oldvw = viewWidth;
		int oldvh = viewHeight;
		int oldsx = scaledWidth;
		int oldsy = scaledHeight;
		this.offsetX = 0;
		this.offsetY = 0;
		this.viewWidth = bmpWidth;
		this.viewHeight = bmpHeight;
		this.scaledWidth = bmpWidth;
		this.scaledHeight = bmpHeight;
		// setZoom takes the export factor while the viewport equals the bitmap; the fields are
		// then set again, with the scaled size enlarged a hundredfold, before drawing.
		setZoom(fScale);
		this.offsetX = 0;
		this.offsetY = 0;
		this.viewWidth = bmpWidth;
		this.viewHeight = bmpHeight;
		this.scaledWidth = bmpWidth * 100;
		this.scaledHeight = bmpHeight * 100;
		// The selection is dropped before drawing and is not restored afterwards.
		selected = null;
		if (selectedLine != null) {
			selectedLine.selected = false;
		}
		selectedLine = null;
		Canvas canvas = new Canvas(bmp);
		File f = null;
		FileOutputStream fo;
		String result = null;
		drawSheet(canvas);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inScaled = false;
		// free version marks the exported image
		if (DroidDiaActivity.licenceFlagA + DroidDiaActivity.licenceFlagB != 1771) {
			Bitmap b = BitmapFactory.decodeResource(
					DroidDiaActivity.instance.getResources(),
					com.talrerex.gred.R.drawable.drdia_text, options);
			int textWidth = b.getWidth();
			int textHeight = b.getHeight();
			// At 1x the mark is halved; it sits 10 px from the bottom-right corner.
			if (iScale == 1) {
				textWidth /= 2;
				textHeight /= 2;
				b = Bitmap.createScaledBitmap(b, textWidth, textHeight, true);
			}
			int x0 = bmpWidth - textWidth - 10;
			int y0 = bmpHeight - textHeight - 10;
			Paint tPaint = new Paint();
			tPaint.setAntiAlias(true);
			canvas.drawBitmap(b, new Rect(0, 0, textWidth, textHeight),
					new Rect(x0, y0, x0 + textWidth, y0 + textHeight), tPaint);
		}
		if (useTemp) {

			f = new File(Environment.getExternalStorageDirectory(), ".droiddia/tmp/");
			if (!f.exists()) {
				f.mkdirs();
			}
			f = new File(f, fileName);
		} else {
			f = new File(fileName);

		}

		try {

			fo = new FileOutputStream(f, false);
			if (quality == 0) {
				bmp.compress(Bitmap.CompressFormat.PNG, 1, fo);

			} else {
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fo);
			}
			fo.close();
			result = f.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bmp.recycle();
		offsetX = oldox;
		offsetY = oldoy;
		viewWidth = oldvw;
		viewHeight = oldvh;
		scaledHeight = oldsy;
		scaledWidth = oldsx;
		this.zoomStep = oldxz;
		setZoomLevel(this.zoomStep, 0);

		return result;
	}

	/**
	 * Writes the diagram with saveToStream to fileName, or to that name in the external
	 * .droiddia/tmp folder when useTemp is set. Returns the absolute path when saving succeeded
	 * and null otherwise; IOExceptions are swallowed.
	 */
	public final String saveDiagram(String fileName, boolean useTemp) {
		ArrayList bitmaps = new ArrayList();
		String result = null;
		File f = null;
		FileOutputStream fo;
		try {
			if (useTemp) {

				f = new File(Environment.getExternalStorageDirectory(), ".droiddia/tmp/");
				if (!f.exists()) {
					f.mkdirs();
				}

				f = new File(f, fileName);
			} else {
				f = new File(fileName);
			}

			fo = new FileOutputStream(f, false);
			boolean saved = saveToStream(fo);
			fo.close();
			if (saved) {
				result = f.getAbsolutePath();
			}
		} catch (IOException e) {
		}
		return result;
	}

	/**
	 * Trims the sheet to its content plus a 20 unit margin and moves everything so content starts
	 * 20 units from the top-left. Shapes spanning x 100 to 400 give minX 80 and maxX 420, width
	 * 340 and a shift of -80. Line points count toward the bounds and are shifted in place. An
	 * empty component list returns with no change, whatever lines exist.
	 */
	public final void fitToContent() {
		if (components.isEmpty() == true) {
			return;
		}
		int[] bounds = null;
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
		int maxX = 0, maxY = 0;
		Iterator i = components.iterator();
		Shape s = null;
		while (i.hasNext()) {
			s = (Shape) i.next();
			bounds = s.getRect();
			System.out.println("bounds:" + bounds[0] + ":" + bounds[1] + ":"
					+ bounds[2] + ":" + bounds[3]);
			if (bounds[0] < minX) {
				minX = bounds[0];
			}
			if (bounds[1] < minY) {
				minY = bounds[1];
			}
			if (bounds[2] > maxX) {
				maxX = bounds[2];
			}
			if (bounds[3] > maxY) {
				maxY = bounds[3];
			}
			System.out.println("shrink:" + minX + ":" + minY + ":" + maxX + ":"
					+ maxY);
		}
		Iterator il = lines.iterator();
		LineObject lo = null;
		while (il.hasNext()) {
			lo = (LineObject) il.next();
			int[][] pts = lo.points;
			for (int j = 0; pts != null && j < pts.length; j++) {
				if (pts[j][0] < minX) {
					minX = pts[j][0];
				}
				if (pts[j][1] < minY) {
					minY = pts[j][1];
				}
				if (pts[j][0] > maxX) {
					maxX = pts[j][0];
				}
				if (pts[j][1] > maxY) {
					maxY = pts[j][1];
				}
			}
		}
		// 20 px margin around the content
		minX -= 20;
		minY -= 20;
		maxX += 20;
		maxY += 20;
		int newW = maxX - minX;
		int newH = maxY - minY;
		int dx = 0 - minX;
		int dy = 0 - minY;
		i = components.iterator();
		while (i.hasNext()) {
			s = (Shape) i.next();
			s.setPosition(s.getX() + dx, s.getY() + dy);
		}
		il = lines.iterator();
		while (il.hasNext()) {
			lo = (LineObject) il.next();
			int[][] pts = lo.points;
			for (int j = 0; pts != null && j < pts.length; j++) {

				pts[j][0] += dx;
				pts[j][1] += dy;
			}

		}

		sheetWidth = newW;
		sheetHeight = newH;
	}

	/**
	 * Keeps the current centre in sheet units while treating x and y as the new view size: with
	 * centre 640 and x 800 at zoom 1 the new offsetX is 240. setViewport also resets zoom from
	 * zoomStep, and the scaled size is recomputed after it.
	 */
	public final void scrollToPoint(int x, int y) {
		int cx = (scaledWidth / 2) + offsetX;
		int cy = offsetY + (scaledHeight / 2);
		int[] l = deviceToSheetDelta(x, y);
		setViewport(cx - l[0] / 2, cy - l[1] / 2, x, y, zoomStep);
		if (zoomDirection >= 0) {
			scaledWidth = (int) (viewWidth / zoom);
			scaledHeight = (int) (viewHeight / zoom);

		} else {
			scaledWidth = (int) (viewWidth * zoom);
			scaledHeight = (int) (viewHeight * zoom);
		}

	}

	/**
	 * Sets zoom and view size without rescaling shapes or lines. z indexes zoomSteps by absolute
	 * value, so its magnitude must stay below 17. scaledWidth and scaledHeight take the raw view
	 * size; callers recompute them when zoom is not 1.
	 */
	public final void setViewport(int offX, int offY, int vw, int vh, int z) {
		zoomLevel = z;
		zoom = zoomSteps[Math.abs(z)];
		zoomDirection = (int) Math.signum(z);
		offsetX = offX;
		offsetY = offY;
		viewHeight = vh;
		viewWidth = vw;
		scaledWidth = vw;
		scaledHeight = vh;
	}

	/**
	 * Adds a drawable resource as a bitmap shape with its top-left at the last touch point, in
	 * front of the others. A resource id of 0 or below adds nothing.
	 */
	public final void addBitmapComponent(int resource, String fileName) {
		BitmapObject s;
		Bitmap b;
		int[] coord;
		if (resource > 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inScaled = false;
			b = BitmapFactory.decodeResource(view.getResources(), resource,
					options);
			coord = viewToSheet(touchX, touchY);
			s = new BitmapObject(coord[0], coord[1], b, fileName, 0, this);
			addComponent(s);
			placeOnTop(s);
			if (gridEnabled == true) {
				s.snapToGrid();
			}
		}
	}

	/**
	 * Centres s on touchX, touchY by subtracting half its scaled size, then adds it in front.
	 * touchX and touchY keep the shifted values.
	 */
	public final void addComponentAtCenter(Shape s) {
		int[] coord;
		coord = scaleSize(s.getWidth(), s.getHeight());
		touchX -= (coord[0] >> 1);
		touchY -= (coord[1] >> 1);
		coord = viewToSheet(touchX, touchY);
		s.setPosition(coord[0], coord[1]);
		addComponent(s);
		placeOnTop(s);
		if (gridEnabled == true) {
			s.snapToGrid();
		}
	}

	/**
	 * Paints what drawContent leaves out: the shape being dragged, at pass 1, and the lines
	 * highlighted for the open context menu.
	 */
	public final void drawOverlay(Canvas c) {
		if ((selected != null) && (dragging)) {
			selected.draw(c, 1);
		}
		if (highlightedLines != null) {
			LineObject lo = null;
			Iterator i = highlightedLines.iterator();
			while (i.hasNext()) {
				lo = (LineObject) i.next();
				lo.draw(c);
			}
		}
	}

	/**
	 * draw content on canvas
	 * 
	 * @param c
	 *            Canvas to draw content on
	 * @param pass
	 *            drawing pass; pass 2 skips the sheet border
	 */

	public final synchronized void drawContent(Canvas c, int pass) {

		// The clip is replaced rather than intersected, so clips left by an earlier draw on this
		// canvas do not carry over.
		c.clipRect(0, 0, viewWidth, viewHeight, Region.Op.REPLACE);
		c.drawColor(Color.WHITE);
		int[] offVector;
		int oW, oH;
		// The grid is skipped for pass 2 as well. Its phase is the offset modulo 10: offsetX 37
		// leaves 7 units, so lines start 7 units, scaled to pixels, left of the view edge and
		// repeat every 10 scaled units. The clip keeps them within the sheet's area in the view.
		if (gridEnabled && (pass < 2)) {
			int zoomedGridSize = 10;
			float[] off = deviceToSheetDeltaF((offsetX - (offsetX / zoomedGridSize)
					* zoomedGridSize), (offsetY - (offsetY / zoomedGridSize)
					* zoomedGridSize));
			float[] stepVector = deviceToSheetDeltaF(zoomedGridSize, 0);
			float[] tl = deviceToSheetDeltaF(offsetX, (int) offsetY);
			float[] br = deviceToSheetDeltaF(sheetWidth, sheetHeight);
			br[0] = br[0] - tl[0];
			br[1] = br[1] - tl[1];
			float countX = br[0] / stepVector[0] + 1;
			float countY = br[1] / stepVector[0] + 1;
			Paint p = new Paint();
			p.setColor(Color.LTGRAY);
			c.clipRect(-tl[0], -tl[1], br[0], br[1]);
			float sx = -off[0];
			float sy = -off[1];
			for (int i = 0; i <= countX; i++) {
				c.drawLine(sx, 0, sx, br[1], p);
				sx += stepVector[0];
			}
			for (int i = 0; i <= countY; i++) {
				c.drawLine(0, sy, br[0], sy, p);
				sy += stepVector[0];
			}
			c.clipRect(0, 0, viewWidth, viewHeight, Region.Op.REPLACE);

		}

		// The sheet border runs from the sheet origin to its far corner, both converted to view
		// pixels relative to the offset.
		if ((pass != 2)) {
			offVector = scaleSize(offsetX, (int) offsetY);
			oW = offVector[0];
			oH = offVector[1];
			offVector = scaleSize(sheetWidth - offsetX,
					(int) (sheetHeight - offsetY));
			Paint p = new Paint();
			p.setColor(Color.BLACK);
			p.setStrokeWidth(1.0f);
			p.setStyle(Paint.Style.STROKE);
			c.drawRect(new Rect(-oW, -oH, offVector[0], offVector[1]), p);
		}
		// From here a pass 2 call draws as pass 0.
		if (pass == 2) {
			pass = 0;
		}
		// Shapes are clipped to the sheet area and culled against the visible sheet rectangle,
		// from offsetX, offsetY to the sheet point under the view's bottom-right corner. During a
		// drag the hit shape is left for drawOverlay.
		offVector = scaleSize(sheetWidth - offsetX,
				(int) (sheetHeight - offsetY));
		oW = offVector[0];
		oH = offVector[1];
		offVector = scaleSize(offsetX, (int) offsetY);
		c.clipRect(-offVector[0], -offVector[1], oW, oH);
		offVector[0] = offsetX;
		offVector[1] = (int) offsetY;
		int[] viewSR = null;
		viewSR = viewToSheet(viewWidth, viewHeight);
		Iterator i = components.iterator();
		Shape s = null;
		while (i.hasNext()) {
			s = (Shape) i.next();
			if (s.intersects(offVector[0], offVector[1], viewSR[0], viewSR[1])) {
				if ((!s.isHit()) || (!dragging)) {

					s.draw(c, pass);
				}
			}
		}
		Iterator l;
		LineObject lo = null;
		// Lines draw only at pass 0, leaving highlighted ones to drawOverlay.
		if (pass == 0 || pass == 2) {
			l = lines.iterator();
			while (l.hasNext()) {
				lo = (LineObject) l.next();
				if (lo.highlighted != true) {
					lo.draw(c);
				}
			}
		}
		if (pass == 0 || pass == 2) {

			int wPix;
			int hPix;
			// Start screen: a splash centred in the visible area, version text ending in PRO when
			// the licence-flag sum is 1771 and LITE otherwise, and four icons whose rectangles go
			// into hotspots for handleFooterTap. It is drawn once per setting of infoPending.
			if (infoPending) {
				// start screen with version and link icons
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inScaled = false;
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				Bitmap b = BitmapFactory.decodeResource(
						DroidDiaActivity.instance.getResources(),
						com.talrerex.gred.R.drawable.newsplash, options);
				wPix = b.getWidth();
				hPix = b.getHeight();
				int x0 = ((DrawingCanvas.sheet.scaledWidth) - b
						.getWidth()) / 2;

				int y0 = ((DrawingCanvas.sheet.scaledHeight) - b
						.getHeight()) / 2;

				c.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()),
						new Rect(x0, y0, x0 + b.getWidth(), y0 + b.getHeight()),
						paint);
				Bitmap fb = BitmapFactory.decodeResource(
						DroidDiaActivity.instance.getResources(),
						com.talrerex.gred.R.drawable.facebook, options);
				Bitmap gp = BitmapFactory.decodeResource(
						DroidDiaActivity.instance.getResources(),
						com.talrerex.gred.R.drawable.google, options);
				Bitmap mail = BitmapFactory.decodeResource(
						DroidDiaActivity.instance.getResources(),
						com.talrerex.gred.R.drawable.mail, options);
				Bitmap www = BitmapFactory.decodeResource(
						DroidDiaActivity.instance.getResources(),
						com.talrerex.gred.R.drawable.web, options);
				paint.setAlpha(255);
				paint.setAntiAlias(true);
				String vs = "version: ";
				try {

					vs = "version: "
							+ DroidDiaActivity.instance.getPackageManager().getPackageInfo(
									DroidDiaActivity.instance.getPackageName(), 0).versionName;
					vs += " (" + DroidDiaActivity.instance.getPackageManager().getPackageInfo(
							DroidDiaActivity.instance.getPackageName(), 0).versionCode + ")";
				} catch (Exception ee) {

				}
				if (DroidDiaActivity.licenceFlagA
						+ DroidDiaActivity.licenceFlagB == 1771) {
					vs += " PRO";
				} else {
					vs += " LITE";
				}
				Paint pt = new Paint();
				pt.setAntiAlias(true);
				pt.setTextSize(18.0f);
				pt.setColor(Color.WHITE);
				pt.setTypeface(Typeface.DEFAULT_BOLD);
				Rect tb = new Rect();
				pt.getTextBounds(vs, 0, vs.length(), tb);
				c.drawText(vs, (b.getWidth() - (tb.right - tb.left)) / 2 + x0,
						y0 + 100, pt);
				int ty = y0 + 100 + (tb.bottom - tb.top) + 4;
				tb = new Rect();
				pt.getTextBounds("(c) 2012 - Sample-Group", 0,
						"(c) 2012 - Sample-Group".length(), tb);
				c.drawText("(c) 2012 - Sample-Group",
						(b.getWidth() - (tb.right - tb.left)) / 2 + x0, ty, pt);
				ty += (tb.bottom - tb.top + 8);
				pt.setColor(Color.YELLOW);
				pt.getTextBounds("slide to start or touch on icons!", 0,
						"slide to start or touch on icons!".length(), tb);
				c.drawText("slide to start or touch on icons!",
						(b.getWidth() - (tb.right - tb.left)) / 2 + x0, ty, pt);
				// Four icons with three 20 px gaps are centred under the text: total width 4 ×
				// icon width + 60, placed 10 px above the splash bottom.
				int ix = (b.getWidth() - (fb.getWidth() * 4 + 60)) / 2 + x0;
				int iy = b.getHeight() - fb.getHeight() - 10 + y0;

				c.drawBitmap(fb, new Rect(0, 0, fb.getWidth(), fb.getHeight()),
						new Rect(ix, iy, ix + fb.getWidth(), iy + fb.getHeight()),
						paint);
				hotspots[0][0] = ix;
				hotspots[0][1] = iy;
				hotspots[0][2] = ix + fb.getWidth();
				hotspots[0][3] = iy + fb.getHeight();
				ix += fb.getWidth() + 20;
				c.drawBitmap(gp, new Rect(0, 0, gp.getWidth(), gp.getHeight()),
						new Rect(ix, iy, ix + gp.getWidth(), iy + gp.getHeight()),
						paint);
				hotspots[1][0] = ix;
				hotspots[1][1] = iy;
				hotspots[1][2] = ix + gp.getWidth();
				hotspots[1][3] = iy + gp.getHeight();
				ix += gp.getWidth() + 20;
				c.drawBitmap(mail, new Rect(0, 0, mail.getWidth(),
						mail.getHeight()), new Rect(ix, iy, ix + mail.getWidth(), iy
						+ mail.getHeight()), paint);
				hotspots[2][0] = ix;
				hotspots[2][1] = iy;
				hotspots[2][2] = ix + mail.getWidth();
				hotspots[2][3] = iy + mail.getHeight();
				ix += gp.getWidth() + 20;
				c.drawBitmap(www, new Rect(0, 0, www.getWidth(), www.getHeight()),
						new Rect(ix, iy, ix + www.getWidth(), iy + www.getHeight()),
						paint);
				hotspots[3][0] = ix;
				hotspots[3][1] = iy;
				hotspots[3][2] = ix + www.getWidth();
				hotspots[3][3] = iy + www.getHeight();
				infoPending = false;

				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(com.talrerex.droiddia.DroidDiaActivity.instance
								.getApplicationContext());
				// When the stored build_number is below the installed versionCode it is updated
				// and the info screen opens, so it appears once per upgrade.
				int oldBn = prefs.getInt("build_number", 0);
				int bn = 0;
				try {
					bn = com.talrerex.droiddia.DroidDiaActivity.instance.getPackageManager()
							.getPackageInfo(com.talrerex.droiddia.DroidDiaActivity.instance.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException ee) {
					ee.printStackTrace();
					bn = 0;
				}
				if (oldBn < bn) {
					SharedPreferences.Editor edt = prefs.edit();
					edt.putInt("build_number", bn);
					edt.commit();
					Intent intent = new Intent(view.getContext(),
							InfoActivity.class);
					com.talrerex.droiddia.DroidDiaActivity.instance.startActivity(intent);
				}
			} else if ((components.isEmpty() == true)) {
				Paint p = new Paint();
				p.setColor(Color.RED);
				p.setStyle(Paint.Style.FILL_AND_STROKE);
				p.setAntiAlias(true);
				p.setTextAlign(Paint.Align.CENTER);
				p.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
				p.setTextSize(30.0f);
				Rect br = new Rect();
				p.getTextBounds("Xy\u0164", 0, 3, br);
				int ph1 = br.bottom - br.top + 3;
				p.setTextSize(24.0f);
				p.getTextBounds("Xy\u0164", 0, 3, br);
				int ph2 = br.bottom - br.top + 3;
				p.setAlpha(255);
				int ty = (scaledHeight - (ph2 * 2 + ph1)) / 2;
				p.setTextSize(30.0f);
				c.drawText("How to start?", scaledWidth / 2, ty, p);
				ty += ph1;
				p.setTextSize(24.0f);
				p.setColor(Color.DKGRAY);
				c.drawText("Hold your finger on free space on the screen,",
						scaledWidth / 2, ty, p);
				ty += ph2;
				c.drawText("until vibrate!", scaledWidth / 2, ty, p);
				ty += (br.bottom - br.top + 20);
				c.drawText("Object will be selected by holding finger on it!",
						scaledWidth / 2, ty, p);
			}
		}

	}

	/**
	 * Adds an image file as a bitmap shape centred on the last touch point. Bounds are read first;
	 * a side over 500 px sets inSampleSize to the larger side / 500 + 1, so 1200 × 800 requests 3.
	 * A file that fails to decode adds nothing.
	 */
	public final void addImageFile(File f) {
		Bitmap b = null;
		int[] coord = viewToSheet(touchX, touchY);
		BitmapObject s = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inScaled = false;

		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), options);
		int w = options.outWidth;
		int h = options.outHeight;
		options.inJustDecodeBounds = false;
		if ((w > 500) || (h > 500)) {
			if (w > h) {
				options.inSampleSize = w / 500 + 1;
			} else {
				options.inSampleSize = h / 500 + 1;
			}
			b = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
		} else {
			b = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
		}
		if (b != null) {
			Log.d("bmp", "" + b.getWidth() + " " + b.getHeight());
			Log.d("bmpxy", "" + coord[0] + " " + coord[1]);
			s = new BitmapObject(coord[0] - b.getWidth() / 2, coord[1]
					- b.getHeight() / 2, b.getWidth(), b.getHeight(), b,
					f.getAbsolutePath(), 255, this);
			addComponent(s);
			placeOnTop(s);
			if (gridEnabled == true) {
				s.snapToGrid();
			}
		}
	}

	/**
	 * Chooses the loader by whether the name contains .ddia, ignoring case: those stream through
	 * loadFromReader, the rest go to loadFile. The viewport is reset to the drawing bitmap at zoom
	 * 0 even when the streamed load fails, while save_path and save_file are stored only on
	 * success. Other exceptions show a wrong-format toast; the maps are nulled and the reader
	 * closed in every case.
	 */
	public final void openFile(String fileName) {
		if (fileName.toLowerCase().indexOf(".ddia") >= 0) {
			clearSheet();
			File f = new File(fileName);
			FileReader fr = null;
			try {
				fr = new FileReader(fileName);
				boolean loaded = loadFromReader(new JsonReader(fr));
				offsetX = 0;
				offsetY = 0;
				viewWidth = DrawingCanvas.bitmap.getWidth();
				viewHeight = DrawingCanvas.bitmap.getHeight();
				scaledWidth = viewWidth;
				scaledHeight = viewHeight;
				setZoomLevel(0, 0);
				if (!loaded) {
					return;
				}
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(DiagramSheet.getInstance(null).view
								.getContext());
				SharedPreferences.Editor ed = prefs.edit();
				ed.putString("save_path", f.getParent());
				ed.putString("save_file", f.getName());
				ed.commit();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				synchronized (this) {
					Toast mes = Toast
							.makeText(
									view.getContext(),
									"File cannot be load! Wrong format.\r\nYou can send this file to us for test.",
									40);

					mes.setGravity(Gravity.CENTER, 0, 0);
					mes.show();
				}
			} finally {
				objectsByUid = null;
				bitmapData = null;
				if (fr != null) {
					try {
						fr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			loadFile(fileName);
		}

	}

	/**
	 * Opens the preference screen for the selected line with request code 1. It writes the line's
	 * current settings into the default preferences, then registers this sheet as listener so
	 * edits on the screen reach the line through onSharedPreferenceChanged.
	 */
	public final void openLinePreferences(boolean setAsDefault) {
		if (selectedLine != null) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(view.getContext());
			PreferencesActivity.setAsDefault(setAsDefault);
			prefs.edit();
			Intent i;
			PreferencesActivity.setHelper(selectedLine);
			preferenceTarget = selectedLine;
			i = new Intent(((DrawView) view).context, PreferencesActivity.class);

			preferenceTarget.savePreferences(prefs);
			prefs.registerOnSharedPreferenceChangeListener(this);
			((DrawView) view).activity.startActivityForResult(i, 1);
		}
	}

	/**
	 * Called on return from an activity: stops forwarding preference changes, deselects the shape
	 * after its preference screen (198) and reloads AppSettings after the main preferences (199).
	 * Returns false in every case.
	 */
	public final boolean onActivityResult(int requestCode) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(view.getContext());
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		if ((requestCode == 198) && (selected != null)) {
			selected.deselect();
		}
		if (requestCode == 199) {
			AppSettings.getInstance().reload();
		}
		return false;
	}

	/**
	 * Loads from a stream chosen by whether name contains .ddia, ignoring case. The streamed
	 * branch clears the sheet and resets the viewport to the drawing bitmap at zoom 0; the other
	 * goes through loadFromStream, which does its own reset.
	 */
	public final boolean loadStream(InputStream is, String name) {
		boolean result = false;
		if (name.toLowerCase().indexOf(".ddia") >= 0) {
			// Replaces the sheet and resets the viewport, as openFile does.
			clearSheet();
			result = loadFromReader(new JsonReader(new InputStreamReader(is)));
			setViewport(0, 0, DrawingCanvas.bitmap.getWidth(), DrawingCanvas.bitmap.getHeight(), 0);
			setZoomLevel(0, 0);
		} else {
			result = loadFromStream(is);
		}

		return result;
	}

	/**
	 * Writes the document as one indented UTF-8 JSON object: filetype, bitmaps, then sheet with
	 * width, height, components and lines, the order the loaders need. Bitmaps are written once
	 * per sourceName, shapes without one are skipped, and their data comes from encodeBase64. Each
	 * shape writes its fields inside an object opened here, while lines open their own. Closing
	 * the writer closes the stream. Returns true only after all of it is written.
	 */
	public final boolean saveToStream(OutputStream stream) {
		boolean result = false;
		try {
			JsonWriter writer = new JsonWriter(new OutputStreamWriter(stream, "UTF-8"));
			writer.setIndent("  ");
			ArrayList saved = new ArrayList();
			try {
				writer.beginObject();
				writer.name("filetype").value("diagram");
				writer.name("bitmaps").beginArray();
				Iterator i = components.iterator();
				Shape s = null;
				while (i.hasNext()) {
					s = (Shape) i.next();
					if (s instanceof BitmapObject) {
						BitmapObject bo = (BitmapObject) s;
						if ((saved.contains(bo.sourceName) == false)
								&& (bo.sourceName != null)) {
							writer.beginObject();
							writer.name("name").value(bo.sourceName);
							writer.name("data").value(bo.encodeBase64());
							writer.endObject();
							saved.add(bo.sourceName);
						}
					}
				}
				writer.endArray();
				writer.name("sheet");
				writer.beginObject();
				writer.name("width").value(sheetWidth);
				writer.name("height").value(sheetHeight);
				writer.name("components");
				writer.beginArray();
				i = components.iterator();
				while (i.hasNext()) {
					s = (Shape) i.next();
					writer.beginObject();
					s.write(writer);
					writer.endObject();
				}
				writer.endArray();
				writer.name("lines");
				writer.beginArray();
				i = lines.iterator();
				LineObject lo = null;
				while (i.hasNext()) {
					lo = (LineObject) i.next();
					lo.writeJson(writer);
				}
				writer.endArray();
				writer.endObject();
				writer.endObject();
				writer.close();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Writes the sheet as an SVG file sized to the sheet, wrapping exportText in one group. The
	 * viewport is set to the sheet at zoom 1, or shrunk under maxBitmapBytes, while the fragments
	 * are built, then restored as exportPng does. Returns the absolute path or null when writing
	 * failed.
	 */
	public final String exportSvg(String fileName, boolean useTemp) {
		float fScale = 1.0f;
		int bmpWidth = 0;
		int bmpHeight = 0;
		long memSize = 0;
		int oldxz = this.zoomStep;
		this.zoomStep = 0;
		bmpWidth = (int) (sheetWidth * 1.0f);
		bmpHeight = (int) (sheetHeight * 1.0f);
		memSize = bmpWidth * bmpHeight * 4;
		if (memSize > maxBitmapBytes) {
			double sc = Math.sqrt(maxBitmapBytes / memSize);
			bmpWidth = (int) (bmpWidth * sc);
			bmpHeight = (int) (bmpHeight * sc);
			fScale = (float) (sc * 1.0);
		}
		int oldox = offsetX;
		int oldoy = offsetY;
		int oldvh = viewHeight;
		int oldvw = viewWidth;
		int oldsx = scaledWidth;
		int oldsy = scaledHeight;
		setZoom(fScale);
		this.offsetX = 0;
		this.offsetY = 0;
		this.viewWidth = bmpWidth;
		this.viewHeight = bmpHeight;
		this.scaledWidth = bmpWidth;
		this.scaledHeight = bmpHeight;
		selected = null;
		if (selectedLine != null) {
			selectedLine.selected = false;
		}
		selectedLine = null;
		File f = null;
		FileOutputStream fo;
		String result = null;
		// The fragments are built while the export viewport is in place.
		String svgText = exportText();

		if (useTemp) {

			f = new File(Environment.getExternalStorageDirectory(), ".droiddia/tmp/");
			if (!f.exists()) {
				f.mkdirs();
			}
			f = new File(f, fileName);
		} else {
			f = new File(fileName);

		}
		try {
			fo = new FileOutputStream(f, false);
			fo.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\r\n"
					.getBytes());
			fo.write("<!-- Created with DroidDia (http://www.diagrams.example/) -->\r\n"
					.getBytes());
			fo.write(("<svg\r\n" + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"\r\n"

			+ "xmlns:cc=\"http://creativecommons.org/ns#\"\r\n"
					+ "xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\r\n"
					+ "xmlns:svg=\"http://www.w3.org/2000/svg\"\r\n"
					+ "xmlns=\"http://www.w3.org/2000/svg\"\r\n"
					+ "xmlns:xlink=\"http://www.w3.org/1999/xlink\"\r\n"
					+ "xmlns:sodipodi=\"http://sodipodi.sourceforge.net/DTD/sodipodi-0.dtd\"\r\n"
					+ "width=\"" + sheetWidth + "\"\r\n" + "height=\"" + sheetHeight
					+ "\"\r\n" + "id=\"svg2\"\r\n" + "sodipodi:docname=\"" + f.getName()
					+ "\">\r\n").getBytes());
			fo.write("<g\r\nid=\"layer1\">\r\n".getBytes());
			fo.write(svgText.getBytes());
			fo.write("</g>\r\n</svg>\r\n".getBytes());
			fo.close();
			result = f.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		offsetX = oldox;
		offsetY = oldoy;
		viewWidth = oldvw;
		viewHeight = oldvh;
		scaledHeight = oldsy;
		scaledWidth = oldsx;
		this.zoomStep = oldxz;
		setZoomLevel(this.zoomStep, 0);

		return result;
	}

	/**
	 * Sets zoom from the signed level, applies highlight as shape thickness, rescales lines and
	 * recomputes the viewport as recomputeViewport does. Level -2 gives zoom 1.5 with direction
	 * -1, so a 1000 px view spans 1500 units; that is wider than a 1280 sheet, so offsetX becomes
	 * -110.
	 */
	public final void setZoomLevel(int z, int highlight) {
		zoom = zoomSteps[Math.abs(z)];
		zoomDirection = (int) Math.signum(z);
		zoomLevel = z;
		Shape s = null;
		Iterator i = components.iterator();
		while (i.hasNext()) {
			s = (Shape) i.next();
			s.setThickness(highlight);
		}
		LineObject lo = null;
		Iterator l = lines.iterator();
		while (l.hasNext()) {
			lo = (LineObject) l.next();
			lo.rescale();
		}
		int dx = scaledWidth;
		int dy = scaledHeight;
		if (zoomDirection >= 0) {
			scaledWidth = (int) (viewWidth / zoom);
			scaledHeight = (int) (viewHeight / zoom);

		} else {
			scaledWidth = (int) (viewWidth * zoom);
			scaledHeight = (int) (viewHeight * zoom);

		}
		dx = scaledWidth - dx;
		dy = scaledHeight - dy;
		if (scaledWidth > sheetWidth) {
			offsetX = -((scaledWidth - sheetWidth) / 2);
		} else {
			offsetX += -(dx / 2);
		}
		if (scaledHeight > sheetHeight) {
			offsetY = -((scaledHeight - sheetHeight) / 2);
		} else {
			offsetY += -(dy / 2);
		}
	}

	/**
	 * With no menu visible it shows the main and confirm menus when nothing is selected, or drops
	 * the selection otherwise, then repaints. With a menu visible it runs the button in a fixed
	 * cell chosen by panel state, which in the menus built in this class is the close or no
	 * button: state 3 reads cell (1,2), id 33, returning to the context menu. Ends by invalidating
	 * the view.
	 */
	public final void onDraw(Canvas c) {
		Shape s = null;
		MenuPanel buttons = MenuPanel.getInstance(view);
		if (!buttons.isVisible()) {
			if ((selectedLine == null) && (selected == null)) {
				mode = 2;
				buttons.showMainMenu();
				buttons.showConfirmMenu();
			} else {
				if (selectedLine != null) {
					selectedLine.setSelected(false);
					selectedLine = null;
				}
				if (selected != null) {
					selected.setHit(false);
					selected = null;
				}
			}
			drawContent(c, 0);
		} else {
			s = this.selected;

			int selector = 0;
			switch (buttons.state) {

			case 1: {
				selector = buttons.currentMenu.getButtonId(2, 2);
				break;
			}
			case 2: {
				selector = buttons.currentMenu.getButtonId(3, 2);
				break;
			}
			case 3: {
				selector = buttons.currentMenu.getButtonId(1, 2);
				break;
			}
			case 4: {
				selector = buttons.currentMenu.getButtonId(0, 2);
				break;
			}
			case 5:
			case 51: {
				selector = buttons.currentMenu.getButtonId(1, 1);
				break;
			}
			case 6: {
				selector = buttons.currentMenu.getButtonId(0, 2);
				break;
			}
			case 10: {
				buttons.state = 0;
				selector = 0;
				break;
			}
			case 11: {
				buttons.showMainMenu();
				selector = 0;
				break;
			}
			default:
				selector = 0;
				break;
			}
			if (handleMenuAction(s, selector)) {
				drawContent(c, 0);
			}
		}
		view.invalidate();
	}

	/**
	 * Opens the preference screen for the selected shape with request code 198; the shape must
	 * implement PreferenceConfigurable or the cast throws. Its settings are written to the default
	 * preferences and this sheet listens for changes until onActivityResult.
	 */
	public final void openComponentPreferences(boolean setAsDefault) {
		if (selected != null) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(view.getContext());
			PreferencesActivity.setAsDefault(setAsDefault);
			prefs.edit();
			Intent i;
			preferenceTarget = (PreferenceConfigurable) selected;
			PreferencesActivity.setHelper(preferenceTarget);

			preferenceTarget.savePreferences(prefs);
			i = new Intent(((DrawView) view).context, PreferencesActivity.class);
			prefs.registerOnSharedPreferenceChangeListener(this);
			((DrawView) view).activity.startActivityForResult(i, 198);
		}
	}

	/**
	 * View pixels to sheet units: unscale, then add the offset. At zoom 2 with offsetX 100, view x
	 * 50 becomes 125.
	 */
	public final int[] viewToSheet(int x, int y) {
		int[] coord = new int[2];
		float px = x;
		float py = y;
		if (zoomDirection >= 0) {
			px = px / zoom;
			py = py / zoom;
		} else {
			px = zoom * px;
			py = zoom * py;
		}
		coord[0] = (int) (px + offsetX);
		coord[1] = (int) (py + offsetY);
		return coord;
	}

	/**
	 * Inverse of viewToSheet: subtract the offset, then scale; sheet x 125 returns to 50.
	 */
	public final int[] sheetToView(int x, int y) {
		int[] coord = new int[2];
		x -= offsetX;
		y -= offsetY;
		if (zoomDirection >= 0) {
			x = (int) (x * zoom);
			y = (int) (y * zoom);
		} else {
			x = (int) (x / zoom);
			y = (int) (y / zoom);
		}
		coord[0] = x;
		coord[1] = y;
		return coord;
	}

	/**
	 * Scales a size without offset, for widths, heights and distances: 50 units are 100 px at zoom
	 * 2.
	 */
	public final int[] scaleSize(int w, int h) {
		int[] coord = new int[2];
		if (zoomDirection >= 0) {
			w = (int) (w * zoom);
			h = (int) (h * zoom);
		} else {
			w = (int) (w / zoom);
			h = (int) (h / zoom);
		}
		coord[0] = w;
		coord[1] = h;
		return coord;
	}

	/**
	 * Starts a new empty sheet of w × h at zoom level 0 with the view at the origin.
	 */
	public final void setSheetSize(int w, int h) {
		clearSheet();
		sheetWidth = w;
		sheetHeight = h;
		offsetX = 0;
		offsetY = 0;
		zoomStep = 0;
		setZoomLevel(zoomStep, 0);
	}

	/**
	 * Forwards each changed key to the shape or line being edited; registered only while a
	 * preference screen opened here is in use, so preferenceTarget is set by then.
	 */
	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		preferenceTarget.loadPreference(sharedPreferences, key);
	}

}
