package app.util.calendar;

/**
 * 日历事件（写入系统日历用）
 * <br/>
 */
public class CalendarEvent {

    private final String title;
    private final String description;
    private final String eventLocation;
    private final long start;
    private final long end;
    private final int advanceMinutes;
    private final String rRule;

    /**
     * @param start          start, epoch milliseconds
     * @param end            end, epoch milliseconds
     * @param advanceMinutes the reminder fires this many minutes before start (0: at start)
     * @param rRule          recurrence rule (RFC 5545, e.g. "FREQ=DAILY"), null for a single event
     */
    public CalendarEvent(String title, String description, String eventLocation, long start, long end,
                         int advanceMinutes, String rRule) {
        this.title = title;
        this.description = description;
        this.eventLocation = eventLocation;
        this.start = start;
        this.end = end;
        this.advanceMinutes = advanceMinutes;
        this.rRule = rRule;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getEventLocation() {
        return eventLocation;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public int getAdvanceMinutes() {
        return advanceMinutes;
    }

    public String getRRule() {
        return rRule;
    }
}
