package com.talrerex.droiddia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends EditorTest {
	@Test
	public void launcherStartShowsTheSheet() throws Exception {
		start();
		assertNotNull(sheet);
		Bitmap shot = screenshot(null);
		assertTrue(shot.getWidth() > 0);
	}
}
