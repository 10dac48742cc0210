/*
 * Timer task that, while the palette's last touch action is not ACTION_UP, calls its long-press
 * handling again at the stored touch position.
 */
package unnamed;

import android.view.MotionEvent;

import com.talrerex.droiddia.dialogs.ColorPallete;

import java.util.TimerTask;

public final class PaletteRedrawTask extends TimerTask
{
   private ColorPallete palette;
   public PaletteRedrawTask(ColorPallete palette)
   {
      this.palette=palette;
   }
   // Revisa si sigue presionado
   @Override
   public void run()
   {
      if(palette.lastAction !=MotionEvent.ACTION_UP)
      {
         palette.onLongPress(palette.touchX,palette.touchY);
      }
      
   }
}
