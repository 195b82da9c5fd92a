/*
 * Gives switches over SignalLevel a lookup from each constant's ordinal to a small case number,
 * filled once when the class loads.
 */
package jp.co.alvador.trimtab_android.activity;

import jp.co.alvador.trimtab_android.model.SignalLevel;

// Maps each SignalLevel constant to the case index used by switches over it.
public final class SignalLevelSwitchMap {
    /**
     * Sized to the full constant count so any ordinal is a valid index; a constant not set below
     * keeps 0.
     */
    public static final int[] $SwitchMap$jp$co$fuller$trimtab_android$model$SignalLevel = new int[SignalLevel.values().length];

    static {
        $SwitchMap$jp$co$fuller$trimtab_android$model$SignalLevel[SignalLevel.HIGH.ordinal()] = 1;
        $SwitchMap$jp$co$fuller$trimtab_android$model$SignalLevel[SignalLevel.MIDDLE.ordinal()] = 2;
        $SwitchMap$jp$co$fuller$trimtab_android$model$SignalLevel[SignalLevel.LOW.ordinal()] = 3;
        $SwitchMap$jp$co$fuller$trimtab_android$model$SignalLevel[SignalLevel.MEASURING.ordinal()] = 4;
    }
}
