package com.eltavan.HiTextReader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

public class TextReaderView extends View {
	
    /**
     * Message codes sent to UpdateInfoHandle.
     */
    static final int TOTAL_PAGE_UPDATE = 100;
    static final int CURRENT_PAGE_UPDATE = 101;
	
    /** Text Data Buffer */
    private char[] TextCharBuf = null;
    /** Number of chars read into TextCharBuf */
    private int TextCharCount = 0;
    /** The Real Text Length */
    private int TextBufLength = 0;
    /** Text length plus padding */
    private int TextBufMaxLength = 0;
    
    private static int mTextSize = 30;
    /**
     * Computed once from the initial text size: 30 + 10 = 40 pixels per line.
     */
    private static final int DY = mTextSize + 10;
    
    private final int mLineBufSize = 60;
    private String[] LineBuf = new String[mLineBufSize];
    private int mLineBufCurPos = 0;
    /** Line position in LineBuf after the last refilled line */
    private int mLineBufRefillLinePos = 0;
    /**
     * Line width limit in pixels used for wrapping.
     */
    private int mLine_width = 1230;
    
    private Paint  mPaint;
    private float mX;
    private int mCurScrollPos = 0;
    /** Position reached by the evaluating thread */
    private int mCurEvaluateBufPos = 0;
    
    private int LineNumPerPage = 17;
    
    final int MAX_TOTAL_PAGE_NUM = 100000;
    private int mPageOffsetBuf[] = new int[MAX_TOTAL_PAGE_NUM];
    int mTotalPageNum = 0;
    int mCurPage = 0;

    
    // Byte position in the text from which LineBuf is refilled
    int mRefillPosInTextBuf = 0;
    
    
    final int CODE_GBK = 0;
    final int CODE_UNICODE = 1;
    final int CODE_UNICODE_BIG	= 2;
    final int CODE_UTF8 = 3;
    
    int mCurEncoding = CODE_GBK;
    /** Set for UTF-8 files: the whole text is decoded into TextCharBuf first and read from there */
    boolean mTextDecoded = false;
    
    /** The text file to read & Evaluate */
    RandomAccessFile mTextIn;
    /** Reader used to decode UTF-8 files into TextCharBuf */
    InputStreamReader mIr;
    /** Is in reading the text file */
    boolean mReading = false;
    /** Are we doing the evaluating work */
    volatile boolean mEvaluating = false;
    /** When we exit the file we set this to Cancel */
    volatile boolean mCanceling = false;
    
    String ExitError;
    
    private int timer_duration = 120;
    private boolean mScrolling = false;
    private Handler timer_handler = new Handler();
    private Runnable timer_runnable = new Runnable() {
        @Override
        public void run() {
        	
        	/** Refill the LineBuf when only few lines are left */
        	int temp = mLineBufRefillLinePos;
        	// A refill position behind the current position means the ring has wrapped, so add the
        	// ring size to get the distance. For example, refill 5 and current 50 gives 65 - 50 =
        	// 15 lines ahead.
        	if ( temp < mLineBufCurPos )
        		temp += mLineBufSize; // this is the max number in refill buf
        	
        	// Refill when fewer than 5/6 of the ring (50 of 60 slots) is buffered ahead, and only
        	// once the evaluating thread has passed 1% of the text length.
        	if ((temp - mLineBufCurPos) < (mLineBufSize * 5 / 6) && mCurEvaluateBufPos > TextBufLength / 100 ) {
        		
        		switch (mCurEncoding) {
        			case CODE_UNICODE:
        			case CODE_UNICODE_BIG:
        			case CODE_UTF8:
                		RefillLineBuf_Uni();
                		break;
        			default : //CODE_GBK
        					RefillLineBuf();
        			break;
        		}
        		invalidate();     
        	}
        	
        	/* Move Scroll */
        	if (mScrolling) {
        		if (mLineBufCurPos != mLineBufRefillLinePos) 
        		{        			
	        		// Calc the next Scroll Pos
        			int temp_cur_scroll_pos = mCurScrollPos + 1;
	        		
        			// current and next line pos
        			int curLinePos = mLineBufCurPos;
        			int temp_mLineBufCurPos = (temp_cur_scroll_pos / DY) % mLineBufSize;

        			// Scrolling halts one line short of the refill position, so onDraw never
        			// starts on a slot that has not been filled yet.
        			if ( temp_mLineBufCurPos != mLineBufRefillLinePos )
        			{
		        		mCurScrollPos = temp_cur_scroll_pos;
		        		mLineBufCurPos = temp_mLineBufCurPos;
		        		
		        		invalidate();
		
		        		mCurPage = (mCurScrollPos / DY) / LineNumPerPage;
		        		
		        		if (UpdateInfoHandle != null) {
		        			UpdateInfoHandle.sendEmptyMessage(CURRENT_PAGE_UPDATE);
		        		}
        			}
        		}
        	}
        	
            // Reschedules itself until the view leaves its window.
            timer_handler.postDelayed(this, timer_duration);
        }
    };
    
    /** The runnable used to evaluate the page positions */
    private Runnable the_evaluating = new Runnable() {
        @Override
        public void run() {
        	try {
        	switch (mCurEncoding) {
			case CODE_UNICODE:
			case CODE_UNICODE_BIG:
				RefreshPageBuf_Uni();
				break;
			case CODE_UTF8:
				try {
					// The whole UTF-8 file is decoded in one call before page evaluation begins.
					TextCharCount = mIr.read(TextCharBuf, 0, TextBufLength);
					// From here the text ends where the decoded chars end, counted as UTF-16 bytes.
					TextBufLength = TextCharCount << 1;
					RefreshPageBuf_Uni();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			default : //CODE_GBK
				RefreshPageBuf();
			break;
        	}
        	} finally {
        	// setFile busy-waits on this flag before it starts a new file.
        	mEvaluating = false;
        	}
        }
    };
    
    
    public TextReaderView(Context context) {
        this(context, null);
    }
    
    public TextReaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public TextReaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    	
        setFocusable(true);
        mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(mTextSize);
		mPaint.setTypeface(Typeface.SERIF);
		
        timer_handler.postDelayed(timer_runnable, timer_duration);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        timer_handler.removeCallbacks(timer_runnable);
        super.onDetachedFromWindow();
    }
    
	@Override
    protected void onDraw(Canvas canvas) {
    	Paint p = mPaint;
    	// Shift up by the part of a line already scrolled. Scroll 85 gives y = -5.
    	float y = -(mCurScrollPos % DY);
    	   	
        p.setColor(Color.WHITE);
        p.setTextAlign(Paint.Align.LEFT);

        int j = mLineBufCurPos;
        
        // Draws at most 30 lines and stops at the refill position, which marks the end of the
        // filled slots.
        for (int i = 0 ; i < 30 && mLineBufRefillLinePos != j; i++) {
    		canvas.drawText(LineBuf[j++], 5, (i+1) * DY + y, p);
    		
    		if ( j >= mLineBufSize )
    			j = 0;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        mX = w * 0.5f;
    }
    
    /**
     *    Refill Line Buf for GBK Text
     *    
     */
    private  void RefillLineBuf() {
    	 
    	int cur_buf_offset;
		float total_widths = 0;
		float[] widths = new float[1];
		char[] temp_ch = new char[1];	
		byte[] cur_buf = new byte[8192];
		int db_char_sts = 0;
		int eng_word_sts = 0;	// length of the current English word
		
		char next_ch;
		
		// Refilling needs at least one evaluated page.
		if ( mTotalPageNum <= 0 )
			return;
		
		if ( mRefillPosInTextBuf >= TextBufLength )
			return;
		
		int j = mRefillPosInTextBuf;
		int i = 0;
		int temp_line_buf_pos = mLineBufRefillLinePos;
		
		cur_buf_offset = mRefillPosInTextBuf;
		
		try {
			// The UI thread and the evaluating thread share this file pointer, so seek and read
			// must happen together under the lock.
			synchronized (mTextIn) {
				mTextIn.seek(cur_buf_offset);
				mTextIn.read(cur_buf, 0, 8192);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		
		for (i = 0; i < mLineBufSize-1; i++) {
			// Calculate the width
			// Process English words at the line end
			total_widths = 0;
			db_char_sts = 0;
			eng_word_sts = 0;
			do {
				// A byte cast to char keeps its sign extension, so any byte with the high bit set
				// gives a value of 128 or more.
				next_ch = (char) cur_buf[j - cur_buf_offset];
				if ( next_ch == '\n' || next_ch == '\r' ) {
					break;
				}
				
				// The previous character pushed the line past the width, so step back. A two-byte
				// character steps back 2 bytes. An English word under 20 characters moves whole to
				// the next line. Otherwise step back one byte.
				if ( total_widths > mLine_width ) {
					if ( db_char_sts == 1 )
						j -= 2;
					else {
						if ( eng_word_sts != 0 && eng_word_sts < 20 )
							j -= eng_word_sts;
						else
							j -= 1;
					}
					
					break;
				}
				
				// A high byte is taken as the first byte of a two-byte GBK character, with a fixed
				// width of mTextSize.
				if ( next_ch >= 128 ) {
					j += 2;
					total_widths += mTextSize;
                	db_char_sts = 1;
				} else {
					temp_ch[0] = next_ch;
					mPaint.getTextWidths(temp_ch, 0, 1, widths);
					total_widths += widths[0];
					j += 1;
					db_char_sts = 0;
            		
            		if ( next_ch == ' ' )
            			eng_word_sts = 0;
            		else
            			eng_word_sts += 1;
				}
				
			} while ( j < TextBufLength );
			
        	try {
				// Decodes the bytes from the line start up to j as GBK.
				LineBuf[temp_line_buf_pos] = new String(cur_buf, mRefillPosInTextBuf - cur_buf_offset, j - mRefillPosInTextBuf, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
        	if (++temp_line_buf_pos >= mLineBufSize )
        		temp_line_buf_pos = 0;
			
			// skip the \r\n 
        	next_ch = (char) cur_buf[j - cur_buf_offset];
        	// CRLF advances 2 bytes and a lone LF advances 1.
        	if ( cur_buf[j + 1 - cur_buf_offset] == '\n' && next_ch == '\r' )
        		j += 2;
        	else if (next_ch == '\n' )
        		j += 1;
        	
        	mRefillPosInTextBuf = j;
        	
        	if ( j >= TextBufLength  ) {
        		break;
        	} else {
        		// Stop one slot before the current position, because equal positions mean the ring
        		// is empty.
        		if (((temp_line_buf_pos + 1) % mLineBufSize) == mLineBufCurPos)
        			break;
        		// Stop with fewer than 200 bytes (one long row) left in the buffer; the next refill
        		// goes on from here.
        		if ((cur_buf_offset + 8192 - j) <= 200)
        			break;
        	}
		} // end of for
		
		// The new end of the ring is published only after all lines are stored.
		mLineBufRefillLinePos = temp_line_buf_pos;
	}
    
    /**
     * Evaluate the page divide for GBK Text
     */
	private void RefreshPageBuf() {
		int cur_buffer_offset;
		float total_widths = 0;
		float[] widths = new float[1];
		char[] temp_ch = new char[1];	
		int db_char_sts = 0;
		int eng_word_sts = 0;	// length of the current English word
		
		char next_ch;
		char next_next_ch;
		
		// The 10 spare bytes give room for the lookahead at j + 1.
		byte[]	cur_buf = new byte[16384 + 10];
		int line_count = 0;
		
		// Start below 0 so the first pass reads the first block
		cur_buffer_offset = 0-16384;
		int j = 0;
		
		mTotalPageNum = 0;
		mPageOffsetBuf[mTotalPageNum] = 0;
		
		while ( true ){
			
			// Checked once per row. It is cleared here so the next evaluation starts unflagged.
			// run() then clears mEvaluating, which setFile waits on.
			if ( mCanceling ) {
	    		// Clear this flag
				this.mCanceling = false;
				return;
	    	}
			
			total_widths = 0;
			// Read the next block when fewer than 200 bytes are left in the buffer
			if ((cur_buffer_offset + 16384 - j) <= 200) {
				// Each block starts at the current row, so every row index stays inside the
				// 16384-byte buffer.
				cur_buffer_offset = j;
				int c;
				
				try {
					synchronized (mTextIn) {
						mTextIn.seek(cur_buffer_offset);
						c = mTextIn.read( cur_buf, 0, 16384);
					}
					
					if (c < 0) {
						mTotalPageNum++;
						break;
					}
					
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
			
			db_char_sts = 0;
			eng_word_sts = 0;
			
			// Get One Row Buffer
			do {
				next_ch = (char) cur_buf[j - cur_buffer_offset];
				
				// Text divide symbol
				if ( next_ch == '\n' || next_ch == '\r' ) {
					break;
				}
				
				if ( total_widths > mLine_width ) {
					if ( db_char_sts == 1 )
						j -= 2;
					else {
						if ( eng_word_sts != 0 && eng_word_sts < 20 )
							j -= eng_word_sts;
						else
							j -= 1;
					}
					
					break;
				}
				
				if ( next_ch >= 128 ) {
					j += 2;
					total_widths += mTextSize;
                	db_char_sts = 1;
				} else {
					temp_ch[0] = next_ch;
					mPaint.getTextWidths(temp_ch, 0, 1, widths);
					total_widths += widths[0];
					j += 1;
					db_char_sts = 0;
            		
            		if ( next_ch == ' ' )
            			eng_word_sts = 0;
            		else
            			eng_word_sts += 1;
				}
				
				// The timer thread reads this to decide when refilling may begin.
				mCurEvaluateBufPos = j;
				
			} while ( j < TextBufLength );
			
        	// Skip the line end, also for text without "\r"
        	next_ch = (char) cur_buf[j - cur_buffer_offset];
        	next_next_ch = (char) cur_buf[j + 1 - cur_buffer_offset];
        	if ( next_next_ch == '\n' && next_ch == '\r' )
        		j += 2;
        	else if (next_ch == '\n' )
        		j += 1;
			
			if ( j >= TextBufLength ) {
				// Counts the final, possibly short, page.
				mTotalPageNum++;
				break;
			} else {
				// It is a new line
				line_count += 1;
				// Every 17 lines a page ends, and the byte offset of the next page's first line is
				// stored.
				if ( line_count % LineNumPerPage == 0 ) {
					mTotalPageNum += 1;
					mPageOffsetBuf[mTotalPageNum] = j;
					// Progress message every 200 pages.
					if ( mTotalPageNum % 200 == 0 )
						if (UpdateInfoHandle != null) {
		        			UpdateInfoHandle.sendEmptyMessage(TOTAL_PAGE_UPDATE);
		        		}
					
					// Stops at 99998 pages so writes stay inside mPageOffsetBuf.
					if ( mTotalPageNum >= MAX_TOTAL_PAGE_NUM-2 )
						break;
				}
			}
		} // end of while

		if (UpdateInfoHandle != null) {
			UpdateInfoHandle.sendEmptyMessage(TOTAL_PAGE_UPDATE);
		}

	}

	/**
     * RefillLineBuf for UNICODE (UCS-2) and UTF-8 Text
     *    
     */
	private void RefillLineBuf_Uni() {
		int cur_buf_offset;
		int cur_buf_length;
		float total_widths = 0;
		float[] widths = new float[1];
		char[] temp_ch = new char[1];	
		byte[] cur_buf = new byte[8192];
		char[] temp_char_buf = new char[4096];
		int eng_word_sts = 0;	// length of the current English word
		
		char next_ch;
		char next_next_ch;
		
		if ( mTotalPageNum <= 0 )
			return;
		
		if ( mRefillPosInTextBuf >= TextBufLength )
			return;
		
		int j = mRefillPosInTextBuf;
		int i = 0;
		int temp_line_buf_pos = mLineBufRefillLinePos;
		
		cur_buf_offset = mRefillPosInTextBuf;

		try {
			// read the data
			if ( mTextDecoded ) {				
				// UTF-8: the text is already decoded into TextCharBuf
				cur_buf_length = Math.min((TextCharCount << 1) - cur_buf_offset, 8192);
				if ( cur_buf_length > 0 )
					System.arraycopy(TextCharBuf, cur_buf_offset >> 1, temp_char_buf, 0, cur_buf_length>>1);
			} else {
				synchronized (mTextIn) {
					mTextIn.seek(cur_buf_offset);
					mTextIn.read(cur_buf, 0, 8192);
					
					// According to MSB/LSB
					if ( mCurEncoding == CODE_UNICODE_BIG )
						for (int k = 0; k < 8192; k+=2 )
							temp_char_buf[k>>1] = (char) (((cur_buf[k] << 8) & 0xff00) | (cur_buf[k+1] & 0xff));
					else
						for (int k = 0; k < 8192; k+=2 )
							temp_char_buf[k>>1] = (char) (((cur_buf[k+1] << 8) & 0xff00) | (cur_buf[k] & 0xff));
				}					
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		
		for (i = 0; i < mLineBufSize-1; i++) {
			// Calculate the width
			// Process English words at the line end
			total_widths = 0;
			eng_word_sts = 0;
			do {								
				next_ch = temp_char_buf[ (j - cur_buf_offset) >> 1 ];
				if ( next_ch == '\n' || next_ch == '\r' ) {
					break;
				}
				
				if ( total_widths > mLine_width) {
					// Word length in chars is doubled to get the position change.
					if ( eng_word_sts != 0 && eng_word_sts < 20 )
							j -= eng_word_sts << 1;
					else
						j -= 2;
					
					break;
				}
				
				if ( next_ch >= 128 ) {
					total_widths += mTextSize;
                	j += 2;
				} else {
					temp_ch[0] = next_ch;
					mPaint.getTextWidths(temp_ch, 0, 1, widths);
					total_widths += widths[0];
					j += 2;
            		
            		if ( next_ch == ' ' )
            			eng_word_sts = 0;
            		else
            			eng_word_sts += 1;
				}
				
			} while ( j < TextBufLength );
			

			try {
				LineBuf[temp_line_buf_pos] = new String(temp_char_buf, (mRefillPosInTextBuf-cur_buf_offset) >> 1, (j - mRefillPosInTextBuf) >> 1 );
			} catch (Exception e) {
				e.printStackTrace();
			}
			
        	if (++temp_line_buf_pos >= mLineBufSize )
        		temp_line_buf_pos = 0;
        	
			// skip the \r\n
			next_ch = temp_char_buf[(j-cur_buf_offset) >> 1];
        	// Subtraction binds tighter than the shift, so this is ((j - offset) >> 1) + 1, the
        	// next char.
        	next_next_ch = temp_char_buf[(j-cur_buf_offset >> 1) + 1];
			
        	// In UCS-2 a CRLF takes 4 bytes and an LF takes 2.
        	if ( next_next_ch == '\n' && next_ch == '\r' )
        		j += 4;
        	else if (next_ch == '\n' )
        		j += 2;
        	
        	mRefillPosInTextBuf = j;
        	
        	if ( j >= TextBufLength  ) {
        		break;
        	} else {
        		if (((temp_line_buf_pos + 1) % mLineBufSize) == mLineBufCurPos)
        			break;
        		// Stop with fewer than 400 bytes (200 chars, one long row) left in the buffer; the
        		// next refill goes on from here.
        		if ((cur_buf_offset + 8192 - j) <= 400)
        			break;
        	}

		} // end of for
		
		mLineBufRefillLinePos = temp_line_buf_pos;
			
	}
	
	/**
	 * Evaluate the page divide for UNICODE (UCS-2) and UTF-8 Text
	 */
	private void RefreshPageBuf_Uni() {
		
		int cur_buffer_offset;
		int cur_buffer_length;
		float total_widths = 0;
		float[] widths = new float[1];
		char[] temp_ch = new char[1];	
		int eng_word_sts = 0;	// length of the current English word
		
		char next_ch;
		char next_next_ch;		
		
		byte[]	cur_buf = new byte[16384 + 10];
		char[] temp_char_buf = new char[8194+3];
		int line_count = 0;
		
		// Start below 0 so the first pass reads the first block
		cur_buffer_offset = 0-16384;
		int j;
		
		// UTF-16 positions skip the 2-byte byte-order mark. Decoded UTF-8 positions start at 0.
		if ( mTextDecoded) { // decoded text begins at 0, otherwise skip the 2-byte BOM
			j = 0;
		} else
			j = 2;
		
		mTotalPageNum = 0;
		mPageOffsetBuf[mTotalPageNum] = j;
		
		while ( true ){
			
			if ( mCanceling ) {
	    		// Clear this flag
				this.mCanceling = false;
				return;
	    	}
			
			total_widths = 0;
			// Read the next block when fewer than 400 bytes (200 chars) are left in the buffer
			if ((cur_buffer_offset + 16384 - j) <= 400) {
				cur_buffer_offset = j;
				
				try {
					
					if ( mTextDecoded) {
						// UTF-8: the text is already decoded into TextCharBuf
						cur_buffer_length = Math.min((TextCharCount << 1) - cur_buffer_offset, 16384);
						if ( cur_buffer_length > 0 )
							System.arraycopy(TextCharBuf, cur_buffer_offset >> 1, temp_char_buf, 0, cur_buffer_length>>1);
					} else {
						synchronized (mTextIn) {						
							mTextIn.seek(cur_buffer_offset);
							cur_buffer_length = mTextIn.read( cur_buf, 0, 16384);
							
							// According to MSB/LSB
							if ( mCurEncoding == CODE_UNICODE_BIG )
								for (int k = 0; k < 16384; k+=2 )
									temp_char_buf[k>>1] = (char) (((cur_buf[k] << 8) & 0xff00) | (cur_buf[k+1] & 0xff));
							else
								for (int k = 0; k < 16384; k+=2 )
									temp_char_buf[k>>1] = (char) (((cur_buf[k+1] << 8) & 0xff00) | (cur_buf[k] & 0xff));	
						}
					}
					
					if (cur_buffer_length < 0) {
						mTotalPageNum++;
						break;
					}
					
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
			
			eng_word_sts = 0;
			
			// Get One Row Buffer
			do {
				next_ch = temp_char_buf[(j-cur_buffer_offset) >> 1];
				// Text divide symbol
				if ( next_ch == '\n' || next_ch == '\r' ) {
					break;
				}
				
				if ( total_widths > mLine_width ) {
					if ( eng_word_sts != 0 && eng_word_sts < 20 )
							j -= eng_word_sts << 1;
					else
						j -= 2;
					
					break;
				}
				
				if ( next_ch >= 128 ) {
					total_widths += mTextSize;
                	j += 2;
				} else {
					temp_ch[0] = next_ch;
					mPaint.getTextWidths(temp_ch, 0, 1, widths);
					total_widths += widths[0];
					j += 2;
            		
            		if ( next_ch == ' ' )
            			eng_word_sts = 0;
            		else
            			eng_word_sts += 1;
				}
				
				mCurEvaluateBufPos = j;
				
			} while ( j < TextBufLength );
			
			// Skip the line end, also for text without "\r"
			next_ch = temp_char_buf[(j-cur_buffer_offset) >> 1];
        	next_next_ch = temp_char_buf[(j-cur_buffer_offset >> 1) + 1];
			
        	if ( next_next_ch == '\n' && next_ch == '\r' )
        		j += 4;
        	else if (next_ch == '\n' )
        		j += 2;
			
			if ( j >= TextBufLength ) {
				mTotalPageNum++;
				break;
			} else {
				// It is a new line
				line_count += 1;
				if ( line_count % LineNumPerPage == 0 ) {
					mTotalPageNum += 1;
					mPageOffsetBuf[mTotalPageNum] = j;
					if ( mTotalPageNum % 200 == 0 )
						if (UpdateInfoHandle != null) {
		        			UpdateInfoHandle.sendEmptyMessage(TOTAL_PAGE_UPDATE);
		        		}
					
					if ( mTotalPageNum >= MAX_TOTAL_PAGE_NUM-2 )
						break;
				}
			}
		} // end of while
		
		if (UpdateInfoHandle != null) {
			UpdateInfoHandle.sendEmptyMessage(TOTAL_PAGE_UPDATE);
		}
		
	}
    
	/**
	 * Opens the given text file and starts evaluating its pages in a background thread
	 * 
	 * @param str path of the text file
	 * @return <b>true</b> if the file was opened
	 */
	public Boolean setFile(String str) {
		File in = new File(str);
		
		// Flag the running evaluation to stop and wait until it exits. An interrupt aborts the
		// open.
		if ( this.mEvaluating ) {
			this.mCanceling =true;
			
			//wait over
			try {
				while (this.mEvaluating) {					
					Thread.sleep(10);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				return false;
			}
			// The evaluation may have ended before it saw the flag.
			this.mCanceling = false;
		}

		try {
			
			FileInputStream in_stream = new FileInputStream(in);
			RandomAccessFile in_random = new RandomAccessFile(in, "r");

			
			if (this.mTextIn != null)
				this.mTextIn.close();
			this.mTextIn  = in_random; 

			int max_total_bytes = (int) in.length();
			// An empty or unreadable-length file is rejected.
			if ( max_total_bytes <= 0 ) {
				this.ExitError = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
				return false;
			}
			
			// Read the first bytes to detect the encoding
			byte[] temp_buf = new byte[10];
			try {
				synchronized (mTextIn) {
					mTextIn.seek(0);
					mTextIn.read(temp_buf, 0, 8);
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				this.ExitError = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
				return false;
			}
			
						
			this.mTextDecoded = false;
			this.TextCharBuf = null;
			if (this.mIr != null)
				this.mIr.close();
			this.mIr = null;
			// Byte-order marks as signed bytes: FF FE is little-endian UTF-16, FE FF is
			// big-endian, and EF BB BF is UTF-8. Anything else is treated as GBK.
			if ( temp_buf[0] == -1 && temp_buf[1] == -2 ) {
				// UNICODE
				this.mCurEncoding = CODE_UNICODE;
			} else if ( temp_buf[0] == -2 && temp_buf[1] == -1 ) {
				// UNICODE-BIG
				this.mCurEncoding = CODE_UNICODE_BIG;
			} else if ( temp_buf[0] == -17 && temp_buf[1] == -69 && temp_buf[2] == -65 ) {
				// Utf8
				this.mCurEncoding = CODE_UTF8;
				this.mTextDecoded = true;
				
				// UTF-8 never decodes to more UTF-16 chars than it has bytes, so the byte count is
				// enough.
				this.TextCharBuf = new char[max_total_bytes];
				this.mIr = new InputStreamReader(in_stream, "utf8");
			}
			else {
				// GBK
				this.mCurEncoding = CODE_GBK;
			}
			// Only UTF-8 is read through the stream.
			if (this.mIr == null)
				in_stream.close();
        	
			TextBufMaxLength = max_total_bytes + 10;
			TextBufLength = max_total_bytes;

			// A new file is shown from its first line, past a UTF-16 byte-order mark, and has no
			// pages until its evaluation counts them.
			mCurPage = mCurScrollPos = mLineBufCurPos = mLineBufRefillLinePos = mTotalPageNum = 0;
			mRefillPosInTextBuf = (mCurEncoding == CODE_UNICODE || mCurEncoding == CODE_UNICODE_BIG) ? 2 : 0;

			this.mReading = false;
			
	        // Create a new thread to process Evaluating
			this.mEvaluating = true;
			Thread the_evaluating_thread = new Thread(the_evaluating);
	        // Low priority keeps evaluation from starving the UI thread.
	        the_evaluating_thread.setPriority(Thread.MIN_PRIORITY + 2);
	        the_evaluating_thread.start();	

		} catch (Exception e) {
			
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public void setTextColor(int color) {
		
	}

	public void setTextSize(float fontSize) {
		mTextSize = (int) fontSize;
		mPaint.setTextSize(fontSize);
	}

	public int getLineCount() {
		return 0;
	}

	public int getLineHeight() {
		return 0;
	}
	
	public boolean gotoPage(int page_num) {
		
		// If it has no page
		if (page_num < 0)
			return false;
		
		// Only pages the evaluation has already reached can be opened.
		if ( page_num >= mTotalPageNum)
		{
			return false;
		}
		
		mCurPage = page_num;
		mCurScrollPos = page_num * LineNumPerPage * DY;
		mLineBufCurPos = (mCurScrollPos/DY)%mLineBufSize;
		// Equal positions empty the ring, and it is then refilled from the page's stored offset.
		mLineBufRefillLinePos = (mCurScrollPos/DY)%mLineBufSize;
		mRefillPosInTextBuf = mPageOffsetBuf[mCurPage];		
		
		switch (mCurEncoding) {
			case CODE_UNICODE:
			case CODE_UNICODE_BIG:
			case CODE_UTF8:
           		RefillLineBuf_Uni();
           		break;
			default : //CODE_GBK
				RefillLineBuf();
			break;
		}
	
		invalidate();
		return true;
	}
	
	

	public boolean startScroll() {
		if ( !mScrolling ) {
			mScrolling = true;
			
			return true;
		} 
		
		return true;
	}

	public boolean stopScroll() {
		mScrolling = false;
		
		return true;
	}

	Handler UpdateInfoHandle;
	
	void SetTimerDuration(int val) {
		this.timer_duration = val;
	}

}
