/*
 * Serializable bean of an enabled flag, an int position and a label, each stored as given.
 * position starts at 0 and is not range-checked.
 */
package in.midaza.probuddy.model2;

import java.io.Serializable;

public class Setting implements Serializable {
    private boolean enabled;
    private int position;
    private String label;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
}
