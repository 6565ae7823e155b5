/*
 * Mutable bean holding four strings, a long id and a boolean isStared flag, each with a plain
 * getter and setter. Nothing is validated, so any field never set stays null, 0 or false.
 */
package com.galsanex.moozup.utils;

public class P_Util {
private String L_Name;

private String _Name;
private String _Desing;
private String _iPath;
private long _uid;
private boolean isStared;
public String getL_Name() {
	return L_Name;
}
public void setL_Name(String l_Name) {
	L_Name = l_Name;
}
public String get_Name() {
	return _Name;
}
public void set_Name(String _Name) {
	this._Name = _Name;
}
public String get_Desing() {
	return _Desing;
}
public void set_Desing(String _Desing) {
	this._Desing = _Desing;
}
public String get_iPath() {
	return _iPath;
}
public void set_iPath(String _iPath) {
	this._iPath = _iPath;
}
public long get_uid() {
	return _uid;
}
public void set_uid(long _uid) {
	this._uid = _uid;
}
public boolean isStared() {
	return isStared;
}
public void setStared(boolean isStared) {
	this.isStared = isStared;
}



}
