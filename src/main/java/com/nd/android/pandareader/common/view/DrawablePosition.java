/*
 * Names the four sides of a tab button where its compound drawable can go.
 */
package com.nd.android.pandareader.common.view;

/**
 * Side of a tab button on which its compound drawable is placed.
 */
public enum DrawablePosition {
	LEFT, TOP, RIGHT, BOTTOM
}
