/*
 * Implementers reload their left menu and set the action bar title.
 */
package com.beldario.appid719.helper;

public interface SubInterface {
	public void loadLeftMenu();
	public void setActionBarTitle();
}
