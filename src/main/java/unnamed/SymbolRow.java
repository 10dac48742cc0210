/*
 * Binds one row of the BPMN symbol choice list: it looks up the FlowSymbol for the entry name,
 * shows it and its label, empty when no symbol matches, and sets up the row's radio button. The
 * button is checked when its entry value equals the stored preference value, which defaults to
 * "0". It is also added to the preference's symbols list so SymbolRowCheckListener can uncheck the
 * others.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talrerex.droiddia.diagram.component.bpmn.BpmnSymbolModelView;
import com.talrerex.droiddia.dialogs.BpmnSymbolListPreference;
import com.talrerex.gred.R;

final class SymbolRow
{
   final BpmnSymbolListAdapter preference;
   private RadioButton radioButton = null;
   
   SymbolRow(BpmnSymbolListAdapter adapter,
      View row, int position)
   {
      preference =  adapter;
      BpmnSymbolModelView symBox = (BpmnSymbolModelView) row
         .findViewById(R.id.custom_list_view_row_text_view);
      
      String symbolName = adapter.preference.entries[position].toString();
     
      FlowSymbol symbol = BpmnSymbolListPreference.getSymbol(
         preference.preference, symbolName);
      symBox.setSymbol(symbol);
      
      TextView txt = (TextView) row
         .findViewById(R.id.textView1);
      
      if (txt != null)
      {
         if (symbol != null)
         {
            txt.setText(symbol.getLabel());
         }
         else
            txt.setText("");
      }
      radioButton = (RadioButton) row
         .findViewById(R.id.custom_list_view_row_radio_button);
      // The row position becomes the button's id, which the check listener uses to index
      // entryValues.
      radioButton.setId(position);
      String current = adapter.preference.getSharedPreferences().
            getString(adapter.preference.getKey(), "0");// DATO EL NOMBRE, RETONRA EL VALOR

      // The row starts checked when its entry value equals the stored value.
      if (adapter.preference.entryValues[position].toString().equals(current))
      {
         Log.d("xx","match");
         radioButton.setChecked(true);
      }
      
      adapter.preference.symbols.add(radioButton);
      
      radioButton.setOnCheckedChangeListener(new SymbolRowCheckListener(this));
   }
}
