/*
 * Shows a text file in a full-screen reader whose page state lives in TextReaderView. onCreate
 * checks for an active network first, then loads font size and brightness from shared preferences
 * and passes the intent's FILE_PATH extra to the view through ProcessIntent. Buttons, device keys
 * and two bottom-anchored dialogs (page selection and scroll speed) all move pages through
 * tvMain.gotoPage and then call RefreshTitleText to redraw the file name and page label. A
 * one-second timer hides the control bar and the direction icons after inactivity, and each click
 * or key press resets the bar countdown through ShowControlBar.
 */
package com.eltavan.HiTextReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The activity is the click listener for its buttons and for the text view, and onClick dispatches
 * on the view id.
 */
public class TextReaderActivity extends Activity implements View.OnClickListener {

	public static final String Hi_Text_READER_PREF = "com.eltavan.HiTextReader";
	public static final String PREF_TAG_FONT_COLOR = "tagFontColor";
	public static final String PREF_TAG_BACKGROUND_COLOR = "tagBgColor";
	public static final String PREF_TAG_FONT_SIZE = "tagFontSize";
	public static final String PREF_TAG_SCREEN_BRIGHTNESS = "tagScrBrightness";
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance is alive.
     */
    public static TextReaderActivity	sTextReader = null;

	private static final int DIALOG_CLOSE_MESSAGE = 1;

	private static final String TAG = "TextReaderActivity";
	/**
	 * Request code that onActivityResult matches on.
	 */
	final int REQUST_CODE_GOTO_BOOKMARK = 1;
	String Title_name;
	TextReaderView tvMain;
	Button BtnNextPage;
	Button BtnPrePage;
	Button BtnAutoScroll;
	String strSelection = "";
	SearchTxtDlg searchDlg;
	String strTxt = "";
	String strPath = "";
	int position = 0;
	int markPos = 0;
	/**
	 * Subtracted from the view height in RefreshTitleText when scroll offset is turned into a page
	 * index.
	 */
	final int PAGE_HEIGHT_OFFSET = 40;
	final int SCROLL_STEP = 1;
	/**
	 * Message codes handled by autoScrollHandle.
	 */
	final int BEGIN_SCROLL = 1;
	final int END_SCROLL = 2;
	final int STOP_SCROLL = 3;
	final int MENU_BOOKMARK = Menu.FIRST;
	final int MENU_SEARCH = Menu.FIRST + 1;

	boolean isAutoScrolling = false;
	boolean isInSearching = false;
	boolean hasBookMark = false;
	int cur_page_pos = 0;

	/**
	 * Counts one-second timer ticks since the last ShowControlBar; the bar is hidden once the
	 * count reaches bar_auto_hide_duration.
	 */
	int bar_hide_count = 0;
	int bar_auto_hide_duration = 5;

	/**
	 * Reset to 0 by the icon keys in onKeyDown; the timer hides the direction icons on the tick
	 * where it equals icon_auto_hide_duration.
	 */
	int icon_hide_count = 0;
	int icon_auto_hide_duration = 1;// 1 second

	ConnectionChangeReceiver conn_receiver;
	TextView TitleTextView;
	TextView PageNumTextView;
	RelativeLayout mLayout01;

	ImageView icon_active;
	ImageView icon_left;
	ImageView icon_right;
	ImageView icon_tap;
	final int ScrollSpeed_normal = 0;
	final int ScrollSpeed_fast = 1;
	final int ScrollSpeed_slow = 2;
	/**
	 * Kept on the activity rather than the dialog, so the chosen speed carries over to the next
	 * SettingDialog.
	 */
	int scroll_speed = ScrollSpeed_normal;// 0: normal, 1: fast, 2: slow

	/**
	 * Bottom dialog driven by the D-pad, where row 0 cycles the auto-scroll speed.
	 */
	class SettingDialog extends Dialog implements android.view.View.OnClickListener {

		private Window window = null;

		private Button btn_close;
		private TextView R1, R2, R3;
		private ImageView R1A, R1B, R2A, R2B, R3A, R3B;

		private int current_row = 0;

		public SettingDialog(Context cont) {
			super(cont);
		}

		/**
		 * requestWindowFeature has to run before setContentView, because Android rejects window
		 * features once content is set. The arrow views must be found before update_arrow, which
		 * needs all six.
		 */
		public void setDisplay() {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.settingdialog);
			btn_close = (Button) findViewById(R.id.clo);
			btn_close.setOnClickListener(this);
			btn_close.requestFocus();
			setProperty();
			setTitle("Select Dialog");
			show();
			R1A = (ImageView) findViewById(R.id.ImageView_R1A);
			R1B = (ImageView) findViewById(R.id.ImageView_R1B);
			R2A = (ImageView) findViewById(R.id.ImageView_R2A);
			R2B = (ImageView) findViewById(R.id.ImageView_R2B);
			R3A = (ImageView) findViewById(R.id.ImageView_R3A);
			R3B = (ImageView) findViewById(R.id.ImageView_R3B);
			R1 = (TextView) findViewById(R.id.TextView_R1);
			R2 = (TextView) findViewById(R.id.TextView_R2);
			R3 = (TextView) findViewById(R.id.TextView_R3);
			update_arrow();
		}

		/**
		 * Anchors the window to the bottom of the screen, raised 180 pixels above it.
		 */
		public void setProperty() {
			window = this.getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = 180;
			wl.gravity = Gravity.BOTTOM;
			window.setAttributes(wl);
		}

		public void onClick(View v) {
			this.dismiss();
		}

		/**
		 * Maps scroll_speed to a label and to the view's timer duration: 60 for fast, 120 for
		 * normal, 200 for slow, so a smaller duration scrolls faster.
		 */
		void update_setting() {
			switch (scroll_speed) {
			case ScrollSpeed_normal:
				R1.setText(R.string.normal);
				tvMain.SetTimerDuration(120);
				break;
			case ScrollSpeed_fast:
				R1.setText(R.string.fast);
				tvMain.SetTimerDuration(60);
				break;
			case ScrollSpeed_slow:
				R1.setText(R.string.slow);
				tvMain.SetTimerDuration(200);
				break;
			}
		}

		/**
		 * Shows the arrow pair of the selected row only; any row value outside 0 to 2 hides all
		 * six arrows.
		 */
		void update_arrow() {
			switch (current_row) {
			case 0:
				// row 1
				R1A.setVisibility(View.VISIBLE);
				R1B.setVisibility(View.VISIBLE);

				R2A.setVisibility(View.INVISIBLE);
				R2B.setVisibility(View.INVISIBLE);

				R3A.setVisibility(View.INVISIBLE);
				R3B.setVisibility(View.INVISIBLE);
				break;
			case 1:
				// row 2
				R1A.setVisibility(View.INVISIBLE);
				R1B.setVisibility(View.INVISIBLE);

				R2A.setVisibility(View.VISIBLE);
				R2B.setVisibility(View.VISIBLE);

				R3A.setVisibility(View.INVISIBLE);
				R3B.setVisibility(View.INVISIBLE);

				break;
			case 2:
				// row 3
				R1A.setVisibility(View.INVISIBLE);
				R1B.setVisibility(View.INVISIBLE);

				R2A.setVisibility(View.INVISIBLE);
				R2B.setVisibility(View.INVISIBLE);

				R3A.setVisibility(View.VISIBLE);
				R3B.setVisibility(View.VISIBLE);

				break;
			default:
				R1A.setVisibility(View.INVISIBLE);
				R1B.setVisibility(View.INVISIBLE);

				R2A.setVisibility(View.INVISIBLE);
				R2B.setVisibility(View.INVISIBLE);

				R3A.setVisibility(View.INVISIBLE);
				R3B.setVisibility(View.INVISIBLE);
				break;
			}
		}

		/**
		 * Left and right cycle scroll_speed with wrap-around in the order normal, fast, slow: left
		 * from normal gives -1, which wraps to slow, and right from slow gives 3, which wraps to
		 * normal. update_setting still runs on rows 1 and 2, where the speed stays unchanged.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean ret = true;
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (current_row < 0) {
					current_row++;
					update_arrow();
				}
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				if (current_row > 0) {
					current_row--;
					update_arrow();
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				switch (current_row) {
				case 0:
					scroll_speed--;
					if (scroll_speed < 0)
						scroll_speed = ScrollSpeed_slow;
					break;
				case 1:
					break;
				case 2:
					break;
				}
				update_setting();

				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				switch (current_row) {
				case 0:
					scroll_speed++;
					if (scroll_speed > ScrollSpeed_slow)
						scroll_speed = ScrollSpeed_normal;
					break;
				case 1:
					break;
				case 2:
					break;
				}
				update_setting();
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
			}
			return ret;
		}

	}

	/**
	 * Page picker that edits a one-based page number and applies it to the view on every handled
	 * key.
	 */
	class SelectPageDialog extends Dialog implements android.view.View.OnClickListener {

		private Window window = null;

		private Button btn_close;
		private TextView R1;
		/**
		 * One-based for display, while the view's mCurPage is zero-based, hence the +1 and -1
		 * conversions.
		 */
		private int wanted_page_pos = 1;
		/**
		 * Makes the first digit typed replace the page shown on opening instead of being appended
		 * to it.
		 */
		private boolean first_enter_key = true;

		public SelectPageDialog(Context cont) {
			super(cont);
		}

		public void setDisplay() {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.selpagedialog);
			btn_close = (Button) findViewById(R.id.clo);
			btn_close.setOnClickListener(this);
			R1 = (TextView) findViewById(R.id.TextView01);
			setProperty();
			wanted_page_pos = tvMain.mCurPage + 1;
			RefreshPageDisp();
			show();
		}

		void RefreshPageDisp() {
			// Zero-padded to five digits; for example, page 42 shows as "00042".
			R1.setText(String.format("%05d", wanted_page_pos));
		}

		public void setProperty() {
			window = this.getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = 180;
			wl.gravity = Gravity.BOTTOM;
			window.setAttributes(wl);
		}

		public void onClick(View v) {
			this.dismiss();
		}

		/**
		 * Up and down step by 10 and left and right step by 1, wrapping at both ends. For example,
		 * with 25 pages, UP from 20 gives 30, which wraps to 1, and DOWN from 5 gives -5, which
		 * wraps to 25. DEL drops the last digit, so 123 becomes 12 and 7 becomes 0.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean ret = false;
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_DOWN:
				wanted_page_pos -= 10;
				if (wanted_page_pos < 1)
					wanted_page_pos = tvMain.mTotalPageNum;
				ret = true;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				wanted_page_pos += 10;
				if (wanted_page_pos > tvMain.mTotalPageNum)
					wanted_page_pos = 1;
				ret = true;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				wanted_page_pos--;
				if (wanted_page_pos < 1)
					wanted_page_pos = tvMain.mTotalPageNum;
				ret = true;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				wanted_page_pos++;
				if (wanted_page_pos > tvMain.mTotalPageNum)
					wanted_page_pos = 1;
				ret = true;
				break;
			case KeyEvent.KEYCODE_DEL:
				wanted_page_pos /= 10;
				ret = true;
				break;
			default:
				break;
			}
			// Digits append only while the result stays within the page count. With 150 pages,
			// typing 1 then 2 yields 1 and then 12, because the first digit starts from 0. A
			// further 9 yields 129, but one more digit would make 1290, which is rejected, so ret
			// stays false and the key goes to the default handler.
			if ((keyCode >= KeyEvent.KEYCODE_0) && (keyCode <= KeyEvent.KEYCODE_9)) {
				int val = keyCode - KeyEvent.KEYCODE_0;
				int temp_page_pos = wanted_page_pos;
				if (first_enter_key) {
					temp_page_pos = 0;
					first_enter_key = false;
				}
				temp_page_pos = temp_page_pos * 10 + val;
				if (temp_page_pos <= tvMain.mTotalPageNum) {
					wanted_page_pos = temp_page_pos;
					ret = true;
				}
			}
			if (ret) {
				RefreshPageDisp();
				// A value of 0, reachable through DEL, is displayed but not applied, since it
				// would mean page -1.
				if (wanted_page_pos != 0) {
					tvMain.gotoPage(wanted_page_pos - 1);
					RefreshTitleText();
				}
			} else
				ret = super.onKeyDown(keyCode, event);
			return ret;
		}

	}

	/**
	 * Only id 1 builds a dialog, an alert whose OK button finishes the activity; any other id
	 * returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_CLOSE_MESSAGE:

			dialog = new AlertDialog.Builder(this).setTitle(R.string.network_not_ready).setPositiveButton(
					R.string.ok, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {

							finish();

						}
					}).create();
			break;
		default:
			break;
		}
		return dialog;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Full-screen and no-title flags are set before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.textreader);
        sTextReader = this;

		tvMain = (TextReaderView) findViewById(R.id.viewtxt_main_view);
		BtnAutoScroll = (Button) findViewById(R.id.viewtxt_auto_scroll_button);
		BtnPrePage = (Button) findViewById(R.id.viewtxt_pre_button);
		BtnNextPage = (Button) findViewById(R.id.viewtxt_next_button);
		TitleTextView = (TextView) findViewById(R.id.TextView_filename);
		PageNumTextView = (TextView) findViewById(R.id.TextView_pagenum);
		mLayout01 = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		icon_active = (ImageView) findViewById(R.id.icon_active);
		icon_tap = (ImageView) findViewById(R.id.icon_tap);
		icon_left = (ImageView) findViewById(R.id.icon_left);
		icon_right = (ImageView) findViewById(R.id.icon_right);

		tvMain.setFocusable(false);
		// Lets the view post page-count and current-page messages back to this activity.
		tvMain.UpdateInfoHandle = UpdateInfoHandle;
		
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
		
		NetworkInfo ni = cm.getActiveNetworkInfo();
		
		// With no active network only the close dialog appears. No file is loaded, no click
		// listeners are set and the timer never starts.
		if(ni == null) {
			showDialog(DIALOG_CLOSE_MESSAGE);
		} else {
			// The receiver is registered only on this branch, which is why onDestroy checks it for
			// null before unregistering.
			conn_receiver = new ConnectionChangeReceiver();
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			this.registerReceiver(conn_receiver, filter);
			try {
				SharedPreferences spSetting = getSharedPreferences(Hi_Text_READER_PREF, Activity.MODE_PRIVATE);
				
				spSetting.getString(PREF_TAG_FONT_COLOR, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				spSetting.getString(PREF_TAG_BACKGROUND_COLOR, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");

				// Defaults of 25 and 1.0 are used when the keys are absent; screenBrightness 1.0
				// is full brightness on the window's 0 to 1 scale.
				float   fontsize = spSetting.getFloat(PREF_TAG_FONT_SIZE, 25.0f);
				float    brightness = spSetting.getFloat(PREF_TAG_SCREEN_BRIGHTNESS, 1.0f);
				tvMain.setTextSize(fontsize);
				
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.screenBrightness = brightness;
				getWindow().setAttributes(lp);
				
				// Any exception from loading is only printed, and the listeners and timer below
				// are still set up.
				ProcessIntent(getIntent());
			} catch (Exception e) {
				e.printStackTrace();
			}
			BtnPrePage.setOnClickListener(this);
			BtnNextPage.setOnClickListener(this);
			BtnAutoScroll.setOnClickListener(this);
			final Button BtnSelPage = (Button) findViewById(R.id.viewtxt_sel_page_button);
			BtnSelPage.setOnClickListener(this);
			final Button BtnSetting = (Button) findViewById(R.id.view_setting_button);
			BtnSetting.setOnClickListener(this);
			tvMain.setOnClickListener(this);
			// Starts the one-second tick that drives the auto-hide logic.
			timer_handler.postDelayed(timer_runnable, 1000);
		}
	}

	/**
	 * Expects the intent to carry extras with a FILE_PATH string; without extras, getExtras
	 * returns null and the next call throws.
	 */
	void ProcessIntent(Intent intent) {
	    String filePath;			
		Bundle extras = intent.getExtras();
		
		filePath = extras.getString("FILE_PATH");	
		
		strPath = filePath;
		
		// Keeps the text after the last '/': "/sdcard/books/a.txt" gives "a.txt", and a path with
		// no slash gives lastIndexOf -1 + 1 = 0, so the whole path is used.
		Title_name = filePath.substring(filePath.lastIndexOf('/') + 1);

		// If the view cannot open the file, an error dialog is shown and dismissing it finishes
		// the activity.
		if (!tvMain.setFile(filePath)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.error);
			builder.setMessage(R.string.cant_open_file);
			builder.setPositiveButton(R.string.ok, null);
			Dialog dlg = builder.create();
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					finish();
				}
			});
		}
		// Runs whether or not the file opened, so the label shows whatever page counts the view
		// holds.
		RefreshTitleText();
	}
	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.v(TAG, "onConfigurationChanged" + newConfig);
	}

	/**
	 * The view's page count and current page messages both refresh the title and page label.
	 */
	Handler UpdateInfoHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TextReaderView.TOTAL_PAGE_UPDATE:

				RefreshTitleText();

				break;

			case TextReaderView.CURRENT_PAGE_UPDATE:
				RefreshTitleText();
				break;
			}
		}
	};

	/**
	 * Every click first shows the control bar and restarts its countdown.
	 */
	public void onClick(View v) {
		ShowControlBar();
		switch (v.getId()) {
		case R.id.viewtxt_pre_button:
			// Previous and next clamp at the first and last page rather than wrapping, so next on
			// the last page stays there.
			int want_page = tvMain.mCurPage - 1;
			if (want_page < 0)
				want_page = 0;
			tvMain.gotoPage(want_page);
			RefreshTitleText();
			break;
		case R.id.viewtxt_next_button:
			want_page = tvMain.mCurPage + 1;
			if (want_page >= tvMain.mTotalPageNum)
				want_page = tvMain.mTotalPageNum - 1;
			tvMain.gotoPage(want_page);
			RefreshTitleText();
			break;
		case R.id.viewtxt_auto_scroll_button:

			// The toggle also swaps the button image between the stop and play drawables, so the
			// image shows the action the next press takes.
			isAutoScrolling = !isAutoScrolling;
			if (isAutoScrolling) {
				tvMain.startScroll();
				BtnAutoScroll.setBackgroundResource(R.drawable.button_stop);
			} else {
				tvMain.stopScroll();
				BtnAutoScroll.setBackgroundResource(R.drawable.button_play);
			}

			break;
		case R.id.viewtxt_sel_page_button:
			SelectPageDialog sld = new SelectPageDialog(this);
			sld.setDisplay();
			break;
		case R.id.view_setting_button:
			SettingDialog sd = new SettingDialog(this);
			sd.setDisplay();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Always reports the item as not handled.
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case REQUST_CODE_GOTO_BOOKMARK:
				Bundle extras = data.getExtras();
				extras.getInt("POSITION");
				break;
			}
			break;
		}
	}

	/**
	 * Scroll offset divided by the usable height gives cur_page_pos; for example, scrollY 1200 and
	 * height 440 give 1200 / 400 = 3. A zero height, as before layout, yields 0.
	 */
	void RefreshTitleText() {
		if (tvMain.getHeight() == 0)
			cur_page_pos = 0;
		else
			cur_page_pos = tvMain.getScrollY() / (tvMain.getHeight() - PAGE_HEIGHT_OFFSET);

		TitleTextView.setText(Title_name);
		// Shows the one-based page over the total; mCurPage 0 with 12 pages gives "  (1/12)".
		PageNumTextView.setText(String.format("  (%d/%d)", tvMain.mCurPage + 1, tvMain.mTotalPageNum));
	}

	/**
	 * Hides all three direction icons, then shows left for 0, right for 1 or tap for 2; any other
	 * index leaves them all hidden.
	 */
	void UpdateIconSTS(int index) {
		icon_left.setVisibility(View.GONE);
		icon_right.setVisibility(View.GONE);
		icon_tap.setVisibility(View.GONE);
		switch (index) {
		case 0:
			icon_left.setVisibility(View.VISIBLE);
			break;
		case 1:
			icon_right.setVisibility(View.VISIBLE);
			break;
		case 2:
			icon_tap.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	// Device-specific key codes drive the icons, paging and dialogs
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ShowControlBar();
		switch (keyCode) {
		// Stops the native controller, finishes and then kills the whole process.
		case KeyEvent.KEYCODE_BACK:
			DoRelease();
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		// Key 102 shows the tap icon, restarts the icon countdown and falls through to the SPACE
		// case to toggle auto-scroll.
		case 102:
			UpdateIconSTS(2);
			icon_hide_count = 0;
		case KeyEvent.KEYCODE_SPACE:
			isAutoScrolling = !isAutoScrolling;
			if (isAutoScrolling) {
				tvMain.startScroll();
				BtnAutoScroll.setBackgroundResource(R.drawable.button_stop);
			} else {
				tvMain.stopScroll();
				BtnAutoScroll.setBackgroundResource(R.drawable.button_play);
			}
			return true;
		// Key 100 shows the left icon and falls through to 113, the previous-page case.
		case 100:
			UpdateIconSTS(0);
			icon_hide_count = 0;
		case 113:
            int want_page = tvMain.mCurPage - 1;
            if (want_page < 0){
                want_page = 0;
            }
            BtnPrePage.requestFocus();	
            tvMain.gotoPage(want_page);
			RefreshTitleText();
			return true;

		// Key 101 shows the right icon and falls through to 114, the next-page case.
		case 101:
			UpdateIconSTS(1);
			icon_hide_count = 0;
		case 114:
			want_page = tvMain.mCurPage + 1;
			if (want_page >= tvMain.mTotalPageNum)
				want_page = tvMain.mTotalPageNum - 1;
			BtnNextPage.requestFocus();
			tvMain.gotoPage(want_page);
			RefreshTitleText();
			return true;

		// Keys 106 and 107 only toggle icon_active and then also pass to the default handler.
		case 106:
			icon_active.setVisibility(View.VISIBLE);
			break;
		case 107:
			icon_active.setVisibility(View.GONE);
			break;
		case 116:
			SettingDialog sd = new SettingDialog(this);
			sd.setDisplay();
			return true;
		// Key codes 6 and 115 both open the page picker.
		case 6:
		case 115:
			SelectPageDialog sld = new SelectPageDialog(this);
			sld.setDisplay();
			return true;
		}

		// Keys not matched above, and the break cases, go to the platform's default handling.
		return super.onKeyDown(keyCode, event);
	}

	void ShowControlBar() {
		mLayout01.setVisibility(View.VISIBLE);
		// Resetting the count restarts the auto-hide countdown from zero.
		bar_hide_count = 0;
	}

	void HideControlBar() {
		mLayout01.setVisibility(View.INVISIBLE);
	}

	// Timer, hide controlbar
	private Handler timer_handler = new Handler();
	/**
	 * After ShowControlBar, ticks 1 to 5 raise bar_hide_count to 5 and tick 6 hides the bar. After
	 * an icon key resets icon_hide_count to 0, the next tick raises it to 1, the following tick
	 * hides the icons and raises it to 2, and it then stays at 2 until the next reset.
	 */
	private Runnable timer_runnable = new Runnable() {
		public void run() {
			if (bar_hide_count >= bar_auto_hide_duration)
				HideControlBar();
			else
				bar_hide_count++;

			if (icon_hide_count == icon_auto_hide_duration) {
				icon_tap.setVisibility(View.GONE);
				icon_left.setVisibility(View.GONE);
				icon_right.setVisibility(View.GONE);
			}
			if (icon_hide_count <= icon_auto_hide_duration) {
				icon_hide_count++;
			}
			// Reschedules itself every second until onDestroy removes the callback.
			timer_handler.postDelayed(this, 1000);
		}
	};

	/**
	 * BEGIN_SCROLL refreshes the label, while END_SCROLL and STOP_SCROLL each drop the other
	 * pending scroll messages.
	 */
	Handler autoScrollHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case BEGIN_SCROLL:
				RefreshTitleText();
				break;
			case END_SCROLL:
				autoScrollHandle.removeMessages(STOP_SCROLL);
				autoScrollHandle.removeMessages(BEGIN_SCROLL);
				break;
			case STOP_SCROLL:
				autoScrollHandle.removeMessages(END_SCROLL);
				autoScrollHandle.removeMessages(BEGIN_SCROLL);

				break;
			}
		}
	};

	/**
	 * Shared by the back key and onStop to stop the native controller.
	 */
	void DoRelease()
	{
	    if (vgr_ctrl != null) {
	        vgr_ctrl.vgr_stop();
        }
	}
	
	@Override
	protected void onDestroy() 
	{
	    // Clears the static reference, stops the timer and unregisters the receiver only if
	    // onCreate registered one.
	    sTextReader = null;
	    timer_handler.removeCallbacks(timer_runnable);
	    if (conn_receiver != null)
	        unregisterReceiver(conn_receiver);
	    super.onDestroy();
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
        // Restarts the native controller each time the activity becomes visible.
        if (vgr_ctrl != null) {
            vgr_ctrl.vgr_start();
        }
		
	}

	@Override
	protected void onStop() {
        DoRelease();
		super.onStop();
		// Finishing here means leaving the screen ends the activity rather than keeping it in the
		// background.
		finish();
	}
	/**
	 * Creating this instance initialises VgrCtrl, whose static block loads the native library.
	 */
	public VgrCtrl vgr_ctrl = new VgrCtrl();

	@Override
	protected void onNewIntent(Intent intent) {		
		// Reloads the reader with the FILE_PATH of the new intent.
		ProcessIntent(intent);
		super.onNewIntent(intent);
	}


}
