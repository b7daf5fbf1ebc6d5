package com.telmeza.model;

/**
 * One app of the app list: its icon (a drawable id), its title and its store package name.
 */
public class AppInfo
{
	/**
	 * A drawable resource id; the list adapter passes it to setImageResource.
	 */
	private int itemId;
	private String title;
	private String link;
	
	public int getItemId() {
		return itemId;
	}
	
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getLink() {
		return link;
	}
	
	public void setLink(String link) {
		this.link = link;
	}
}
