package calendar;

/**
 * Receives the calendar's month changes and date taps. Months are 1-based.
 */
public interface CalendarEventListener {
    void onMonthChanged(int year, int month);

    void onDateSelected(int year, int month, int day, boolean hasRecord);
}
