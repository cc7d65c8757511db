/*
 * Groups an enabled flag, a float value and a text string with the TextDraw they belong to, all
 * set by the constructor.
 */
package com.nd.android.pandareader.bookread.text.textpanel;

final class ViewState {	
	final TextDraw draw;
	public boolean enabled = false;
	public float value = 0;
	public String text;
	
	public ViewState(TextDraw textDraw, boolean flag, float newValue, String newText){
		draw = textDraw;
		this.enabled = flag;
		value = newValue;
		text = newText;
	}
}
