package app.datetime;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter  {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemCount();

    /**
     * Gets a wheel item
     * @param index the item index
     * @return the wheel item text
     */
    public String getItem(int index);

    /**
     * Gets maximum item length.
     * @return the maximum item length
     */
    public int getMaxTextLength();
}
