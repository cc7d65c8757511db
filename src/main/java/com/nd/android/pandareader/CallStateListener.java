/*
 * Phone state listener that latches a flag when the phone starts ringing. The flag stays set until
 * resetRinging or reset clears it. Other states, idle included, leave it unchanged, so
 * isCallActive reports whether a ring was seen since the last reset.
 */
package com.nd.android.pandareader;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public final class CallStateListener extends PhoneStateListener {

    private boolean ringing = false;
    
    public final boolean isRinging() {
    	return ringing;
    }
    
    public final void resetRinging() {
    	ringing = false;
    }
    
    public final void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {
        case TelephonyManager.CALL_STATE_RINGING:
            ringing = true;
            break;
        }
    }

    public final boolean isCallActive() {
        return isRinging();
    }

    public final void reset() {
        resetRinging();
    }
}
