/*
 * Base class holding the label that every payload type writes first to its Parcel.
 */
package payload;

public class BasePayload {
    public String label;
}
