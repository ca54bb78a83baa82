/*
 * Serializable holder of an id, an event id, a creation time and a description. The two ids have
 * setters but no getters, so no method of this class reads them back.
 */
package in.midaza.probuddy.model2;

import java.io.Serializable;

/** One description recorded for an event. */
public class Event implements Serializable {
    private long id;
    private long eventId;
    private long creationTime;
    private String description;

    public void setId(long id) { this.id = id; }
    public void setEventId(long eventId) { this.eventId = eventId; }
    public long getCreationTime() { return creationTime; }
    public void setCreationTime(long creationTime) { this.creationTime = creationTime; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
