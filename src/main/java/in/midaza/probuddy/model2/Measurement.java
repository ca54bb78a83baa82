/*
 * Serializable bean holding a long id, three Strings, a creation time and two ints, each behind a
 * plain getter and setter that store values unchanged.
 */
package in.midaza.probuddy.model2;

import java.io.Serializable;

/** An event: id = event id, label = heading, note = description, unit = description typed in its row,
 * lowThreshold/highThreshold = performance this week/overall. */
public class Measurement implements Serializable {
    private long id;
    private String label;
    private String note;
    private long creationTime;
    private String unit;
    /**
     * The two ints are independent, so nothing keeps lowThreshold at or below highThreshold. Both
     * default to 0, and neither is range-checked, so negative or reversed values are stored as
     * given.
     */
    private int lowThreshold;
    private int highThreshold;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public long getCreationTime() { return creationTime; }
    public void setCreationTime(long creationTime) { this.creationTime = creationTime; }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
    public int getLowThreshold() { return lowThreshold; }
    public void setLowThreshold(int lowThreshold) { this.lowThreshold = lowThreshold; }
    public int getHighThreshold() { return highThreshold; }
    public void setHighThreshold(int highThreshold) { this.highThreshold = highThreshold; }
}
