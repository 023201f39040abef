package com.umeng.analytics;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Umeng's analytics agent (Umeng is not served by any registry). Nothing is sent:
 * each event is printed and kept with its label or map, in order.
 */
public class MobclickAgent {
    private static final List<Event> events = new CopyOnWriteArrayList<Event>();

    /** One recorded event: its id and the label, map and value it was given (null when none). */
    public static class Event {
        public final String id;
        public final String label;
        public final Map<String, String> map;
        public final Integer value;

        Event(String id, String label, Map<String, String> map, Integer value) {
            this.id = id;
            this.label = label;
            this.map = map;
            this.value = value;
        }

        @Override
        public String toString() {
            return id + (label != null ? " " + label : "") + (map != null ? " " + map : "")
                    + (value != null ? " " + value : "");
        }
    }

    private static void record(Event event) {
        events.add(event);
        System.out.println("EVENT " + event);
    }

    public static void onEvent(Context context, String eventId) {
        record(new Event(eventId, null, null, null));
    }

    public static void onEvent(Context context, String eventId, String label) {
        record(new Event(eventId, label, null, null));
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record(new Event(eventId, null, map, null));
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        record(new Event(eventId, null, map, value));
    }

    /** Every event recorded so far. */
    public static List<Event> getEvents() {
        return events;
    }
}
