/*
 * Two lookup tables that each map the ordinal of every listed Unit constant, PX through MM, to a
 * case number from 1 to 6. Both are sized from Unit.values().length, so any constant not listed
 * keeps 0. Both are filled once in the static initialiser.
 */
package unnamed;

import com.daltalin.utils.Unit;

final public class UnitSwitchMaps {

    /***************************************************************************************
     * Variables
     **************************************************************************************/
    final public static int[] $SwitchMap$com$alif$utils$Unit = new int[Unit.values().length];
    /**
     * Holds the same six entries as the first table, but it is a separate array, so a write to one
     * does not change the other.
     */
    final public static int[] $SwitchMap$com$alif$utils$Unit$;

    static {
        $SwitchMap$com$alif$utils$Unit[Unit.PX.ordinal()] = 1;
        $SwitchMap$com$alif$utils$Unit[Unit.DP.ordinal()] = 2;
        $SwitchMap$com$alif$utils$Unit[Unit.SP.ordinal()] = 3;
        $SwitchMap$com$alif$utils$Unit[Unit.PT.ordinal()] = 4;
        $SwitchMap$com$alif$utils$Unit[Unit.IN.ordinal()] = 5;
        $SwitchMap$com$alif$utils$Unit[Unit.MM.ordinal()] = 6;
        // Filled in the same order as the first table, so both give the same number for each Unit
        // constant.
        $SwitchMap$com$alif$utils$Unit$ = new int[Unit.values().length];
        $SwitchMap$com$alif$utils$Unit$[Unit.PX.ordinal()] = 1;
        $SwitchMap$com$alif$utils$Unit$[Unit.DP.ordinal()] = 2;
        $SwitchMap$com$alif$utils$Unit$[Unit.SP.ordinal()] = 3;
        $SwitchMap$com$alif$utils$Unit$[Unit.PT.ordinal()] = 4;
        $SwitchMap$com$alif$utils$Unit$[Unit.IN.ordinal()] = 5;
        $SwitchMap$com$alif$utils$Unit$[Unit.MM.ordinal()] = 6;
    }
}
