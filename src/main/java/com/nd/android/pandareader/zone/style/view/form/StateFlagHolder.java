/*
 * Mutable holder for a single boolean flag that starts out enabled.
 */
package com.nd.android.pandareader.zone.style.view.form;

final class StateFlagHolder {
    
    public boolean enabled = true;
    
    public StateFlagHolder() {}
    
}
