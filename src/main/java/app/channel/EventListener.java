/*
 * Callbacks for reporting a run's start, finish, events, named values and codes.
 */
package app.channel;

public interface EventListener {

    void onStart(String action);

    void onFinish();

    void onEvent(Event event);

    void onValue(String key, int value);

    void onCode(Event.EventType code);

}
