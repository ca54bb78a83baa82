/*
 * Serializable bean of four Strings and a long, each stored as given.
 */
package in.midaza.probuddy.model2;

import java.io.Serializable;

/** A predefined habit: key = activity, value = icon, timestamp = id, message = parameter, source = rating values. */
public class LogEntry implements Serializable {
    private String key;
    private String value;
    /**
     * timestamp has only a setter, so no method of this class returns it. It travels only when the
     * object itself is serialized or read by reflection.
     */
    private long timestamp;
    private String message;
    private String source;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
}
