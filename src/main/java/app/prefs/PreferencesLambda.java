/*
 * One function class whose constructors each capture a single value and set kind, and invoke()
 * switches on kind to choose the body to run. Kind 0 opens a PreferencesModel's SharedPreferences
 * and wraps them in PreferencesWrapper. Kinds 1, 6 and 7 return the captured value. Kind 2 looks
 * up RecoveryCallbacks, and kind 3 passes a MinimumInfoLoader to kotlinx.coroutines.a_2.g. Kinds 4
 * and 5 return an iterator, kind 8 asks StoreHolder for an owner's store, and kind 9 hands a
 * poster's buffer set to buffer.k and then clears it. Throwables from any branch are rethrown
 * unchanged.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.widget.k2_2;
import androidx.lifecycle.ViewModelStoreOwner;

import app.console.MinimumConsoleInfo;

import analytics2.AnalyticsReporter;
import analytics2.MinimumInfoLoader;
import analytics2.RecoveryCallbacks;

import runtime.KotlinIntrinsics;

import callbacks.ActionBlock;

import functions.BaseFunction;
import functions.ClassRef;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import viewmodels.StoreHolder;

import reports.ReportPoster;

import updatecheck.UpdateInfoManager;

import injection.KoinAccess;

public final class PreferencesLambda extends BaseFunction implements ActionBlock {
    // Selects which of the shared function bodies invoke() runs.
    public final int kind;
    /**
     * This field is typed only as Object, and each branch casts it to the type its constructor
     * took. kind and value must therefore stay paired, or the cast throws.
     */
    public final Object value;

    public PreferencesLambda(PreferencesModel holder) {
        super(0);
        this.kind = 0;
        this.value = holder;
    }

    public Iterator newIterator() {
        // Kind 4 holds an Object[] and gets an array iterator. Every other kind reaches the
        // Iterable cast, so calling this on a kind whose value is not Iterable throws
        // ClassCastException.
        switch (this.kind) {
            case 4:
                return KotlinIntrinsics.arrayIterator((Object[]) this.value);
            default:
                return ((Iterable) this.value).iterator();
        }
    }

    @Override
    public Object invoke() {
        try {
            switch (this.kind) {
                case 0:
                    PreferencesProvider provider = ((PreferencesModel) this.value).preferencesProvider;
                    Context context = ((PreferencesModel) this.value).getContext();
                    String kotprefName = ((PreferencesModel) this.value).getKotprefName();
                    int kotprefMode = ((PreferencesModel) this.value).getKotprefMode();

                    // The model's provider must be a DefaultPreferencesProvider, or this cast
                    // throws. The provider's own get() is not called; the lookup below does the
                    // same thing directly.
                    Objects.requireNonNull((DefaultPreferencesProvider) provider);
                    KotlinIntrinsics.checkNotNullParameter(context, "context");
                    KotlinIntrinsics.checkNotNullParameter(kotprefName, "name");

                    // Uses the model's kotpref name and mode, then wraps the result so that
                    // editors go through EditorWrapper and its pending-set syncing.
                    SharedPreferences sharedPreferences = context.getSharedPreferences(kotprefName, kotprefMode);
                    KotlinIntrinsics.checkNotNullExpressionValue(sharedPreferences, "context.getSharedPreferences(name, mode)");
                    SharedPreferences wrapper = new PreferencesWrapper(sharedPreferences);
                    return wrapper;
                case 1:
                    return (Set) this.value;
                case 2:
                    UpdateInfoManager updateState = (UpdateInfoManager) this.value;
                    Objects.requireNonNull(updateState);
                    // Looks up RecoveryCallbacks by class in the root scope of the registry that
                    // KoinAccess.koinOf returns for this UpdateInfoManager, with null for the two
                    // remaining arguments.
                    return (RecoveryCallbacks) KoinAccess.koinOf(updateState).registry.rootScope.get(ClassRef.of(RecoveryCallbacks.class), null, null);
                case 3:
                    AnalyticsReporter reporter = (AnalyticsReporter) this.value;
                    return (MinimumConsoleInfo) kotlinx.coroutines.a_2.g(null, new MinimumInfoLoader(reporter, null), 1, null);
                case 4:
                    return newIterator();
                case 5:
                    return newIterator();
                case 6:
                    return this.value;
                case 7:
                    return (List) this.value;
                case 8:
                    return StoreHolder.INSTANCE.forOwner((ViewModelStoreOwner) this.value);
                default:
                    ReportPoster poster = (ReportPoster) this.value;
                    k2_2 buffer = poster.buffer;
                    // buffer.k receives the whole set before the clear below, so the set is empty
                    // once this branch returns.
                    buffer.k((HashSet) buffer.i);
                    ((HashSet) buffer.i).clear();
                    return q4.q_2.a;
            }
        } catch (Throwable thrown) {
            // sneakyThrow lets checked exceptions escape invoke(), which declares none, without
            // wrapping them.
            throw sneakyThrow(thrown);
        }
    }

    public PreferencesLambda(Set set) {
        super(0);
        this.kind = 1;
        this.value = (Object) set;
    }

    public PreferencesLambda(UpdateInfoManager updateState) {
        super(0);
        this.kind = 2;
        this.value = (Object) updateState;
    }

    public PreferencesLambda(AnalyticsReporter reporter) {
        super(0);
        this.kind = 3;
        this.value = (Object) reporter;
    }

    public PreferencesLambda(Object[] values) {
        super(0);
        this.kind = 4;
        this.value = (Object) values;
    }

    /**
     * Overload resolution picks the most specific parameter type, so a Set reference selects kind
     * 1 and a List selects kind 7. Only other Iterables land here, and a value typed as plain
     * Object goes to kind 6.
     */
    public PreferencesLambda(Iterable iterable) {
        super(0);
        this.kind = 5;
        this.value = (Object) iterable;
    }

    public PreferencesLambda(Object obj) {
        super(0);
        this.kind = 6;
        this.value = obj;
    }

    public PreferencesLambda(List list) {
        super(0);
        this.kind = 7;
        this.value = (Object) list;
    }

    public PreferencesLambda(ViewModelStoreOwner owner) {
        super(0);
        this.kind = 8;
        this.value = (Object) owner;
    }

    public PreferencesLambda(ReportPoster poster) {
        super(0);
        this.kind = 9;
        this.value = (Object) poster;
    }

    /**
     * The cast to T is erased, so the original throwable is thrown as it is. The RuntimeException
     * return type only lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
