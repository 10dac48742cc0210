package unnamed;

import android.graphics.Paint;

public class FilledArrow3 extends TextObject {

    public FilledArrow3(int posX, int posY, int width, int height, int zIndex, 
            int lineWidth, int margin, int cornerRadius, 
            String lineStyle, int lineColor, int bgColor, int alpha, 
            String text, DiagramSheet context) {
        super(posX, posY, width, height, zIndex, lineWidth, margin, cornerRadius, lineStyle, lineColor, bgColor, alpha, text, context);
    }

    public FilledArrow3(int posX, int posY, int width, int height, int zIndex, DiagramSheet context) {
        super(posX, posY, width, height, zIndex, context);
    }
    
	@Override
	public final void updatePaints() {
		super.updatePaints();
		Paint arrowFillPaint = fillPaint;
		arrowFillPaint.setStrokeWidth(0);
		arrowFillPaint.setStyle(Paint.Style.FILL);
		arrowFillPaint.setStrokeJoin(Paint.Join.ROUND);
		arrowFillPaint.setStrokeCap(Paint.Cap.BUTT);
		arrowFillPaint.setAlpha(alpha);
		arrowFillPaint.setAntiAlias(true);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeCap(Paint.Cap.BUTT);
	}

    @Override
    public final int getType() {
        return 2;
    }

}
