package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;

/**
 * The bindings of this package were written against androidx.databinding.ViewDataBinding under
 * its shrunk member names (h, c, e, i, l, p, n, m, b); each of them hands over to the real member
 * of databinding-runtime here.
 */
public abstract class ViewDataBinding extends androidx.databinding.ViewDataBinding {

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    /** mapBindings without included layouts. */
    protected static Object[] h(DataBindingComponent bindingComponent, View root, int numBindings, SparseIntArray viewsWithIds) {
        return mapBindings(bindingComponent, root, numBindings, null, viewsWithIds);
    }

    /** executeBindings */
    public abstract void c();

    /** hasPendingBindings */
    public abstract boolean e();

    /** onFieldChange */
    public abstract boolean i(int localFieldId, Object object, int fieldId);

    @Override
    protected final void executeBindings() {
        c();
    }

    @Override
    public final boolean hasPendingBindings() {
        return e();
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return i(localFieldId, object, fieldId);
    }

    /** requestRebind */
    protected final void l() {
        requestRebind();
    }

    /** updateLiveDataRegistration */
    protected final boolean p(int localFieldId, LiveData<?> observable) {
        return updateLiveDataRegistration(localFieldId, observable);
    }

    /** safeUnbox(Boolean) */
    protected static boolean n(Boolean value) {
        return safeUnbox(value);
    }

    /** safeUnbox(Integer) */
    protected static int m(Integer value) {
        return safeUnbox(value);
    }

    /** notifyPropertyChanged */
    protected final void b(int fieldId) {
        notifyPropertyChanged(fieldId);
    }
}
