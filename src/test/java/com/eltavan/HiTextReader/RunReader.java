/*
 * Reuses the main test class's launch, so the page label is read only after the pages are counted.
 * The decor view is drawn into an ARGB bitmap of its laid-out size and saved as a lossless PNG.
 * The relative output path resolves against the working directory, so a target folder must exist
 * there.
 */
package com.eltavan.HiTextReader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command of README.md, not a test: runs the app in Robolectric as a phone would, with
 * the extras -Ddirectory and -Dfilename, prints the title and page label once the pages are
 * counted, and saves the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class RunReader {

	@Test
	public void run() throws Exception {
		TextReaderActivity reader = HiTextReaderTest.launch(System.getProperty("directory"), System.getProperty("filename")).get();
		// The empty string turns both labels into one string. The page label already carries its
		// own leading spaces.
		System.out.println(reader.TitleTextView.getText() + "" + reader.PageNumTextView.getText());
		View screen = reader.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
