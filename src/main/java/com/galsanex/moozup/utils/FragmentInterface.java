/*
 * Declares one no-argument callback for implementing classes to define.
 */
package com.galsanex.moozup.utils;

public interface FragmentInterface {

	public void fragmentBecameVisible();

}
