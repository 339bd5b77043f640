package com.norbetro.artistapp.i149833.utils;
// SKELETON
import java.io.FilterInputStream;
import java.io.InputStream;
public class FlushedInputStream extends FilterInputStream {
	public FlushedInputStream(InputStream in) { super(in); }
}
