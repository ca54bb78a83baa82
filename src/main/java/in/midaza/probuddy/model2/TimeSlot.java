/*
 * Serializable slot whose timestamp and availability have no setters, so only reflection-based
 * deserialization can fill them. selected is the only field code can change.
 */
package in.midaza.probuddy.model2;

import java.io.Serializable;

/** A bookable slot of an expert (Gson). */
public class TimeSlot implements Serializable {
    private long eventTimestamp;
    private boolean available;
    private boolean selected;

    public long getEventTimestamp() { return eventTimestamp; }
    public boolean isAvailable() { return available; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
