/*
 * A full-screen view that turns touch events into gesture states for the shared diagram sheet, and
 * paints the sheet with corner icons and menus on top. onTouch copies pointer positions into xs/ys
 * and moves gestureState through tap, double-tap, long-press, scroll and zoom cases, using pixel
 * slops and two timers. It then hands positions, previous positions and state to
 * DrawingCanvas.sheet.onTouch. drawableStateChanged renders the sheet into the static offscreen
 * bitmap, and onDraw copies that bitmap to the screen. The sheet, bitmap, canvas and menu panel
 * are static state shared with the activity.
 */
package com.talrerex.droiddia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppSettings;
import unnamed.DrawViewLongPressTask;
import unnamed.TapTimeoutTask;
import unnamed.TouchHandler;
import unnamed.DrawingCanvas;
import unnamed.ActionHelper;
import unnamed.DiagramSheet;
import unnamed.MenuPanel;
import unnamed.ButtonGrid;

public class DrawView extends View implements View.OnTouchListener {

	// gesture states handed to the sheet's touch handling
	private static final int STATE_GESTURE_NONE = 0;
	private static final int STATE_GESTURE_LONGPRESS = 1;
	private static final int STATE_GESTURE_LONGPRESS2 = 2;
	private static final int STATE_GESTURE_TAP = 4;
	private static final int STATE_GESTURE_DOUBLE_TAP = 5;
	private static final int STATE_GESTURE_SCROLL = 6;
	private static final int STATE_GESTURE_RELEASE = 7;
	private static final int STATE_GESTURE_TWODOWN = 9;
	private static final int STATE_GESTURE_ZOOM = 10;
	private static final int STATE_GESTURE_ZOOM_END = 11;

	/**
	 * Raw getAction() value of the latest event, including the pointer index bits of a secondary
	 * pointer going up.
	 */
	public int lastAction;
	public float downX;
	public float downY;
	
	private Paint paint = new Paint();

	private int width;
	private int height;
	public static Vibrator vibrator;
	
	public static MenuPanel buttons = null;
	public static DrawView instance;

	/**
	 * Both delays are in milliseconds. tapDelay schedules TapTimeoutTask after a clean release.
	 * longPressDelay schedules the long-press task after a single-pointer down, and also bounds
	 * the still-finger window in ACTION_MOVE.
	 */
	private int tapDelay = 200;
	private int longPressDelay = 400;
	/**
	 * The slops are in pixels and are set in the constructor from the screen's x density.
	 */
	private float tapSlop = 0;
	private float moveSlop = 0;
	private float doubleTapSlop = 0;
	/**
	 * Position of the previous release, compared against doubleTapSlop; zeroed after a double tap.
	 */
	private float lastTapX;
	private float lastTapY;
	public boolean pressed;
	public int gestureState;

	private long downTime;

	/**
	 * Positions as of the last event whose positions the sheet let through. They use the same
	 * 5-slot layout as xs, with slot 4 holding the pointer count.
	 */
	public float[] prevXs;
	public float[] prevYs;

	public float[] xs;
	public float[] ys;

	private Timer timer;
	private TimerTask longPressTask;
	public Timer tapTimer;
	public TimerTask tapTask;
	public Context context;
	public Activity activity;

	public MotionEvent lastEvent;
	/**
	 * A deadline rather than a time: the previous release time plus 500 ms. A nearby release
	 * before it counts as a double tap.
	 */
	private long lastTapTime;

	public DrawView(Activity context) {
		super(context);
		new TouchHandler(this);
		new ArrayList<String>();

		pressed = false;

		gestureState = 0;
		downTime = 0;

		// Four pointer slots plus one slot for the pointer count.
		prevXs = new float[5];
		prevYs = new float[5];
		xs = new float[5];
		ys = new float[5];
		timer = new Timer();
		longPressTask = null;
		tapTimer = null;
		tapTask = null;
		lastEvent = null;
		lastTapTime = 0;

		this.activity = context;
		this.context = context;

		// Converts dp to pixels with xdpi/160, so DroidDiaActivity.xdpi must be set before this
		// view is built. At 320 xdpi, tapSlop and moveSlop are 40 px and doubleTapSlop is 60 px.
		this.tapSlop = 20 * (DroidDiaActivity.xdpi / 160F);
		this.moveSlop = 20 * (DroidDiaActivity.xdpi / 160F);
		this.doubleTapSlop = 30 * (DroidDiaActivity.xdpi / 160F);

		vibrator = (Vibrator) this.context
				.getSystemService(Context.VIBRATOR_SERVICE);

		DisplayMetrics metrics = this.context.getResources()
				.getDisplayMetrics();

		setFocusable(true);
		setFocusableInTouchMode(true);

		this.setOnTouchListener(this);

		setBackgroundColor(Color.WHITE);

		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);

		buttons = MenuPanel.getInstance(this);

		instance = this;
	}

	public static float getTapSlop(DrawView view) {
		return view.tapSlop;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A cancelled Timer can never schedule again, so a view re-attached after
		// onDetachedFromWindow gets a fresh one before the next touch.
		if (timer == null) {
			timer = new Timer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (timer != null) {
			// Cancelling drops any pending long-press task along with the timer thread.
			timer.cancel();
			timer = null;
		}
		super.onDetachedFromWindow();
	}


	/**
	 * Puts the gesture into the long-press state and clears pressed, so the next move continues as
	 * a LONGPRESS2 drag rather than a scroll. It then plays a sound and/or vibrates for 50 ms,
	 * according to AppSettings.
	 */
	public final void resetGesture() {
		this.gestureState = STATE_GESTURE_LONGPRESS;
		this.pressed = false;

		AppSettings setting = AppSettings.getInstance();
		if (setting.soundEnabled == true) {
			ActionHelper.getInstance().playSound();
		}
		if (setting.vibrationEnabled == true) {
			this.vibrator.vibrate(50);
		}		
	}

		
	@Override
	protected void drawableStateChanged() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = DroidDiaActivity.instance.getWindowManager();
				
		wm.getDefaultDisplay().getMetrics(metrics);

		// The thresholds 240 and 320 pick the automatic style; for example, 280 dpi falls in the
		// medium band.
		int buttonStyle;
		
		// 0 = small, 1 = medium, 2 = large buttons
		if (DroidDiaActivity.densityDpi < 240) {
			buttonStyle = 0;
		} else if (DroidDiaActivity.densityDpi < 320) {
			buttonStyle = 1;
		} else {
			buttonStyle = 2;
		}
		
		SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(DroidDiaActivity.instance.getApplicationContext());
		// The main_button_size preference overrides density unless it is "auto". Any value other
		// than small or medium selects large.
		String buttonSize = sp.getString("main_button_size", "auto");
		if (buttonSize.equals("auto")) {
			DrawView.buttons.setStyle(buttonStyle);
		} else {
			if (buttonSize.equals("small")) {
				DrawView.buttons.setStyle(0);				
			} else if (buttonSize.equals("medium")) {
				DrawView.buttons.setStyle(1);				
			} else {
				DrawView.buttons.setStyle(2);
			}
		}		
			
		AppSettings setting = AppSettings.getInstance();
		
		this.width = getWidth();
		this.height = getHeight();

		// Before layout the size is 0, and createBitmap rejects zero dimensions, so nothing is
		// rendered until a later call.
		if (this.height <= 0 || this.width <=0 ){
			return ;
		}
		
		if (DrawingCanvas.sheet == null)
			return;

		
		// The previous bitmap is recycled to free its pixel memory before a new one, matching the
		// current view size, replaces it.
		if (DrawingCanvas.bitmap != null) {
			DrawingCanvas.bitmap.recycle();
			DrawingCanvas.bitmap = null;
		}
		
		DrawingCanvas.bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
		
		DrawingCanvas.canvas = new Canvas(DrawingCanvas.bitmap);

		// First layout only: the viewport is set to the whole canvas and the stored zoom is
		// reapplied to it. The flag is then cleared so later calls keep the user's view.
		if (DrawingCanvas.sheet.needsLayout) {
			DrawingCanvas.sheet.setViewport(0, 0,
					DrawingCanvas.canvas.getWidth(),
					DrawingCanvas.canvas.getHeight(), 0);
			DrawingCanvas.sheet.setZoomLevel(
					DrawingCanvas.sheet.zoomLevel, 0);
			DrawingCanvas.sheet.needsLayout = false;
		}
		
		// When the view width differs from the sheet's viewWidth, the sheet scrolls using the new
		// size.
		if (DrawingCanvas.sheet.viewWidth != this.getWidth()) {
			DrawingCanvas.sheet.scrollToPoint(
					this.getWidth(), this.getHeight()
					);
		}

		
		if (DrawingCanvas.canvas != null) {
			// Content goes to the offscreen canvas; the invalidate below makes onDraw copy it to
			// the screen.
			DrawingCanvas.sheet.drawContent(
					DrawingCanvas.canvas, 0
					);
		}
		
		this.invalidate();
				
	}

	@Override
	protected void onDraw(Canvas canvas) {
		DiagramSheet sheet = DiagramSheet.getInstance(this);
		
		canvas.drawBitmap(DrawingCanvas.bitmap, new Matrix(), paint);
		DrawingCanvas.sheet.drawOverlay(canvas);
		if (DrawingCanvas.sheet.selectedLine != null) {
			DrawingCanvas.sheet.selectedLine.draw(canvas);
		}

		MenuPanel menu = DrawView.buttons;
		// In menu states 10 and 11, the drawing is washed out with white at alpha 200 of 255 so
		// the menu stands out.
		if (menu.state == 10
				|| menu.state == 11) {
			canvas.drawColor(Color.argb(200, 255, 255, 255));
		}
		// Icons sit at the clip corners, each iconWidth by iconHeight: zoom-out bottom-left, menu
		// top-left, add top-right and zoom-in bottom-right.
		Rect clipBounds = canvas.getClipBounds();
		canvas.drawBitmap(menu.zoomOutIcon,
				null,
				new Rect(
						0, 
						clipBounds.bottom - menu.iconHeight, 
						menu.iconWidth, 
						clipBounds.bottom),
				null);
		canvas.drawBitmap(menu.menuIcon, null, new Rect(0, 0, menu.iconWidth,
				menu.iconHeight), null);
		canvas.drawBitmap(menu.addIcon, null, new Rect(clipBounds.right
				- menu.iconWidth, 0, clipBounds.right, menu.iconHeight), null);
		canvas.drawBitmap(
				menu.zoomInIcon, 
				null, 
				new Rect(
						clipBounds.right - menu.iconWidth, 
						clipBounds.bottom - menu.iconHeight, 
						clipBounds.right, 
						clipBounds.bottom),
				null);

		switch (menu.state) {
		case 1:
			menu.currentMenu.draw(canvas);
			break;
		case 2:
			menu.currentMenu.draw(canvas);
			{
				// State 2 also prints the font size in cell 25, and the sheet size as width x
				// height (for example 1280x800) over a filled box.
				String sheetSize = String.valueOf(menu.listener.getWidth())
					+ "x" + String.valueOf(menu.listener.getHeight());
				Rect textRect = new Rect();
				textRect.right += 6;
				canvas.save();
				ButtonGrid grid = menu.currentMenu;
				// Adding half a cell to the position findPosition returns gives the cell's centre.
				// yshift plus textRect.top then shifts the text so its vertical middle lands
				// there.
				int[] pos = grid.findPosition(25);
				int dx = grid.cellWidth >> 1;
				int dy = grid.cellHeight >> 1;
				pos[0] += dx;
				pos[1] += dy;
				menu.textPaint.getTextBounds(menu.fontSize, 0, menu.fontSize.length(), textRect);
				
				int yshift = (textRect.bottom-textRect.top) / 2;
				canvas.translate(pos[0]+menu.currentMenu.offsetX, pos[1]+menu.currentMenu.offsetY + yshift + textRect.top);
				canvas.drawText(menu.fontSize, 0, 13, menu.textPaint);
				canvas.restore();
				canvas.save();
				int labelWidth = textRect.right;
				pos = grid.getCellPosition(1,0);
				int[] pos2 = grid.getCellPosition(0,1);			
				// The label is centred horizontally on the span from cell (0,1)'s x to the right
				// edge of cell (1,0), and vertically on the middle of cell (1,0).
				int x = pos2[0] + ((pos[0]+grid.cellWidth-pos2[0])>>1) ;
				int y = pos[1] + (grid.cellHeight>>1);
				menu.textPaint.getTextBounds(sheetSize, 0, sheetSize.length(), textRect);
				yshift = (textRect.bottom-textRect.top) / 2;
				canvas.translate(x+grid.offsetX,y+grid.offsetY + textRect.top + yshift);
				// Background box as wide as the text, centred on the origin and padded 4 px above
				// and below.
				canvas.drawRect(
						-(textRect.right-textRect.left)/2,
						-4,
						textRect.right-(textRect.right-textRect.left)/2,
						textRect.height()+4, 
						menu.fillPaint);
				canvas.drawText(sheetSize, 0, 13, menu.textPaint);
				canvas.restore();
			}
			break;
		case 3:
			menu.currentMenu.draw(canvas);
			break;
		case 4:
			menu.currentMenu.draw(canvas);
			break;
		case 5:
		case 51:
			menu.currentMenu.draw(canvas);
			break;
		case 6:
			menu.currentMenu.draw(canvas);
			break;
		case 10:
			menu.currentMenu.draw(canvas);
			break;
		case 11:
			menu.currentMenu.draw(canvas);
			break;
		}

	}

	@Override
	synchronized public boolean onTouch(View v, MotionEvent event) {
		this.lastEvent = event;
		// slot 4 holds the pointer count
		this.xs[4] = event.getPointerCount();

		// Only the first four pointers are stored; any beyond that are ignored, but slot 4 still
		// holds the full count.
		for (int idx = 0; idx < this.xs[4]; idx++) {
			if (idx >= 4)
				break;
			this.xs[idx] = event.getX(idx);
			this.ys[idx] = event.getY(idx);
		}

		float cx = this.xs[0];
		float cy = this.ys[0];

		float[] xs = this.xs;
		float[] prevXs = this.prevXs;
		float[] ys = this.ys;
		float[] prevYs = this.prevYs;

		switch (this.lastAction = event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressed = true;
			this.downX = cx;
			this.downY = cy;
			this.downTime = System.currentTimeMillis();

			// Long-press detection starts only for a single pointer. The previous positions are
			// reset to the down point so the first move has no stale delta.
			if (event.getPointerCount() == 1) {
				longPressTask = new DrawViewLongPressTask(this);
				long eventTime = System.currentTimeMillis();
				timer.schedule(longPressTask, longPressDelay);
			}
			System.arraycopy(xs, 0, this.prevXs, 0, xs.length);
			System.arraycopy(this.ys, 0, this.prevYs, 0, this.ys.length);
			break;
		// A secondary pointer going up is handled like the final up, but it can never count as a
		// tap because lastAction then differs from ACTION_UP.
		case MotionEvent.ACTION_POINTER_1_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
		case MotionEvent.ACTION_UP:
			longPressTask.cancel();

			// Lifting a finger during a zoom only ends the zoom; a later release turns ZOOM_END
			// into RELEASE.
			if (gestureState == STATE_GESTURE_ZOOM) {
				gestureState = STATE_GESTURE_ZOOM_END;
			} else if (gestureState == STATE_GESTURE_ZOOM_END
					|| gestureState == STATE_GESTURE_LONGPRESS
					|| gestureState == STATE_GESTURE_LONGPRESS2 
					|| gestureState == STATE_GESTURE_SCROLL
					|| lastAction != MotionEvent.ACTION_UP
					|| Math.abs(downX - cx) >= tapSlop
					|| Math.abs(downY - cy) >= tapSlop) {
				// Long-press, scroll and zoom-end gestures become RELEASE so the sheet sees the
				// drag end. Other non-tap releases leave the state as it is.
				if (gestureState == STATE_GESTURE_LONGPRESS
						|| gestureState == STATE_GESTURE_LONGPRESS2
						|| gestureState == STATE_GESTURE_SCROLL
						|| gestureState == STATE_GESTURE_ZOOM
						|| gestureState == STATE_GESTURE_ZOOM_END) {
					gestureState = STATE_GESTURE_RELEASE;
				}
			} else {

				// A clean tap is a release within tapSlop of the down point with no drag state. A
				// tap timer is started only when none is set.
				if (tapTimer == null && tapTask == null) {
					longPressTask.cancel();
					tapTimer = new Timer();
					tapTask = new TapTimeoutTask(this);
					tapTimer.schedule(tapTask, tapDelay);
				}

				gestureState = STATE_GESTURE_NONE;

				// A double tap is a release within doubleTapSlop of the previous release and
				// before its deadline. For example, a tap released at t=1000 ms sets the deadline
				// to 1500, so a close release at 1300 ms qualifies, and the tap timer is cancelled
				// and cleared.
				if ((Math.abs(cx - this.lastTapX) < this.doubleTapSlop && Math
						.abs(cy - this.lastTapY) < this.doubleTapSlop)
						&& System.currentTimeMillis() < lastTapTime) {
					tapTask.cancel();
					tapTask = null;
					tapTimer.cancel();
					tapTimer = null;

					gestureState = STATE_GESTURE_DOUBLE_TAP;
				}
			}

			pressed = false;
			this.lastTapX = cx;
			this.lastTapY = cy;
			// Recorded for every release, not only for taps.
			this.lastTapTime = System.currentTimeMillis() + 500;

			break;

		case MotionEvent.ACTION_MOVE:
			// While still pressed, a single finger that stays within moveSlop for the first 450 ms
			// (longPressDelay + 50) counts as still. The state is left unchanged, but the sheet is
			// still called below.
			if (pressed) {
				if (this.xs[4] == 1
						&& (Math.abs(this.downX - cx) < this.moveSlop && Math
								.abs(this.downY - cy) < this.moveSlop)
						&& (System.currentTimeMillis() < downTime
								+ longPressDelay + 50))
					break;

				// The first real movement clears pressed and the long-press task, then picks the
				// gesture. Two pointers go TWODOWN then ZOOM, a long press becomes a LONGPRESS2
				// drag, and anything else scrolls.
				pressed = false;
				if (longPressTask != null) {
					longPressTask.cancel();
				}
				if (this.xs[4] == 2
						&& (gestureState == STATE_GESTURE_ZOOM || gestureState == STATE_GESTURE_TWODOWN)) {
					gestureState = STATE_GESTURE_ZOOM;
				} else if (this.xs[4] == 2) {
					gestureState = STATE_GESTURE_TWODOWN;
				} else if (gestureState == STATE_GESTURE_ZOOM) {
					gestureState = STATE_GESTURE_ZOOM_END;
				} else if (gestureState == STATE_GESTURE_LONGPRESS) {
					gestureState = STATE_GESTURE_LONGPRESS2;
				} else {
					gestureState = STATE_GESTURE_SCROLL;
				}
				break;
			}
			// Later moves follow the same choice. ZOOM_END is kept while one finger remains after
			// a zoom, so that finger does not start a scroll.
			if (this.xs[4] == 2
					&& (gestureState == STATE_GESTURE_ZOOM || gestureState == STATE_GESTURE_TWODOWN)) {
				gestureState = STATE_GESTURE_ZOOM;
			} else if (this.xs[4] == 2) {
				gestureState = STATE_GESTURE_TWODOWN;
			} else if (gestureState == STATE_GESTURE_ZOOM) {
				gestureState = STATE_GESTURE_ZOOM_END;
			} else
			if (gestureState == STATE_GESTURE_LONGPRESS2 ||
				gestureState == STATE_GESTURE_LONGPRESS) {
				gestureState = STATE_GESTURE_LONGPRESS2;
			} else {
				if (gestureState != STATE_GESTURE_ZOOM_END) {
					gestureState = STATE_GESTURE_SCROLL;
				}
			}
			break;
		}

		// A non-negative result from the sheet triggers a redraw.
		int info = DrawingCanvas.sheet.onTouch(this.xs, this.ys, this.prevXs,
				this.prevYs, gestureState, DrawingCanvas.canvas);

		if (info >= 0) {
			this.invalidate();
		}

		// TAP, RELEASE and DOUBLE_TAP are one-shot: the sheet sees each once, then the state
		// returns to NONE. After a double tap, the last-tap record is cleared so a third tap
		// cannot pair with the second.
		if (gestureState == STATE_GESTURE_TAP
				|| gestureState == STATE_GESTURE_RELEASE
				|| gestureState == STATE_GESTURE_DOUBLE_TAP) {
			if (gestureState == STATE_GESTURE_DOUBLE_TAP) {
				this.lastTapX = this.lastTapY = 0;
				this.lastTapTime = 0;
			}
			gestureState = STATE_GESTURE_NONE;
		}

		// bit 0 / bit 1 of the result keep the previous x / y positions
		if ((info & 0x1) == 0)
			System.arraycopy(this.xs, 0, this.prevXs, 0, this.xs.length);
		if ((info & 0x2) == 0)
			System.arraycopy(this.ys, 0, this.prevYs, 0, this.ys.length);

		return true;
	}
}
