/*
 * Builds lookup tables from enum ordinals to case numbers for three progress-stage enums, once
 * when the class initializes. A switch reads table[stage.ordinal()] and branches on that number,
 * so its cases depend on these tables and not on the declaration order of the enums.
 */
package app.core;

import com.solmelia.eru.services.ResetEruProgress;
import com.solmelia.eru.services.SendLogProgress;
import com.solmelia.eru.services.updates.reinstall.ReinstallProgress;

// Ordinal-to-case tables for switches over the progress stage enums.
public abstract class StageSwitchMaps {
    public static final int[] $SwitchMap$com$ifit$eru$services$updates$reinstall$ReinstallProgress$Stage;
    public static final int[] $SwitchMap$com$ifit$eru$services$ResetEruProgress$Stage;
    public static final int[] $SwitchMap$com$ifit$eru$services$SendLogProgress$Stage;

    static {
        // Each table is sized to its full enum, so every ordinal is a valid index. A constant left
        // unlisted stays 0, which no case uses. For example, ReinstallProgress.Stage.CHECKING maps
        // to 3.
        int[] reinstallStages = new int[ReinstallProgress.Stage.values().length];
        reinstallStages[ReinstallProgress.Stage.NONE.ordinal()] = 1;
        reinstallStages[ReinstallProgress.Stage.UNINSTALLING.ordinal()] = 2;
        reinstallStages[ReinstallProgress.Stage.CHECKING.ordinal()] = 3;
        reinstallStages[ReinstallProgress.Stage.INSTALLING.ordinal()] = 4;
        reinstallStages[ReinstallProgress.Stage.DOWNLOADING.ordinal()] = 5;
        $SwitchMap$com$ifit$eru$services$updates$reinstall$ReinstallProgress$Stage = reinstallStages;
        int[] resetStages = new int[ResetEruProgress.Stage.values().length];
        resetStages[ResetEruProgress.Stage.NONE.ordinal()] = 1;
        resetStages[ResetEruProgress.Stage.CHECKING.ordinal()] = 2;
        resetStages[ResetEruProgress.Stage.INSTALLING.ordinal()] = 3;
        resetStages[ResetEruProgress.Stage.RESETTING.ordinal()] = 4;
        resetStages[ResetEruProgress.Stage.DOWNLOADING.ordinal()] = 5;
        $SwitchMap$com$ifit$eru$services$ResetEruProgress$Stage = resetStages;
        // SendLogProgress has only two numbered stages: NONE is 1 and UPLOADING is 2.
        int[] sendLogStages = new int[SendLogProgress.Stage.values().length];
        sendLogStages[SendLogProgress.Stage.NONE.ordinal()] = 1;
        sendLogStages[SendLogProgress.Stage.UPLOADING.ordinal()] = 2;
        $SwitchMap$com$ifit$eru$services$SendLogProgress$Stage = sendLogStages;
    }
}
