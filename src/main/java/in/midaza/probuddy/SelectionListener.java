/*
 * Callback that reports a selection change with a register flag, a position and a pointer index.
 */
package in.midaza.probuddy;

public interface SelectionListener {
    public void onSelectionChanged(boolean register, int position, int pointerIndex);
}
