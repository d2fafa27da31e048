package com.dallalor.core.data;

/**
 * EventBus message: a key that names the event (see CoreEventConstants) and an optional value.
 */
public class EventEntity {

    public String key;
    public Object value;

    public EventEntity(String key) {
        this(key, null);
    }

    public EventEntity(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return "EventEntity{key=" + key + ", value=" + value + "}";
    }
}
