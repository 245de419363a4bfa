package app.datetime;

/**
 * The date and time a picker dialog starts at. The time-only form leaves the date fields 0.
 */
public final class DateTimeValue {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;

    public DateTimeValue(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public DateTimeValue(int year, int month, int day, int hour, int minute, int second) {
        this(hour, minute, second);
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
