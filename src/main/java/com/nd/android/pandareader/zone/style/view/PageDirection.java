/*
 * Enum of two page direction constants, END and FRIST.
 */
package com.nd.android.pandareader.zone.style.view;

public enum PageDirection {

	END,

	FRIST;
}
