package com.talrerex.droiddia;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program as a person does and writes a PNG of its window. The README's start command runs
 * this test with -Dshow.png=FILE (where the picture goes) and optionally -Dshow.file=DIAGRAM (a file to
 * open through a VIEW intent, as a file manager would, then slid past the start screen).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends EditorTest {
	@Test
	public void launcherStartShowsTheStartScreen() throws Exception {
		String file = System.getProperty("show.file");
		if (file != null && !file.isEmpty()) {
			start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(file).getAbsoluteFile())));
			// "slide to start": the first slide clears the start screen; the sheet moves on later ones
			touch(MotionEvent.ACTION_DOWN, 400, 240);
			touch(MotionEvent.ACTION_MOVE, 460, 240);
			touch(MotionEvent.ACTION_UP, 460, 240);
			idle();
		} else {
			start();
		}
		assertNotNull(sheet);
		String png = System.getProperty("show.png");
		Bitmap shot = screenshot(png == null || png.isEmpty() ? null : png);
		// The start screen paints something besides the white background.
		int other = 0;
		for (int y = 0; y < shot.getHeight(); y += 4) {
			for (int x = 0; x < shot.getWidth(); x += 4) {
				if (shot.getPixel(x, y) != 0xffffffff) {
					other++;
				}
			}
		}
		assertNotEquals(0, other);
	}
}
