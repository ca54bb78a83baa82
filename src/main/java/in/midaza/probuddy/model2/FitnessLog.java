/*
 * Serializable bean of eleven fields, each behind a plain getter and setter that store and return
 * the value unchanged. There is no validation and no derived state. No serialVersionUID is
 * declared, so the JVM derives one from the class shape, and adding or renaming a field stops
 * older serialized copies from reading back.
 */
package in.midaza.probuddy.model2;

import java.io.Serializable;

/** A goal: userId = goal id, name = heading, email = description, age = duration (days), steps = initial value,
 * weight = target value, goal = progress (%), notes = value typed in its row. */
public class FitnessLog implements Serializable {
    /**
     * Numeric fields start at 0 and String fields at null until set, so a fresh instance reads as
     * id 0 with null texts.
     */
    private long userId;
    private String name;
    private String email;
    private int age;
    private int steps;
    private int currentValue;
    private int weight;
    private int goal;
    /**
     * creationTime is a raw long and targetDate a String, so no date parsing or unit is applied
     * here; callers choose the format.
     */
    private long creationTime;
    private String targetDate;
    private String notes;

    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public int getSteps() { return steps; }
    public void setSteps(int steps) { this.steps = steps; }
    public int getCurrentValue() { return currentValue; }
    public void setCurrentValue(int currentValue) { this.currentValue = currentValue; }
    public int getWeight() { return weight; }
    public void setWeight(int weight) { this.weight = weight; }
    public int getGoal() { return goal; }
    public void setGoal(int goal) { this.goal = goal; }
    public long getCreationTime() { return creationTime; }
    public void setCreationTime(long creationTime) { this.creationTime = creationTime; }
    public String getTargetDate() { return targetDate; }
    public void setTargetDate(String targetDate) { this.targetDate = targetDate; }
    public String getNotes() { return notes; }
    public void setNotes(String notes) { this.notes = notes; }
}
