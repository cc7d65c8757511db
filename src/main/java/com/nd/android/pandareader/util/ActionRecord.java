/*
 * Holds one throttled action: the target and action id that key it, the delay that blocks repeats,
 * and the time it last ran.
 */
package com.nd.android.pandareader.util;

final class ActionRecord {
    final ActionRepeatController owner;
    public long timestamp;
    public Object target;
    public int actionId;
    public int delay;

    public ActionRecord(ActionRepeatController controller, Object target,
            int actionID, int delay) {
        this.owner = controller;
        this.timestamp = 0L;
        this.target = target;
        this.actionId = actionID;
        this.delay = delay;
        this.timestamp = System.currentTimeMillis();
    }

    public final boolean isExpired() {
        // A record with no target always counts as expired; otherwise, with delay 500, it expires
        // once more than 500 ms have passed since timestamp.
        return target == null || System.currentTimeMillis() - timestamp > delay;
    }
}
