/*
 * Lays out and paints a grid of bitmap buttons in staggered rows. setDensity picks the spacing and
 * setButton records each cell's id and asset name. loadAndLayout must then run: it decodes the
 * images, fixes the cell size, computes each cell's top-left position and measures the content
 * size. draw paints the bitmaps shifted by the offset from setOffset. findPosition,
 * getFocusPosition and getCellPosition read positions computed by loadAndLayout, so they only give
 * meaningful values after it has run.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.talrerex.droiddia.DroidDiaActivity;

import java.io.IOException;
import java.io.InputStream;

public final class ButtonGrid {
	public int offsetX = 0;
	public int offsetY = 0;
	int contentWidth = 0;
	int contentHeight = 0;
	private Bitmap[][] bitmaps = null;
	int [][] ids = null;
	int[][][] positions = null;
	private String[][] assetNames = null;
	int columns = 0;
	int rows = 0;
	/**
	 * Stays -1 until loadAndLayout adopts the size of the first decoded bitmap; every cell is then
	 * laid out and drawn at that size.
	 */
	public int cellWidth = -1;
	public int cellHeight = -1;
	private int rowStep = 1;
	private int rowHeight = 40;
	private int oddRowOffset = 27;
	private int columnSpacing = 3;
	private int focusX;
	private int focusY;
	private int density;
	private Paint paint;
	public ButtonGrid(int columns, int rows) {
		this.bitmaps = new Bitmap[columns][rows];
		this.ids = new int[columns][rows];
		this.assetNames = new String[columns][rows];
		this.positions = new int[columns][rows][2];
		this.paint = null;
		this.columns = columns;
		this.rows = rows;
		this.density = 0;
	}
	
	/**
	 * Densities 0, 1 and 2 select layout constants; any other value keeps the current ones. Call
	 * this before loadAndLayout, which also uses the density to choose the asset file suffix.
	 */
	public final void setDensity(int density){
		this.density = density;
		if(this.density == 1){
			rowStep = 1;
			rowHeight = 57;
			oddRowOffset = 38;
			columnSpacing = 5;
		}
		else if(this.density == 0){
			rowStep = 1;
			rowHeight = 40;
			oddRowOffset = 27;
			columnSpacing = 3;			
		}
		
		else if(this.density == 2){
			rowStep = 1;
			rowHeight = 95;
			oddRowOffset = 62;
			columnSpacing = 3;			

		}
	}
	
	public final void setButton(int x, int y, int id, String asset) {
		this.ids[x][y] = id;
		this.assetNames[x][y] = asset;
	}
	
	public final void draw(Canvas canvas) {
		for(int j = 0; j < rows; j++) {
			for(int i = 0; i<columns; i++) {
				Bitmap buttonShow = this.bitmaps[i][j];
				// Cells whose asset was absent or failed to decode have no bitmap and are left
				// blank.
				if(buttonShow == null) continue;
				canvas.drawBitmap(buttonShow,  null, new Rect(offsetX+positions[i][j][0],offsetY+positions[i][j][1],offsetX+positions[i][j][0]+cellWidth,offsetY+positions[i][j][1]+cellHeight), paint);
			}
			
		}
	}
	
	public final int[] getFocusPosition() {
		int result[] = new int[2];
		result[0] = focusX;
		result[1] = focusY;
		return result;
	}
	
	public final int[] getCellPosition(int i, int j) {
		int result[] = new int[2];
		result[0] = positions[i][j][0];
		result[1] = positions[i][j][1];
		return result;
	}	
	public final void loadAndLayout() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
		opts.inPreferredConfig = Bitmap.Config.ALPHA_8;
		opts.inScaled = false;
		opts.inScreenDensity = DroidDiaActivity.densityDpi;
		paint = new Paint();
		paint.setAntiAlias(true);
		InputStream ims;
		String postfix = "";
		// The density selects the suffix appended to each asset name, e.g. "ui_button_new" at
		// density 1 opens "ui_button_new_hdpi.png"; any other density leaves the suffix empty.
		if(this.density == 1)
			postfix = "_hdpi.png";
		else if(this.density == 0)
			postfix = "_mdpi.png";
		else if(this.density == 2)
			postfix = "_xhdpi.png";
			
		for(int j = 0; j < rows; j++) {
			for(int i = 0; i<columns; i++) {
				if(this.assetNames[i][j] != null) {
					try {
						ims = DroidDiaActivity.instance.getAssets().open(this.assetNames[i][j]+postfix);
						try {
							bitmaps[i][j] = BitmapFactory.decodeStream(ims, null, opts);
							if(cellWidth<0 && bitmaps[i][j] != null) cellWidth = bitmaps[i][j].getWidth();
							if(cellHeight<0 && bitmaps[i][j] != null) cellHeight = bitmaps[i][j].getHeight();
						} finally {
							ims.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// Cells with no asset get id 0, the same value MenuPanel.findButtonAt returns
					// when nothing is hit.
					ids[i][j] = 0;
				}
			}
			
		}
		
		int row = 0;
		int offsetRunning = 0;
		int x,y;
		// Each row starts one pixel further right than the one before, and odd rows add
		// oddRowOffset. Within a row, each next cell sits cellWidth+columnSpacing to the right and
		// rowStep higher. Example at density 0 with cellWidth 60: row 1, cell 0 sits at x=1+27=28,
		// y=40, and cell 1 at x=91, y=39.
		for(int j = 0; j < rows; j++) {
			x = offsetRunning;
			if(j%2!=0) {
				x=x+oddRowOffset;
			}
			y = row;
			for(int i = 0; i<columns; i++) {
				positions[i][j][0] = x;
				positions[i][j][1] = y;
				
				// Save focus coordinate
				if(this.ids[i][j] == -1) {
					focusX = x;
					focusY = y;
				}
				
				// Save maximum width and height
				if (this.contentWidth < x + cellWidth) {
					this.contentWidth = x + cellWidth;
				}
				if (this.contentHeight < y+cellHeight) {
					this.contentHeight = y+cellHeight;
				}
				
				x=x+cellWidth+columnSpacing;
				y=y-rowStep;
				
			}
			// Odd rows push the next row down by an extra rowStep, so row 2 starts at y=81 instead
			// of 80 at density 0.
			if(j%2!=0) {
				row=row + rowStep;
			}
			offsetRunning++;
			row += rowHeight;
		}
		
	}
	
	public final void setOffset(int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		
	}
	/**
	 * Returns the layout position (without offset) of the first cell in row order with the given
	 * id, or null when none matches.
	 */
	public final int [] findPosition(int id) {
		int [] result = new int[2];
		for(int j = 0; j < rows; j++) {
			for(int i = 0; i<columns; i++) {
				if(this.ids[i][j] == id ) {
					result[0] = positions[i][j][0];
					result[1] = positions[i][j][1];
					return result;
				}
			}
			
		}
		return null;
	} // public final int [] findPosition
	
	/**
	 * The first argument indexes the same dimension as setButton's x.
	 */
	public final int getButtonId(int row, int column) {
		return this.ids[row][column];
	} // public final int getButtonId
}
