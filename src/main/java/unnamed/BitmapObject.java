/*
 * Represents a raster image placed on a diagram sheet, with an optional wrapped text label around
 * it. The image is kept in memory as PNG bytes in pngBytes and mirrored once to a per-source file
 * under a tmpdia directory. draw decodes a Bitmap from those bytes, downscales it to the zoomed
 * size held in anchorIndex and lineWidth, draws it whole or cropped to the visible area, and then
 * recycles it. setThickness recomputes the zoom-dependent sizes, and setText and the font color,
 * size and alignment setters call updateTextPaint and then setThickness so the label layout
 * follows. computeSnapPoints rebuilds the connection points after each resize, getHandle and
 * getAnchor turn them into edges, and write, fromJson and toSvg serialize the same fields.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.JsonWriter;

import com.talrerex.droiddia.DroidDiaActivity;
import com.talrerex.droiddia.diagram.component.PreferencesActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class BitmapObject extends Shape implements Drawable, PreferenceConfigurable, SvgRenderable {
	/**
	 * Working decoded image. Outside mode 1, draw recycles it and sets it to null after each call,
	 * so it holds nothing between draws.
	 */
	private Bitmap bitmap;
	/**
	 * Its hashCode names the tmpdia cache file; it is also written as "src" and used as the SVG
	 * image id.
	 */
	public String sourceName = null;	
	private Paint alphaPaint=new Paint();
	
	/**
	 * PNG-encoded image that draw, copy and encodeBase64 decode from. draw may replace it with a
	 * downscaled PNG, and loadCachedBitmap restores it from the full-resolution file.
	 */
	private byte[] pngBytes;
	private int alpha = 255;
	
	/**
	 * Decode options shared by every instance and created lazily on first use. RGB_565 has no
	 * alpha channel, so images decoded with it lose transparency; ARGB_4444 keeps it and is used
	 * by draw in mode 1.
	 */
	private static BitmapFactory.Options rgb565Options=null;
	private static BitmapFactory.Options argb4444Options=null;	
	/**
	 * Chunk buffer that loadCachedBitmap uses while copying the cache file into pngBytes.
	 */
	private final byte[] readBuffer = new byte[2048];
	
	private Paint textPaint=new Paint();
	
	/**
	 * 0 = bottom, 1 = top, 2 = left, 3 = right, as parsed by setLabelPosition.
	 */
	private int labelPosition=0;
	private int fontColor=0xff000000;
	private int fontSize=16;
	/**
	 * The scaled* fields are zoom-adjusted copies that setThickness derives from their unscaled
	 * counterparts.
	 */
	private int scaledFontSize=16;
	private String fontFamily="sans-serif";
	private int fontStyle=0;
	private Paint.Align textAlign=Paint.Align.CENTER;
	
	private int wrapWidth=2;
	private int scaledWrapWidth=2;
	private int textPadding=5;
	
	/**
	 * Measured label size, including textPadding on both sides, set by updateTextPaint.
	 */
	private int textWidth=0;
	private int scaledTextWidth=0;
	private int textHeight=0;
	private int scaledTextHeight=0;
	
	private String text=null;
	private TextLabel textLayout=null;
	//sirka a vyska cache bitmapy (NE originalnej bitmapy)
	private int cachedWidth;
	/**
	 * Lowered in draw when pngBytes is replaced by a downscaled copy. It is compared with
	 * originalWidth2 and originalHeight2 to tell whether the full-resolution file must be
	 * reloaded.
	 */
	private int cachedHeight;
	//sirka a vyska originalnej bitmapy
	private int originalWidth2;
	private int originalHeight2;
	
	/**
	 * Selects "custom_bitmap" over "bitmap" in write, and type 4 over 1 in getType.
	 */
	private boolean custom=false;
	
	
	/**
	 * Starts at the bitmap's own size, stores its PNG, then resizes to w by h, which also computes
	 * scaled sizes and snap points.
	 */
	public BitmapObject(int x, int y, int w, int h, Bitmap bitmap, String src, int z,
			DiagramSheet mapper){
		super(x,y,bitmap.getWidth(),bitmap.getHeight(),z,mapper);
		
		cacheBitmap(bitmap,src);
		
		this.sourceName=src;
		this.setUnit(3);
		resize(w,h);
		this.computeSnapPoints();
		updateTextPaint();
	}
	
	/**
	 * Same as the sizing constructor, but marks the object custom, which changes its JSON type and
	 * getType.
	 */
	public BitmapObject(int x, int y, int w, int h, Bitmap bitmap, String src, int z, boolean fromFile,
			DiagramSheet mapper){
		super(x,y,bitmap.getWidth(),bitmap.getHeight(),z,mapper);
		
		cacheBitmap(bitmap,src);
		
		this.sourceName=src;
		this.setUnit(3);
		resize(w,h);
		this.custom=true;
		this.computeSnapPoints();
		updateTextPaint();
	}
	
	/**
	 * Produces the strings that setTextAlign parses back; any alignment other than CENTER or LEFT
	 * is written as "right".
	 */
	private String alignName(){
		String align="";
		if(textAlign==Paint.Align.CENTER){
			align="center";
		}else{
			if(textAlign==Paint.Align.LEFT){
				align="left";
			}else{
				align="right";
			}
		}
		
		return align;
	}
	/**
	 * Keeps the bitmap's native size. setThickness(0) fills in the zoomed sizes, because resize is
	 * not called here.
	 */
	public BitmapObject(int x, int y, Bitmap bitmap, String src, int z,
			DiagramSheet mapper){
		super(x,y,bitmap.getWidth(),bitmap.getHeight(),z,mapper);
		
		cacheBitmap(bitmap,src);
		
		this.sourceName=src;
		this.setUnit(3);
		setThickness(0);
		this.computeSnapPoints();
		updateTextPaint();
	}
	
	
	/**
	 * Frees the native pixels of the working bitmap if one is held; pngBytes stays intact, so a
	 * later draw can decode again.
	 */
	public void recycle(){
		if(bitmap!=null){
			if(!bitmap.isRecycled()){
			  bitmap.recycle();
		    }
		}
	}
	
	/**
	 * The argument is ignored. Sizes come from mapper.zoom, multiplied when zoomDirection is at
	 * least 0 and divided when it is negative. Example: width 200 and zoom 1.5 give anchorIndex
	 * 300 with direction 1, and 133 with direction -1. Without a mapper the divisor is 1.
	 */
	@Override
	public void setThickness(int t){
		//scaling support
		float divisor=1.0f;
		if(mapper!=null){
			divisor=mapper.zoom;
		}
		int isEnlarged=0;
		if(mapper!=null){
			isEnlarged=mapper.zoomDirection;
		}
		
		if(isEnlarged>=0){
			anchorIndex = (int)(this.width*divisor);
			lineWidth= (int)(this.height*divisor);
			
			// In the multiply branch minSize and marginY are scaled up, but the clamps below cap
			// them at their unscaled values, so handle markers never grow past their base size.
			minSize= (int)(this.handleRadius*divisor);
			marginY= (int)(this.marginX*divisor);
			
			scaledTextHeight = (int)(textHeight*divisor);
			scaledTextWidth = (int)(textWidth*divisor);
			scaledFontSize=(int)(fontSize*divisor);
		}else{
			anchorIndex = (int)(this.width/divisor);
			lineWidth = (int)(this.height/divisor);
			
			scaledTextHeight = (int)(textHeight/divisor);
			scaledTextWidth = (int)(textWidth/divisor);
			scaledFontSize=(int)(fontSize/divisor);
			
			minSize= (int)(this.handleRadius/divisor);
			marginY= (int)(this.marginX/divisor);
		}
		
		if(minSize>handleRadius){
			minSize=handleRadius;
		}
		if(marginY>marginX){
			marginY=marginX;
		}
		
		// Forced to at least 1 because draw passes these to Bitmap.createScaledBitmap, which
		// rejects widths or heights of zero or less.
		if(lineWidth<=0){
			lineWidth = 1;
		}			
	    if(anchorIndex <= 0){
	    	anchorIndex = 1;
	    }
	
	    if(lineWidth>originalHeight||anchorIndex>originalWidth){
	    }
	    // Re-lays out the label at the zoomed font size for on-screen drawing. toSvg temporarily
	    // lays it out unscaled and then returns it to this state.
	    if (text != null && textLayout != null) {		
			// nastavi textLayout
			textPaint.setTextSize(scaledFontSize);
			textLayout.setText(text, textPaint, scaledWrapWidth);
			textLayout.getBounds();
		}
	}
	
	/**
	 * Writes the current values under the same keys loadPreference reads. Everything is stored as
	 * a string except the font color, which is an int.
	 */
	@Override
	public void savePreferences(SharedPreferences settings) {
		SharedPreferences.Editor editor = settings.edit();		
		
		editor.putString("object_snapping",this.getAlignment());
		editor.putString("object_alpha",""+this.alpha);
		editor.putInt("object_font_color", fontColor);
		editor.putString("object_font_size",""+fontSize);
		editor.putString("object_text", text);
		editor.putString("object_font_family",fontFamily);
		editor.putString("object_font_style", ""+fontStyle);
		editor.putString("object_text_align", alignName());
		editor.putString("object_label_position", labelPositionName());
		
		editor.commit();
	}
	
	
	/**
	 * Handles one changed key per call. It then always rebuilds the text paint and the scaled
	 * sizes, which also applies a font family that was assigned directly.
	 */
	@Override
	public void loadPreference(SharedPreferences sharedPreferences, String key) {
		if(key.equals("object_snapping")){
			setAlignment(sharedPreferences.getString(key, "center"));
			
		}else if(key.equals("object_alpha")){
			// A non-numeric alpha keeps 255, and a value outside 0..255 is reset to 255; for
			// example, "300" becomes 255.
			int a = 255;
			try{
			  a = Integer.parseInt(sharedPreferences.getString(key, "255"));
			}catch(NumberFormatException e){
			}
			if(a>255||a<0){
				a=255;
			}
			
			this.setAlpha(a);
		}else if(key.equals("object_font_color")){
			
			this.setFontColor(sharedPreferences.getInt(key, 0xffffff));
		}else if(key.equals("object_text")){
			
			this.setText(sharedPreferences.getString(key, null));
		
		}
		else if(key.equals("object_font_family")){
		
			this.fontFamily=sharedPreferences.getString(key, "sans-serif");
		}		
		else if(key.equals("object_font_size")){
			
			setFontSize(Integer.parseInt(sharedPreferences.getString(key, "24")));
		}else if(key.equals("object_font_style")){
			
			setFontStyle(Integer.parseInt(sharedPreferences.getString(key, "0")));
		}else if(key.equals("object_text_align")){
			setTextAlign(sharedPreferences.getString(key, "center"));
		}else if(key.equals("object_label_position")){
			setLabelPosition(sharedPreferences.getString(key, "bottom"));
		}
		
		updateTextPaint();
		setThickness(0);
		
	}
	
	/**
	 * Writes b as PNG to tmpdia/pic<hash>.png only if that file does not exist yet, so the first
	 * bitmap stored under a name hash stays the full-resolution source. It also records the
	 * original size, resets the cached size to match, and keeps a PNG copy of b in pngBytes. The
	 * quality argument has no effect on PNG output, which is lossless.
	 */
	private void cacheBitmap(Bitmap b, String name){
		if(argb4444Options==null){
			argb4444Options=new BitmapFactory.Options();
			argb4444Options.inTempStorage=new byte[16384];
			argb4444Options.inPurgeable=false;
			argb4444Options.inPreferredConfig=Bitmap.Config.ARGB_4444;
			argb4444Options.inScaled=false;
		}
		
		// A negative hashCode appears in the file name with its minus sign.
		Integer k=name.hashCode();
		String filename=DroidDiaActivity.appDataPath+"/tmpdia/pic"+k+".png";
		File f=new File(DroidDiaActivity.appDataPath+"/tmpdia");
		if(!f.exists()){
			f.mkdirs();
		}
		
		f=new File(filename);
		if(!f.exists()){
		  try {
			FileOutputStream fo = new FileOutputStream(filename);
			b.compress(Bitmap.CompressFormat.PNG, 1, fo);
			
			  fo.close();
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		  
		}
		
		originalWidth2 = b.getWidth();
        originalHeight2 = b.getHeight();
        
        cachedHeight = originalHeight2;
        cachedWidth = originalWidth2;
        
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 1, byteArrayOutputStream);
        try {
			byteArrayOutputStream.close();
			pngBytes = byteArrayOutputStream.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null if closing the stream throws.
	 */
	private static byte[] toPngBytes(Bitmap b){
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 1, byteArrayOutputStream);
        byte[] pb=null;
        try {
			byteArrayOutputStream.close();
			pb = byteArrayOutputStream.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return pb;
	}
	
	/**
	 * Decodes the full-resolution cache file as RGB_565 and updates cachedWidth and cachedHeight
	 * to its size. It then reads the same file back into pngBytes, so the in-memory bytes also
	 * return to full resolution. When the file is missing it returns null, and the caught
	 * FileNotFoundException leaves pngBytes unchanged.
	 */
	private Bitmap loadCachedBitmap(String name){
		if(rgb565Options ==null){
			rgb565Options =new BitmapFactory.Options();
			rgb565Options.inPurgeable=true;
			rgb565Options.inPreferredConfig=Bitmap.Config.RGB_565;
			rgb565Options.inScaled=false;
		}
		
		Integer k=name.hashCode();
		String filename=DroidDiaActivity.appDataPath+"/tmpdia/pic"+k+".png";
		File f=new File(filename);
		
		Bitmap b=null;
		if(f.exists()){
		  b = BitmapFactory.decodeFile(f.getPath(),rgb565Options);
		  
		  this.cachedWidth = b.getWidth();
	       this.cachedHeight = b.getHeight();
		}
		
		FileInputStream fileInputStream;
		try {
			fileInputStream = new FileInputStream(f);
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// Copies the file chunk by chunk until the stream reports no bytes left.
			while (fileInputStream.available() > 0) {
				int len = fileInputStream.read(readBuffer);
				byteArrayOutputStream.write(readBuffer, 0, len);
			}
			pngBytes = byteArrayOutputStream.toByteArray();			
			
			fileInputStream.close();
			
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		return b;
	}
	
	/**
	 * Strings other than the four names leave labelPosition unchanged.
	 */
	private void setLabelPosition(String align){
		if(align.equals("bottom")){
			labelPosition=0;
		}else if(align.equals("top")){
			labelPosition=1;
		}else if(align.equals("left")){
			labelPosition=2;
		}else if(align.equals("right")){
			labelPosition=3;
		}
	}
	
	/**
	 * Any string other than "center" or "left" selects RIGHT.
	 */
	private void setTextAlign(String align){
		if(align.equals("center")){
			textAlign=Paint.Align.CENTER;
		}else if(align.equals("left")){
			textAlign=Paint.Align.LEFT;
		}else{
			textAlign=Paint.Align.RIGHT;
		}
		updateTextPaint();
		setThickness(0);
	}
	
	/**
	 * Only alphaPaint changes here. The label picks up the new alpha on the next updateTextPaint,
	 * which loadPreference and fromJson's later setters run.
	 */
	private void setAlpha(int a){
		alpha=a;
		alphaPaint.setAlpha(a);
		
	}
	
	/**
	 * Values outside 0..3 leave the style unchanged. Only the paint is refreshed here, so the
	 * zoomed layout updates on a later setThickness.
	 */
	private void setFontStyle(int typeface){
		switch(typeface){
		case 0:
			fontStyle=Typeface.NORMAL;
			break;			
		case 1:
			fontStyle=Typeface.BOLD;
			break;
		case 2:
			fontStyle=Typeface.ITALIC;
			break;
		case 3:
			fontStyle=Typeface.BOLD_ITALIC;
			break;
		}
		updateTextPaint();
	}
	
	private void setFontColor(int c){
		fontColor=c;
		updateTextPaint();
		setThickness(0);
	}
	
	private void setFontSize(int s){
		fontSize=s;
		updateTextPaint();
		setThickness(0);
	}
	
	/**
	 * Rebuilds the paint and lays the text out at the unscaled fontSize and wrapWidth to measure
	 * it. Example: bounds right 80, top -12 and bottom 4 with padding 5 give textWidth 90 and
	 * textHeight 26. Null or empty text leaves the previous layout and sizes in place.
	 */
	private void updateTextPaint(){
		Typeface tf = Typeface.create(fontFamily,fontStyle);
		textPaint.setTypeface(tf);
		
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setTextAlign(textAlign);
		textPaint.setColor(fontColor);
		textPaint.setAlpha(alpha);
		textPaint.setAntiAlias(true);
		
		if (text != null && text.length() > 0) {
			textPaint.setTextSize(fontSize);
			if (textLayout == null) {
				textLayout = new TextLabel();
			}
			textLayout.setText(text, textPaint, wrapWidth);
			Rect b=textLayout.getBounds();
			
			int tw=b.right+textPadding*2;
			int th=b.bottom-b.top+textPadding*2;
			
			this.textWidth=tw;
			this.textHeight=th;
						
		}
	}
	
	/**
	 * setThickness follows so the layout is redone at the zoomed size after updateTextPaint
	 * measured it unscaled.
	 */
	@Override
	public void setText(String t) {
		text=t;
		updateTextPaint();
		setThickness(0);
	}
	
	/**
	 * Each point is {x offset from posX, y offset from posY, id, corner flag}; here my holds the
	 * centre x and mx the centre y. Index 0 is the centre, with id -1. The sides follow with
	 * points 20 apart, symmetric about the centre: the top runs left to right from id 100, the
	 * right side top to bottom from 200, the bottom right to left from 300, and the left side
	 * bottom to top from 400. The last point on each side is flagged as a corner.
	 */
	private void computeSnapPoints(){
		ArrayList<int[]> snapPoints = new ArrayList<int[]>();
		
		int my=posX+(width>>1);
		int mx=posY +(height>>1);
		// Example: width 100 gives my-posX = 50 and px = (100-50-5)/20 = 2, so the top points sit
		// at x = 10, 30, 50, 70 and 90. A width below 25 gives px 0, which leaves a single point
		// in the middle of the side.
		int px=(width-(my-posX)-5)/20;
		int py=(height-(mx-posY)-5)/20;
		
		int[] sp = new int[4];
		sp[0]=my-posX;
		sp[1]=mx-posY;
		sp[2]=-1;
		snapPoints.add(sp);
		
		int j=100;
		sp = new int[4];
		sp[0]=my-px*20-posX;
		sp[1]=0;
		sp[2]=j++;
		snapPoints.add(sp);	
		
		for(int i=0;i<px*2;i++){
			int[] next = new int[4];
			next[0]=sp[0]+20;
			next[1]=sp[1];
			next[2]=j++;
			snapPoints.add(next);
			sp=next;
		}
		sp[3] = 1;// rohovy
		
				
		j=200;
		sp = new int[4];
		sp[0]=width;
		sp[1]=mx-py*20-posY;
		sp[2]=j++;
		snapPoints.add(sp);
		for(int i=0;i<py*2;i++){
			int[] next = new int[4];
			next[0]=sp[0];
			next[1]=sp[1]+20;
			next[2]=j++;
			snapPoints.add(next);
			sp=next;
		}
		sp[3] = 1;// rohovy
		
		//dole
		
		j=300;
		sp = new int[4];
		sp[0]=my+px*20-posX;
		sp[1]=height;
		sp[2]=j++;
		snapPoints.add(sp);
		for(int i=0;i<px*2;i++){
			int[] next = new int[4];
			next[0]=sp[0]-20;
			next[1]=sp[1];
			next[2]=j++;
			snapPoints.add(next);
			sp=next;
		}
		sp[3] = 1;// rohovy
		
		//vlavo
		
		j=400;
		sp = new int[4];
		sp[0]=0;
		sp[1]=mx+py*20-posY;
		sp[2]=j++;
		snapPoints.add(sp);
		for(int i=0;i<py*2;i++){
			int[] next = new int[4];
			next[0]=sp[0];
			next[1]=sp[1]-20;
			next[2]=j++;
			snapPoints.add(next);
			sp=next;
		}
		
		sp[3] = 1;// rohovy
		
		points = snapPoints;
		
	}
	
	/**
	 * Inverse of setLabelPosition; an unknown value yields "bottom".
	 */
	private String labelPositionName(){
		String t="bottom";
		
		switch(labelPosition){
		case 0:
			t="bottom";
			break;
		case 1:
			t="top";
			break;
		case 2:
			t="left";
			break;
		case 3:
			t="right";
			break;
		}
		
		return t;
	}

	/**
	 * Mode 1 decodes once as ARGB_4444, keeps the bitmap and stretches it into the view rectangle.
	 * Other modes decode, scale and crop the image on every call, then free it. The label is drawn
	 * only in mode 0.
	 */
	@Override
	public void draw(Canvas canvas, int mode) {
		alphaPaint.setAlpha(alpha);		
	
		// These are sheet coordinates, converted to view position and size when a mapper is set.
		int[] orig={posX,posY};
		int[] size={width,height};
		
		if (this.mapper != null) {
			int[] point = this.mapper.sheetToView(posX, posY);
			orig = point;
			int[] scaleSize = this.mapper.scaleSize(width, height);
			size=scaleSize;
		}
		
		// The red tint is drawn first, so the image paints over it.
		if(this.hit){
			Paint p= new Paint();
			p.setColor(Color.argb(30, 255, 0, 0));
			canvas.drawRect(orig[0], orig[1], orig[0]+size[0], orig[1]+size[1], p);
		}
		
		
		if(mode==1){
			if(bitmap==null || bitmap.isRecycled()){
				bitmap=BitmapFactory.decodeByteArray(pngBytes, 0, pngBytes.length,argb4444Options);
				this.originalHeight=bitmap.getHeight();
				this.originalWidth=bitmap.getWidth();
			}
			
			Rect srcb=new Rect(0,0,originalWidth,originalHeight);
			Rect trgb=new Rect(orig[0],orig[1],orig[0]+size[0],orig[1]+size[1]);
			
			canvas.drawBitmap(bitmap, srcb,trgb, alphaPaint);			
		}else{
			
		    // Reloads the full-resolution file only when the zoomed size exceeds the bitmap in
		    // memory and that bitmap is smaller than the original. Example: original 800x600,
		    // cached 200x150, zoom size 400x300 triggers a reload and then a downscale to 400x300.
		    if((anchorIndex>cachedWidth||lineWidth>cachedHeight)
			    	&&(cachedHeight<originalHeight2||cachedWidth<originalWidth2)) 
		    {
		    	 	bitmap=loadCachedBitmap(this.sourceName);
		    	 	if(bitmap==null){
		    	 		bitmap=BitmapFactory.decodeByteArray(pngBytes, 0, pngBytes.length,rgb565Options);
		    	 	}
		    	 	cachedHeight=originalHeight2;
			       	cachedWidth=originalWidth2;
			        
			       	// Only scales down. When the zoomed size is at least the original, full
			       	// resolution is kept in pngBytes.
			       	if(anchorIndex<originalWidth2||lineWidth<originalHeight2){
			       		Bitmap s = Bitmap.createScaledBitmap(bitmap, anchorIndex, lineWidth, true);
			            bitmap.recycle();
			            bitmap=s;
			            pngBytes = toPngBytes(s);
			            cachedWidth = bitmap.getWidth();
			            cachedHeight = bitmap.getHeight();
			       	}
			       	
		    }else{
		    	
			    bitmap= BitmapFactory.decodeByteArray(pngBytes, 0, pngBytes.length,rgb565Options);
		        		    	
		        // Replacing pngBytes with the downscaled PNG keeps memory near the largest zoomed
		        // size needed so far.
		        if(anchorIndex<cachedWidth||lineWidth<cachedHeight){
		            Bitmap s = Bitmap.createScaledBitmap(bitmap, anchorIndex, lineWidth, true);
		            bitmap.recycle();
		            bitmap=s;
		            pngBytes = toPngBytes(s);
		            cachedWidth = bitmap.getWidth();
		            cachedHeight = bitmap.getHeight();
		        }
		        
		    }
		    
		    // The base-class originalWidth and originalHeight now mean the working bitmap size,
		    // which fx and fy below divide by.
		    this.originalHeight=bitmap.getHeight();
			this.originalWidth=bitmap.getWidth();
		    
		    //zoomovanie 
		    
		    float fx = ((float)this.width/originalWidth);
		    float fy = ((float)this.height/originalHeight);
		    
		    int rx=0;
		    int ry=0;
		    int tx=this.width;
		    int ty=this.height;
		    
		    // rx and ry are distances from the visible area's left and top edges, tx and ty to its
		    // right and bottom edges, all in sheet units. Any negative value means part of the
		    // object is out of view.
		    if(mapper!=null){
		        rx = this.posX-mapper.offsetX;
			    ry = this.posY-mapper.offsetY;
			    
			    tx=(mapper.offsetX+mapper.scaledWidth)-(this.posX+this.width);
			    ty=(mapper.offsetY+mapper.scaledHeight)-(this.posY+this.height);
		    }
		    
		    if(rx>=0 && ry>=0 && tx>=0 && ty>=0){//celý obrázok
		    	//ak sa cely vojde
			    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, anchorIndex, lineWidth, true);
			    
			    int sw = scaledBitmap.getWidth();
			    int sh = scaledBitmap.getHeight();
			    
			    Rect srcb=new Rect(0,0,sw,sh);
				Rect trgb=new Rect(orig[0],orig[1],orig[0]+size[0],orig[1]+size[1]);
				
				canvas.drawBitmap(scaledBitmap, srcb,trgb, alphaPaint);
				
				if(scaledBitmap!=bitmap){
				 scaledBitmap.recycle();
				}
				
		    }else{//vyrezat cast bitmapy
		    	
		    	//transformovat vyrezany offset
		    	
		    	int ox = rx;
		    	int oy = ry;
		    	int sx = 0;
		    	int sy = 0;
		    	int scaledWidth=this.width;
		    	int scaledHeight=this.height;
		    	
		    	// ox and oy become how far the object extends past the left and top of the view,
		    	// or 0 when it does not.
		    	if(ox<0){
		    		ox=-ox;
		    	}else{
		    		ox=0;
		    	}		    	
		    	
		    	if(oy<0){
		    		oy=-oy;
		    	}else{
		    		oy=0;
		    	}
		    	
		    	// scaledWidth and scaledHeight become the right and bottom edges of the visible
		    	// part, measured from the object's left and top.
		    	if(tx<0){
		    		scaledWidth=this.width+tx;
		    	}
		    		
		    	
		    	if(ty<0){
		    		scaledHeight=this.height+ty;
		    	}
		    	
		    	// Converts sheet offsets to bitmap pixels. Example: a 200-unit-wide object backed
		    	// by a 100-pixel bitmap has fx 2, so 40 units hidden on the left give sx 20.
		    	sx=(int)(ox/fx);
		    	sy=(int)(oy/fy);
		    	
		    	int ex=(int)(scaledWidth/fx);
		    	int ey=(int)(scaledHeight/fy);
		    	
		    	// Skips drawing when nothing of the object lies inside the view.
		    	if(ex-sx>0&&ey-sy>0){
		    		Bitmap crop = Bitmap.createBitmap(bitmap,  sx, sy, ex-sx, ey-sy);
			    	
		    		//scale crop
		    		int[] sp2 = {ox,oy};
		    		
		    		if(mapper!=null){
		    			sp2=mapper.scaleSize(ox, oy);
		    		}
		    		int[] visSize={scaledWidth,scaledHeight};
		    		if(mapper!=null){
		    			visSize=mapper.scaleSize(scaledWidth, scaledHeight);
		    		}
			    	
		    		// Scales the crop to the visible extent in view units and places it at the
		    		// same offset, so it lines up with the part of the object on screen.
		    		Bitmap scaledCrop = Bitmap.createScaledBitmap(crop, visSize[0]-sp2[0], visSize[1]-sp2[1], true);
			    	
			    	if(scaledCrop!=crop){
			    		crop.recycle();
				    }
			    	
			    	int sw = scaledCrop.getWidth();
				    int sh = scaledCrop.getHeight();
				    
				    Rect srcb=new Rect(0,0,sw,sh);
					Rect trgb=new Rect(orig[0]+sp2[0],orig[1]+sp2[1],orig[0]+visSize[0],orig[1]+visSize[1]);
					
					canvas.drawBitmap(scaledCrop, srcb,trgb, alphaPaint);
					
					if(scaledCrop!=bitmap){
						scaledCrop.recycle();
					}
		    	}
		    	
		    }	    		    	
		    
			//uvolnenie
			bitmap.recycle();
			bitmap=null;
		
		    // When locked, each snap point is drawn as a red filled square with a black outline of
		    // half-size marginY, at its view position.
		    if (locked) {
			    if(points!= null) {
			    	if(mapper!=null){
				        
						Paint pc = new Paint();
						Paint p = new Paint();
						pc.setColor(Color.BLACK);
						p.setColor(Color.RED);
						pc.setStrokeWidth(1);
						pc.setStyle(Paint.Style.STROKE);
						p.setStyle(Paint.Style.FILL);
						for (int i = 0; i < points.size(); i++) {
							int[] ints = (int[]) points.get(i);
							int[] point = this.mapper.sheetToView(posX
									+ ints[0], posY + ints[1]);
			
							canvas.drawRect(point[0] - this.marginY, point[1]
									- this.marginY, point[0] + this.marginY,
									point[1] + this.marginY, p);
			
							canvas.drawRect(point[0] - this.marginY, point[1]
									- this.marginY, point[0] + this.marginY,
									point[1] + this.marginY, pc);
			
						}
			    	      }
			    }
		    }

		}
		//text
		if(mode==0){
		if (text != null && textLayout != null) {
			canvas.save();		
			
			// o is the horizontal anchor that the label's alignment applies to, and p is the top
			// of the label. Bottom and top labels are centred on the image and shifted by text
			// width for left or right alignment; left and right labels sit beside the image,
			// vertically centred.
			int o=orig[0]+size[0]/2;
			int p=orig[1];
			
			switch(labelPosition){
			case 0:
				p=orig[1]+size[1];
				
				if(textAlign==Paint.Align.RIGHT){
					o=o+scaledTextWidth/2;
				}else if(textAlign==Paint.Align.LEFT){
					o=o-scaledTextWidth/2;
				}
				
				break;
			case 1:
				p=orig[1]-scaledTextHeight;
				
				if(textAlign==Paint.Align.RIGHT){
					o=o+scaledTextWidth;
				}else if(textAlign==Paint.Align.LEFT){
					o=o-scaledTextWidth;
				}
				
				break;
			case 2:
				p=orig[1]+size[1]/2-scaledTextHeight/2;
				
				if(textAlign==Paint.Align.LEFT){
					o=orig[0]-scaledTextWidth;
				}else if(textAlign==Paint.Align.RIGHT){
					o=orig[0];
				}else if(textAlign==Paint.Align.CENTER){
					o=orig[0]-scaledTextWidth/2;
				}
				
				break;
			case 3:
				p=orig[1]+size[1]/2-scaledTextHeight/2;
				
				if(textAlign==Paint.Align.LEFT){
					o=orig[0]+size[0];
				}else if(textAlign==Paint.Align.RIGHT){
					o=orig[0]+size[0]+scaledTextWidth;
				}else if(textAlign==Paint.Align.CENTER){
					o=orig[0]+size[0]+scaledTextWidth/2;
				}
				
				break;
			}
			
			
			
			// save and restore keep the translation from affecting later drawing on the canvas.
			canvas.translate(o,p);
			textLayout.draw(canvas);
			canvas.restore();
			
		}
		}
		
	}	
	
	/**
	 * Zapise json zaznam so vsetkymi atributmi objektu
	 */
	@Override
	public void write(JsonWriter out) throws IOException {		
		
		// The nested text object is always written, even without text, and its "height" is the
		// font size, not the image height.
		out.name("uid").value(this.hashKey);
		
		if(this.custom){
			out.name("type").value("custom_bitmap");
		}else{
		  out.name("type").value("bitmap");
		}
		  
		out.name("x").value(this.getX());
		out.name("y").value(this.getY());
		out.name("width").value(this.getWidth());
		out.name("height").value(this.getHeight());
		
		// fromJson passes "uid" rather than "src" as the source name of the rebuilt object.
		out.name("src").value(sourceName);
		out.name("alpha").value(this.alpha);
		
		out.name("z").value(this.zIndex);
		
		out.name("text").beginObject();
		
		if(text!=null){
		  out.name("text").value(text);
		}
		out.name("height").value(fontSize);
		out.name("color").value(fontColor);
		out.name("typeface").value(this.fontStyle);
		out.name("font_family").value(fontFamily);
		out.name("align_horizontal").value(alignName());
		out.name("label_position").value(labelPositionName());
		
		
		out.endObject();
		
	}

	/**
	 * Requires x, y, width, height, z, uid and alpha; a missing one raises JSONException, which is
	 * caught and printed. Inside the text object, only align_horizontal is read with a throwing
	 * getter, so a missing one stops the label setup after color, size and style were applied.
	 */
	public static BitmapObject fromJson(JSONObject jo, byte[] imgData, DiagramSheet mapper){
		//vytvori objekt z JSON reprezentacie
		
		BitmapObject sh=null;
				
		// ARGB_8888 keeps full alpha, so the PNG that cacheBitmap writes preserves transparency.
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inPurgeable=true;
		options.inPreferredConfig=Bitmap.Config.ARGB_8888;
		options.inScaled=false;
		
		Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length,options);
		
		try {
			int x=jo.getInt("x");
			int y=jo.getInt("y");
			int w=jo.getInt("width");
			int h=jo.getInt("height");
			int z=jo.getInt("z");
			String hash = jo.getString("uid");
		
			int alpha=jo.getInt("alpha");
		
			// The uid becomes the source name, so it determines the cache file name too.
			sh=new BitmapObject(x,y,w,h,bitmap,hash,z,mapper);
			sh.setAlpha(alpha);			
			
			JSONObject to=jo.optJSONObject("text");
			if(to!=null){
			  String text=to.optString("text");
			  String ff=to.optString("font_family");
			  int th=to.optInt("height");
			  int typeface=to.optInt("typeface");
			
			  String align=to.getString("align_horizontal");
			  int c=to.optInt("color");
			  String label_position=to.optString("label_position");
			  sh.setFontColor(c);
			  sh.setFontSize(th);
			  sh.setFontStyle(typeface);
			  sh.setTextAlign(align);
			  // fontFamily is set directly and takes effect when setText runs updateTextPaint. setText
			  // comes last so that the text is laid out with all final settings.
			  sh.fontFamily=ff;
			  sh.setLabelPosition(label_position);
			  sh.setText(text);
			  
			}
		
		} catch (JSONException e1) {			
			e1.printStackTrace();
		}
		// Snap points and text measurements are recomputed after all settings have been applied.
		sh.computeSnapPoints();
		sh.updateTextPaint();
		return sh;
	}	
	
	/**
	 * Same as fromJson, but marks the result custom, so write emits "custom_bitmap" and getType
	 * returns 4.
	 */
	public static BitmapObject fromCustomJson(JSONObject jo, byte[] imgData, DiagramSheet mapper){
		//vytvori objekt z JSON reprezentacie
		
		BitmapObject sh=null;
				
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inPurgeable=true;
		options.inPreferredConfig=Bitmap.Config.ARGB_8888;
		options.inScaled=false;
		
		Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length,options);
		
		try {
			int x=jo.getInt("x");
			int y=jo.getInt("y");
			int w=jo.getInt("width");
			int h=jo.getInt("height");
			int z=jo.getInt("z");
			String hash = jo.getString("uid");
		
			int alpha=jo.getInt("alpha");
		
			sh=new BitmapObject(x,y,w,h,bitmap,hash,z,mapper);
			sh.setAlpha(alpha);
			sh.custom=true;
			
			JSONObject to=jo.optJSONObject("text");
			if(to!=null){
			  String text=to.optString("text");
			  String ff=to.optString("font_family");
			  int th=to.optInt("height");
			  int typeface=to.optInt("typeface");
			
			  String align=to.getString("align_horizontal");
			  int c=to.optInt("color");
			  String label_position=to.optString("label_position");
			  sh.setFontColor(c);
			  sh.setFontSize(th);
			  sh.setFontStyle(typeface);
			  sh.setTextAlign(align);
			  sh.fontFamily=ff;
			  sh.setLabelPosition(label_position);
			  sh.setText(text);
			  
			}
		
		} catch (JSONException e1) {			
			e1.printStackTrace();
		}
		sh.computeSnapPoints();
		sh.updateTextPaint();
		return sh;
	}
	
	/**
	 * Loads the bitmap preference screen and sets each preference's summary to its stored value,
	 * descending one level into groups. List preferences show their selected entry, and checkboxes
	 * get no summary.
	 */
	@Override
	public void setupPreferences(PreferencesActivity activity, boolean singleMode) {
		
		activity.addPreferencesFromResource(com.talrerex.gred.R.xml.bitmap_object_prefs);
		
		// uprava sumarnych informacii pre zobrazenie aktualneho nastavenia
		PreferenceScreen ps = activity.getPreferenceScreen();
		int preferenceCount = ps.getPreferenceCount();
		for (int i = 0; i < preferenceCount; i++) {
			Preference p = ps.getPreference(i);
			Log.d("pr",p.getKey());
			Log.d("pr",p.getClass().getSimpleName());
			if(p instanceof PreferenceGroup){
				Log.d("pr","group");
				PreferenceGroup pg = (PreferenceGroup)p;
				int count2 = pg.getPreferenceCount();
				for (int j = 0; j < count2; j++) {
					Log.d("pr","   "+pg.getPreference(j).getKey());
					
					Preference p2 = (Preference)pg.getPreference(j);
					Log.d("pr",p2.getClass().getSimpleName());
					if(p2 instanceof Preference){
						// Color keys are stored with putInt, and reading them with getString would
						// throw ClassCastException, so they are skipped.
						if(p2.getKey().contains("color")){
						continue;
						}
					}
					
							
					if(p2 instanceof ListPreference){
					  ((ListPreference)p2).setSummary(
							((ListPreference)p2).getEntry());
					}else{
						if(p2 instanceof Preference){
						  p2.setSummary(p2.getSharedPreferences().getString(p2.getKey(), ""));
						}
					}
					
				}
				
			}else if(p instanceof ListPreference){
				((ListPreference)p).setSummary((((ListPreference)p).getEntry()));
			}else if(p instanceof CheckBoxPreference){
				// checkbox nema sumar
			}else if(p instanceof Preference){
				if(p.getKey().contains("color")){
					continue;
					}
				p.setSummary(((Preference)p).getSharedPreferences().getString(p.getKey(), ""));
				
			}

		}		
		
	}
	
	/**
	 * Decodes pngBytes into a temporary bitmap only because the constructor needs one. The
	 * constructor stores its own PNG copy, so the temporary is recycled right after. The copy is
	 * offset by (-30, +30) with z one higher. Only size, label position and the custom flag carry
	 * over; text, font settings and alpha start at their defaults.
	 */
	@Override
	public Shape copy() {
		this.bitmap=BitmapFactory.decodeByteArray(pngBytes, 0, pngBytes.length,rgb565Options);
		this.originalHeight=bitmap.getHeight();
		this.originalWidth=bitmap.getWidth();
		BitmapObject cpo=new BitmapObject(this.posX-30,this.posY+30,bitmap,this.sourceName,this.zIndex+1,this.mapper);
		this.bitmap.recycle();
        this.bitmap=null;		
		
		cpo.resize(this.width, this.height);
		cpo.setLabelPosition(this.labelPositionName());
		cpo.setThickness(0);
		cpo.computeSnapPoints();
		cpo.custom=this.custom;
		
		return cpo;
	}
	
	/**
	 * When isPico is 1, resize gets -1 for the height, so the height follows the aspect ratio.
	 */
	@Override
	public void setWidth(int delta){
		
		if(this.isPico==1){
			this.resize((this.getWidth()+delta), -1);
		}else{
		
		   this.resize(this.getWidth()+delta, this.getHeight());
		}
	}
	
	@Override
	public void setHeight(int delta){
		
		if(this.isPico==1){
			this.resize(-1,(this.getHeight()+delta));
		}else{
		
			this.resize(this.getWidth(), this.getHeight()+delta);
		}
	}
	
	/**
	 * If pngBytes holds a downscaled copy, the full-resolution bytes are reloaded from the cache
	 * file first, so exports use the original image. Base64.CRLF breaks lines with CRLF. A fixed
	 * placeholder string is returned if an IOException occurs.
	 */
	public String encodeBase64(){
		
		try{
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		
		if(cachedHeight<originalHeight2||cachedWidth<originalWidth2){
			 	loadCachedBitmap(this.sourceName);				 	
		}
		
		String b64=Base64.encodeToString(pngBytes, Base64.CRLF);
		byteArrayOutputStream.close();
		return b64;
		
		}catch(IOException e){
			e.printStackTrace();
		}
		
		return "nic";
		
	}
	
	/**
	 * Finds the snap point with the given id. If it is a corner, the search steps back one index,
	 * wrapping to the last point when it is at index 1 or below. An unknown id falls back to index
	 * 1. The end is the next corner after the start, or index 1 if none follows. Example for
	 * 100x100: id 102 is index 3, the next corner is index 5, and the edge runs from 5 to 3.
	 */
	@Override
	public Segment getHandle(int id){
		Segment edge=new Segment();
		
		// bod s danym id; pri rohovom bode sa zacina od predchadzajuceho
		int start=-1;
		for(int i=0;i<points.size();i++){
			int[] sp=(int[])points.get(i);
			if(sp[2]==id){
				start=i;
				if(sp[3]==1){
					if(start>1){
						start--;
					}else{
						start=points.size()-1;
					}
				}
				break;
			}
		}
		if(start==-1){
			start=1;
		}
		
		// najblizsi nasledujuci rohovy bod
		int end=-1;
		for(int i=start+1;i<points.size();i++){
			if(((int[])points.get(i))[3]==1){
				end=i;
				break;
			}
		}
		if(end==-1){
			end=1;
		}
		
		getArrowPoints(end,start);
		edge.startIndex=end;
		edge.endIndex=start;
		int[] coords=getArrowPoints(end,start);
		edge.startX=coords[0];
		edge.startY=coords[1];
		edge.endX=coords[2];
		edge.endY=coords[3];
		return edge;
	}
	
	/**
	 * Drops the reference without recycling and requests a garbage collection.
	 */
	public void releaseBitmap(){
		bitmap=null;
		System.gc();
	}
	
	/**
	 * Uses the first corner after the centre as the edge start and the point before it as the end;
	 * for 100x100 these are indices 5 and 4.
	 */
	@Override
	public Segment getAnchor(){
		Segment edge=new Segment();
		
		// prvy rohovy bod
		int end=-1;
		for(int i=1;i<points.size();i++){
			if(((int[])points.get(i))[3]==1){
				end=i;
				break;
			}
		}
		
		int start;
		if(end>1){
			start=end-1;
		}else{
			start=points.size()-1;
		}
		
		edge.startIndex=end;
		edge.endIndex=start;
		int[] coords=getArrowPoints(end,start);
		edge.startX=coords[0];
		edge.startY=coords[1];
		edge.endX=coords[2];
		edge.endY=coords[3];
		return edge;
	}
	
	/**
	 * Two positive values set the size exactly. A positive w with h == -1 keeps the aspect ratio;
	 * for example, an original of 400x300 and w 200 give height 150. The mirror case works the
	 * same way for h with w == -1. Any other non-positive pair leaves the size unchanged. Either
	 * dimension is raised to 5 when it is 4 or less.
	 */
	@Override
	public void resize(int w, int h) {
		
		if (w <= 0 || h <= 0) {
			if (w > 0 && h == -1) {
				float aspectRatio = (float) w / this.originalWidth;
				this.width = w;
				this.height = (int) (aspectRatio * this.originalHeight);
				
			} else {
				if (h > 0 && w == -1) {
					float aspectRatio = (float) h / this.originalHeight;
					this.height = h;
					this.width = (int) (aspectRatio * this.originalWidth);
				}
			}
		} else {
			this.width = w;
			this.height = h;
		}
		
		if(this.width<=4){
			this.width=5;
		}
		
		if(this.height<=4){
			this.height=5;
		}

		this.setThickness(0);
		this.computeSnapPoints();
		
	}
	
	/**
	 * Embeds the full-resolution PNG as a base64 data URI at sheet coordinates, with the source
	 * name HTML-escaped in the id. The label uses draw's placement rules with unscaled sizes.
	 */
	@Override
	public String toSvg(){
		StringBuffer sb=new StringBuffer();
		
		sb.append("<g id=\"bitmap_"+this.hashKey+"\">");
		
		sb.append("<image id=\""+TextUtils.htmlEncode(String.valueOf(this.sourceName))+"\" y=\"");
		sb.append(this.posY);
		sb.append("\"");
		sb.append(" x=\"");
		sb.append(this.posX);
		sb.append("\"");
		sb.append(" xlink:href=\"data:image/png;base64,");
		sb.append(this.encodeBase64());
		sb.append("\"");
		sb.append(" width=\"");
		sb.append(this.width);
		sb.append("\"");
		sb.append(" height=\"");
		sb.append(this.height);
		sb.append("\" />");
		
		//text		
		
			float o=(this.posX+(this.width/2));
			float p=(this.posY);
			
			this.textPaint.setTextSize(this.fontSize);
			
			switch(labelPosition){
			case 0:
				p=(this.posY + this.height);
				
				if(textAlign==Paint.Align.RIGHT){
					o=o+textWidth/2;
				}else if(textAlign==Paint.Align.LEFT){
					o=o-textWidth/2;
				}
				
				break;
			case 1:
				p=(this.posY - this.textHeight);
				
				if(textAlign==Paint.Align.RIGHT){
					o=o+textWidth;
				}else if(textAlign==Paint.Align.LEFT){
					o=o-textWidth;
				}
				
				break;
			case 2:
				p=(this.posY + this.height/2-this.textHeight/2);
				
				if(textAlign==Paint.Align.LEFT){
					o=(this.posX-this.textWidth);
				}else if(textAlign==Paint.Align.RIGHT){
					o=(this.posX);
				}else if(textAlign==Paint.Align.CENTER){
					o=(this.posX-this.textWidth/2);
				}
				
				break;
			case 3:
				p=(this.posY + this.height/2-this.textHeight/2);
				
				if(textAlign==Paint.Align.LEFT){
					o=(this.posX+this.width);
				}else if(textAlign==Paint.Align.RIGHT){
					o=(this.posX+this.width+this.textWidth);
				}else if(textAlign==Paint.Align.CENTER){
					o=(this.posX+this.width+this.textWidth/2);
				}
				
				break;
			}
			
			// Re-lays the text out at the unscaled size for export, then restores the zoomed
			// layout that draw relies on.
			if (text != null && text.length()>0 && textLayout != null) {
			
				textLayout.setText(text, textPaint, wrapWidth);
				textLayout.getBounds();
				String svgText = textLayout.toSvg(fontFamily, fontStyle);				
				
				sb.append("<g transform=\"translate("+o+","+p+")\">");
				sb.append(svgText);
				
				//vratenie originalnych nastaveni pre povodny layout				
				
				textPaint.setTextSize(this.scaledFontSize);
				textLayout.setText(text, textPaint, scaledWrapWidth);
				textLayout.getBounds();
				
				sb.append("</g>\r\n");
				
			}
		
		sb.append("</g>\r\n");
		
		
		return sb.toString();
	}

	@Override
	public String getText() {
		return this.text;
	}

	/**
	 * Matches the type string chosen in write: 4 for custom bitmaps, 1 otherwise.
	 */
	@Override
	public int getType() {
		if(this.custom){
		  return 4;
		}else{
		  return 1;
		}
		
	}
	
}
