/*
 * Packs six one-argument behaviours into one function object; the constructor chooses mode and
 * payload, and invoke switches on mode. The behaviours are: skipping app updates already present
 * in a map, logging and collecting parsed lines, matching local metadata to a given app update by
 * fully qualified name, running a stored action while ignoring the argument, prefixing a line with
 * stored text, and cancelling a stored call. Each branch casts payload to the type it expects.
 */
package updatecheck;

import com.solmelia.api.dataobjects.ConsoleAppsUpdates;
import com.solmelia.shire.update.LocalUpdateMetadata;

import calls.CancellableCall;
import functions.ActionBlock;
import functions.UnaryFunction;
import kotlinsupport.KotlinIntrinsics;
import lambdas.BaseFunction;
import logging.LogRegistry;
import kotlincore.UnitValue;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public final class UpdateFilterLambda extends BaseFunction implements UnaryFunction {
    public final Object payload;
    public final int mode;

    public UpdateFilterLambda(Map map) {
        super(1);
        this.mode = 0;
        this.payload = map;

    }

    @Override
    public Object invoke(Object obj) {
        switch (mode) {
            case 0: {
                ConsoleAppsUpdates.AppUpdate appUpdate = (ConsoleAppsUpdates.AppUpdate) obj;

                KotlinIntrinsics.checkParameterNotNull(appUpdate, "it");
                // True means keep: the update's name is not yet a key in the map.
                return !((Map) payload).containsKey(appUpdate.getFqn());
            }
            case 1: {
                KotlinIntrinsics.checkParameterNotNull((String) obj, "line");
                Logger loggerInfo_1 = LogRegistry.getLogger("SystemUpdateParser");
                if (loggerInfo_1 != null) {
                    if (loggerInfo_1.isInfoEnabled()) {
                        // Each line is logged at info under SystemUpdateParser before it is
                        // collected, so the log lists lines in the same order as the list.
                        loggerInfo_1.info(KotlinIntrinsics.concat("getPayloadProperties line: ", obj));
                    }
                }
                ((List) payload).add((String) obj);
                return UnitValue.instance;
            }
            case 2:
                LocalUpdateMetadata localUpdateMetadata = (LocalUpdateMetadata) obj;

                KotlinIntrinsics.checkParameterNotNull(localUpdateMetadata, "it");
                // Compares names only, so two different update objects with the same name match.
                return Boolean.valueOf(KotlinIntrinsics.areEqual(((ConsoleAppsUpdates.AppUpdate) localUpdateMetadata.getUpdate()).getFqn(), ((ConsoleAppsUpdates.AppUpdate) payload).getFqn()));
            case 3: {
                KotlinIntrinsics.checkParameterNotNull(obj, "it");
                // The argument must be non-null but is otherwise unused; the action's own result
                // is what gets returned.
                return ((ActionBlock) payload).invoke();
            }
            case 4:
                KotlinIntrinsics.checkParameterNotNull((String) obj, "line");
                // The stored text goes first, so a payload "key=" with the line "abc" yields
                // "key=abc".
                return (String) payload + obj;
            default:
                // A non-Throwable argument throws ClassCastException here; otherwise the throwable
                // is unused, and the call is cancelled whatever it is.
                Throwable th = (Throwable) obj;
                ((CancellableCall) payload).cancel();
                return UnitValue.instance;
        }
    }

    public UpdateFilterLambda(ActionBlock action) {
        super(1);
        this.mode = 3;
        payload = action;
    }

    public UpdateFilterLambda(List list) {
        super(1);
        this.mode = 1;
        payload = list;
    }

    public UpdateFilterLambda(ConsoleAppsUpdates.AppUpdate update) {
        super(1);
        this.mode = 2;
        payload = update;
    }
}
