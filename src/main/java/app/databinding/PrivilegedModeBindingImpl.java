/*
 * Connects a PrivilegedModeViewModel to a dialog layout, writing its access code and code attempt
 * into two text views and hooking inverse listeners onto those views. Construction maps the views,
 * marks the initial-bind bit and asks for a rebind. setViewModel marks a separate bit. Each later
 * executeBindings pass takes and clears the bits under the instance lock and refreshes only what
 * they select, so the order of setter calls before a pass does not matter.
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

public class PrivilegedModeBindingImpl extends PrivilegedModeBinding  {

    /**
     * Non-bound views get slots 3 to 6 in the seven-element bindings array; slot 0 is the root
     * ConstraintLayout and slots 1 and 2 are the bound text views.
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
     * These listeners exist from construction but reach the views only during a pass carrying bit
     * 0x2.
     */
    public InverseBindingListener codeAttemptListener = new BindingChangeCallback(this);

    public PrivilegedModeBindingImpl(@androidx.annotation.Nullable DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // The slot count 7 has to stay above the largest index used by sViewsWithIds and the
        // constructor's casts.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }
    private PrivilegedModeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (EditText) bindings[2]
            , (TextView) bindings[4]
            , (Button) bindings[5]
            , (TextView) bindings[3]
            , (Button) bindings[6]
            );
        // Tags are cleared after mapBindings has found the bound views through them.
        this.titleText.setTag(null);
        this.passwordField.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        // The root keeps a reference to this binding under R.id.dataBinding so it can be retrieved
        // from the view later.
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
                // Starting from 0x2 makes the first pass set both texts and attach both watchers,
                // whether or not a model is present.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true while any bit is unconsumed, such as a model set since the last pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields are observed (count 0), so there is never a change to handle.
        return false;
    }

    @Override
    public void setViewModel(@androidx.annotation.Nullable PrivilegedModeViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // OR keeps a pending 0x2, so a model set before the first pass still gets the watchers
            // attached.
            mDirtyFlags |= 0x1L;
        }
        // Field id 1 is passed to notifyPropertyChanged, and executeBindings runs with 0x1 set on the next pass.
        notifyPropertyChanged(1);
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags together lets updates during this pass schedule a new
            // pass rather than vanish.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelAccessCode = null;
        java.lang.String viewModelCodeAttempt = null;
        PrivilegedModeViewModel viewModel = mViewModel;

        // Either bit reads the model; if it is null, both texts are set to null, clearing the
        // views.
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
        // The text watchers are attached only on the initial or invalidateAll pass, never on a
        // bare model change.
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
            // Overwriting with 0x2 loses a pending 0x1 harmlessly, since 0x2 alone refreshes texts
            // and watchers.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids other than viewModel return false; a wrongly typed value throws ClassCastException
        // at the cast.
        if (com.solmelia.eru.BR.viewModel == variableId) {
            setViewModel((PrivilegedModeViewModel) variable);
            return true;
        }
        return false;
    }
}
