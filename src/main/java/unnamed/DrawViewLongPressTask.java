/*
 * Timer task that turns a held, motionless single touch on DrawView into a long press. While
 * holding the lock on DrawView.instance, it checks four things: the finger is still down, it stays
 * within the tap slop on both axes from the down point, gestureState is not 7, and exactly one
 * pointer is down. It then clears pressed, resets the gesture, sets state 1 and posts a
 * LongPressNotifier.
 */
package unnamed;

import android.view.MotionEvent;

import com.talrerex.droiddia.DrawView;
import com.talrerex.droiddia.DroidDiaActivity;

import java.util.TimerTask;

public final class DrawViewLongPressTask extends TimerTask
{
   DrawView drawView;

   public DrawViewLongPressTask(DrawView drawView)
   {
      super();
      this.drawView=drawView;
   }

   // Busca agarrar una pulsacion larga
   @Override
   public void run()
   {
      synchronized (DrawView.instance)
      {
         if (drawView.lastAction != MotionEvent.ACTION_UP)
         {
            double moveXDist = Math.abs(drawView.xs[0]
               - drawView.downX);
            double moveYDist = Math.abs(drawView.ys[0]
               - drawView.downY);
            
            if (moveXDist < DrawView.getTapSlop(drawView) && moveYDist < DrawView.getTapSlop(drawView)
               && drawView.gestureState != 7
               && drawView.lastEvent != null)
            {
               if (drawView.lastEvent.getPointerCount() == 1)
               {
                  drawView.pressed = false;
                  drawView.resetGesture();
                  drawView.gestureState = 1;
                  // Timer tasks run on a background thread, so the notification is handed to the
                  // UI thread.
                  DroidDiaActivity.instance.runOnUiThread(new LongPressNotifier(
                     this));
               }
            }
         }
      }
   }
}
