/*
 * An Event that carries a non-null payload, has no code, and always has DEFAULT priority. equals,
 * hashCode and toString are all built from those three values.
 */
package app.event;

import java.util.Objects;

public final class PayloadEvent<T>
extends Event<T> {
    public PayloadEvent(Object payload) {
        Priority priority = Priority.DEFAULT;
        // Throws NullPointerException with the text "Null payload" when given null, so payload is
        // never null afterwards.
        Objects.requireNonNull(payload, "Null payload");
        this.payload = (T) payload;
        this.priority = priority;
    }

    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Accepts any Event, not only a PayloadEvent, as long as its code is null and its payload
        // and priority are equal.
        if (other instanceof Event) {
            Event<?> event = (Event<?>)other;
            return event.getCode() == null && this.payload.equals(event.getPayload()) && this.priority.equals(event.getPriority());
        }
        return false;
    }

    public final Integer getCode() {
        // Always null; equals relies on this when it requires the other event's code to be null as
        // well.
        return null;
    }

    public final T getPayload() {
        return this.payload;
    }

    public final Priority getPriority() {
        return this.priority;
    }

    public final int hashCode() {
        int payloadHash = this.payload.hashCode();
        // Mixes the payload hash with a constant, multiplies by 1000003, then XORs in the priority
        // hash, so both fields that equals compares feed into the result.
        return (payloadHash ^ 0xD5009D89) * 1000003 ^ this.priority.hashCode();
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("Event{code=");
        stringBuilder.append((Object)null);
        stringBuilder.append(", payload=");
        stringBuilder.append(this.payload);
        stringBuilder.append(", priority=");
        stringBuilder.append((Object)this.priority);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    public final T payload;
    public final Priority priority;
}
