/*
 * Runs the launcher and the reader activity under Robolectric on the JVM and checks what the
 * reader shows. It covers GBK, UTF-16 and UTF-8 decoding, wrapping, paging by buttons and raw key
 * codes, the page and settings dialogs, auto-scroll, controls that hide by themselves, saved
 * preferences, network loss and shutdown. Every check opens a file through launch, which replays
 * the launcher's started intent into a reader and waits until page counting ends. Delays are then
 * reached by advancing the main looper's clock with idle, not by sleeping. Rows on screen are read
 * back by drawn, and the position by the page label.
 */
package com.eltavan.HiTextReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class HiTextReaderTest {

	/**
	 * JUnit gives each test method a fresh folder and deletes it afterwards, so a file written by
	 * one test is never seen by another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Starts the launcher with the file's folder and name, then the reader with the intent that the
	 * launcher sent, and waits until its pages are counted.
	 */
	static ActivityController<TextReaderActivity> launch(String directory, String filename) throws Exception {
		// The launcher joins directory and filename with nothing between them, as "/books/" and
		// "a.txt" give "/books/a.txt", so the directory must end with a slash.
		Intent in = new Intent().putExtra("directory", directory).putExtra("filename", filename);
		HiTextReader launcher = Robolectric.buildActivity(HiTextReader.class, in).setup().get();
		// The reader is built from the exact intent the launcher started, so the FILE_PATH it
		// receives is the one the launcher made.
		Intent sent = shadowOf(launcher).getNextStartedActivity();
		ActivityController<TextReaderActivity> reader = Robolectric.buildActivity(TextReaderActivity.class, sent).setup();
		waitForPages(reader.get());
		return reader;
	}

	static void waitForPages(TextReaderActivity reader) throws InterruptedException {
		// mEvaluating has to be cleared from another thread, or this loop would never end, so real
		// sleeps are used here and not looper time.
		while (reader.tvMain.mEvaluating)
			Thread.sleep(5);
		// The extra 300 ms of looper time lets work that was posted to the main thread run before
		// any assertion reads the label or the rows.
		idle(300);
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The lines that the text view draws now. */
	static List<String> drawn(TextReaderActivity reader) {
		final List<String> lines = new ArrayList<String>();
		// A canvas without a bitmap is enough, because only the text passed to drawText is kept.
		// The y position is dropped, so rows are compared by order alone.
		reader.tvMain.onDraw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				lines.add(text);
			}
		});
		return lines;
	}

	/**
	 * The mark bytes are written as they are, before the encoded text, to prefix a byte-order
	 * mark. With no mark the varargs array is empty. Reusing a name overwrites the earlier file.
	 */
	File write(String name, String text, String charset, byte... mark) throws Exception {
		File file = new File(folder.getRoot(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(mark);
		out.write(text.getBytes(charset));
		out.close();
		return file;
	}

	TextReaderActivity open(File file) throws Exception {
		// getParent drops the trailing separator, so one is added back for the launcher's
		// concatenation.
		return launch(file.getParent() + "/", file.getName()).get();
	}

	static String lines(int count) {
		StringBuilder text = new StringBuilder();
		for (int i = 1; i <= count; i++)
			text.append(String.format("Line %02d the quick brown fox jumps over the lazy dog\r\n", i));
		return text.toString();
	}

	static String label(TextReaderActivity reader) {
		// The label has the form "  (page/total)", with two leading spaces.
		return reader.PageNumTextView.getText().toString();
	}

	@Test
	public void launcherHandsThePathToTheReaderAndCloses() throws Exception {
		Intent in = new Intent().putExtra("directory", "/books/").putExtra("filename", "a.txt");
		HiTextReader launcher = Robolectric.buildActivity(HiTextReader.class, in).setup().get();
		Intent sent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(TextReaderActivity.class.getName(), sent.getComponent().getClassName());
		assertEquals("/books/a.txt", sent.getStringExtra("FILE_PATH"));
		assertTrue(launcher.isFinishing());

		// With no extras the launcher falls back to a fixed default path.
		launcher = Robolectric.buildActivity(HiTextReader.class).setup().get();
		assertEquals("/sdcard/test_u8.txt", shadowOf(launcher).getNextStartedActivity().getStringExtra("FILE_PATH"));
	}

	@Test
	public void readsGbkAndUtf16WrappingLongLines() throws Exception {
		// Sixty copies of one CJK character: at 25 pixels each, 49 take 1225 of the 1230 pixels
		// and the other 11 wrap onto a second row.
		String chinese = new String(new char[60]).replace('\0', '\u4e2d');
		// Eight copies of a 44-character sentence make 352 characters, far more than one row, so
		// this paragraph must wrap at spaces.
		String english = new String(new char[8]).replace("\0", "the quick brown fox jumps over the lazy dog ");
		String text = chinese + "\r\n" + english + "\r\n" + lines(40);
		List<String> gbk = null;
		// The same text in GBK with no mark, and in UTF-16 with little- and big-endian byte-order
		// marks, must give identical rows. The GBK rows become the reference.
		for (File file : new File[] { write("gbk.txt", text, "GBK"),
				write("le.txt", text, "UTF-16LE", (byte) 0xff, (byte) 0xfe),
				write("be.txt", text, "UTF-16BE", (byte) 0xfe, (byte) 0xff) }) {
			TextReaderActivity reader = open(file);
			assertEquals(file.getName(), reader.TitleTextView.getText().toString());
			assertEquals("  (1/3)", label(reader));
			List<String> rows = drawn(reader);
			// A double-byte character counts 25 pixels: 49 fit in the line width of 1230.
			assertEquals(chinese.substring(0, 49), rows.get(0));
			assertEquals(chinese.substring(49), rows.get(1));
			// English breaks between words.
			int next = rows.indexOf("Line 01 the quick brown fox jumps over the lazy dog");
			assertTrue(next > 3);
			assertEquals(english, String.join("", rows.subList(2, next)));
			// Every wrapped row except the last keeps its trailing space, which shows that breaks
			// fall after a space and not inside a word.
			for (String row : rows.subList(2, next - 1))
				assertTrue(row, row.endsWith(" "));
			if (gbk == null)
				gbk = rows;
			assertEquals(gbk, rows);
		}
		// Long and short lines of narrow letters, more than 200 UTF-16 chars a row, page the same as in GBK.
		text = new String(new char[20]).replace("\0", new String(new char[200]).replace("\0", "still ill fill ") + "\r\n")
				+ new String(new char[200]).replace("\0", new String(new char[25]).replace("\0", "still ill fill ") + "\r\n");
		// Rows here are 3000 and 375 characters long (200 and 25 copies of a 15-character phrase).
		// That is well over 200 UTF-16 characters, yet the pages must match GBK.
		TextReaderActivity reader = open(write("gbk.txt", text, "GBK"));
		TextReaderActivity utf16 = open(write("le.txt", text, "UTF-16LE", (byte) 0xff, (byte) 0xfe));
		assertEquals(label(reader), label(utf16));
		assertEquals(drawn(reader), drawn(utf16));
	}

	@Test
	public void aNewFileReplacesTheOneShown() throws Exception {
		TextReaderActivity reader = open(write("a.txt", lines(60), "GBK"));
		// Moving off page 1 first proves that the new file starts again at page 1.
		reader.findViewById(R.id.viewtxt_next_button).performClick();
		File b = write("b.txt", "first of b\r\nsecond of b\r\n", "GBK");
		Intent intent = new Intent().putExtra("FILE_PATH", b.getPath());
		// onNewIntent is called directly with only FILE_PATH, bypassing the launcher. The pages
		// are counted again, so the wait is repeated.
		reader.onNewIntent(intent);
		waitForPages(reader);
		assertEquals("b.txt", reader.TitleTextView.getText().toString());
		assertEquals("  (1/1)", label(reader));
		assertEquals("first of b", drawn(reader).get(0));
	}

	@Test
	public void readsUtf8ToItsEnd() throws Exception {
		String text = "\u4e2d\u6587\r\n" + lines(40);
		TextReaderActivity utf16 = open(write("le.txt", text, "UTF-16LE", (byte) 0xff, (byte) 0xfe));
		TextReaderActivity utf8 = open(write("u8.txt", text, "UTF-8", (byte) 0xef, (byte) 0xbb, (byte) 0xbf));
		assertEquals("  (1/3)", label(utf8));
		for (TextReaderActivity reader : new TextReaderActivity[] { utf16, utf8 }) {
			reader.findViewById(R.id.viewtxt_next_button).performClick();
			reader.findViewById(R.id.viewtxt_next_button).performClick();
			List<String> rows = drawn(reader);
			assertEquals("Line 40 the quick brown fox jumps over the lazy dog", rows.get(rows.size() - 1));
		}
	}

	@Test
	public void aFileThatCannotBeOpenedShowsTheErrorAndCloses() throws Exception {
		// A missing file and a zero-byte file both take the error path.
		for (File file : new File[] { new File(folder.getRoot(), "missing.txt"), write("empty.txt", "", "GBK") }) {
			TextReaderActivity reader = open(file);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(reader.getString(R.string.error), shadowOf(dialog).getTitle().toString());
			assertEquals(reader.getString(R.string.cant_open_file), shadowOf(dialog).getMessage().toString());
			assertFalse(reader.isFinishing());
			// The reader stays open until the button is pressed. idle(0) then runs the finish that
			// was posted to the looper.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle(0);
			assertTrue(reader.isFinishing());
		}
	}

	static void key(Activity activity, int code) {
		// Only a key-down is sent, through the activity, so the activity's own key handling runs.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	@Test
	public void pagesForwardAndBackWithinTheFile() throws Exception {
		TextReaderActivity reader = open(write("a.txt", lines(60), "GBK"));
		assertEquals("  (1/4)", label(reader));
		reader.findViewById(R.id.viewtxt_next_button).performClick();
		assertEquals("  (2/4)", label(reader));
		// 17 lines a page.
		assertEquals("Line 18 the quick brown fox jumps over the lazy dog", drawn(reader).get(0));
		// Raw codes 114 and 101 page forward, the second also showing icon_right. Codes 113 and
		// 100 page back. At either end the label does not change.
		key(reader, 114);
		assertEquals("  (3/4)", label(reader));
		key(reader, 101);
		assertTrue(shown(reader.icon_right));
		assertEquals("  (4/4)", label(reader));
		key(reader, 114);
		assertEquals("  (4/4)", label(reader));
		reader.findViewById(R.id.viewtxt_pre_button).performClick();
		assertEquals("  (3/4)", label(reader));
		key(reader, 113);
		assertEquals("  (2/4)", label(reader));
		key(reader, 100);
		assertTrue(shown(reader.icon_left));
		assertFalse(shown(reader.icon_right));
		assertEquals("  (1/4)", label(reader));
		assertEquals("Line 01 the quick brown fox jumps over the lazy dog", drawn(reader).get(0));
		key(reader, 113);
		assertEquals("  (1/4)", label(reader));
	}

	@Test
	public void thePageDialogJumpsToThePageEntered() throws Exception {
		TextReaderActivity reader = open(write("a.txt", lines(200), "GBK"));
		assertEquals("  (1/12)", label(reader));
		reader.findViewById(R.id.viewtxt_sel_page_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView page = (TextView) dialog.findViewById(R.id.TextView01);
		// The page field starts at the current page, zero-padded to five digits.
		assertEquals("00001", page.getText().toString());
		// Each pair is a key and the page shown after it. Digits build 1, then 11, and a further 5
		// leaves 11. DEL removes digits down to 0. Right moves 0 to 1 and left wraps 1 to 12. Down
		// moves 12 to 2 and up moves 2 to 12; past the ends, up turns 12 into 1 and down turns 1
		// into 12.
		int[][] steps = { { KeyEvent.KEYCODE_1, 1 }, { KeyEvent.KEYCODE_1, 11 }, { KeyEvent.KEYCODE_5, 11 },
				{ KeyEvent.KEYCODE_DEL, 1 }, { KeyEvent.KEYCODE_DEL, 0 }, { KeyEvent.KEYCODE_DPAD_RIGHT, 1 },
				{ KeyEvent.KEYCODE_DPAD_LEFT, 12 }, { KeyEvent.KEYCODE_DPAD_DOWN, 2 }, { KeyEvent.KEYCODE_DPAD_UP, 12 },
				{ KeyEvent.KEYCODE_DPAD_UP, 1 }, { KeyEvent.KEYCODE_DPAD_DOWN, 12 } };
		for (int[] step : steps) {
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, step[0]));
			assertEquals(String.format("%05d", step[1]), page.getText().toString());
		}
		// The reader already shows page 12 while the dialog is still open, so each value applies
		// as it changes, with no confirm step.
		assertEquals("  (12/12)", label(reader));
		dialog.findViewById(R.id.clo).performClick();
		assertFalse(dialog.isShowing());
		// Raw codes 115 and 6 each open a new page dialog.
		for (int code : new int[] { 115, 6 }) {
			key(reader, code);
			assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
			dialog = ShadowDialog.getLatestDialog();
		}
	}

	@Test
	public void theSettingsDialogCyclesTheScrollSpeed() throws Exception {
		TextReaderActivity reader = open(write("a.txt", lines(20), "GBK"));
		// timer_duration is private, so it is read by reflection.
		Field timer = TextReaderView.class.getDeclaredField("timer_duration");
		timer.setAccessible(true);
		reader.findViewById(R.id.view_setting_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView speed = (TextView) dialog.findViewById(R.id.TextView_R1);
		// Each row holds a key, the speed label shown after it, and timer_duration in ms. Right
		// goes from normal to fast, slow and back to normal; left goes from normal back to slow.
		int[][] steps = { { KeyEvent.KEYCODE_DPAD_RIGHT, R.string.fast, 60 }, { KeyEvent.KEYCODE_DPAD_RIGHT, R.string.slow, 200 },
				{ KeyEvent.KEYCODE_DPAD_RIGHT, R.string.normal, 120 }, { KeyEvent.KEYCODE_DPAD_LEFT, R.string.slow, 200 } };
		for (int[] step : steps) {
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, step[0]));
			assertEquals(reader.getString(step[1]), speed.getText().toString());
			assertEquals(step[2], timer.get(reader.tvMain));
		}
		dialog.findViewById(R.id.clo).performClick();
		assertFalse(dialog.isShowing());
		// Raw code 116 opens a new settings dialog.
		key(reader, 116);
		assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
	}

	static int background(View view) {
		// The button's state is read from the drawable resource its background was created from.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void autoScrollMovesTheTextAndThePageLabel() throws Exception {
		TextReaderActivity reader = open(write("a.txt", lines(60), "GBK"));
		Button button = (Button) reader.findViewById(R.id.viewtxt_auto_scroll_button);
		assertEquals(R.drawable.button_play, background(button));
		button.performClick();
		assertEquals(R.drawable.button_stop, background(button));
		// One pixel a tick of 120 ms: a line of 40 pixels in 4.8 s, a page of 17 lines in 82 s.
		idle(5000);
		// After 5 s, 41 ticks have scrolled 41 pixels, just past the first 40-pixel line.
		assertEquals("Line 02 the quick brown fox jumps over the lazy dog", drawn(reader).get(0));
		idle(80000);
		// After 85 s in total, 708 ticks pass the 680 pixels of a page.
		assertEquals("  (2/4)", label(reader));
		// Space stops scrolling, and the rows stay the same over the next 5 s. Raw code 102 then
		// restarts it and shows icon_tap.
		key(reader, KeyEvent.KEYCODE_SPACE);
		assertEquals(R.drawable.button_play, background(button));
		List<String> rows = drawn(reader);
		idle(5000);
		assertEquals(rows, drawn(reader));
		key(reader, 102);
		assertTrue(shown(reader.icon_tap));
		assertEquals(R.drawable.button_stop, background(button));
		idle(5000);
		assertFalse(rows.equals(drawn(reader)));
	}

	@Test
	public void theControlBarAndGestureIconsHideByThemselves() throws Exception {
		TextReaderActivity reader = open(write("a.txt", lines(20), "GBK"));
		assertTrue(shown(reader.mLayout01));
		// After 7 s with no input the control bar hides. A tap on the text or a paging key brings
		// it back.
		idle(7000);
		assertFalse(shown(reader.mLayout01));
		reader.tvMain.performClick();
		assertTrue(shown(reader.mLayout01));
		idle(7000);
		key(reader, 101);
		assertTrue(shown(reader.mLayout01));
		assertTrue(shown(reader.icon_right));
		idle(2000);
		// icon_right hides after 2 s while the bar stays visible. Raw code 106 shows icon_active
		// and 107 hides it.
		assertFalse(shown(reader.icon_right));
		assertTrue(shown(reader.mLayout01));
		key(reader, 106);
		assertTrue(shown(reader.icon_active));
		key(reader, 107);
		assertFalse(shown(reader.icon_active));
	}

	@Test
	public void theSavedFontSizeAndBrightnessApply() throws Exception {
		// The preferences are committed before launch, so they are already present when the reader
		// starts.
		RuntimeEnvironment.getApplication().getSharedPreferences(TextReaderActivity.Hi_Text_READER_PREF, 0).edit()
				.putFloat(TextReaderActivity.PREF_TAG_FONT_SIZE, 50f)
				.putFloat(TextReaderActivity.PREF_TAG_SCREEN_BRIGHTNESS, 0.3f).commit();
		String chinese = new String(new char[30]).replace('\0', '\u4e2d');
		String letters = new String(new char[100]).replace('\0', 'a');
		TextReaderActivity reader = open(write("a.txt", chinese + "\r\n" + letters, "GBK"));
		assertEquals(0.3f, reader.getWindow().getAttributes().screenBrightness, 0f);
		List<String> rows = drawn(reader);
		// A double-byte character counts 50 pixels, and 24 fit in 1230.
		assertEquals(chinese.substring(0, 24), rows.get(0));
		Paint paint = new Paint();
		paint.setTextSize(50);
		paint.setTypeface(Typeface.SERIF);
		// A 50-pixel serif paint measures the letter a, and a full row holds as many whole widths
		// of it as fit in 1230 pixels.
		assertEquals((int) (1230 / paint.measureText("a")), rows.get(2).length());
	}

	static ShadowConnectivityManager network() {
		return shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	@Test
	public void withoutANetworkOnlyTheNetworkDialogShows() throws Exception {
		// With no active network only the network dialog shows, and the title stays empty because
		// no file was loaded.
		network().setActiveNetworkInfo(null);
		TextReaderActivity reader = open(write("a.txt", lines(20), "GBK"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(reader.getString(R.string.network_not_ready), shadowOf(dialog).getTitle().toString());
		assertEquals("", reader.TitleTextView.getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(reader.isFinishing());
		// Cancelled instead, it leaves an empty reader whose paging keys do nothing.
		reader = open(new File(folder.getRoot(), "a.txt"));
		ShadowDialog.getLatestDialog().cancel();
		key(reader, 113);
		key(reader, 114);
		assertFalse(reader.isFinishing());
	}

	@Test
	public void losingTheNetworkClosesTheReader() throws Exception {
		TextReaderActivity reader = open(write("a.txt", lines(20), "GBK"));
		network().setActiveNetworkInfo(null);
		// The connectivity broadcast, with no active network, finishes the reader once the looper
		// runs.
		reader.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(0);
		assertTrue(reader.isFinishing());
	}

	@Test
	public void backAndLeavingCloseTheReader() throws Exception {
		File file = write("a.txt", lines(20), "GBK");
		TextReaderActivity reader = open(file);
		key(reader, KeyEvent.KEYCODE_BACK);
		assertTrue(reader.isFinishing());
		// Back also kills the process; ShadowProcess only records this, so the JVM keeps running.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		ActivityController<TextReaderActivity> controller = launch(file.getParent() + "/", file.getName());
		assertFalse(controller.get().isFinishing());
		// Space starts scrolling, so that the check after destroy has a moving position to
		// compare.
		key(controller.get(), KeyEvent.KEYCODE_SPACE);
		// Pausing and stopping alone are enough to finish the reader.
		controller.pause().stop();
		assertTrue(controller.get().isFinishing());
		// Once destroyed, its timers and the view's scrolling stop.
		controller.destroy();
		reader = controller.get();
		Field scroll = TextReaderView.class.getDeclaredField("mCurScrollPos");
		scroll.setAccessible(true);
		Object before = scroll.get(reader.tvMain);
		idle(3000);
		// bar_hide_count stays 0 and the scroll position does not move across 3 s, so no timer
		// fires after destroy.
		assertEquals(0, reader.bar_hide_count);
		assertEquals(before, scroll.get(reader.tvMain));
	}
}
