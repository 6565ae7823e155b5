package com.galsanex.moozup.utils;

public class AppConstants {

	// Set SHOW_DEBUG to true if you need LOGS; keep it false for release
	public static final boolean SHOW_DEBUG = false;

}
