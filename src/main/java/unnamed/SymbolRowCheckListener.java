/*
 * Makes the symbol list's radio buttons act as a single choice that saves at once. When a button
 * becomes checked, every other button in the preference's symbols list is unchecked and the entry
 * value at the button's id is committed under the preference key. The symbol preview is then
 * redrawn if one exists, and the dialog is dismissed.
 */
package unnamed;

import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.talrerex.droiddia.dialogs.BpmnSymbolListPreference;

import java.util.ArrayList;

final class SymbolRowCheckListener implements CompoundButton.OnCheckedChangeListener
{
   private SymbolRow holder = null;
   SymbolRowCheckListener(SymbolRow holder)
   {
      this.holder=holder;
      
   }
   @Override
   public void onCheckedChanged(CompoundButton radioButton, boolean check)
   {
      if (check)
      {
         for (RadioButton other : (ArrayList<RadioButton>) holder.preference.preference.symbols)
         {
            if (other != radioButton)
            {
               // Unchecking calls this listener again with check false, which does nothing, so the
               // loop does not recurse.
               other.setChecked(false);
            }
         }
         int id=radioButton.getId();
         // Esta marcado, desmarco los demás y
         // deberíamos actualizar los settings
         SharedPreferences.Editor sEdit = holder.preference.preference.getEditor();
         
         sEdit.putString(holder.preference.preference.getKey(), holder.preference.preference.entryValues[id].toString());
         sEdit.commit();
         
         // Si hay una vista del simbolo pido que se
         // redibuje
         if (holder.preference.preference.symbolView != null)
         {
            holder.preference.preference.symbolView
               .setSymbol(
                  BpmnSymbolListPreference
                     .getSymbol(
                        holder.preference.preference,
                        holder.preference.preference.entryValues[id]
                           .toString()));
            holder.preference.preference.symbolView.invalidate();
         }
         holder.preference.preference.getDialog().dismiss();
      }
   }
}
