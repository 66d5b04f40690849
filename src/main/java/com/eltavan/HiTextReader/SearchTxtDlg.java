package com.eltavan.HiTextReader;

/**
 * The search dialog that TextReaderActivity holds a field of. Nothing opens it yet.
 */
public class SearchTxtDlg {
}
