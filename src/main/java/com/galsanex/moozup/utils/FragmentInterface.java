package com.galsanex.moozup.utils;

public abstract interface FragmentInterface {

	public void fragmentBecameVisible();

}
