/*
 * Maps event ids to their EventStatType. ReportManager uses isRegistered to decide whether to
 * queue an event, and getEventType to decide whether to store it or send it.
 */
package app.analytics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Event类型与Event的映射表
 */
public final class EventTypeRegistry {
    private Map eventTypes;
    private boolean unrestricted = false;

    public EventTypeRegistry() {
        // The synchronized wrapper guards single calls; getEventTypes returns this same wrapped
        // map, not a copy.
        eventTypes = Collections.synchronizedMap(new HashMap());
    }

    /**
     * An unrestricted registry says every id is registered, though getEventType still returns types
     * only for ids that were added.
     */
    public static EventTypeRegistry createUnrestricted() {
        EventTypeRegistry registry = new EventTypeRegistry();
        registry.unrestricted = true;
        return registry;
    }

    public final void registerEventType(String eventId, EventStatType type) {
        eventTypes.put(eventId, type);
    }

    public final boolean isRegistered(String eventId) {
        return unrestricted ? true : eventTypes.containsKey(eventId);
    }

    public final EventStatType getEventType(String eventId) {
        EventStatType type = (EventStatType) eventTypes.get(eventId);
        // An id that was never added yields UNKNOWN instead of null, even in an unrestricted
        // registry.
        return type == null ? EventStatType.UNKNOWN : type;
    }

    public final Map getEventTypes() {
        return eventTypes;
    }

}
