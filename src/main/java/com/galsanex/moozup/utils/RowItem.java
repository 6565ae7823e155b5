package com.galsanex.moozup.utils;

/**
 * A drawer row: its title and icon.
 */
public class RowItem {

	private String title;
	private int iconId;

	public RowItem(String title, int iconId) {
		this.title = title;
		this.iconId = iconId;
	}

	public String getTitle() {
		return title;
	}

	public int getIconId() {
		return iconId;
	}
}
