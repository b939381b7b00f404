/*
 * Keeps the secret screen's views in step with a SecretViewModel: eight LiveData values drive two
 * switches, four button labels, the results text and a progress bar, and seven buttons forward
 * clicks to view model methods. Each LiveData has its own dirty bit, 0x1 to 0x80, matching local
 * field slots 0 to 7; 0x100 marks a new view model and 0x200 an initial or full rebind. Change
 * handlers and setters only set bits under the lock and request a rebind. executeBindings then
 * consumes the bits, re-registers observers and writes only the views whose bits are set.
 */
package app.databinding;

import androidx.databinding.ViewDataBinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.google.android.material.button.MaterialButton;
import com.solmelia.eru.generated.callback.OnClickListener;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.solmelia.eru.R;
import com.solmelia.eru.viewmodel.SecretViewModel;

import listeners.BindingChangeCallback;
import listeners.BindingPropertyListener;

public class SecretBindingImpl extends SecretBinding implements OnClickListener.Listener {

    /**
     * The guideline and scroll view have no binding expression and take slots 13 and 14 of the
     * fifteen-element array; slots 0 to 12 are the root and the bound views.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.centerGuideline, 13);
        sViewsWithIds.put(R.id.resultsScroll, 14);
    }
    /**
     * Click fields are final and assigned in the constructor, but they are attached to buttons
     * only on a pass carrying 0x200.
     */
    public final View.OnClickListener apiClickListener;
    public final View.OnClickListener displayFlagsClickListener;
    public final View.OnClickListener automaticUpgradeClickListener;
    public final View.OnClickListener previewClickListener;
    public final View.OnClickListener sendLdClickListener;
    public final View.OnClickListener displaySettingsClickListener;
    public final View.OnClickListener usbRestrictionClickListener;
    /**
     * The two inverse listeners reach the switches through
     * CompoundButtonBindingAdapter.setListeners on the 0x200 pass.
     */
    public InverseBindingListener automaticUpgradeListener = new BindingPropertyListener(this);
    public InverseBindingListener usbRestrictionListener = new BindingChangeCallback(this);

    public SecretBindingImpl(@androidx.annotation.Nullable DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // The slot count 15 must exceed the highest index used, 14.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, null, sViewsWithIds));
    }
    private SecretBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 8 reserves one local field slot per observed LiveData, the ids 0 to 7 shared by
        // updateLiveDataRegistration and onFieldChange.
        super(bindingComponent, root, 8
            , (MaterialButton) bindings[2]
            , (Guideline) bindings[13]
            , (ConstraintLayout) bindings[0]
            , (SwitchMaterial) bindings[9]
            , (MaterialButton) bindings[6]
            , (SwitchMaterial) bindings[10]
            , (ProgressBar) bindings[12]
            , (MaterialButton) bindings[7]
            , (MaterialButton) bindings[5]
            , (ScrollView) bindings[14]
            , (TextView) bindings[11]
            , (MaterialButton) bindings[3]
            , (MaterialButton) bindings[1]
            , (MaterialButton) bindings[8]
            , (MaterialButton) bindings[4]
            );
        this.automaticUpgradeButton.setTag(null);
        this.rootLayout.setTag(null);
        this.automaticUpgradeSwitch.setTag(null);
        this.displayFlagsButton.setTag(null);
        this.usbRestrictionSwitch.setTag(null);
        this.progressBar.setTag(null);
        this.logcatButton.setTag(null);
        this.previewButton.setTag(null);
        this.resultsText.setTag(null);
        this.apiButton.setTag(null);
        this.sendLdButton.setTag(null);
        this.displaySettingsButton.setTag(null);
        this.usbRestrictionButton.setTag(null);
        // Storing the binding on the root under R.id.dataBinding lets it be found again from the
        // view.
        root.setTag(R.id.dataBinding, this);
        // each listener reports its id back through onClick
        apiClickListener = new OnClickListener(this, 3);
        displayFlagsClickListener = new OnClickListener(this, 6);
        automaticUpgradeClickListener = new OnClickListener(this, 2);
        previewClickListener = new OnClickListener(this, 5);
        sendLdClickListener = new OnClickListener(this, 1);
        displaySettingsClickListener = new OnClickListener(this, 7);
        usbRestrictionClickListener = new OnClickListener(this, 4);
        synchronized(this) {
                // 0x200 alone gives a complete first pass, because every value block's mask also
                // includes it.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is unconsumed, including one set by a LiveData change since the
            // last pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration, so each case casts to the
        // LiveData type registered there; an unknown slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelAutomaticUpgradeEnabledText((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelLogcatText((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelLauncherIsDebug((androidx.lifecycle.MediatorLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModelResults((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelPreviewsLoading((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onChangeViewModelUsbUpdatingText((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeViewModelUseUpdateFallback((androidx.lifecycle.MediatorLiveData<java.lang.Boolean>) object, fieldId);
            case 7 :
                return onChangeViewModelUsingApiText((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelAutomaticUpgradeEnabledText(androidx.lifecycle.LiveData<java.lang.String> ViewModelAutomaticUpgradeEnabledText, int fieldId) {
        // Only fieldId 0 sets bit 0x1 and returns true, which makes the base class request a
        // rebind; any other id leaves the flags untouched.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLogcatText(androidx.lifecycle.LiveData<java.lang.String> ViewModelLogcatText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLauncherIsDebug(androidx.lifecycle.MediatorLiveData<java.lang.Boolean> ViewModelLauncherIsDebug, int fieldId) {
        // Sets 0x4; by the masks below this bit drives only usbRestrictionSwitch's checked state.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelResults(androidx.lifecycle.LiveData<java.lang.String> ViewModelResults, int fieldId) {
        // Sets 0x8, which next pass refreshes only resultsText, since 0x8 appears in no narrower
        // mask other than 0x308.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPreviewsLoading(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelPreviewsLoading, int fieldId) {
        // Sets 0x10, which affects only the progress bar's visibility.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelUsbUpdatingText(androidx.lifecycle.LiveData<java.lang.String> ViewModelUsbUpdatingText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelUseUpdateFallback(androidx.lifecycle.MediatorLiveData<java.lang.Boolean> ViewModelUseUpdateFallback, int fieldId) {
        // Sets 0x40; by the masks below this bit drives only automaticUpgradeSwitch's checked
        // state.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelUsingApiText(androidx.lifecycle.LiveData<java.lang.String> ViewModelUsingApiText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means changes arriving during the pass set new
            // bits and trigger another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SecretViewModel viewModel = mViewModel;
        // A view is only written when its value block ran in this same pass, so the default
        // visibility of 0 never reaches the progress bar.
        java.lang.String automaticUpgradeEnabledTextValue = null;
        java.lang.String logcatTextValue = null;
        boolean launcherIsDebugValue = false;
        java.lang.String resultsValue = null;
        int previewsLoadingVisibility = 0;
        java.lang.String usbUpdatingTextValue = null;
        boolean useUpdateFallbackValue = false;
        java.lang.String usingApiTextValue = null;

        // 0x3ff covers every bit from 0x1 to 0x200, so any pending change enters this section.
        if ((dirtyFlags & 0x3ffL) != 0) {
            // Each block's mask is its own bit plus 0x100 and 0x200, so it runs when its LiveData
            // changed, the model was replaced, or a full rebind was asked for.
            if ((dirtyFlags & 0x301L) != 0) {
                    LiveData<String> automaticUpgradeEnabledText = null;
                    if (viewModel != null) {
                        automaticUpgradeEnabledText = viewModel.getAutomaticUpgradeEnabledText();
                    }
                    // Registering slot 0 swaps observation to the current LiveData and drops the
                    // earlier one, or stops observing when it is null; later changes return
                    // through onFieldChange case 0.
                    updateLiveDataRegistration(0, automaticUpgradeEnabledText);

                    if (automaticUpgradeEnabledText != null) {
                        automaticUpgradeEnabledTextValue = automaticUpgradeEnabledText.getValue();
                    }
            }
            if ((dirtyFlags & 0x302L) != 0) {
                    LiveData<String> logcatText = null;
                    if (viewModel != null) {
                        logcatText = viewModel.getLogcatText();
                    }
                    updateLiveDataRegistration(1, logcatText);

                    if (logcatText != null) {
                        logcatTextValue = logcatText.getValue();
                    }
            }
            if ((dirtyFlags & 0x304L) != 0) {
                    LiveData<Boolean> launcherIsDebug = null;
                    if (viewModel != null) {
                        launcherIsDebug = viewModel.getLauncherIsDebug();
                    }
                    updateLiveDataRegistration(2, launcherIsDebug);

                    // safeUnbox turns a null Boolean into false, so a missing model or unset value
                    // leaves the switch unchecked.
                    launcherIsDebugValue = ViewDataBinding.safeUnbox(launcherIsDebug != null ? launcherIsDebug.getValue() : null);
            }
            if ((dirtyFlags & 0x308L) != 0) {
                    LiveData<String> results = null;
                    if (viewModel != null) {
                        results = viewModel.getResults();
                    }
                    updateLiveDataRegistration(3, results);

                    if (results != null) {
                        resultsValue = results.getValue();
                    }
            }
            if ((dirtyFlags & 0x310L) != 0) {
                    LiveData<Boolean> previewsLoading = null;
                    if (viewModel != null) {
                        previewsLoading = viewModel.getPreviewsLoading();
                    }
                    updateLiveDataRegistration(4, previewsLoading);

                    boolean previewsLoadingValue = ViewDataBinding.safeUnbox(previewsLoading != null ? previewsLoading.getValue() : null);
                if((dirtyFlags & 0x310L) != 0) {
                    if(previewsLoadingValue) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }

                    // Example: a value of true gives VISIBLE; false or null gives GONE, so the bar
                    // takes no layout space while idle.
                    previewsLoadingVisibility = ((previewsLoadingValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x320L) != 0) {
                    LiveData<String> usbUpdatingText = null;
                    if (viewModel != null) {
                        usbUpdatingText = viewModel.getUsbUpdatingText();
                    }
                    updateLiveDataRegistration(5, usbUpdatingText);

                    if (usbUpdatingText != null) {
                        usbUpdatingTextValue = usbUpdatingText.getValue();
                    }
            }
            if ((dirtyFlags & 0x340L) != 0) {
                    LiveData<Boolean> useUpdateFallback = null;
                    if (viewModel != null) {
                        useUpdateFallback = viewModel.getUseUpdateFallback();
                    }
                    updateLiveDataRegistration(6, useUpdateFallback);

                    useUpdateFallbackValue = ViewDataBinding.safeUnbox(useUpdateFallback != null ? useUpdateFallback.getValue() : null);
            }
            if ((dirtyFlags & 0x380L) != 0) {
                    LiveData<String> usingApiText = null;
                    if (viewModel != null) {
                        usingApiText = viewModel.getUsingApiText();
                    }
                    updateLiveDataRegistration(7, usingApiText);

                    if (usingApiText != null) {
                        usingApiTextValue = usingApiText.getValue();
                    }
            }
        }
        // Listeners are attached only on the 0x200 pass, from the constructor or invalidateAll;
        // setViewModel alone does not reattach them.
        if ((dirtyFlags & 0x200L) != 0) {
            this.automaticUpgradeButton.setOnClickListener(automaticUpgradeClickListener);
            // If a listener field has been set to null, the switch's checked-change listener is
            // removed instead.
            if (automaticUpgradeListener == null) {
                this.automaticUpgradeSwitch.setOnCheckedChangeListener(null);
            } else {
                androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.automaticUpgradeSwitch, null, automaticUpgradeListener);
            }
            this.displayFlagsButton.setOnClickListener(displayFlagsClickListener);
            if (usbRestrictionListener == null) {
                this.usbRestrictionSwitch.setOnCheckedChangeListener(null);
            } else {
                androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.usbRestrictionSwitch, null, usbRestrictionListener);
            }
            this.previewButton.setOnClickListener(previewClickListener);
            this.apiButton.setOnClickListener(apiClickListener);
            this.sendLdButton.setOnClickListener(sendLdClickListener);
            this.displaySettingsButton.setOnClickListener(displaySettingsClickListener);
            this.usbRestrictionButton.setOnClickListener(usbRestrictionClickListener);
        }
        // Setter masks repeat the getter masks, so each view receives a value computed in this
        // pass, never a stale default.
        if ((dirtyFlags & 0x301L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.automaticUpgradeButton, automaticUpgradeEnabledTextValue);
        }
        if ((dirtyFlags & 0x340L) != 0) {
            // automaticUpgradeSwitch follows useUpdateFallback (mask 0x340), while
            // usbRestrictionSwitch below follows launcherIsDebug (mask 0x304).
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.automaticUpgradeSwitch, useUpdateFallbackValue);
        }
        if ((dirtyFlags & 0x304L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.usbRestrictionSwitch, launcherIsDebugValue);
        }
        if ((dirtyFlags & 0x310L) != 0) {
            this.progressBar.setVisibility(previewsLoadingVisibility);
        }
        if ((dirtyFlags & 0x302L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.logcatButton, logcatTextValue);
        }
        if ((dirtyFlags & 0x308L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.resultsText, resultsValue);
        }
        if ((dirtyFlags & 0x380L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.apiButton, usingApiTextValue);
        }
        if ((dirtyFlags & 0x320L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.usbRestrictionButton, usbUpdatingTextValue);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View view) {
        SecretViewModel viewModel;
        boolean viewModelNotNull = false;

        switch(sourceId) {
            case 7: {
                viewModel = mViewModel;
                viewModelNotNull = (viewModel) != (null);
                if (viewModelNotNull) {
                    viewModel.displaySettings();
                }
                break;
            }
            case 6: {
                viewModel = mViewModel;
                viewModelNotNull = (viewModel) != (null);
                if (viewModelNotNull) {
                    viewModel.displayFlags();
                }
                break;
            }
            case 5: {
                viewModel = mViewModel;
                viewModelNotNull = (viewModel) != (null);
                if (viewModelNotNull) {
                    viewModel.previewUpdates();
                }
                break;
            }
            case 4: {
                viewModel = mViewModel;
                viewModelNotNull = (viewModel) != (null);
                if (viewModelNotNull) {
                    viewModel.toggleUsbUpdatingRestriction();
                }
                break;
            }
            case 3: {
                viewModel = mViewModel;
                viewModelNotNull = (viewModel) != (null);
                if (viewModelNotNull) {
                    viewModel.toggleApi();
                }
                break;
            }
            case 2: {
                viewModel = mViewModel;
                viewModelNotNull = (viewModel) != (null);
                if (viewModelNotNull) {
                    viewModel.toggleAutomaticUpgrade();
                }
                break;
            }
            case 1: {
                viewModel = mViewModel;
                viewModelNotNull = (viewModel) != (null);
                if (viewModelNotNull) {
                    viewModel.sendLdAttributes();
                }
                break;
            }
        }
    }
    // dirty flag: bits 0x1-0x80 track the observed LiveData fields, 0x200 requests the initial listener binding
    public long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning instead of OR-ing discards pending bits, which loses nothing because 0x200
            // is in every mask.
            mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only the viewModel id is handled; a value of the wrong type fails the cast, and false
        // reports any other id as unknown.
        if (com.solmelia.eru.BR.viewModel == variableId) {
            setViewModel((SecretViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(SecretViewModel viewModel) {
        // 0x100 makes the next pass fetch and re-register all eight LiveData from the new model,
        // replacing observers on the old one.
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x100L;
        }
        // Callbacks registered on this binding learn that its viewModel property changed before
        // the rebind runs.
        notifyPropertyChanged(com.solmelia.eru.BR.viewModel);
        requestRebind();
    }
}
