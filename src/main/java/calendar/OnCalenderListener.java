package calendar;

/**
 * Callbacks of the month calendar.
 */
public interface OnCalenderListener {
    /** A day was tapped, or a page slide selected a day. */
    void clickDate(CustomDate date);

    /** Height of one week row, in px. */
    void onMeasureCellHeight(int cellSpace);

    /** Number of week rows of the shown month. */
    void changeRowCount(int rowNums);

    /** Mark for a day; null means no mark. */
    RecordState setSignDateStatus(CustomDate date);
}
