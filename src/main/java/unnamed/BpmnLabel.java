/*
 * Draws a diagram label made of an optional BPMN symbol and a text caption, both on an Android
 * Canvas and as SVG, and writes the symbol type to JSON. layoutText measures the caption into
 * textWidth and textHeight. setThickness turns those measures, the box width and the margin into
 * zoomed copies using the mapper's zoom, and draw uses the zoomed copies. toSvg works in unzoomed
 * sheet units from the base fields. After a new layoutText, the zoomed sizes keep their old values
 * until setThickness runs again.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.JsonWriter;

import java.io.IOException;

/**
 * Places the symbol at the first point of path and the caption on one of four sides, chosen by
 * textPosition.
 */
public class BpmnLabel extends TextObject implements Drawable,Selectable {
	public PathBuilder path;
	public Paint strokePaint;
	public Paint fillPaint2;
	public int strokeWidth=1;
	/**
	 * Unzoomed width that replaces the symbol anchor width for symbol type 38 in SVG; scaledWidth
	 * is its zoomed copy used by draw.
	 */
	private int boxWidth=30;
	private int scaledWidth=30;
	/**
	 * Offset added to the symbol position for some symbol types; setThickness recomputes it as
	 * baseMargin times the zoom.
	 */
	private float margin=0.5f;
	private float baseMargin=0.5f;
	public FlowSymbol symbol; 
		
	/**
	 * Caption size from the last layoutText, padding included on both sides; the scaled fields are
	 * these times the zoom, truncated to int.
	 */
	private int textWidth=0;
	private int scaledTextWidth=0;
	private int textHeight=0;
	private int scaledTextHeight=0;
	
	private int textPosition=0; // 0- bottom 1-top 2-left 3-right
	
	public BpmnLabel(int x,int y,int w,int h,int zIndex,int lineSize,int roundRadius,int lineColor,String linePattern,int fillColor,int fillStyle, int fontColor, String text,DiagramSheet context){
		super(x,y,w,h,zIndex,lineSize,roundRadius,lineColor,linePattern,fillColor,fillStyle,fontColor,text,context);
	}
	
	public BpmnLabel(int x,int y,int w,int h,int z,DiagramSheet context){
		super(x,y,w,h,z,context);
	}
	
	public BpmnLabel(){
		super();
	}
	@Override
	public void initialize(){

	}
	/**
	 * Turns textPosition back into the name setPosition accepts; any value outside 0 to 3 reports
	 * "bottom".
	 */
	public final String getLabelPosition(){
		String result="bottom";
		switch(textPosition){
		case 0:
			result="bottom";
			break;
		case 1:
			result="top";
			break;
		case 2:
			result="left";
			break;
		case 3:
			result="right";
			break;
		}
		return result;
	}
	
	/**
	 * When zoomDirection is negative the zoom is inverted, so zoom 2 becomes 0.5 and a textWidth
	 * of 40 gives scaledTextWidth 20. With no mapper the zoom stays 1 and the scaled values equal
	 * the base ones.
	 */
	@Override
	public final void setThickness(int thickness){
		super.setThickness(thickness);
		float zoom=1; 
		int zoomDirection=0;
		if (mapper!=null){
			zoom=mapper.zoom;
			zoomDirection=mapper.zoomDirection;
		}
		
		if (zoomDirection<0){
			zoom=1/zoom;
		}
		
		  // The symbol's shape is zoomed as well, and its stroke width is scaled so lines keep
		  // their relative weight.
		  if (symbol!=null){
			  symbol.shape.applyZoom(zoom,0);
			  symbol.shape.setThickness(1).setStrokeWidth(strokeWidth*zoom);
		  }
		  scaledTextHeight=(int)((float)textHeight*zoom);
		  scaledTextWidth=(int)((float)textWidth*zoom);
		  scaledWidth=(int)((float)boxWidth*zoom);
		  margin=baseMargin*zoom;
	}
	/**
	 * Text at or above wrapWidth is wrapped by TextLabel. For bounds with right 50, top -12 and
	 * bottom 4 and a padding of 3, the result is 56 by 22. Empty or null text leaves the previous
	 * measures unchanged.
	 */
	@Override
	public final void layoutText(){
		Typeface face=Typeface.create(fontFamily,fontStyle);
		textPaint.setTypeface(face);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setTextAlign(textAlign);
		textPaint.setColor(fontColor);
		textPaint.setAlpha(alpha);
		textPaint.setAntiAlias(true);
		if (text!=null && text.length()>0 ){
		    textPaint.setTextSize(fontSize);
			if (null==textRenderer){
				textRenderer=new TextLabel();
			}
			textRenderer.setText(text,textPaint,wrapWidth);

			Rect r=textRenderer.getBounds();
			int tw=r.right+padding*2;
			int th=r.bottom-r.top+padding*2;
			textWidth=tw;
			textHeight=th;
		}

	}
	/**
	 * Phase 0 is the full draw; for other phases the fill shader is removed. drawState records the
	 * last phase, so the shader is only restored or cleared when the phase changes.
	 */
	@Override
	public final void draw(Canvas canvas, int phase) {
	
		  if (drawState!=phase){
			  if (phase==0){
				  restoreFillShader();
			  }else{
				  clearFillShader();
			  }
			  drawState=phase;
		  }
	 	    int[] gr=new int[2];
	 	    if (mapper!=null){
	 	        gr=mapper.sheetToView(posX,posY);
	 	    }else{
	 	    	gr[0]=posX;
	 	    	gr[1]=posY;
	 	    }
	 		canvas.save();
	 		canvas.translate(gr[0],gr[1]); 
		     // The dash pattern is used only in phase 0 and is removed for every other phase.
		     if (lineSize!=0){
		    	 linePaint.setStrokeJoin(Paint.Join.ROUND);
		     	if (dashEffect!=null && phase==0){
		     		linePaint.setPathEffect(dashEffect);
		     	}else if (dashEffect!=null){
		     		linePaint.setPathEffect(null);
		     	}
		     }
		    geometry.draw(canvas,phase);
		    // The symbol is centred on the first on-screen path point by subtracting half its
		    // anchor size. For an anchor of 20 by 20 at point (100,50) with margin 0.5, the listed
		    // types move it to (90.5, 39.5).
		    if (phase==0 & symbol!=null){
		    	float[] pt=(float[])path.getScreenPoints().get(0);
		    	canvas.save();
		    	float[] a=symbol.shape.getAnchor();
		    	if (symbol.getType()==38) a[0]=scaledWidth;
		    	float adj=0;
		    	// these symbol types are shifted by the margin
		    	switch(symbol.getType()){
		    	case 35:
		    	case 36:
		    	case 39:
						case 41:
						case 44:
						adj=margin;
		    	}
		    	canvas.translate(pt[0]-a[0]/2+adj,pt[1]-a[1]/2-adj);
		    	symbol.shape.draw(canvas,0);
		    	canvas.restore();
		    }
		     canvas.restore();
	         // The caption is drawn only in phase 0. The lock handles are drawn in phase 0 and
	         // also in any phase while moved is set.
	         if(moved || phase==0){
	        	 if (phase==0 && text!=null && null!=textRenderer){
	         		  canvas.save();
	         		  // x starts at the view position plus half of anchorIndex; each case below
	         		  // then shifts x by the scaled text width according to alignment and sets y
	         		  // for its side.
	         		  int x=gr[0];
	         		  x+=anchorIndex/2;
	         		  
	             	  int y=gr[1];
	             	  
	         		  switch(textPosition){
	         		  case 0: // bottom 
	         			y=gr[1]+lineWidth;
	         			if (textAlign==Paint.Align.RIGHT){
		         			x+=scaledTextWidth/2;   
		         		}
	             		else if (textAlign==Paint.Align.LEFT){
	         				 x-=scaledTextWidth/2;
	         			}
	             		break;
	         		  case 1: // top
	         			y=gr[1]-scaledTextHeight;
	         			if (textAlign==Paint.Align.RIGHT){
		         			x+=scaledTextWidth;
		         		}
	             		else if (textAlign==Paint.Align.LEFT){
	         				 x-=scaledTextWidth;
	         			}
		         		break;
	         		  case 2: // left
	         			y=gr[1]+(lineWidth>>1)-scaledTextHeight/2;
	         			if (textAlign==Paint.Align.LEFT){
		         			x=gr[0]-scaledTextWidth;
		         		}else if(textAlign==Paint.Align.RIGHT){
		         			x=gr[0];
		         		}else if (textAlign==Paint.Align.CENTER){
		         			x=gr[0]-scaledTextWidth/2;
		         		}
		         		break;
	         		  case 3: // right
	         			y=gr[1]+(lineWidth>>1)-scaledTextHeight/2;
	         			if (textAlign==Paint.Align.LEFT){
		         			x=gr[0]+anchorIndex;
		         		}else if (textAlign==Paint.Align.RIGHT){
		         			x=gr[0]+anchorIndex+scaledTextWidth;
		         		}
		         		else if (textAlign==Paint.Align.CENTER){
		         			x=gr[0]+anchorIndex+scaledTextWidth/2;
		         		}
		         		break;
	         		  }
	             	    canvas.translate(x,y);
	         			textRenderer.draw(canvas);
	         			canvas.restore();
	                } 
	        	 // A locked label draws a red square with a black outline, 2*handleRadius wide, at
	        	 // each point; the points are offsets from posX and posY.
	        	 if (locked==true && points!=null && mapper!=null){
	 				Paint lp=new Paint();
	 				Paint fp=new Paint();
	 				lp.setColor(Color.BLACK);
	 				fp.setColor(Color.RED);
	 				lp.setStrokeWidth(1);
	 				lp.setStyle(Paint.Style.STROKE);
	 				fp.setStyle(Paint.Style.FILL);
	 				for (int i=0; i<points.size();i++){
	 					int[] coord=(int[])points.get(i);
	 					coord=mapper.sheetToView(posX+coord[0],posY+coord[1]);
	 					canvas.drawRect(coord[0]-handleRadius,coord[1]-handleRadius,coord[0]+handleRadius,coord[1]+handleRadius,fp);
	 					canvas.drawRect(coord[0]-handleRadius,coord[1]-handleRadius,coord[0]+handleRadius,coord[1]+handleRadius,lp);
	 				}
	 			}       
	         } 	 
	}
    /**
     * The "bpmn" object is written after the inherited fields and only when a symbol exists; it
     * holds the numeric symbol type.
     */
    @Override
    public void write(JsonWriter writer) throws IOException {
    	  super.write(writer);
    	  if (symbol!=null){
    			writer.name("bpmn");
    			writer.beginObject();
    				writer.name("symbol");
    				writer.value(symbol.getType());
    			writer.endObject();
    	  }
    }

	/**
	 * Builds one group translated to posX and posY in sheet units. An alpha below 255 becomes an
	 * opacity of alpha/255, so 128 gives about 0.502.
	 */
	@Override
	public final String toSvg(){
		StringBuffer sb=new StringBuffer();
	  	    String s="";
	  	    if (alpha < 255){
	  	    	float a=0.003921569f*alpha;
	  	    	s=" fill-opacity=\"" + a +"\" stroke-opacity=\"" + a + "\"";
	  	    }
	  	    sb.append("<g id=\"" +type+"_"+hashKey+"\" transform=\"translate("+posX + "," + posY+ ")\" " + s + ">");
	  	    if (gradient!=null && fillStyle==1){
            	// The gradient id comes from the shader's toString with '@' replaced by 'X'.
            	String a=fillPaint.getShader().toString().replace('@', 'X');
            	sb.append(ColorFormat.gradientDef(fillColor,"grad_"+a));
            	sb.append("\r\n");
            }
		    sb.append(geometry.toSvg());
		    
		    if (symbol!=null){
		    	// Uses the unzoomed path points, boxWidth and baseMargin so the SVG matches sheet
		    	// coordinates rather than the screen.
		    	float[] pt=(float[])path.getPoints().get(0);
		    	float[] a=symbol.shape.getAnchor();
		    	if (symbol.getType()==38) a[0]=boxWidth;
		    	
		    	float adj=0;
		    	// these symbol types are shifted by the margin
		    	switch(symbol.getType()){
		    	case 35:
		    	case 36:
		    	case 39:
						case 41:
						case 44:
						adj=baseMargin;
		    	}
		    	float x=pt[0]-a[0]/2+adj;
		    	float y=pt[1]-a[1]/2;	
		    	String s2="symbol"+symbol;
		    	sb.append("<g id=\"" +s2+"\" transform=\"translate("+x + "," + y+ ")\" " + s + ">");
			    sb.append(symbol.shape.toSvg());
		    	sb.append("</g>\r\n");
		    }
		    textPaint.setTextSize(fontSize);
	    	if (text!=null && text.length()>0 && null!=textRenderer){
		    	// x starts at the horizontal centre of the label and y at its top edge before the
		    	// side and alignment cases adjust them.
		    	float x=(int)(width/2);
		    	float y=0;
           	     switch(textPosition){
       			  case 0: // bottom 
       				y=height;
       				if (textAlign==Paint.Align.RIGHT){
	         			x+=textWidth/2;   
	         		}
             		else if (textAlign==Paint.Align.LEFT){
         				 x-=textWidth/2;
         			}
             		break;
       			  case 1: // top
       				y=-textHeight;
       				if (textAlign==Paint.Align.RIGHT){
	         			x+=textWidth;
	         		}
             		else if (textAlign==Paint.Align.LEFT){
         				 x-=textWidth;
         			}
	         		break;
       			  case 2: // left
       				y=(int)(height/2)-textHeight/2;
       				if (textAlign==Paint.Align.LEFT){
	         			x=-textWidth;
	         		}else if(textAlign==Paint.Align.RIGHT){
	         			x=0;
	         		}else if (textAlign==Paint.Align.CENTER){
	         			x=-textWidth/2;
	         		}
	         		break;
       			  case 3: // right
       				y=(int)(height/2)-textHeight/2;
       				if (textAlign==Paint.Align.LEFT){
	         			x=width;
	         		}else if (textAlign==Paint.Align.RIGHT){
	         			x=width+textWidth;
	         		}
	         		else if (textAlign==Paint.Align.CENTER){
	         			x=width+textWidth/2;
	         		}
	         		break;

		    	}
	    		      // The renderer is laid out again at the unzoomed font size and wrap width
	    		      // for SVG, then reset to the scaled size and wrap width so that later draw
	    		      // calls use the on-screen layout.
	    		      textRenderer.setText(text,textPaint,wrapWidth);
	    		      textRenderer.getBounds();
	    		      sb.append("<g transform=\"translate("+ x + "," + y +")\">");
		    	      sb.append(textRenderer.toSvg(fontFamily, fontStyle));
		    	      textPaint.setTextSize(scaledFontSize);
					  textRenderer.setText(text,textPaint,scaledWrapWidth);
					  textRenderer.getBounds();
	    		      sb.append("</g>\r\n");
		      }
	    	sb.append("</g>");
      	    return sb.toString();
	    }


	/**
	 * Unrecognised names leave textPosition unchanged, and a null position throws a
	 * NullPointerException.
	 */
	public final void setPosition(String position){
		if (position.equals("bottom")){textPosition=0;}
		else if (position.equals("top")){textPosition=1;}
		else if (position.equals("left")){textPosition=2;}
		else if (position.equals("right")){textPosition=3;}
	}  

	/**
	 * The body is empty, so resize requests leave the label's size as it was.
	 */
	@Override
	public final void resize(int nWidth,int nHeight){
		
	}
}
