/*
 * Shows a PrivilegedModeViewModel's access code and code attempt strings in two text views of a
 * dialog layout, and attaches inverse listeners to those views. The constructor maps the layout's
 * views, sets the initial-bind bit and schedules a rebind. setViewModel adds the view-model bit,
 * and executeBindings later consumes whatever bits are set to decide which views to refresh.
 * mDirtyFlags, guarded by the instance lock, is the only state the setters and executeBindings
 * share.
 */
package app.databinding;

import androidx.databinding.ViewDataBinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;

import com.solmelia.eru.R;
import com.solmelia.eru.viewmodel.PrivilegedModeViewModel;

import listeners.BindingChangeCallback;
import listeners.BindingPropertyListener;

public class PrivilegedModeBindingAltImpl extends PrivilegedModeBinding  {

    /**
     * Maps layout ids of views without binding expressions to slots 3 to 6 of the seven-element
     * array mapBindings returns; slot 0 holds the ConstraintLayout and slots 1 and 2 the two bound
     * views.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.dialog_title, 3);
        sViewsWithIds.put(R.id.call_cs_text, 4);
        sViewsWithIds.put(R.id.cancelButton, 5);
        sViewsWithIds.put(R.id.enterCodeButton, 6);
    }
    // listeners
    public InverseBindingListener accessCodeListener = new BindingPropertyListener(this);
    /**
     * Both listener fields are created before the constructor body runs, and they are attached
     * only on a pass with bit 0x2 set.
     */
    public InverseBindingListener codeAttemptListener = new BindingChangeCallback(this);

    public PrivilegedModeBindingAltImpl(@androidx.annotation.Nullable DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // The array length 7 must exceed the highest slot used here, 6, or the casts below would
        // go out of bounds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }
    private PrivilegedModeBindingAltImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (EditText) bindings[2]
            , (TextView) bindings[4]
            , (Button) bindings[5]
            , (TextView) bindings[3]
            , (Button) bindings[6]
            );
        // Tags are cleared once mapBindings has used them to locate the bound views.
        this.titleText.setTag(null);
        this.passwordField.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        // Storing this binding under R.id.dataBinding on the root lets it be looked up again from
        // the view.
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
                // Only 0x2 is set, so the first pass writes both texts, null if no view model
                // exists yet, and attaches the text watchers.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including a view-model change not yet applied, means a pass is still
            // owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldCount is 0, so no observed fields are registered that could report changes
        // here.
        return false;
    }

    @Override
    public void setViewModel(@androidx.annotation.Nullable PrivilegedModeViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Example: setting a model right after construction leaves 0x2 | 0x1 = 0x3, so the
            // next pass runs all three blocks.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared in one locked step, so a change arriving mid-pass sets
            // fresh bits and earns another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelAccessCode = null;
        java.lang.String viewModelCodeAttempt = null;
        PrivilegedModeViewModel viewModel = mViewModel;

        // Mask 0x3 reads the model on either a view-model change or the initial pass; with a null
        // model both strings stay null and the fields are cleared.
        if ((dirtyFlags & 0x3L) != 0) {
                if (viewModel != null) {
                    viewModelAccessCode = viewModel.getAccessCode();
                    viewModelCodeAttempt = viewModel.getCodeAttempt();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelAccessCode);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.passwordField, viewModelCodeAttempt);
        }
        // Watchers are attached only on the 0x2 pass, so replacing the view model does not attach
        // them again.
        if ((dirtyFlags & 0x2L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.titleText, null, null, null, accessCodeListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.passwordField, null, null, null, codeAttemptListener);
        }
    }
    // dirty flag: 0x1 view model changed, 0x2 initial binding of the text watchers
    public long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 0x2 instead of OR-ing drops a pending 0x1, but the text and watcher blocks
            // both test 0x2, so everything is still rebound.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only the viewModel id is accepted; a value of another type fails the cast, and false
        // tells the caller the id is not handled here.
        if (com.solmelia.eru.BR.viewModel == variableId) {
            setViewModel((PrivilegedModeViewModel) variable);
            return true;
        }
        return false;
    }
}
