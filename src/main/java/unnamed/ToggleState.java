/*
 * Mutable state with a selected index that starts at -1 and an enabled flag that starts true.
 */
package unnamed;

public class ToggleState {
    public int selectedIndex = -1;
    public boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }
}
