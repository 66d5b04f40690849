/*
 * Shows a bold red test label, then works out which text file to open and passes that path to
 * TextReaderActivity under the FILE_PATH extra. The path comes from the incoming directory and
 * filename extras, or a fixed default when there are none.
 */
package com.eltavan.HiTextReader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

public class HiTextReader extends Activity {
	String cur_file_path;
	final String TAG = "HiTextReader";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        
        Typeface tf = Typeface.defaultFromStyle(Typeface.BOLD) ;

        TextView tv = (TextView)findViewById(R.id.TextView01);
        tv.setTypeface(tf);
        tv.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\nThis is a test.");
        
        tv.setTextSize(26.0f);
        tv.setTextColor(Color.RED);
        
        // getExtras gives null when the intent carries no extras, which selects the default path.
        Bundle bundle_in = getIntent().getExtras();
    	if(bundle_in != null) {
    		String cur_dir_path = bundle_in.getString("directory");
    		String cur_file_name = bundle_in.getString("filename");
    		// Plain concatenation, so the directory must end with a separator: "/sdcard/" +
    		// "a.txt" gives "/sdcard/a.txt"; a missing extra becomes the text "null".
    		cur_file_path = cur_dir_path+cur_file_name;
    	} else {
        	cur_file_path = "/sdcard/test_u8.txt";
    	}
    	Log.v(TAG, "cur_file_path="+cur_file_path);
    	
        Intent i = new Intent(HiTextReader.this, TextReaderActivity.class);
        Bundle bd = new Bundle();
        bd.putString("FILE_PATH", cur_file_path);
        
        i.putExtras(bd);
        HiTextReader.this.startActivity(i);
        
        // Finishing right after the launch removes this activity, so Back from the reader does not
        // return here.
        HiTextReader.this.finish();
        
    }
}
