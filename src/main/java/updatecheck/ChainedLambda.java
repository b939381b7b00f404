/*
 * Wraps seven small one-argument behaviours in a single function object. The constructor you call
 * decides which one: each constructor stores its argument as payload and fixes mode, and invoke
 * switches on mode to read both payload and the call argument. The behaviours are filtering app
 * updates by fully qualified name, matching local update metadata to a name, rendering collection
 * elements, collecting strings, indexed lookup, substring extraction by range and flagging journal
 * errors. Every cast in invoke relies on the mode and payload pairing set by the constructor, so a
 * payload of the wrong type fails with ClassCastException when the function is called.
 */
package updatecheck;

import com.solmelia.api.dataobjects.ConsoleAppsUpdates;
import com.solmelia.shire.update.LocalUpdateMetadata;

import cache.JournalCache;
import collections.BaseCollection;
import functions.UnaryFunction;
import kotlinsupport.KotlinIntrinsics;
import lambdas.BaseFunction;
import netutil.NetUtil;
import ranges.NumberRange;
import text.IndexedValues;
import text.StringUtils;
import kotlincore.UnitValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public final class ChainedLambda extends BaseFunction implements UnaryFunction {

    /**
     * Picks the branch in invoke. Only the constructors set it, to a value from 0 to 6, and 6
     * falls into the default branch.
     */
    public final int mode;
    public final Object payload;

    public ChainedLambda(Map fileNames) {
        super(1);
        this.mode = 0;
        payload = fileNames;
        
    }

    @Override
    public Object invoke(Object arg) {
        switch (mode) {
            case 0:
                ConsoleAppsUpdates.AppUpdate appUpdate = (ConsoleAppsUpdates.AppUpdate) arg;

                KotlinIntrinsics.checkParameterNotNull(appUpdate, "it");
                // True means keep: the update's name is not yet a key in the map, so an update
                // whose fqn was already recorded yields false.
                return Boolean.valueOf(!((Map) this.payload).containsKey(appUpdate.getFqn()));
            case 1: {
                LocalUpdateMetadata localUpdateMetadata = (LocalUpdateMetadata) arg;
                KotlinIntrinsics.checkParameterNotNull(localUpdateMetadata, "it");
                // True only when the metadata's update, cast to an app update, has exactly the
                // stored name; areEqual also copes with a null name.
                return Boolean.valueOf(KotlinIntrinsics.areEqual(((ConsoleAppsUpdates.AppUpdate) localUpdateMetadata.getUpdate()).getFqn(), (String) this.payload));
            }
            case 2: {
                BaseCollection aRef = (BaseCollection) payload;
                // The identity check puts a placeholder in place of the collection itself, so
                // rendering a collection that contains itself does not recurse.
                return (Object) (arg == aRef  ? "(this Collection)" : String.valueOf(arg));
            }
            case 3: {
                KotlinIntrinsics.checkParameterNotNull((String) arg, "it");
                ((ArrayList) payload).add((String) arg);
                return UnitValue.instance;
            }
            case 4:
                // intValue truncates non-integral numbers, so 2.7 looks up index 2.
                int intValue = ((Number) arg).intValue();

                return ((IndexedValues) payload).valueAt(intValue);
            case 5:
                NumberRange it = (NumberRange) arg;
                KotlinIntrinsics.checkParameterNotNull(it, "it");
                return StringUtils.substring((CharSequence) payload, it);
            default:
                KotlinIntrinsics.checkParameterNotNull((IOException) arg, "it");
                JournalCache self = (JournalCache) payload;
                // Only records that an IOException happened; the exception itself is not kept
                // anywhere.
                self.hasJournalErrors = true;

                byte[] bArr = NetUtil.EMPTY_BYTES;
                return UnitValue.instance;
        }
    }

    public ChainedLambda(BaseCollection refA) {
        super(1);
        this.mode = 2;
        payload = refA;
    }

    public ChainedLambda(ArrayList result) {
        super(1);
        this.mode = 3;
        payload = result;
    }

    public ChainedLambda(CharSequence version) {
        super(1);
        this.mode = 5;
        payload = version;
    }

    public ChainedLambda(IndexedValues iterator) {
        super(1);
        this.mode = 4;
        payload = iterator;
    }

    public ChainedLambda(JournalCache self) {
        super(1);
        this.mode = 6;
        payload = self;
    }
    /**
     * Passing a String picks this overload (mode 1) over the CharSequence one (mode 5), because
     * Java chooses the most specific parameter type.
     */
    public ChainedLambda(String version) {
        super(1);
        this.mode = 1;
        payload = version;
    }
}
