/*
 * Represents a day as plain year, month and day fields with a 1-based month, converting to and
 * from java.util.Calendar's 0-based month wherever it calls into it.
 */
package calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A calendar day; month is 1-based.
 */
public class CustomDate {
    public int year;
    public int month;
    public int day;

    /** Today. */
    public CustomDate() {
        this(Calendar.getInstance());
    }

    private CustomDate(Calendar c) {
        // Calendar.MONTH counts January as 0, hence the +1.
        this(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    public CustomDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /** Day of the week, Monday = 1 ... Sunday = 7. */
    public int getWeek() {
        int week = new GregorianCalendar(year, month - 1, day).get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs Sunday = 1 to Saturday = 7, so Sunday maps to 7 and the rest shift down
        // by one: Monday's 2 becomes 1.
        return week == Calendar.SUNDAY ? 7 : week - 1;
    }

    /** The same day `months` months away, kept inside the shorter month. */
    public CustomDate addMonths(int months) {
        // Counts months from year 0 so month overflow carries into the year: 2024-01-31 plus 1
        // gives index 24289, year 2024, month 2, day min(31, 29) = 29.
        int index = year * 12 + month - 1 + months;
        int y = index / 12;
        int m = index % 12 + 1;
        return new CustomDate(y, m, Math.min(day, daysInMonth(y, m)));
    }

    public boolean isSameMonth(CustomDate other) {
        return other != null && year == other.year && month == other.month;
    }

    public boolean isSameDay(CustomDate other) {
        return isSameMonth(other) && day == other.day;
    }

    public static int daysInMonth(int year, int month) {
        return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** "y-M-d", readable by SimpleDateFormat("yyyy-MM-dd"). */
    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
