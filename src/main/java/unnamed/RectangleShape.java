/*
 * Models a diagram rectangle with optional rounded corners, a dashed border, a solid, gradient or
 * empty fill and multi-line text, and writes it to JSON, SharedPreferences and SVG. Sizes and
 * styles are kept in sheet units (width, height, lineSize, fontSize, cornerRadius, textPadding,
 * dashPattern). setThickness multiplies or divides them by the sheet's zoom into the scaled fields
 * and then calls rebuildPaints, which recreates the paints, the rounded-rectangle drawables, the
 * text layout and the list of connection points. draw reads only the scaled state, while toSvg and
 * write use the sheet-unit values. A change to a sheet-unit field therefore has to be followed by
 * setThickness, as setText, parsePattern, setFillStyle, resize and loadPreference do.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.util.JsonWriter;

import com.talrerex.droiddia.diagram.component.PreferencesActivity;
import com.talrerex.droiddia.dialogs.ColorPreference;
import com.talrerex.gred.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on Shape. The inherited posX and posY are the top-left corner in sheet coordinates, and
 * the inherited anchorIndex and lineWidth receive the zoomed width and height from setThickness.
 */
public final class RectangleShape extends Shape implements Drawable, PreferenceConfigurable, SvgRenderable
{
    /**
     * fillPaint and strokePaint are the paints owned by fillShape and strokeShape, fetched again
     * each time rebuildPaints replaces the drawables. textPaint and headerPaint are standalone.
     */
    private Paint fillPaint;
    private Paint headerPaint;
    private Paint textPaint;
    private Paint strokePaint;
    /**
     * Only copied by reference in copy.
     */
    private LineStyle2 anchor;
    /**
     * Rebuilt by each rebuildPaints. It is attached to fillPaint only for gradient fill while
     * drawing in mode 0.
     */
    private LinearGradient gradient;
    private ShapeDrawable strokeShape, fillShape;

    /**
     * Each pair holds a sheet-unit value and its zoomed copy. setThickness recomputes the second
     * from the first and truncates to int, so lineSize 3 at zoom 0.5 gives scaledLineSize 1.
     */
    private int lineSize = 2, scaledLineSize = 2;
    private int cornerRadius = 0, scaledCornerRadius = 0;
    private int textTopGap = 2, scaledTextTopGap = 2;
    private int textPadding = 5, scaledTextPadding = 5;
    /**
     * A null dashPattern means a solid border. Otherwise scaledDashPattern has the same length, so
     * setThickness can fill it in place.
     */
    private float dashPattern[] = null, scaledDashPattern[] = null;
    /**
     * textX and textY are the text origin inside the rectangle, set by rebuildPaints. textBottom
     * is textY plus the padded text height, rounded up to a multiple of 10.
     */
    private int textX = 0, scaledTextX = 0, textY = 0, scaledTextY = 0, textBottom = 0;

    private int lineColor = Color.BLACK;
    private int fillColor = Color.WHITE;
    private int headerColor = Color.LTGRAY;
    /**
     * 0 is solid, 1 is gradient and 2 is no fill, matching the names used by getFillStyleName and
     * setFillStyle.
     */
    private int fillStyle = 0;
    private int fontColor = Color.BLACK;
    private int fontSize = 16, scaledFontSize = 16;
    private String fontFamily = "sans-serif";
    /**
     * Holds a Typeface style constant. setFontStyle maps 0 to 3 onto NORMAL, BOLD, ITALIC and
     * BOLD_ITALIC.
     */
    private int fontStyle = Typeface.NORMAL;

    private Paint.Align textAlign = Paint.Align.CENTER;
    /**
     * 0 is top, 1 is center and 2 is bottom, as read by rebuildPaints and getVerticalAlign.
     */
    private int verticalAlign = 1;
    /**
     * Computed from the zoomed size in setThickness and from the sheet size in resize. resize uses
     * it to derive one side from the other.
     */
    private float aspectRatio; // width/height

    private TextLabel textLayout = null;
    private DashPathEffect dashEffect = null;
    private String text = null;
    private int alpha = 255;
    /**
     * RoundRectShape takes eight radii, an x and a y radius for each of the four corners.
     * rebuildPaints sets all of them to scaledCornerRadius.
     */
    private float[] cornerRadii = {0,0,0,0,0,0,0,0};
    /**
     * The mode of the previous draw call. draw swaps the gradient shader only when the mode
     * changes, and rebuildPaints attaches the gradient only while this is 0.
     */
    private int lastDrawMode = 0;
    /**
     * Lower bounds that resize clamps width and height to.
     */
    private int minWidth = 1;
    private int minHeight = 1;
    /**
     * Drag distance smaller than one resize step, carried between resize calls so that slow drags
     * still add up to a full step.
     */
    private int dragRemainderX = 0;
    private int dragRemainderY = 0;

    /**
     * textLayout must exist before parsePattern runs, because parsePattern calls setThickness,
     * which calls rebuildPaints, which lays out the text. pattern must not be null; it is "solid"
     * or "pattern(a,b,...)".
     */
    public RectangleShape( int x, int y, int width, int height, int z, int lineSize, int roundRadius, int lineColor, String pattern, int fillColor, int fillStyle, int fontColor, String text, DiagramSheet mapper )
    {
        super( x, y, width, height, z, mapper );
        textLayout = new TextLabel();
        this.text = text;

        this.lineSize = lineSize;
        this.cornerRadius = roundRadius;
        this.lineColor = lineColor;
        parsePattern( pattern );
        this.fillColor = fillColor;
        this.fillStyle = fillStyle;
        this.fontColor = fontColor;
        setUnit( 3 );
        // Picks up fillColor, fillStyle and fontColor, which are assigned after parsePattern has
        // already run a full rebuild.
        rebuildPaints();
        setThickness( 0 );
    }

    /**
     * Leaves every style at its field default. fromJson and copy use it, then assign the styles
     * and rebuild afterwards.
     */
    private RectangleShape( int x, int y, int w, int h, int z, DiagramSheet mapper )
    {
        super( x, y, w, h, z, mapper );
        textLayout = new TextLabel();

        setUnit( 8 );
        rebuildPaints();
        setThickness( 0 );
    }

    /**
     * Builds a shape from the object produced by write. x, y, width, height, z, alpha, line.color,
     * line.size, fill.color, fill.style and fill.header are required. A missing key raises
     * JSONException, which is printed and swallowed. The result is then null if the failure came
     * before construction, or a shape with only the fields read so far applied. snap, line.style
     * and the whole text object are optional.
     */
    public static RectangleShape fromJson( JSONObject json, DiagramSheet mapper )
    {
        RectangleShape obj = null;
        try
        {
            int x = json.getInt( "x" );
            int y = json.getInt( "y" );
            int width = json.getInt( "width" );
            int height = json.getInt( "height" );
            int z = json.getInt( "z" );
            int alpha = json.getInt( "alpha" );
            // optString returns "" for a missing key, which falls back to center snapping.
            String snap = json.optString( "snap" );
            if ( snap.length() == 0 )
                snap = "center";
            json.optInt( "alpha" );
            obj = new RectangleShape( x, y, width, height, z, mapper );
            obj.setAlignment( snap );
            // setAlpha changes the paints, which exist only because the constructor has already
            // run rebuildPaints.
            obj.setAlpha( alpha );

            JSONObject jText = json.optJSONObject( "text" );
            if ( jText != null )
            {
                String text = jText.optString( "text" );
                String font = jText.optString( "font_family" );
                // write stores the font size under "height".
                int size = jText.optInt( "height" );
                int style = jText.optInt( "typeface" );
                // write stores the Paint.Align enum name, such as "CENTER". Lowercasing turns it
                // into the "center" or "left" that setTextAlign expects; any other value becomes
                // right alignment.
                String align = jText.optString( "align_horizontal" ).toLowerCase();
                int vAlign = jText.optInt( "align_vertical" );
                int color = jText.optInt( "color" );
                obj.fontColor = color;
                obj.fontSize = size;
                obj.setFontStyle( style );
                obj.setTextAlign( align );
                obj.fontFamily = font;
                obj.verticalAlign = vAlign;
                
                // Text is set after the font fields on purpose. setText runs rebuildPaints, which
                // measures the text with the font size, style and family set above.
                obj.setText( text);
            }

            JSONObject jObj = json.getJSONObject( "line" );
            int color = jObj.getInt( "color" );
            int size = jObj.getInt( "size" );
            // When line.style is absent or empty, the dash pattern stays null and the border is
            // solid.
            String pattern = jObj.optString( "style" );
            if ( pattern != null && pattern.length() > 0 )
            {
                obj.parsePattern( pattern );
            }
            // Colour and size are assigned directly. The rebuildPaints and setThickness below turn
            // lineSize into scaledLineSize and the stroke paint.
            obj.lineColor = color;
            obj.lineSize = size;

            jObj = json.getJSONObject( "fill" );
            color = jObj.getInt( "color" );
            int style = jObj.getInt( "style" );
            obj.fillColor = color;
            obj.fillStyle = style;
            obj.rebuildPaints();
            obj.setThickness( 0 );

            // The header colour is read after the first rebuild, so a second rebuild is needed to
            // push it into headerPaint. If fill.header is missing, the exception is swallowed and
            // the shape is returned with everything else applied.
            obj.headerColor = jObj.getInt( "header" );
            obj.rebuildPaints();
            obj.setThickness( 0 );
        } catch ( JSONException e )
        {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Maps fillStyle to its preference name. Values other than 0, 1 and 2 give an empty string,
     * which setFillStyle ignores.
     */
    private String getFillStyleName()
    {
        String style = "";
        switch ( fillStyle )
        {
            case 0:
                style = "solid";
                break;
            case 1:
                style = "gradient";
                break;
            case 2:
                style = "none";
                break;

        }
        return style;
    }

    /**
     * Writes dashPattern in the form parsePattern reads and truncates each length to int. {10, 5}
     * becomes "pattern(10,5)", and a null pattern becomes "solid".
     */
    private String getPatternString()
    {
        if ( dashPattern != null )
        {
            String s = "pattern(";
            for ( int i = 0; i < dashPattern.length; i++ )
            {
                if ( i > 0 )
                    s += ",";
                s += ( (int) dashPattern[ i ] );
            }
            return s + ")";
        }
        return "solid";
    }

    /**
     * Accepts text starting with "solid", or comma-separated numbers between the first "(" and the
     * first ")". For "pattern(10,5)", pos1 is 7 and pos2 is 12, the inner text is "10,5", and
     * dashPattern becomes {10, 5}. Text with no ")", or with ")" before "(", leaves a solid
     * border. A non-numeric token throws NumberFormatException.
     */
    private void parsePattern( String pattern )
    {
        dashPattern = null;
        scaledDashPattern = null;
        if ( pattern.startsWith( "solid" ) )
        {
            dashPattern = null;
        } else
        {
            int pos1 = pattern.indexOf( "(" );
            int pos2 = pattern.indexOf( ")" );
            if ( pos1 < pos2 && pos2 > 0 )
            {
                String patternText = pattern.substring( pos1 + 1, pos2 );
                StringTokenizer st = new StringTokenizer( patternText, "," );
                float vector[] = new float[ st.countTokens() ];
                for ( int i = 0; i < vector.length; i++ )
                {
                    vector[ i ] = Float.parseFloat( st.nextToken() );
                }
                dashPattern = vector;
                scaledDashPattern = new float[ dashPattern.length ];
            }
        }
        // Fills scaledDashPattern from the new lengths and rebuilds dashEffect.
        setThickness( 0 );
    }

    /**
     * Unknown names leave fillStyle unchanged. The rebuild and rescale apply the fill to the
     * paints.
     */
    private void setFillStyle( String name )
    {
        if ( name.equals( "solid" ) )
            fillStyle = 0;
        else if ( name.equals( "gradient" ) )
            fillStyle = 1;
        else if ( name.equals( "none" ) )
            fillStyle = 2;
        rebuildPaints();
        setThickness( 0 );
    }

    /**
     * Any name other than "center" or "left", including an empty string, selects right alignment.
     */
    private void setTextAlign( String name )
    {
        if ( name.equals( "center" ) )
            textAlign = Paint.Align.CENTER;
        else if ( name.equals( "left" ) )
            textAlign = Paint.Align.LEFT;
        else
            textAlign = Paint.Align.RIGHT;
        rebuildPaints();
    }

    /**
     * Values outside 0 to 3 keep the current fontStyle; the rebuild still runs.
     */
    private void setFontStyle( int style )
    {
        switch ( style )
        {
            case 0:
                fontStyle = Typeface.NORMAL;
                break;
            case 1:
                fontStyle = Typeface.BOLD;
                break;
            case 2:
                fontStyle = Typeface.ITALIC;
                break;
            case 3:
                fontStyle = Typeface.BOLD_ITALIC;
                break;
        }
        rebuildPaints();
    }

    /**
     * Updates only the current paint and drawable objects. rebuildPaints replaces them later and
     * applies the alpha field again, so the field is what lasts. The paints must already exist.
     * There is no range check here; loadPreference limits the value to 0..255.
     */
    private void setAlpha( int alpha )
    {
        this.alpha = alpha;
        fillPaint.setAlpha( this.alpha );
        strokePaint.setAlpha( this.alpha );
        textPaint.setAlpha( this.alpha );
        strokeShape.setAlpha( this.alpha );
        fillShape.setAlpha( this.alpha );
    }

    /**
     * Inverse of setVerticalAlignName: 1 gives center, 0 gives top and anything else gives bottom.
     */
    private String getVerticalAlign()
    {
        return ( verticalAlign == 1 ? "center" : verticalAlign == 0 ? "top" : "bottom" );
    }

    /**
     * Inverse of setTextAlign, producing the names that savePreferences stores.
     */
    private String getHorizontalAlign()
    {
        return ( textAlign == Paint.Align.CENTER ? "center" : textAlign == Paint.Align.LEFT ? "left" : "right" );
    }

    /**
     * Rebuilds the connection points as int[4] entries: x and y relative to the top-left corner in
     * sheet units, an id, and a flag set to 1 on the last point of each side. Entry 0 is the
     * center, with id -1. After it come the top side left to right (ids from 100), the right side
     * downward (200), the bottom right to left (300) and the left side upward (400), with points
     * 20 apart and symmetric around each side's middle.
     */
    @SuppressWarnings( "unchecked" )
    private void buildHandles()
    {
        ArrayList p = new ArrayList();
        int x = posX + ( width >> 1 ); // center
        int y = posY + ( height >> 1 ); // center
        // dx and dy count the 20-unit steps from the middle to either end of a side. For width
        // 100, dx is (100 - 50 - 5) / 20 = 2, so the top row holds x 10, 30, 50, 70 and 90 with
        // ids 100 to 104. A side shorter than 49 gets 0 steps and keeps only its middle point,
        // which is then also the flagged one.
        int dx = ( width - ( x - posX ) - 5 ) / 20;
        int dy = ( height - ( y - posY ) - 5 ) / 20;
        int[] point = new int[ 4 ];

        point[ 0 ] = x - posX;
        point[ 1 ] = y - posY;
        point[ 2 ] = -1;
        p.add( point );
        // top side
        point = new int[ 4 ];
        point[ 0 ] = x - 20 * dx - posX;
        point[ 1 ] = 0;
        point[ 2 ] = 100;
        p.add( point );
        for ( int i = 0, j = 101; i < dx * 2; i++, j++ )
        {
            int new_point[] = new int[ 4 ];
            new_point[ 0 ] = point[ 0 ] + 20;
            new_point[ 1 ] = point[ 1 ];
            new_point[ 2 ] = j;
            p.add( new_point );
            point = new_point;
        }
        // mark last point as the last in row
        point[ 3 ] = 1;

        // right side
        point = new int[ 4 ];
        point[ 0 ] = width;
        point[ 1 ] = y - dy * 20 - posY;
        point[ 2 ] = 200;
        p.add( point );
        for ( int i = 0, j = 201; i < dy * 2; i++, j++ )
        {
            int new_point[] = new int[ 4 ];
            new_point[ 0 ] = point[ 0 ];
            new_point[ 1 ] = point[ 1 ] + 20;
            new_point[ 2 ] = j;
            p.add( new_point );
            point = new_point;
        }
        // mark last point as the last in row
        point[ 3 ] = 1;

        // bottom side
        point = new int[ 4 ];
        point[ 0 ] = x + dx * 20 - posX;
        point[ 1 ] = height;
        point[ 2 ] = 300;
        p.add( point );

        for ( int i = 0, j = 301; i < dx * 2; i++, j++ )
        {
            int new_point[] = new int[ 4 ];
            new_point[ 0 ] = point[ 0 ] - 20;
            new_point[ 1 ] = point[ 1 ];
            new_point[ 2 ] = j;
            p.add( new_point );
            point = new_point;
        }
        // mark last point as the last in row
        point[ 3 ] = 1;

        // left side
        point = new int[ 4 ];
        point[ 0 ] = 0;
        point[ 1 ] = y + dy * 20 - posY;
        point[ 2 ] = 400;
        p.add( point );

        for ( int i = 0, j = 401; i < dy * 2; i++, j++ )
        {
            int new_point[] = new int[ 4 ];
            new_point[ 0 ] = point[ 0 ];
            new_point[ 1 ] = point[ 1 ] - 20;
            new_point[ 2 ] = j;
            p.add( new_point );
            point = new_point;
        }
        // mark last point as the last in row
        point[ 3 ] = 1;
        points = p;
    }

    /**
     * Rebuilds all drawing state from the current fields. Text is measured at the sheet-unit font
     * size to enlarge width and height until it fits, then laid out again at scaledFontSize for
     * drawing. Width and height only grow here. The drawables are sized from anchorIndex and
     * lineWidth, which setThickness computed, so a size change shows only after setThickness runs.
     */
    public void rebuildPaints()
    {
        // calculate unscaled text params
        for ( int i = 0; i < cornerRadii.length; i++ )
        {
            cornerRadii[ i ] = scaledCornerRadius;
        }
        textPaint = new Paint();
        Typeface tf = Typeface.create( fontFamily, fontStyle );
        textPaint.setTypeface( tf );
        textPaint.setStyle( Paint.Style.FILL_AND_STROKE );
        textPaint.setTextAlign( textAlign );
        textPaint.setColor( fontColor );
        textPaint.setAlpha( alpha );
        textPaint.setAntiAlias( true );

        if ( text != null && text.length() > 0 )
        {
            // calculate bounds for objects size
            textPaint.setTextSize( fontSize );
            textLayout.setText( text, textPaint, textTopGap );
            Rect bounds = textLayout.getBounds();
            // With bounds.right 73 and padding 5, the needed width is 83. A 60-wide shape grows to
            // 83, and the rounding below then makes it 100.
            int w = bounds.right + textPadding * 2;
            int h = ( bounds.bottom - bounds.top + textPadding * 2 );
            if ( w > width )
                this.width = w;
            if ( h > height )
                this.height = h;
            // round width and height up to numbers divisible by 20
            int width_5 = ( width / 20 ) * 20;
            int height_5 = ( height / 20 ) * 20;
            if ( width_5 < width )
            {
                width_5 += 20;
                width = width_5;
            }
            if ( height_5 < height )
                height = height_5 + 20;
            // calculate text coordinates
            // calculate coordinates for X
            if ( textAlign == Paint.Align.CENTER )
                this.textX = ( this.width / 2 );
            else if ( textAlign == Paint.Align.RIGHT )
                this.textX = this.width - this.textPadding;
            // calculate Y coodrdinate
            if ( verticalAlign == 1 )
                this.textY = ( height - ( bounds.bottom - bounds.top ) ) / 2;
            else if ( verticalAlign == 0 )
                this.textY = textPadding;
            else
                this.textY = height - textPadding - ( bounds.bottom - bounds.top );
            // h includes padding on both sides. With textY 20 and h 33, the sum 53 rounds down to
            // 50, then rises to 60 because 53 is larger.
            textBottom = this.textY + h;
            textBottom = 10 * ( textBottom / 10 );
            if ( ( this.textY + h ) > textBottom ) // if not dividable by 10 then round to up
                textBottom += 10;
            
            // plain text for scalled size
            textPaint.setTextSize( scaledFontSize );
            textLayout.setText( text, textPaint, scaledTextTopGap );
            textLayout.getBounds();
        } else
        {
            // An empty string becomes null, so draw and write treat it as no text.
            text = null;
            textLayout.lines = null;
        }
        // A single rounded-rectangle shape, resized to the zoomed size, backs both the fill
        // drawable and the stroke drawable.
        RoundRectShape roundFormat = new RoundRectShape( cornerRadii, null, null );
        roundFormat.resize( anchorIndex, lineWidth );
        fillShape = new ShapeDrawable( roundFormat );

        fillPaint = fillShape.getPaint();
        fillPaint.setAntiAlias( false );
        fillPaint.setColor( fillColor );
        fillPaint.setStyle( Paint.Style.FILL );
        fillPaint.setAlpha( alpha );
        fillPaint.setAntiAlias( true );
        
        if ( headerPaint == null )
            headerPaint = new Paint();
        headerPaint.setAntiAlias( false );
        headerPaint.setColor( headerColor );
        headerPaint.setStyle( Paint.Style.FILL );
        headerPaint.setAlpha( alpha );
        headerPaint.setAntiAlias( true );

        int r = Color.red( fillColor );
        int g = Color.green( fillColor );
        int b = Color.blue( fillColor );

        // A diagonal gradient from white at the top-left to fillColor at the bottom-right of the
        // zoomed rectangle, mirrored beyond it.
        gradient = new LinearGradient( 0, 0, anchorIndex, lineWidth, Color.WHITE, fillColor, Shader.TileMode.MIRROR );
        // The gradient is attached only while the last draw was in mode 0; draw swaps it when the
        // mode changes. Style 2 keeps the fill drawable but makes its paint fully transparent.
        if ( fillStyle == 0 ) // solid fill
        {
            fillPaint.setShader( null );
            fillPaint.setColor( fillColor );
            fillPaint.setAlpha( alpha );
        } else if ( fillStyle == 1 && lastDrawMode == 0 )
            fillPaint.setShader( gradient );
        else if ( fillStyle == 2 )
        {
            fillPaint.setAlpha( 0 );
        }

        strokeShape = new ShapeDrawable( roundFormat );
        strokePaint = strokeShape.getPaint();
        strokePaint.setAntiAlias( true );
        strokePaint.setColor( lineColor );
        strokePaint.setAlpha( alpha );
        strokePaint.setStyle( Paint.Style.STROKE );
        strokePaint.setStrokeWidth( scaledLineSize );

        // Handles follow the sheet-unit width and height, which may have just been enlarged for
        // the text.
        buildHandles();
        setUnit( 9 );
    }

    /**
     * Rescales every sheet-unit field to the sheet's current zoom and rebuilds; the parameter is
     * ignored. A non-negative zoomDirection multiplies and a negative one divides. At zoom 2, a
     * 100 × 60 shape gets anchorIndex 200 and lineWidth 120 when scaling up, and 50 and 30 when
     * scaling down. Without a mapper the zoom is 1, so the scaled values equal the sheet values.
     * The mapper's zoom and direction must be updated before this is called.
     */
    @Override
    public void setThickness( int uselessParameter )
    {
        // rescale
        float zoom;
        int direction;
        if ( mapper != null )
        {
            zoom = mapper.zoom;
            direction = mapper.zoomDirection;
        } else
        {
            zoom = 1.f;
            direction = 0;
        }
        if ( direction >= 0 )
        {
            // scale up
            anchorIndex = (int) ( width * zoom );
            lineWidth = (int) ( height * zoom );
            scaledTextTopGap = (int) ( textTopGap * zoom );
            scaledLineSize = (int) ( lineSize * zoom );
            scaledFontSize = (int) ( fontSize * zoom );
            scaledCornerRadius = (int) ( cornerRadius * zoom );
            scaledTextPadding = (int) ( textPadding * zoom );
            scaledTextY = (int) ( textY * zoom );
            scaledTextX = (int) ( textX * zoom );
            minSize = (int) ( handleRadius * zoom );
            marginY = (int) ( marginX * zoom );
            if ( dashPattern != null )
            {
                for ( int i = 0; i < dashPattern.length; i++ )
                {
                    scaledDashPattern[ i ] = dashPattern[ i ] * zoom;
                }
            }
        } else
        {
            // scale down
            anchorIndex = (int) ( width / zoom );
            lineWidth = (int) ( height / zoom );
            scaledTextTopGap = (int) ( textTopGap / zoom );
            scaledLineSize = (int) ( lineSize / zoom );
            scaledFontSize = (int) ( fontSize / zoom );
            scaledCornerRadius = (int) ( cornerRadius / zoom );
            scaledTextPadding = (int) ( textPadding / zoom );
            scaledTextY = (int) ( textY / zoom );
            scaledTextX = (int) ( textX / zoom );
            minSize = (int) ( handleRadius / zoom );
            marginY = (int) ( marginX / zoom );
            

            if ( dashPattern != null )
            {
                for ( int i = 0; i < dashPattern.length; i++ )
                {
                    scaledDashPattern[ i ] = dashPattern[ i ] / zoom;
                }
            }
        }
        // Handle sizes shrink with zoom but never grow past handleRadius and marginX, so at zoom 2
        // marginY stays at marginX.
        if ( minSize > handleRadius )
            minSize = handleRadius;
        if ( marginY > marginX )
            marginY = marginX;
        // The dash effect is rebuilt from the zoomed lengths with a phase of 1. A solid border
        // clears it.
        if ( scaledDashPattern != null )
            dashEffect = new DashPathEffect( scaledDashPattern, 1.f );
        else
            dashEffect = null;
        rebuildPaints();
        // Taken from the zoomed width and height. resize reads it when one side is passed as -1.
        aspectRatio = ((float)anchorIndex / (float)lineWidth);
        Log.d("droiddia", "prop_ratio:"+aspectRatio );
    }

    /**
     * Writes every style to the shared preferences for the settings screen. Numbers are stored as
     * strings because loadPreference parses them with Integer.parseInt, while colours are stored
     * as ints. commit writes synchronously.
     */
    @Override
    public void savePreferences( SharedPreferences prefs )
    {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt( "object_fill_color", fillColor );
        ed.putInt( "object_fill_header_color", headerColor );
        ed.putString( "object_fill_style", getFillStyleName() );
        ed.putInt( "object_font_color", fontColor );
        ed.putString( "object_font_size", "" + fontSize );
        ed.putString( "object_text", text );
        ed.putString( "object_font_family", fontFamily );
        ed.putString( "object_font_style", "" + fontStyle );
        ed.putString( "object_text_align", getHorizontalAlign() );
        ed.putString( "object_text_align_vertical", getVerticalAlign() );
        ed.putString( "object_snapping", this.getAlignment() );
        ed.putInt( "object_line_color", lineColor );
        ed.putString( "object_round_radius", "" + cornerRadius );
        ed.putString( "object_line_size", "" + lineSize );
        ed.putString( "object_alpha", "" + alpha );
        ed.putString( "object_line_pattern", getPatternString() ); 
        
        ed.commit();
    }

    /**
     * Applies the single preference named by keyName, then rebuilds and rescales, even for an
     * unknown key. Defaults apply when the key is missing. Numeric keys other than object_alpha
     * throw NumberFormatException on non-numeric text.
     */
    @Override
    public void loadPreference( SharedPreferences prefs, String keyName )
    {
        if ( keyName.equals( "object_fill_color" ) )
            fillColor = prefs.getInt( keyName, 0xFFFFFF );
        else if ( keyName.equals( "object_fill_header_color" ) )
            headerColor = prefs.getInt( keyName, 0xFFFFFF );
        else if ( keyName.equals( "object_fill_style" ) )
            setFillStyle( prefs.getString( keyName, "solid" ) );
        else if ( keyName.equals( "object_font_color" ) )
            fontColor = prefs.getInt( keyName, 0xFFFFFF );
        else if ( keyName.equals( "object_line_color" ) )
            lineColor = prefs.getInt( keyName, 0xFFFFFF );
        else if ( keyName.equals( "object_text" ) )
            setText(prefs.getString( keyName, null ));
        else if ( keyName.equals( "object_font_family" ) )
            fontFamily = prefs.getString( keyName, "sans-serif" );
        else if ( keyName.equals( "object_font_size" ) )
            fontSize = Integer.parseInt( prefs.getString( keyName, "24" ) );
        else if ( keyName.equals( "object_font_style" ) )
            setFontStyle( Integer.parseInt( prefs.getString( keyName, "0" ) ) );
        else if ( keyName.equals( "object_round_radius" ) )
            cornerRadius = Integer.parseInt( prefs.getString( keyName, "10" ) );
        else if ( keyName.equals( "object_line_size" ) )
            lineSize = Integer.parseInt( prefs.getString( keyName, "1" ) );
        else if ( keyName.equals( "object_text_align" ) )
            setTextAlign( prefs.getString( keyName, "center" ) );
        else if ( keyName.equals( "object_text_align_vertical" ) )
            setVerticalAlignName( prefs.getString( keyName, "center" ) );
        else if ( keyName.equals( "object_snapping" ) )
            this.setAlignment(prefs.getString( keyName, "center" ) );        
        else if ( keyName.equals( "object_line_pattern" ) )
            parsePattern( prefs.getString( keyName, "solid" ) );
        else if ( keyName.equals( "object_alpha" ) )
        {
            // Alpha falls back to 255 for non-numeric text and for values outside 0..255, so both
            // "300" and "abc" give 255.
            int alpha = 255;
            try
            {
                alpha = Integer.parseInt( prefs.getString( keyName, "255" ) );
            }
            catch ( NumberFormatException ex )
            {
            }
            if ( alpha > 255 || alpha < 0 )
                alpha = 255;
            setAlpha( alpha );
        }
        rebuildPaints();
        setThickness( 0 );
    }

    /**
     * Draws the fill, then the border. When the shape is moved or mode is 0, it also draws the
     * text and, for a locked shape on a sheet, its handles. Sheet coordinates are mapped to view
     * coordinates through the mapper; without a mapper they are used as they are.
     */
    @Override
    public void draw( Canvas canvas, int mode )
    {
        // The gradient shader is attached only in mode 0, so any other mode draws gradient-style
        // shapes with a flat fill colour.
        if ( this.lastDrawMode != mode )
        {
            if ( mode == 0 )
            {
                if ( this.fillStyle == 1 )
                    fillPaint.setShader( gradient );
                else if ( this.fillStyle == 0 )
                    fillPaint.setShader( null );
            } else
                fillPaint.setShader( null );
            lastDrawMode = mode;
        }
        // Replaced by the mapper's result; the array is filled by hand only when there is no
        // mapper.
        int xy[] = new int[ 2 ];
        if ( mapper != null )
            xy = mapper.sheetToView( posX, this.posY );
        else
        {
            xy[ 0 ] = posX;
            xy[ 1 ] = this.posY;
        }

        // Translating to the view position lets both drawables draw at the canvas origin.
        canvas.save();
        canvas.translate( xy[ 0 ], xy[ 1 ] );
        // draw fill
        {
            fillShape.draw( canvas );
        }
        if ( lineSize != 0 )
        {
            // set pattern
            if ( dashEffect != null )
                strokePaint.setPathEffect( dashEffect );
            // draw border
            strokeShape.draw( canvas );
            // set pattern back
            if ( dashEffect != null )
                strokePaint.setPathEffect( null );
        } else if ( mode == 1 )
        {
            Paint strokePaint = strokeShape.getPaint();
            strokePaint.setStrokeWidth( 1 );
            strokePaint.setColor( Color.LTGRAY );
            strokeShape.draw( canvas );
            strokePaint.setStrokeWidth( scaledLineSize );
            strokePaint.setColor( lineColor );
        }
        canvas.restore();
        if ( moved || mode == 0 )
        {
            // draw text
            if ( text != null )
            {
                canvas.save();
                // Centered and right-aligned text start at scaledTextX and left-aligned text at
                // the zoomed padding, matching the origins that rebuildPaints chose.
                if ( (textAlign == Paint.Align.CENTER) || (textAlign == Paint.Align.RIGHT) )
                    canvas.translate( xy[ 0 ] + scaledTextX, xy[ 1 ] + scaledTextY );
                else
                    canvas.translate( xy[ 0 ] + scaledTextPadding, xy[ 1 ] + scaledTextY );
                textLayout.draw( canvas );
                canvas.restore();
            }
            // Each handle is a red square with a black outline, 2 × marginY wide, centered on the
            // point's view position.
            if(( this.locked ) && (points != null) && (mapper != null))
            {
            
                Paint strokePaint = new Paint();
                Paint fillPaint = new Paint();
                strokePaint.setColor(0xFF000000);
                fillPaint.setColor(0xFFFF0000);
                strokePaint.setStrokeWidth(1);
                strokePaint.setStyle(Paint.Style.STROKE);
                fillPaint.setStyle(Paint.Style.FILL);
                for ( int i = 0; i < points.size(); i++ )
                {
                    int[] p = (int[]) points.get( i );
                    int xy1[] =  mapper.sheetToView( posX + p[0], posY + p[1] );
                    canvas.drawRect( xy1[0] - marginY, xy1[1] - marginY, xy1[0] + marginY, xy1[1] + marginY, fillPaint );
                    canvas.drawRect( xy1[0] - marginY, xy1[1] - marginY, xy1[0] + marginY, xy1[1] + marginY, strokePaint );
                }
            }
        }
    }

    /**
     * The text key is written only for non-empty text. fromJson then reads "" and setText turns that
     * into null.
     */
    @Override
    public void write( JsonWriter w ) throws IOException
    {
        // Emits only names and values, so the caller must already have opened the enclosing object
        // and must close it afterwards. fromJson reads back the same keys.
        w.name( "uid" ).value( hashKey );
        w.name( "type" ).value( "bpmn.lane.vertical" );
        w.name( "x" ).value( getX() );
        w.name( "y" ).value( getY() );
        w.name( "width" ).value( getWidth() );
        w.name( "height" ).value( getHeight() );
        w.name( "alpha" ).value( alpha );
        w.name( "z" ).value( zIndex );
        // fromJson passes this value back to setAlignment.
        w.name( "snap" ).value( getAlignment() );
        w.name( "line" );
        {
            w.beginObject();
            w.name( "color" ).value( lineColor );
            w.name( "size" ).value( lineSize );
            // The same pattern string that parsePattern reads back.
            w.name( "style" ).value( getPatternString() );
            w.endObject();
        }
        w.name( "fill" );
        {
            w.beginObject();
            w.name( "color" ).value( fillColor );
            w.name( "header" ).value( headerColor );
            // The fill style is stored as its number 0, 1 or 2, unlike the names used in
            // preferences.
            w.name( "style" ).value( fillStyle );
            w.endObject();
        }
        w.name( "text" ).beginObject();
        {
            if ( text != null && text.length() > 0 )
                w.name( "text" ).value( text );
            w.name( "height" ).value( fontSize );
            w.name( "color" ).value( fontColor );
            w.name( "typeface" ).value( fontStyle );
            w.name( "font_family" ).value( fontFamily );
            // Written as the enum name, for example "CENTER"; fromJson lowercases it.
            w.name( "align_horizontal" ).value( this.textAlign.toString() );
            w.name( "align_vertical" ).value( verticalAlign );
            w.endObject();
        }
    }

    /**
     * Loads one of two preference layouts, then fills in summaries for the top-level preferences
     * and one level of groups below them. List preferences show their selected entry. Checkboxes
     * and preferences whose key contains "color" keep their summary. The rest show their stored
     * string. Groups nested deeper than one level are not visited.
     */
    @Override
    public void setupPreferences( PreferencesActivity activity, boolean showTextTab )
    {
        if ( showTextTab )
            activity.addPreferencesFromResource( R.xml.text_object_prefs );
        else
            activity.addPreferencesFromResource( R.xml.bpmn_pool_prefs );
        PreferenceScreen prefs = activity.getPreferenceScreen();
        Preference pref;
        int size = prefs.getPreferenceCount();
        for ( int i = 0; i < size; i++ )
        {
            pref = prefs.getPreference( i );
            Log.d( "pr", pref.getKey() );
            Log.d( "pr", pref.getClass().getSimpleName() );

            if ( pref instanceof PreferenceGroup )
            {
                Log.d( "pr", "group" );
                PreferenceGroup group = (PreferenceGroup) pref;
                int groupSize = group.getPreferenceCount();
                for ( int j = 0; j < groupSize; j++ )
                {
                    Log.d( "pr", "   " + group.getPreference( j ).getKey() );
                    Preference subPref = group.getPreference( j );
                    Log.d( "pr", subPref.getClass().getSimpleName() );
                    // Inside a group the "color" key check comes first, so a list preference with
                    // "color" in its key also keeps its summary.
                    if ( subPref instanceof Preference && subPref.getKey().contains( "color" ) )
                    {
                    }
                    else if ( subPref instanceof ListPreference )
                    {
                        ListPreference listPref = (ListPreference) subPref;
                        listPref.setSummary( listPref.getEntry() );
                    }
                    else if ( subPref instanceof Preference )
                        subPref.setSummary( subPref.getSharedPreferences().getString( subPref.getKey(), "" ) );
                }
            }
            else if ( pref instanceof ListPreference )
            {
                ListPreference listPref = (ListPreference) pref;
                listPref.setSummary( listPref.getEntry() );
            }
            else if ( pref instanceof CheckBoxPreference || (pref instanceof Preference && pref.getKey().contains( "color" ) )
                    || pref instanceof ColorPreference )
            {
            } 
            else
                pref.setSummary( pref.getSharedPreferences().getString( pref.getKey(), "" ) );
        }
    }
    
    /**
     * null or "" clears the text. The rebuild can enlarge the shape to fit new text, and
     * setThickness then rescales the drawables to that size.
     */
    @Override
    public void setText(String newText)
    {
        text = newText;
        rebuildPaints();
        setThickness( 0 );
    }

    /**
     * Takes a target width and height in sheet units; -1 for either means derive it from
     * aspectRatio. Sizes change in whole steps of unitValue, and smaller drag amounts are kept in
     * the remainder fields.
     */
    @Override
    public void resize( int dx, int dy )
    {        
        int step = unitValue;
        if ( dx != -1 )
        {
            // With step 20, width 100 and target 113, the remainder becomes 13 and dw is 0, so the
            // width stays 100. A later target of 108 adds 8, making 21, so dw is 20, the width
            // becomes 120 and 1 is carried. Integer division truncates toward zero, so shrinking
            // works the same way with negative remainders.
            dragRemainderX += dx - this.width;
            int dw = ( dragRemainderX / step ) * step; // dragged compensated
            dragRemainderX -= dw;
            dx = width + dw;
            if ( dx < minWidth )
                dx = minWidth;
        }
        if ( dy != -1 )
        {
            dragRemainderY += dy - this.height;
            int dh = ( dragRemainderY / step ) * step;
            dragRemainderY -= dh;
            dy = height + dh;
            if ( dy < minHeight )
                dy = minHeight;
        }
        else
        {
            // A missing height is derived from the width and snapped down to a step: dx 130 with
            // ratio 1.5 gives 86, which becomes 80 with step 20.
            dy = (int)((int)(dx / aspectRatio)/step)*step;
        }
        if ( dx >= 0 && dx < minWidth )
            dx = minWidth;
        if ( dy >= 0 && dy < minHeight )
            dy = minHeight;
        
        // Both sides are known, so they are taken as given and the ratio is updated from the new
        // sheet size.
        if ( dx > 0 && dy > 0 )
        {
            width = dx;
            height = dy;
            aspectRatio = (float)width / (float)height;
        }
        else if ( dx > 0 && dy == -1 )
        {
            if ( dx < minWidth )
                dx = minWidth;
            dy = (int)(dx / aspectRatio);
            if ( dy > minHeight )
            {
                height = dy;
                width = dx;
            }
            else
            {
                dy = minHeight;
                dx = (int)(dy * aspectRatio);
                height = dy;
                width = dx;
            }
        }
        else if ( dy > 0 && dx == -1 )
        {
            if ( dy < minHeight )
                dy = minHeight;
            float newWidth = dy * aspectRatio;
            if ( newWidth > minWidth )
            {
                height = dy;
                width = (int) newWidth;
            }
            else
            {
                dx = minWidth;
                dy = (int)(dx/aspectRatio);
                height = dy;
                width = dx;
            }
        }
        // Rebuilds and rescales so the drawables and handles match the new size; text may still
        // enlarge it.
        rebuildPaints();
        
        setThickness( 0 );
    }
    
    /**
     * Duplicates the shape 30 units left and 30 units down and shares the anchor reference. The
     * line properties are assigned after setText, so the setThickness inside parsePattern and the
     * final setThickness apply the copied line colour and size. setZIndex gives the copy the
     * source's z, replacing the constructor's zIndex + 1.
     */
    @Override
    public Shape copy()
    {
        RectangleShape newShape = new RectangleShape( posX - 30, posY + 30, width, height, zIndex + 1, mapper );
        newShape.fillColor = fillColor;
        newShape.headerColor = headerColor;
        newShape.setFillStyle( getFillStyleName() );
        newShape.setAlpha( alpha );
        newShape.cornerRadius = cornerRadius;
        newShape.fontSize = fontSize;
        newShape.setFontStyle( fontStyle );
        newShape.fontFamily = fontFamily;
        newShape.setVerticalAlignName( getVerticalAlign() );
        newShape.setTextAlign( getHorizontalAlign() );
        newShape.resize( width, height );
        newShape.setText( this.text );
        newShape.setZIndex( zIndex );
        newShape.fontColor = fontColor;
        newShape.lineSize = lineSize;
        newShape.lineColor = lineColor;
        newShape.anchor = anchor;
        newShape.parsePattern( getPatternString() );
        newShape.setThickness( 0 );
        return newShape;
    }
    
    /**
     * dWidth is a change, not an absolute width. When isPico is 1 the height follows
     * proportionally, so a 100 × 50 shape widened by 20 targets 120 × 60 before resize applies
     * step snapping.
     */
    @Override
    public void setWidth(int dWidth)
    {
        int width = getWidth();
        int height = getHeight();
   
        int dx = width + dWidth;
        int dy = height;
        if ( this.isPico == 1 )
            dy = (int)(dx * ((float)height / (float)width));
        resize( dx, dy );
    }

    /**
     * Mirror of setWidth: dHeight is a change, and when isPico is 1 the width scales by the
     * current width-to-height ratio.
     */
    @Override
    public void setHeight(int dHeight)
    {
        int width = getWidth();
        int height = getHeight();
   
        int dy = height + dHeight;
        int dx = width;
        if ( this.isPico == 1 )
            dx = (int)(dy * ((float)width / (float)height));
        resize( dx, dy );
    }

    /**
     * Any name other than "center" or "top" selects bottom alignment.
     */
    public void setVerticalAlignName( String s )
    {
        if ( s.equals( "center" ) )
            this.verticalAlign = 1;
        else if ( s.equals( "top" ) )
            this.verticalAlign = 0;
        else
            this.verticalAlign = 2;
        rebuildPaints();
    }

    /**
     * Finds the point with id i and returns the segment from the flagged last point of its side to
     * that point, with coordinates from getArrowPoints. A flagged point steps back one so the
     * segment has length, wrapping to the final list entry when it sits at index 1. An unknown id
     * starts at index 1. For a 100 × 60 shape, id 102 is at index 3 and the first flagged index
     * after it is 5, so the segment runs from 5 to 3.
     */
    @Override
    public Segment getHandle( int i )
    {
        Segment seg = new Segment();
        int a = -1;
        for ( int j = 0; j < points.size(); j++ )
        {
            int[] pt = (int[]) points.get( j );
            if ( pt[ 2 ] == i )
            {
                a = j;
                break;
            }
        }
        if ( a != -1 && ((int[]) points.get( a ))[ 3 ] == 1 ) // if last in row
        {
            if ( a > 1 ) // if we have distance to previous element
                a--;
            else
                a = points.size() - 1;
        }
        if ( a == -1 )
            a = 1;
        int b = -1;
        for ( int j = a + 1; j < points.size(); j++ )
        {
            int[] pt = (int[]) points.get( j );
            if ( pt[ 3 ] == 1 )
            {
                b = j;
                break;
            }
        }
        // When no flagged point follows a, as when a is the final list entry, the start falls back
        // to index 1.
        if ( b == -1 )
        {
            b = 1;
        }
        int pt[] = getArrowPoints( b, a );
        seg.startIndex = b;
        seg.endIndex = a;
        pt = getArrowPoints( b, a );
        seg.startX = pt[ 0 ];
        seg.startY = pt[ 1 ];
        seg.endX = pt[ 2 ];
        seg.endY = pt[ 3 ];
        return seg;
    }

    /**
     * Uses the first flagged point after the center, which ends the top side, and the point before
     * it. It wraps to the final list entry when the top side is a single point at index 1. For a
     * 100 × 60 shape this runs from index 5 to index 4.
     */
    @Override
    public Segment getAnchor()
    {
        Segment seg = new Segment();
        int a = -1;
        for ( int j = 1; j < points.size(); j++ )
        {
            int[] pt = (int[]) points.get( j );
            if ( pt[ 3 ] == 1 )
            {
                a = j;
                break;
            }
        }
        int b = a;
        if ( a > 1 )
            b--;
        else
            b = points.size() - 1;
        seg.startIndex = a;
        seg.endIndex = b;
        int pt[] = getArrowPoints( a, b );
        seg.startX = pt[ 0 ];
        seg.startY = pt[ 1 ];
        seg.endX = pt[ 2 ];
        seg.endY = pt[ 3 ];
        return seg;
    }

    /**
     * Exports the rectangle and its text in sheet units, not zoomed, inside a group translated to
     * posX, posY.
     */
    @Override
    public String toSvg()
    {
        StringBuffer svg = new StringBuffer();
        float stroke_opacity = 0.f;
        String sAlpha = "";
        // Opacity is alpha / 255, so alpha 51 gives about 0.2. Fully opaque shapes get no opacity
        // attributes.
        if ( this.alpha < 255 )
        {
            float a = 1.f / 255.f;
            stroke_opacity = a * this.alpha;
            sAlpha = " fill-opacity=\"" + stroke_opacity + "\"" + " stroke-opacity=\"" + stroke_opacity + "\"";
        }
        String tDashPattern = null;
        // Lengths are written as floats, so {10, 5} becomes "stroke-dasharray:10.0,5.0;".
        if ( dashPattern != null && dashPattern.length > 0 )
        {
            String sDashPattern = "stroke-dasharray:";
            for ( int i = 0; i < dashPattern.length; i++ )
            {
                sDashPattern += dashPattern[ i ];
                if ( i < dashPattern.length - 1 )
                    sDashPattern += ",";
            }
            sDashPattern += ";";
            tDashPattern = sDashPattern;
        }
        svg.append( "<g id=\"rectangle_" + hashKey + "\" transform=\"translate(" + posX + "," + posY + ")\" " + sAlpha + ">" );
        // The gradient definition is emitted for gradient fill. The fill below refers to it only
        // if fillPaint currently carries the shader, which depends on the last draw mode.
        if ( gradient != null && fillStyle == 1 )
        {
            svg.append( ColorFormat.gradientDef( fillColor, "grad_" + hashKey ) );
            svg.append( "\r\n" );
        }
        svg.append( "<rect width=\"" );
        svg.append( width );
        svg.append( "\" height=\"" );
        svg.append( height );
        svg.append( "\"" );
        if ( cornerRadius > 0 )
        {
            svg.append( " rx=\"" );
            svg.append( cornerRadius );
            svg.append( "\"" );
        }
        svg.append( " style=\"" );
        if ( lineSize > 0 )
        {
            svg.append( "stroke-width:" + lineSize + "; " );
            // Stroke and fill colours are read from the paints, not from the colour fields.
            svg.append( "stroke:#" + ColorFormat.toHex( strokePaint.getColor() ) + "; " );
            svg.append( "stroke-linejoin:miter;" );
            svg.append( "stroke-linecap:round;" );
        }
        if ( fillStyle == 2 || ( fillPaint.getStyle() != Paint.Style.FILL && fillPaint.getStyle() != Paint.Style.FILL ) )
        {
            svg.append( "fill:none;" );
        } else
        {
            if ( fillPaint.getShader() != null )
            {
                svg.append( "fill:url(#grad_" + hashKey + ")" );
                svg.append( ";" );
            } else
            {
                svg.append( "fill:#" + ColorFormat.toHex( fillPaint.getColor() ) );
                svg.append( ";" );
            }
        }
        if ( tDashPattern != null )
            svg.append( tDashPattern );
        svg.append( "\"" );
        svg.append( "/>" );

        // The text is laid out again at the sheet-unit size and gap for export, then set back to
        // the zoomed size so the next draw still renders zoomed lines. Left-aligned text uses
        // textPadding as its x, as draw does.
        textPaint.setTextSize( fontSize );
        if ( text != null && text.length() > 0 && textLayout != null )
        {
            textLayout.setText( text, textPaint, textTopGap );
            textLayout.getBounds();
            svg.append( "<g transform=\"translate(" + ( textAlign == Paint.Align.LEFT ? textPadding : textX ) + "," + textY + ")\">" );
            svg.append( textLayout.toSvg( fontFamily, fontStyle ) );
            svg.append( "</g>" );

            textPaint.setTextSize( scaledFontSize );
            textLayout.setText( text, textPaint, scaledTextTopGap );
            textLayout.getBounds();
        }
        svg.append( "</g>\r\n" );
        return svg.toString();
    }
    
    @Override
    public String getText()
    {
        return text;
    }

    @Override
    public String nextUnit()
    {
        return this.previousUnit();
    }
}
