/*
 * Lookup tables that map the ordinals of Alignment and TextDirection constants to case numbers
 * starting at 1, for switch statements over those enums. Each array is sized from values().length,
 * so any constant not listed keeps 0 and falls through to a default branch.
 */
package unnamed;

import com.daltalin.text.Alignment;
import com.daltalin.text.TextDirection;

public final class TextSwitchMaps {

    /***************************************************************************************
     * Variables
     **************************************************************************************/
    public static final int[] $SwitchMap$com$alif$text$Alignment = new int[Alignment.values().length];
    /**
     * Assigned in the static block only after the Alignment table is filled.
     */
    public static final int[] $SwitchMap$com$alif$text$TextDirection;

    static {
        $SwitchMap$com$alif$text$Alignment[Alignment.LEFT.ordinal()] = 1;
        $SwitchMap$com$alif$text$Alignment[Alignment.RIGHT.ordinal()] = 2;
        $SwitchMap$com$alif$text$Alignment[Alignment.CENTER.ordinal()] = 3;
        $SwitchMap$com$alif$text$Alignment[Alignment.JUSTIFIED.ordinal()] = 4;
        $SwitchMap$com$alif$text$TextDirection = new int[TextDirection.values().length];
        $SwitchMap$com$alif$text$TextDirection[TextDirection.LEFT_TO_RIGHT.ordinal()] = 1;
        $SwitchMap$com$alif$text$TextDirection[TextDirection.RIGHT_TO_LEFT.ordinal()] = 2;
    }
}
