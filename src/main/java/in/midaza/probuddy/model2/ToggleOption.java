/*
 * Serializable pair of a label and a checked flag; checked starts false and the label starts null.
 */
package in.midaza.probuddy.model2;

import java.io.Serializable;

public class ToggleOption implements Serializable {
    private String label;
    private boolean checked;

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
