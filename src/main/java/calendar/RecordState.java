package calendar;

/**
 * Mark of a day in the calendar (OnCalenderListener.setSignDateStatus; null = no mark).
 */
public enum RecordState {
    Sign, Buckle, UnSign
}
