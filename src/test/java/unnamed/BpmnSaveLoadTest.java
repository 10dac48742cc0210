package unnamed;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talrerex.droiddia.EditorTest;

/**
 * The label position and symbol chosen on a BPMN shape's property screen come back
 * after save and open.
 */
public class BpmnSaveLoadTest extends EditorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void labelPositionAndSymbolComeBack() throws Exception {
		start();
		StencilGroup.initRoot();
		StencilGroup bpmn = null;
		for (Object o : StencilGroup.root.children)
			if (((StencilGroup) o).name.equals("bpmn"))
				bpmn = (StencilGroup) o;
		assertTrue(bpmn.expand());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		List<Map<String, ?>> before = new ArrayList<>();
		for (Object o : bpmn.children) {
			StencilGroup entry = (StencilGroup) o;
			// As the gallery adds an entry; then as the property screen hands back its changes. The
			// input data object keeps the symbol its object type gives it; the output one drops it.
			Shape s = entry.shape.copy();
			s.setMapper(sheet);
			sheet.addComponentAtCenter(s);
			s.setThickness(0);
			if (!(s instanceof BpmnLabel || s instanceof SymbolText))
				continue;
			String symbol = entry.name.startsWith("input") ? null : entry.name.startsWith("output") ? "0" : "27";
			prefs.edit().putString("object_label_position", "left").putString("bpmn_activity_type", symbol).commit();
			((PreferenceConfigurable) s).loadPreference(prefs, "object_label_position");
			if (s instanceof SymbolText && symbol != null)
				((PreferenceConfigurable) s).loadPreference(prefs, "bpmn_activity_type");
			before.add(screen(s, prefs));
		}
		File file = tmp.newFile("bpmn.ddia");
		assertEquals(file.getPath(), sheet.saveDiagram(file.getPath(), false));
		sheet.openFile(file.getPath());
		int i = 0;
		for (Shape s : shapes())
			if (s instanceof BpmnLabel || s instanceof SymbolText)
				assertEquals(before.get(i++), screen(s, prefs));
		assertEquals(before.size(), i);
	}

	/** What the property screen shows for the shape, with its symbol's type and size. */
	private static Map<String, ?> screen(Shape s, SharedPreferences prefs) {
		prefs.edit().clear().commit();
		((PreferenceConfigurable) s).savePreferences(prefs);
		Map<String, Object> m = new HashMap<>(prefs.getAll());
		// A shape without text shows none (null) before and "" after loading.
		m.remove("object_text");
		m.put("class", s.getClass().getSimpleName());
		FlowSymbol top = s instanceof SymbolText ? ((SymbolText) s).topSymbol : null;
		if (top != null)
			m.put("symbol", top.getType() + " " + Arrays.toString(top.shape.getSize()));
		return m;
	}
}
