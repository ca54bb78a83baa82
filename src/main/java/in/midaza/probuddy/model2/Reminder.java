/*
 * Serializable bean of three ids, a message, two flags and a long, each stored as given.
 */
package in.midaza.probuddy.model2;

import java.io.Serializable;

/** A chat message: repeating = sent by the user, interval = creation time. */
public class Reminder implements Serializable {
    /**
     * chatId, userId, expertId and deleted have setters but no getters. Once set, they cannot be
     * read through this class and only travel along when the object is serialized.
     */
    private long chatId;
    private String message;
    private long userId;
    private long expertId;
    private boolean repeating;
    private long interval;
    private boolean deleted;

    public void setChatId(long chatId) { this.chatId = chatId; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public void setUserId(long userId) { this.userId = userId; }
    public void setExpertId(long expertId) { this.expertId = expertId; }
    public boolean isRepeating() { return repeating; }
    public void setRepeating(boolean repeating) { this.repeating = repeating; }
    public long getInterval() { return interval; }
    public void setInterval(long interval) { this.interval = interval; }
    public void setDeleted(boolean deleted) { this.deleted = deleted; }
}
