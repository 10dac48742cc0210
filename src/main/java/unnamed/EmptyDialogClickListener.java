package unnamed;

import android.content.DialogInterface;

import com.talrerex.droiddia.dialogs.FileDialog;

// No hace nada cuando el usuario toca un item de la lista
public final class EmptyDialogClickListener implements DialogInterface.OnClickListener
{
   public EmptyDialogClickListener(FileDialog dialog)
   {
   }
   
   /**
    * Every which value, list row or button, is ignored.
    */
   @Override
   public void onClick(DialogInterface dialog, int which)
   {
   
   }
}
