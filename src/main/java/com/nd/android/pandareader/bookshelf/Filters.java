/*
 * The private constructor keeps the class from ever being instantiated.
 */
package com.nd.android.pandareader.bookshelf;

/**
 * The lock under which the shelf builds its file filter once.
 */
final class Filters {
	private Filters() {
	}
}
