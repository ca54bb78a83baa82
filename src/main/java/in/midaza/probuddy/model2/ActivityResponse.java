/*
 * Plain holder of one day's values and its item list. Being Serializable covers the items too,
 * because ActivityItem is Serializable and its bitmap is transient, provided the list
 * implementation is serializable.
 */
package in.midaza.probuddy.model2;

import java.io.Serializable;
import java.util.List;

/** One day of habit ratings: statusCode holds the day's average rating, timestamp the day. */
public class ActivityResponse implements Serializable {
    private int statusCode;
    private long timestamp;
    private String weekDay;
    /**
     * setActivities keeps the caller's list itself, so later edits to that list appear here.
     */
    private List<ActivityItem> activities;

    public int getStatusCode() { return statusCode; }
    public void setStatusCode(int statusCode) { this.statusCode = statusCode; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public void setWeekDay(String weekDay) { this.weekDay = weekDay; }
    public List<ActivityItem> getActivities() { return activities; }
    public void setActivities(List<ActivityItem> activities) { this.activities = activities; }
}
