/*
 * Serializable bean of an id, seven weekday flags, several Strings, an activity flag, a selection
 * flag, a long timestamp and a list of Strings. Each is stored as given, with no validation and no
 * value derived from another field.
 */
package in.midaza.probuddy.model2;

import java.io.Serializable;
import java.util.ArrayList;

/** A meal: name = heading, city = time, lastLogin = creation time, tags = meal names, bio = instructions,
 * verified = every day, zipcode = days string. */
public class UserProfile implements Serializable {
    private long id;
    private String name;
    private String city;
    private String meals;
    /**
     * The seven weekday flags are independent of each other and of verified. Nothing here sets
     * verified when all seven are true, or changes the weekdays when verified is set.
     */
    private boolean sunday;
    private boolean monday;
    private boolean tuesday;
    private boolean wednesday;
    private boolean thursday;
    private boolean friday;
    private boolean saturday;
    /**
     * lastLogin is a raw long with no unit or clock applied here.
     */
    private long lastLogin;
    private boolean activeToday;
    private boolean selected;
    /**
     * The two performance values are Strings, so any numbers in them are neither parsed nor
     * range-checked by this class.
     */
    private String performanceThisWeek;
    private String performanceOverall;
    /**
     * setTags keeps the caller's list object and getTags hands back that same object. Changes made
     * through either reference therefore show up in this profile, and a null list stays null.
     */
    private ArrayList<String> tags;
    private String bio;
    private boolean verified;
    private String zipcode;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getMeals() { return meals; }
    public void setMeals(String meals) { this.meals = meals; }
    public boolean isSunday() { return sunday; }
    public void setSunday(boolean sunday) { this.sunday = sunday; }
    public boolean isMonday() { return monday; }
    public void setMonday(boolean monday) { this.monday = monday; }
    public boolean isTuesday() { return tuesday; }
    public void setTuesday(boolean tuesday) { this.tuesday = tuesday; }
    public boolean isWednesday() { return wednesday; }
    public void setWednesday(boolean wednesday) { this.wednesday = wednesday; }
    public boolean isThursday() { return thursday; }
    public void setThursday(boolean thursday) { this.thursday = thursday; }
    public boolean isFriday() { return friday; }
    public void setFriday(boolean friday) { this.friday = friday; }
    public boolean isSaturday() { return saturday; }
    public void setSaturday(boolean saturday) { this.saturday = saturday; }
    public long getLastLogin() { return lastLogin; }
    public void setLastLogin(long lastLogin) { this.lastLogin = lastLogin; }
    public boolean isActiveToday() { return activeToday; }
    public void setActiveToday(boolean activeToday) { this.activeToday = activeToday; }
    /**
     * selected and zipcode have setters but no getters, so no method of this class reads them
     * back.
     */
    public void setSelected(boolean selected) { this.selected = selected; }
    public String getPerformanceThisWeek() { return performanceThisWeek; }
    public void setPerformanceThisWeek(String performanceThisWeek) { this.performanceThisWeek = performanceThisWeek; }
    public String getPerformanceOverall() { return performanceOverall; }
    public void setPerformanceOverall(String performanceOverall) { this.performanceOverall = performanceOverall; }
    public ArrayList<String> getTags() { return tags; }
    public void setTags(ArrayList<String> tags) { this.tags = tags; }
    public String getBio() { return bio; }
    public void setBio(String bio) { this.bio = bio; }
    public boolean isVerified() { return verified; }
    public void setVerified(boolean verified) { this.verified = verified; }
    public void setZipcode(String zipcode) { this.zipcode = zipcode; }
}
