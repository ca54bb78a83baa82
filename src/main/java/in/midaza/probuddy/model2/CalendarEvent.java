/*
 * Serializable holder of an id, four strings, a flag and a long, with no checks. The strings are
 * null, and the others 0 or false, until their setters run.
 */
package in.midaza.probuddy.model2;

import java.io.Serializable;

/** A mindfulness track: location = thumbnail, url = audio url, allDay = locked, timestamp = user id. */
public class CalendarEvent implements Serializable {
    private long id;
    private String title;
    private String description;
    private String location;
    private String url;
    private boolean allDay;
    /**
     * timestamp has a setter but no getter, so within this class it is only set and carried along
     * by serialization.
     */
    private long timestamp;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public boolean isAllDay() { return allDay; }
    public void setAllDay(boolean allDay) { this.allDay = allDay; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
}
