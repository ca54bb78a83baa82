/*
 * Serializable bean of an id, three Strings, seven independent boolean flags, a creation time, a
 * selection flag, two labels and a category. Each is stored as given, with no validation and no
 * value derived from another.
 */
package in.midaza.probuddy.model2;

import java.io.Serializable;

/** A task: description = time, imageUrl = description, featured..deleted = sunday..saturday, selected = active today,
 * category = days string. */
public class Questionnaire implements Serializable {
    private long id;
    private String title;
    private String description;
    private String imageUrl;
    /**
     * The seven flags from featured to deleted are separate fields with no link between them. Any
     * combination is allowed, including all true or all false, and each starts false until set.
     */
    private boolean featured;
    private boolean hidden;
    private boolean premium;
    private boolean locked;
    private boolean enabled;
    private boolean archived;
    private boolean deleted;
    /**
     * createdAt is a raw long; no unit or clock is applied here.
     */
    private long createdAt;
    /**
     * selected is unconstrained by the other flags and also starts false.
     */
    private boolean selected;
    private String negativeLabel;
    private String positiveLabel;
    /**
     * category has only a setter, so no method of this class returns it. It is carried only when
     * the whole object is serialized or read by reflection.
     */
    private String category;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public boolean isFeatured() { return featured; }
    public void setFeatured(boolean featured) { this.featured = featured; }
    public boolean isHidden() { return hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }
    public boolean isPremium() { return premium; }
    public void setPremium(boolean premium) { this.premium = premium; }
    public boolean isLocked() { return locked; }
    public void setLocked(boolean locked) { this.locked = locked; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isArchived() { return archived; }
    public void setArchived(boolean archived) { this.archived = archived; }
    public boolean isDeleted() { return deleted; }
    public void setDeleted(boolean deleted) { this.deleted = deleted; }
    public long getCreatedAt() { return createdAt; }
    public void setCreatedAt(long createdAt) { this.createdAt = createdAt; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public String getNegativeLabel() { return negativeLabel; }
    public void setNegativeLabel(String negativeLabel) { this.negativeLabel = negativeLabel; }
    public String getPositiveLabel() { return positiveLabel; }
    public void setPositiveLabel(String positiveLabel) { this.positiveLabel = positiveLabel; }
    public void setCategory(String category) { this.category = category; }
}
