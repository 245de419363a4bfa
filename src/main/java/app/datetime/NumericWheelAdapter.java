package app.datetime;

import java.util.Locale;

/**
 * Numeric Wheel adapter.
 */
public final class NumericWheelAdapter implements WheelAdapter {
    // Values
    public int minValue;
    public int maxValue;

    /**
     * Constructor
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public NumericWheelAdapter(int minValue, int maxValue) {
        // Both bounds are inclusive, e.g. 0 and 59 give 60 items.
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public String getItem(int index) {
        int value = this.minValue;
        // An index outside 0 to maxValue-minValue yields minValue itself, e.g. for 1..12, index
        // -1 gives "01".
        if (index >= 0 && index <= maxValue - value) {
            value += index;
        }
        // Values above 1000 are padded to four digits and others to two, e.g. 5 gives "05" and
        // 1500 gives "1500".
        if (value > 1000)  // 兼容year的处理
            return String.format(Locale.ENGLISH, "%04d",  value);
        else
            return String.format(Locale.ENGLISH, "%02d",  value);
    }

    @Override
    public int getItemCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaxTextLength() {
        // Reports the item count, not the length of the widest label.
        return maxValue - minValue + 1;
    }
}
