package app.channel;

/**
 * MobileKeys that post library events (such as KeyInvalidatedEvent) on an event bus.
 */
public interface EventfulMobileKeys {

    EventBus getEventBus();

    interface EventBus {
        void post(Object event);
    }
}
