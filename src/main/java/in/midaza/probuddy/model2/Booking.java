/*
 * Serializable holder with getters and setters for almost every field and no logic of its own.
 * Five string fields start as empty strings and five start as null. Callers reading
 * counsellorName, clientName, sessionType, statusLabel or meetingLink must therefore expect null
 * until the matching setter runs.
 */
package in.midaza.probuddy.model2;

import java.io.Serializable;

/** One test question: scheduledAt = test id, createdAt = id, durationMinutes = number, counsellorName = text,
 * clientName/sessionType/statusLabel/meetingLink = options a-d, notes = chosen answer, paid..reminded = option a-d checked. */
public class Booking implements Serializable {
    /**
     * scheduledAt and createdAt are plain longs, 0 until set. createdAt has a setter but no getter
     * in this class.
     */
    private long scheduledAt;
    private long createdAt;
    private int durationMinutes;
    private String counsellorName;
    private String clientName;
    private String sessionType;
    private String statusLabel;
    private String meetingLink;
    /**
     * Starting at an empty string lets getNotes be appended to or compared without a null check,
     * until setNotes(null) is called.
     */
    private String notes = "";
    /**
     * The four flags are independent primitives, false until set. Nothing here stops more than one
     * from being true at once.
     */
    private boolean paid;
    private boolean confirmed;
    private boolean cancelled;
    private boolean reminded;
    /**
     * avatarUrl and the three contact strings below likewise start empty rather than null.
     */
    private String avatarUrl = "";
    private String phone = "";
    private String email = "";
    private String address = "";

    public long getScheduledAt() { return scheduledAt; }
    public void setScheduledAt(long scheduledAt) { this.scheduledAt = scheduledAt; }
    public void setCreatedAt(long createdAt) { this.createdAt = createdAt; }
    public int getDurationMinutes() { return durationMinutes; }
    public void setDurationMinutes(int durationMinutes) { this.durationMinutes = durationMinutes; }
    public String getCounsellorName() { return counsellorName; }
    public void setCounsellorName(String counsellorName) { this.counsellorName = counsellorName; }
    public String getClientName() { return clientName; }
    public void setClientName(String clientName) { this.clientName = clientName; }
    public String getSessionType() { return sessionType; }
    public void setSessionType(String sessionType) { this.sessionType = sessionType; }
    public String getStatusLabel() { return statusLabel; }
    public void setStatusLabel(String statusLabel) { this.statusLabel = statusLabel; }
    public String getMeetingLink() { return meetingLink; }
    public void setMeetingLink(String meetingLink) { this.meetingLink = meetingLink; }
    public String getNotes() { return notes; }
    public void setNotes(String notes) { this.notes = notes; }
    public boolean isPaid() { return paid; }
    public void setPaid(boolean paid) { this.paid = paid; }
    public boolean isConfirmed() { return confirmed; }
    public void setConfirmed(boolean confirmed) { this.confirmed = confirmed; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
    public boolean isReminded() { return reminded; }
    public void setReminded(boolean reminded) { this.reminded = reminded; }
    public String getAvatarUrl() { return avatarUrl; }
    public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
}
