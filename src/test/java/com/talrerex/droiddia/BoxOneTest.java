package com.talrerex.droiddia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.RemoteException;

import com.box.onecloud.android.BoxOneCloudReceiver;
import com.box.onecloud.standin.BoxAppStandIn;
import com.talrerex.droiddia.dialogs.SaveDialog;
import com.talrerex.gred.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.RectangleObject;
import unnamed.RemoteCallback;

/**
 * The Box jobs: the Box app (its stand-in) hands a diagram over by broadcast, BoxOneReceiver starts
 * the editor, and Save -> Box in SaveDialog uploads what the sheet then holds.
 */
public class BoxOneTest extends EditorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void leaveCloudMode() {
		DroidDiaActivity.cloudMode = false;
		DroidDiaActivity.cloudData = null;
	}

	/** Delivers the stand-in's broadcast to the manifest's receiver; gives the activity intent it started. */
	private Intent received(String action) {
		idle();
		Application app = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(action, started.getAction());
		return started;
	}

	private void addRectangle() {
		sheet.addComponentAtCenter(new RectangleObject(0, 0, 80, 40, 1, sheet));
	}

	private static int components(byte[] ddia) throws Exception {
		return new JSONObject(new String(ddia, "UTF-8")).getJSONObject("sheet").getJSONArray("components").length();
	}

	private int components() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		sheet.saveToStream(out);
		return components(out.toByteArray());
	}

	/** Save -> Box with the name the dialog offers; gives the uploaded diagram's component count. */
	private int saveToBox(BoxAppStandIn box, String upload) throws Exception {
		SaveDialog dialog = Robolectric.buildActivity(SaveDialog.class).setup().get();
		dialog.findViewById(R.id.button_box_one).performClick();
		assertEquals(new File(tmp.getRoot(), "box/" + upload), box.lastUpload());
		return components(Files.readAllBytes(box.lastUpload().toPath()));
	}

	@Test
	public void editLoadsTheBoxFileAndUploadsTheEditAsNewVersion() throws Exception {
		start();
		addRectangle();
		File plan = new File(tmp.getRoot(), "plan.ddia");
		assertNotNull(sheet.saveDiagram(plan.getPath(), false));
		controller.pause().stop().destroy();

		final int[] versions = { 0 };
		BoxAppStandIn box = new BoxAppStandIn(plan, new File(tmp.getRoot(), "box")) {
			@Override
			public void uploadNewVersion(RemoteCallback cb) throws RemoteException {
				versions[0]++;
				super.uploadNewVersion(cb);
			}
		};
		box.send(RuntimeEnvironment.getApplication(), BoxOneCloudReceiver.ACTION_EDIT);
		start(received("BoxOneEdit"));
		assertEquals(1, components());
		addRectangle();
		assertEquals(2, saveToBox(box, "plan.ddia"));
		assertEquals(1, versions[0]);
	}

	@Test
	public void createStartsAnEmptySheetAndUploadsItUnderItsName() throws Exception {
		start();
		addRectangle();
		controller.pause().stop().destroy();

		// The process still holds the sheet from before, as Android keeps it between activities.
		BoxAppStandIn box = BoxAppStandIn.startCreate(RuntimeEnvironment.getApplication(),
				new File(tmp.getRoot(), "box"));
		controller = Robolectric.buildActivity(DroidDiaActivity.class, received("BoxOneCreate")).setup();
		assertEquals(0, components());
		addRectangle();
		assertEquals(1, saveToBox(box, "untitled.ddia"));
	}
}
