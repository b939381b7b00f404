/*
 * Keeps the USB screen's mainTextView text in step with a UsbViewModel. Three flag bits drive it:
 * 0x1 when the observed LiveData changes, 0x2 when setViewModel runs, and 0x4 for a full pass from
 * the constructor or invalidateAll. executeBindings takes and clears the flags under the object
 * lock. If any of the three bits is set, it re-registers the model's mainText LiveData and writes
 * its value to mainTextView.
 */
package app.databinding;

import androidx.databinding.ViewDataBinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;

import com.google.android.material.button.MaterialButton;
import com.solmelia.eru.R;
import com.solmelia.eru.viewmodel.UsbViewModel;

import androidx.databinding.adapters.TextViewBindingAdapter;

/**
 * Binds the USB screen; only mainText is observed, in local slot 0.
 */
public class UsbBindingImpl extends UsbBinding  {

    /**
     * Views found without a tag land in slots 2 to 10 of the mapBindings array; slots 0 and 1 hold
     * the root layout and the main text, which the constructor untags.
     */
    public static final SparseIntArray viewIndexes = new SparseIntArray();
    static {
        viewIndexes.put(R.id.topGuideline, 2);
        viewIndexes.put(R.id.centerGuideline, 3);
        viewIndexes.put(R.id.bottomGuideline, 4);
        viewIndexes.put(R.id.leftGuideline, 5);
        viewIndexes.put(R.id.rightGuideline, 6);
        viewIndexes.put(R.id.ifitImage, 7);
        viewIndexes.put(R.id.circularProgress, 8);
        viewIndexes.put(R.id.okButton, 9);
        viewIndexes.put(R.id.errorView, 10);
    }
    /**
     * Starts with every bit set; the constructor replaces that with 0x4 before the first pass.
     */
    public long dirtyFlags = -1L;

    public UsbBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The array size of 11 is one more than the highest index, 10.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, null, viewIndexes));
    }

    private UsbBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 8, the circularProgress view, becomes progressBar and therefore copyProgress, and
        // slot 9, okButton, becomes closeButton. The local field count of 1 matches the single
        // LiveData slot.
        super(bindingComponent, root, 1
                , (Guideline) bindings[4]
                , (Guideline) bindings[3]
                , (ProgressBar) bindings[8]
                , (ConstraintLayout) bindings[0]
                , (ImageView) bindings[7]
                , (Guideline) bindings[5]
                , (TextView) bindings[1]
                , (MaterialButton) bindings[9]
                , (Guideline) bindings[6]
                , (Guideline) bindings[2]
                , (TextView) bindings[10]
        );

        this.rootLayout.setTag(null);
        this.mainTextView.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            this.dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        UsbViewModel _viewModel = mViewModel;
        String viewModelMainTextGetValue = null;
        // Mask 0x7 covers all three bits, so any pending change re-reads and re-applies the text.
        // Example: setViewModel(null) leaves 0x2, slot 0 is registered with null, and the text is
        // set to null.
        long mainTextDirty = dirtyFlags & 0x7L;

        if (mainTextDirty != 0L) {
                LiveData<String> viewModelMainText;
                if (_viewModel != null) {
                    viewModelMainText = _viewModel.getMainText();
                } else {
                    viewModelMainText = null;
                }
                // Re-registering on each pass is what moves observation onto a new model's
                // LiveData.
                updateLiveDataRegistration(0, viewModelMainText);

                if (viewModelMainText != null) {
                    viewModelMainTextGetValue = viewModelMainText.getValue();
                }
        }
        if (mainTextDirty != 0L) {
            TextViewBindingAdapter.setText(this.mainTextView, viewModelMainTextGetValue);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first pass, since the constructor sets 0x4.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object variable, int bindingUpdated) {
        switch (localFieldId) {
        case 0 :
            // Slot 0 is the only registered slot, so every other id returns false.
            return onChangeViewModelMainText((LiveData<String>) variable, bindingUpdated);
        }
        return false;
    }
    private boolean onChangeViewModelMainText(LiveData<String> ViewModelMainText, int fieldId) {
        // Only field id 0 marks the text dirty; returning true reports that the binding needs a
        // rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigned rather than ORed, since 0x4 on its own already passes the 0x7 mask.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other id returns false, and a value that is not a UsbViewModel makes the cast throw.
        if (com.solmelia.eru.BR.viewModel == variableId) {
            setViewModel((UsbViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(UsbViewModel viewModel) {
        // Bit 0x2 makes the next pass fetch mainText from this model and move slot 0 onto it;
        // notifyPropertyChanged informs viewModel property callbacks before the rebind is
        // requested.
        this.mViewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.solmelia.eru.BR.viewModel);
        requestRebind();
    }
}
