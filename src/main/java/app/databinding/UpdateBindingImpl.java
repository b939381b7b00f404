/*
 * Keeps the update screen's views in step with an UpdateViewModel through a set of dirty bits.
 * Each observed LiveData owns one local slot, 0 to 7, and one flag bit. A change reported to
 * onFieldChange sets that bit, setViewModel adds 0x100, and invalidateAll sets 0x200, with those
 * last two then requesting a rebind. executeBindings takes and clears the flags under the object
 * lock, re-reads only the values whose mask is hit, and re-registers the matching LiveData in its
 * slot. It then writes to a view only where the same mask matches, so every read of the flags is
 * synchronized on the binding itself.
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
import com.solmelia.eru.viewmodel.UpdateViewModel;

import androidx.databinding.adapters.TextViewBindingAdapter;

public class UpdateBindingImpl extends UpdateBinding {

    /**
     * Maps the ids of views found without a binding tag to array slots 8 to 13 for mapBindings;
     * the tagged views fill slots 0 to 7, as the constructor's casts show.
     */
    public static final SparseIntArray viewIndexes = new SparseIntArray();
    static {
        viewIndexes.put(R.id.topGuideline, 8);
        viewIndexes.put(R.id.centerGuideline, 9);
        viewIndexes.put(R.id.bottomGuideline, 10);
        viewIndexes.put(R.id.leftGuideline, 11);
        viewIndexes.put(R.id.rightGuideline, 12);
        viewIndexes.put(R.id.ifitImage, 13);
    }
    /**
     * Pending-change bits: 0x1 to 0x80 are the eight LiveData slots in onFieldChange order, 0x100
     * marks a new view model and 0x200 asks for every value. Starting at -1 sets every bit; the
     * constructor replaces that with 0x200.
     */
    public long dirtyFlags = -1L;

    public UpdateBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Walks the layout once and collects 14 views into one array, indexed by binding tag or by
        // viewIndexes.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, null, viewIndexes));
    }

    private UpdateBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 8 is the number of local observation slots, one per LiveData registered in
        // executeBindings; each cast must match the index its view was stored under.
        super(bindingComponent, root, 8,
                (Guideline) bindings[10],
                (Guideline) bindings[9],
                (ProgressBar) bindings[4],
                (ConstraintLayout) bindings[0],
                (ImageView) bindings[13],
                (Guideline) bindings[11],
                (TextView) bindings[2],
                (MaterialButton) bindings[6],
                (ProgressBar) bindings[1],
                (MaterialButton) bindings[5],
                (Guideline) bindings[12],
                (TextView) bindings[3],
                (Guideline) bindings[8],
                (TextView) bindings[7]);

        // The tags were only needed to find these views during mapBindings; clearing them leaves
        // each view's tag unset.
        this.circularProgress.setTag(null);
        this.container.setTag(null);
        this.mainText.setTag(null);
        this.okButton.setTag(null);
        this.downloadProgress.setTag(null);
        this.restartButton.setTag(null);
        this.subText.setTag(null);
        this.testText.setTag(null);
        // Stores this binding on the root view under R.id.dataBinding, so code that holds only the
        // root can look the binding up.
        root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // 0x200 lies inside every mask in executeBindings, so the first pass reads and applies
            // every value.
            this.dirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Copy and clear in one locked step: a LiveData change arriving while the views are being
        // written sets its bit again and gets its own pass instead of being wiped out.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Read once into a local so every branch uses the same model; a null view model yields
        // null texts and false or 0 for the other values.
        UpdateViewModel _viewModel = mViewModel;
        String subTextValue;
        int progressBarVisibility;
        int circularProgressVisibility;
        int testTextVisibility;
        String okButtonText;
        int okButtonVisibility;
        int progressValue;
        String resultsValue;
        String mainTextValue;
        int restartButtonVisibility;

        // Only the values whose dirty bits are set are read again.
        if ((0x3ffL & dirtyFlags) != 0L) {
            // Mask 0x301 is the slot bit 0x1 plus the view-model and all-values bits; each
            // LiveData block below has this shape with its own bit. Example: a subText change
            // alone leaves flags at 0x1, so only this block and the subText write near the end
            // run.
            if ((dirtyFlags & 0x301L) != 0L) {
                LiveData<String> viewModelSubText;
                if (_viewModel != null) {
                    viewModelSubText = _viewModel.getSubText();
                } else {
                    viewModelSubText = null;
                }
                // Points slot 0 at the current LiveData so that its later changes reach
                // onFieldChange with id 0; because this runs whenever the block runs, a newly set
                // model's LiveData is picked up here.
                updateLiveDataRegistration(0, viewModelSubText);
                if (viewModelSubText != null) {
                    subTextValue = viewModelSubText.getValue();
                } else {
                    subTextValue = null;
                }
            } else {
                subTextValue = null;
            }

            long showProgressBarDirty = dirtyFlags & 0x302L;
            if (showProgressBarDirty != 0L) {
                LiveData<Boolean> viewModelShowProgressBar;
                if (_viewModel != null) {
                    viewModelShowProgressBar = _viewModel.getShowProgressBar();
                } else {
                    viewModelShowProgressBar = null;
                }
                updateLiveDataRegistration(1, viewModelShowProgressBar);
                // safeUnbox turns a null Boolean into false, so an unset or missing value hides
                // the bar.
                boolean showProgressBar = ViewDataBinding.safeUnbox(
                        viewModelShowProgressBar != null ? viewModelShowProgressBar.getValue() : null);
                if (showProgressBarDirty != 0L) {
                    dirtyFlags |= showProgressBar ? 2048L : 1024L;
                }
                // 8 and 0 are View.GONE and View.VISIBLE.
                if (!showProgressBar) {
                    progressBarVisibility = 8;
                } else {
                    progressBarVisibility = 0;
                }
            } else {
                // This default is never applied: the visibility write below tests the same 0x302
                // mask that skipped this block.
                progressBarVisibility = 0;
            }

            long showProgressCircleDirty = dirtyFlags & 0x304L;
            if (showProgressCircleDirty != 0L) {
                LiveData<Boolean> viewModelShowProgressCircle;
                if (_viewModel != null) {
                    viewModelShowProgressCircle = _viewModel.getShowProgressCircle();
                } else {
                    viewModelShowProgressCircle = null;
                }
                updateLiveDataRegistration(2, viewModelShowProgressCircle);
                boolean showProgressCircle = ViewDataBinding.safeUnbox(
                        viewModelShowProgressCircle != null ? viewModelShowProgressCircle.getValue() : null);
                if (showProgressCircleDirty != 0L) {
                    dirtyFlags |= showProgressCircle ? 2097152L : 1048576L;
                }
                if (!showProgressCircle) {
                    circularProgressVisibility = 8;
                } else {
                    circularProgressVisibility = 0;
                }
            } else {
                circularProgressVisibility = 0;
            }

            if ((dirtyFlags & 0x308L) != 0L) {
                LiveData<String> viewModelResults;
                if (_viewModel != null) {
                    viewModelResults = _viewModel.getResults();
                } else {
                    viewModelResults = null;
                }
                updateLiveDataRegistration(3, viewModelResults);
                if (viewModelResults != null) {
                    resultsValue = viewModelResults.getValue();
                } else {
                    resultsValue = null;
                }
            } else {
                resultsValue = null;
            }

            long isTestDirty = dirtyFlags & 0x300L;
            // isTest is a plain getter, not a LiveData, so it has no slot; mask 0x300 re-reads it
            // only on a new view model or a full pass, and a later change in its result is not
            // shown until then.
            if (isTestDirty != 0L) {
                boolean isTest;
                if (_viewModel != null) {
                    isTest = _viewModel.isTest();
                } else {
                    isTest = false;
                }
                if (isTestDirty != 0L) {
                    dirtyFlags |= isTest ? 131072L : 65536L;
                }
                // With no view model isTest is false, so the test text is hidden.
                if (!isTest) {
                    testTextVisibility = 8;
                } else {
                    testTextVisibility = 0;
                }
            } else {
                testTextVisibility = 0;
            }

            if ((dirtyFlags & 0x310L) != 0L) {
                LiveData<String> viewModelMainText;
                if (_viewModel != null) {
                    viewModelMainText = _viewModel.getMainText();
                } else {
                    viewModelMainText = null;
                }
                updateLiveDataRegistration(4, viewModelMainText);
                if (viewModelMainText != null) {
                    mainTextValue = viewModelMainText.getValue();
                } else {
                    mainTextValue = null;
                }
            } else {
                mainTextValue = null;
            }

            long closeableDirty = dirtyFlags & 0x320L;
            if (closeableDirty != 0L) {
                LiveData<Boolean> viewModelCloseable;
                if (_viewModel != null) {
                    viewModelCloseable = _viewModel.getCloseable();
                } else {
                    viewModelCloseable = null;
                }
                updateLiveDataRegistration(5, viewModelCloseable);
                boolean closeable = ViewDataBinding.safeUnbox(
                        viewModelCloseable != null ? viewModelCloseable.getValue() : null);
                if (closeableDirty != 0L) {
                    long visibilityFlags;
                    long textFlag;
                    if (closeable) {
                        visibilityFlags = dirtyFlags | 0x2000L;
                        textFlag = 524288L;
                    } else {
                        visibilityFlags = dirtyFlags | 0x1000L;
                        textFlag = 262144L;
                    }
                    dirtyFlags = visibilityFlags | textFlag;
                }
                // The label comes from the button's own resources: R.string.close when closeable,
                // otherwise R.string.ok. When closeable is false the button is also GONE, so the
                // ok label is set on a hidden button.
                okButtonText = this.okButton.getResources().getString(closeable ? R.string.close : R.string.ok);
                if (!closeable) {
                    okButtonVisibility = 8;
                } else {
                    okButtonVisibility = 0;
                }
            } else {
                okButtonText = null;
                okButtonVisibility = 0;
            }

            if ((dirtyFlags & 0x340L) != 0L) {
                LiveData<Integer> viewModelProgress;
                if (_viewModel != null) {
                    viewModelProgress = _viewModel.getProgress();
                } else {
                    viewModelProgress = null;
                }
                updateLiveDataRegistration(6, viewModelProgress);
                // A null Integer unboxes to 0, so the bar reads empty while no progress value is
                // set.
                progressValue = ViewDataBinding.safeUnbox(
                        viewModelProgress != null ? viewModelProgress.getValue() : null);
            } else {
                progressValue = 0;
            }

            long canRetryDirty = dirtyFlags & 0x380L;
            if (canRetryDirty != 0L) {
                LiveData<Boolean> viewModelCanRetry;
                if (_viewModel != null) {
                    viewModelCanRetry = _viewModel.getCanRetry();
                } else {
                    viewModelCanRetry = null;
                }
                updateLiveDataRegistration(7, viewModelCanRetry);
                boolean canRetry = ViewDataBinding.safeUnbox(
                        viewModelCanRetry != null ? viewModelCanRetry.getValue() : null);
                if (canRetryDirty != 0L) {
                    dirtyFlags |= canRetry ? 32768L : 16384L;
                }
                // Visible only while retry is allowed; a null value counts as false.
                restartButtonVisibility = canRetry ? 0 : 8;
            } else {
                restartButtonVisibility = 0;
            }
        } else {
            // No relevant bit is set. These defaults satisfy Java's definite-assignment rule and
            // are never written, since every apply step below tests a mask inside 0x3ff.
            restartButtonVisibility = 0;
            resultsValue = null;
            subTextValue = null;
            progressBarVisibility = 0;
            circularProgressVisibility = 0;
            mainTextValue = null;
            okButtonText = null;
            okButtonVisibility = 0;
            progressValue = 0;
            testTextVisibility = 0;
        }

        // Apply phase: each write repeats its value's mask, so a view is touched only when its
        // input was re-read. Example: flags 0x40 from a progress change pass only the 0x340 test,
        // so only setProgress runs.
        if ((dirtyFlags & 0x304L) != 0L) {
            this.circularProgress.setVisibility(circularProgressVisibility);
        }
        if ((dirtyFlags & 0x310L) != 0L) {
            TextViewBindingAdapter.setText(this.mainText, mainTextValue);
        }
        if ((dirtyFlags & 0x320L) != 0L) {
            this.okButton.setVisibility(okButtonVisibility);
            TextViewBindingAdapter.setText(this.okButton, okButtonText);
        }
        if ((0x340L & dirtyFlags) != 0L) {
            this.downloadProgress.setProgress(progressValue);
        }
        // The download bar gets two separate writes: its progress on 0x340 and its visibility on
        // 0x302, each from its own LiveData.
        if ((dirtyFlags & 0x302L) != 0L) {
            this.downloadProgress.setVisibility(progressBarVisibility);
        }
        if ((0x380L & dirtyFlags) != 0L) {
            this.restartButton.setVisibility(restartButtonVisibility);
        }
        if ((dirtyFlags & 0x301L) != 0L) {
            TextViewBindingAdapter.setText(this.subText, subTextValue);
        }
        if ((0x308L & dirtyFlags) != 0L) {
            TextViewBindingAdapter.setText(this.testText, resultsValue);
        }
        // testText also takes two inputs: its text from results under 0x308 and its visibility
        // from isTest under 0x300.
        if ((dirtyFlags & 0x300L) != 0L) {
            this.testText.setVisibility(testTextVisibility);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts, so this returns true from construction until the first
            // executeBindings clears the flags.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object variable, int bindingUpdated) {
        // localFieldId is the slot passed to updateLiveDataRegistration, and each cast matches the
        // LiveData type registered in that slot; an unknown slot returns false.
        switch (localFieldId) {
        case 0 :
            return onChangeViewModelSubText((LiveData<String>) variable, bindingUpdated);
        case 1 :
            return onChangeViewModelShowProgressBar((LiveData<Boolean>) variable, bindingUpdated);
        case 2 :
            return onChangeViewModelShowProgressCircle((LiveData<Boolean>) variable, bindingUpdated);
        case 3 :
            return onChangeViewModelResults((LiveData<String>) variable, bindingUpdated);
        case 4 :
            return onChangeViewModelMainText((LiveData<String>) variable, bindingUpdated);
        case 5 :
            return onChangeViewModelCloseable((LiveData<Boolean>) variable, bindingUpdated);
        case 6 :
            return onChangeViewModelProgress((LiveData<Integer>) variable, bindingUpdated);
        case 7 :
            return onChangeViewModelCanRetry((LiveData<Boolean>) variable, bindingUpdated);
        }
        return false;
    }
    /**
     * Only field id 0, the id reported for a LiveData change, sets bit 0x1 and returns true to
     * mark the binding dirty; any other id returns false and leaves the flags untouched.
     */
    private boolean onChangeViewModelSubText(LiveData<String> ViewModelSubText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShowProgressBar(LiveData<Boolean> ViewModelShowProgressBar, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShowProgressCircle(LiveData<Boolean> ViewModelShowProgressCircle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelResults(LiveData<String> ViewModelResults, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMainText(LiveData<String> ViewModelMainText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCloseable(LiveData<Boolean> ViewModelCloseable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelProgress(LiveData<Integer> ViewModelProgress, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Every slot handler has this shape with bit 1 << slot, so canRetry in slot 7 sets 0x80.
     */
    private boolean onChangeViewModelCanRetry(LiveData<Boolean> ViewModelCanRetry, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 0x200 lies in every mask, so any other pending bit would
            // add nothing.
            dirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only the viewModel id is accepted and any other id returns false; a variable of the
        // wrong type makes the cast throw ClassCastException.
        if (com.solmelia.eru.BR.viewModel == variableId) {
            setViewModel((UpdateViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(UpdateViewModel viewModel) {
        // Bit 0x100 makes the next pass re-read every LiveData from this model and move each
        // slot's registration onto it.
        this.mViewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x100L;
        }
        // notifyPropertyChanged informs callbacks watching this binding's viewModel property;
        // requestRebind then schedules executeBindings.
        notifyPropertyChanged(com.solmelia.eru.BR.viewModel);
        requestRebind();
    }
}
