/*
 * Holds one rated item, with getters for every field and setters only for rating and image. The
 * other fields are filled by reflection. SerializedName gives the JSON key where it differs from
 * the field name; otherwise, under Gson's default naming, the key is the field name.
 */
package in.midaza.probuddy.model2;

import android.graphics.Bitmap;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/** A rated habit of one day, parsed by Gson from the server's userActivity entries; image is the loaded icon. */
public class ActivityItem implements Serializable {
    private long id;
    @SerializedName("activity")
    private String activityName;
    private String icon;
    private String parameter;
    private float rating;
    @SerializedName("rating_value")
    private String ratingValue;
    private long timeOfDay;
    private boolean notifyMe;
    @SerializedName("is_predefined")
    private boolean predefined;
    @SerializedName("is_user_activity")
    private boolean userActivity;
    @SerializedName("creation_time")
    private long creationTime;
    /**
     * transient keeps the bitmap out of Java serialization and, by default, out of Gson. It is
     * therefore null after either and must be set again with setImage.
     */
    private transient Bitmap image;

    public long getId() { return id; }
    public String getActivityName() { return activityName; }
    public String getIcon() { return icon; }
    public String getParameter() { return parameter; }
    public float getRating() { return rating; }
    public void setRating(float rating) { this.rating = rating; }
    public String getRatingValue() { return ratingValue; }
    public long getTimeOfDay() { return timeOfDay; }
    public boolean isNotifyMe() { return notifyMe; }
    public boolean isPredefined() { return predefined; }
    public boolean isUserActivity() { return userActivity; }
    public long getCreationTime() { return creationTime; }
    public Bitmap getImage() { return image; }
    public void setImage(Bitmap image) { this.image = image; }
}
