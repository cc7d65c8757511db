/*
 * SuperStyleView calls this with its whole extras bundle after its state setters write to it.
 */
package com.nd.android.pandareader.zone.style.view;

import android.os.Bundle;

public interface ItemStateChangedListener {
	
	void onStateChanged(Bundle extras);
}
