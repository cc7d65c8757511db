/*
 * Filter taking an action code and the parsed action link; returns a boolean.
 */
package com.nd.android.pandareader.zone.ndaction;

public interface ActionFilter
{
	boolean handle(int actionCode, NdActionLink action); 
}
