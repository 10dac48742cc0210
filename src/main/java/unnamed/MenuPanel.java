/*
 * Single shared controller for the on-screen menus; getInstance creates it once from a View,
 * loading the corner icons and the text and fill paints. Each show method builds a ButtonGrid of
 * buttons with fixed ids and assets and lays it out using the current style as density. It then
 * positions the grid and sets state to a nonzero value, so isVisible reports a shown menu.
 * findButtonAt maps a touch point back to a button id in currentMenu using the same offset.
 * showConfirmMenu needs a menu already current, because it aligns itself to that menu's cell
 * (2,2).
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.talrerex.gred.R;

public final class MenuPanel {
	private static MenuPanel instance = null;
	private MenuPanel(View view) {
		this.view = view;
		loadIcons(1);
		textPaint = new Paint();
		textPaint.setTypeface(Typeface.SANS_SERIF);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(20);
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);
		fillPaint = new Paint();
		fillPaint.setColor(Color.WHITE);
		fillPaint.setAntiAlias(true);
		fillPaint.setAlpha(200);
		fillPaint.setStyle(Paint.Style.FILL);

	}
	/**
	 * Styles 0 and 1 load the regular icons and any other style loads the large ones; iconWidth
	 * and iconHeight are taken from the zoom-out icon only.
	 */
	private void loadIcons(int style) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
		opts.inPreferredConfig = Bitmap.Config.ALPHA_8;
		opts.inScaled = false;
		if(style == 0 || style == 1) {
		 
		zoomOutIcon = BitmapFactory.decodeResource(view.getResources(), R.drawable.ui_zoom_out2, opts);
		zoomInIcon = BitmapFactory.decodeResource(view.getResources(), R.drawable.ui_zoom_in2, opts);
		menuIcon = BitmapFactory.decodeResource(view.getResources(), R.drawable.main_menu_button, opts);
		addIcon = BitmapFactory.decodeResource(view.getResources(), R.drawable.add_corner_button, opts);
		 } else {
			zoomOutIcon = BitmapFactory.decodeResource(view.getResources(), R.drawable.ui_zoom_out2_large, opts);
			zoomInIcon = BitmapFactory.decodeResource(view.getResources(), R.drawable.ui_zoom_in2_large, opts);
			menuIcon = BitmapFactory.decodeResource(view.getResources(), R.drawable.main_menu_button_large, opts);
			addIcon = BitmapFactory.decodeResource(view.getResources(), R.drawable.add_button_large, opts);
		 }
		iconWidth = zoomOutIcon.getWidth();
		iconHeight = zoomOutIcon.getHeight();
	}
	/**
	 * Only the first call builds the panel; later calls ignore their View argument.
	 */
	public static MenuPanel getInstance(View view) {
		if(instance == null) {
			instance = new MenuPanel(view);
		}
		return instance;
	}
	private View view = null;
	public Bitmap zoomInIcon;
	public Bitmap zoomOutIcon;
	public Bitmap menuIcon;
	public Bitmap addIcon;
	public int iconWidth, iconHeight ;
	int offsetX, offsetY;
	// 0 while no menu is shown
	public int state = 0;
	public Shape listener;
	public String fontSize = "10p";
	public Paint textPaint;
	public Paint fillPaint;
	public ButtonGrid currentMenu = null;
	ButtonGrid previousMenu = null;
	/**
	 * Passed to ButtonGrid.setDensity and loadIcons, so it selects both the layout spacing and the
	 * asset size.
	 */
	int style= 0; // Default
	public final void showMainMenu() {
		DiagramSheet sheet = DiagramSheet.getInstance(null);
		ButtonGrid grid = new ButtonGrid(4,3);
		grid.setDensity(style);
		grid.setButton(0,0,100, "ui_button_new");
		grid.setButton(1,0,101, "ui_button_open");
		grid.setButton(2,0,103, "ui_button_grid");
		grid.setButton(3,0,110, "ui_button_about");
		grid.setButton(0,1,102, "ui_button_save");
		grid.setButton(1,1,104, "ui_button_preference");
		grid.setButton(2,1,109, "ui_button_export");
		grid.setButton(1,2,105, "ui_button_no");
		grid.setButton(2,2,106, "ui_button_off");
		grid.loadAndLayout();
		currentMenu = grid;
		// Centres the grid in the sheet's view; for example, a view width of 800 and a content
		// width of 300 give offsetX 250.
		offsetY = (sheet.viewHeight - currentMenu.contentHeight)/2;
		offsetX = (sheet.viewWidth - currentMenu.contentWidth)/2;
		currentMenu.setOffset(offsetX,offsetY);
		state = 10;	
	}
	
	/**
	 * Reloads the icons at once; grids built afterwards use the new density, but a grid already
	 * shown keeps its layout.
	 */
	public final void setStyle(int st) {
		style = st;
		loadIcons(style);
	}
	
	/**
	 * Places the grid's top-left corner at the given offsets, which are also kept for
	 * findButtonAt.
	 */
	public final void showEditMenu(int offset1, int offset2) {
		offsetY = offset2;
		offsetX = offset1;
		ButtonGrid grid = new ButtonGrid(3,3);
		grid.setDensity(style);
		grid.setButton(0,0,84, "ui_button_minus");
		grid.setButton(1,0,83, "ui_button_plus");
		grid.setButton(2,0,85, "ui_button_preference");
		grid.setButton(0,1,88, "ui_button_text");
		grid.setButton(1,2,81, "ui_button_no");
		grid.setButton(1,1,82, "ui_button_delete");
		grid.loadAndLayout();
		currentMenu = grid;
		currentMenu.setOffset(offset1,offset2);
		state = 5;	
	}
	
	public final void showConfirmMenu() {
		ButtonGrid grid = new ButtonGrid(2,3);
		grid.setDensity(style);
		grid.setButton(1,0, 107,"ui_button_yes");
		// Id -1 marks this cell as the focus, which is aligned with the previous menu below.
		grid.setButton(0,1, -1,"ui_button_off");
		grid.setButton(0,2, 108,"ui_button_no");
		grid.loadAndLayout();
		// Shifts the confirm grid so its focus cell lands exactly where cell (2,2) of the current
		// grid was, and moves offsetX/offsetY by the same amount so hit testing matches. Example:
		// a focus at (28,40) and a previous cell at (128,79) move the offset by (100,39).
		int [] pos = grid.getFocusPosition();
		int [] pos1 = currentMenu.getCellPosition(2,2);
		grid.setOffset(offsetX+ (pos1[0]-pos[0]),offsetY+(pos1[1]-pos[1]));		
		offsetX+= pos1[0]-pos[0];
		offsetY+=pos1[1]-pos[1];
		// The replaced grid is kept in previousMenu.
		previousMenu = currentMenu;
		currentMenu = grid;
		state = 11;	
	}
	
	public final void showSubMenu(int offset1, int offset2) {
		offsetY = offset2;
		offsetX = offset1;
		ButtonGrid grid = new ButtonGrid(2,2);
		grid.setDensity(style);
		grid.setButton(0,0, 88, "ui_button_text");
		grid.setButton(1,0,85, "ui_button_preference");
		grid.setButton(0,1,82, "ui_button_delete");
		grid.setButton(1,1,81, "ui_button_no");
		grid.loadAndLayout();
		currentMenu = grid;
		currentMenu.setOffset(offset1,offset2);
		state = 51;	
	}
	/**
	 * Returns the id of the button under the given point, or 0 if none is hit.
	 */
	public final int findButtonAt (int x, int y)
	{
		// Converts to grid coordinates by removing the offset the grid was drawn with.
		int ax=x-offsetX;
		int ay=y-offsetY;
		int b = 0;
		ButtonGrid grid = currentMenu;
		int minDistance=0;
		boolean mTest= true;
		int width = grid.cellWidth;
		int margin = (grid.cellWidth - width) / 2;
		for (int j = 0; j < grid.rows; j++)
		{
			for (int i = 0; i < grid.columns; i++)
			{
				int x1 = grid.positions[i][j][0] + margin;
				int y1 = grid.positions[i][j][1] + margin;
				// The hit box is a cellWidth-sided square from the cell's top-left corner. The
				// first hit sets minDistance; after that, a hit whose top-left corner is strictly
				// closer to the point replaces it, so ties keep the earlier cell in row order.
				if (x1 <= ax && x1 + width >= ax && y1 <= ay && y1 + width >= ay)
				{
					int dx = x1 - ax;
					int dy = y1 - ay;
					int distance = (int)Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
					if (mTest) {
						minDistance = distance;
						b = grid.ids[i][j];
						mTest = false;
					} else {
						if (minDistance > distance) {
							b = grid.ids[i][j];
						}
						else
							distance = minDistance;
					}
					minDistance = distance;
				}
			}
		}
		return b;
	} // public final int findButtonAt

	public final boolean isVisible() {
		return state != 0;
	}

}
