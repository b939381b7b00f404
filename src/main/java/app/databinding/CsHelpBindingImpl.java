/*
 * Keeps the help screen's views in step with CsHelpViewModel by tracking what changed in a bit
 * mask and applying only the affected views. setViewModel, invalidateAll and LiveData change
 * notifications (through onFieldChange) each OR bits into mDirtyFlags under the object's lock and
 * ask for a rebind; executeBindings later takes and clears the mask, re-reads the view model for
 * each dirty group, re-registers the seven LiveData observers and pushes values to the views.
 * Three click listeners created in the constructor route button presses into
 * _internalCallbackOnClick, which calls the matching view-model action. A null view model is
 * tolerated: views fall back to false, 0 or null and clicks do nothing.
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
import androidx.lifecycle.LiveData;

import com.google.android.material.button.MaterialButton;
import com.solmelia.eru.generated.callback.OnClickListener;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.solmelia.eru.R;
import com.solmelia.eru.viewmodel.CsHelpViewModel;

import androidx.databinding.adapters.TextViewBindingAdapter;

import androidx.databinding.adapters.CompoundButtonBindingAdapter;

public class CsHelpBindingImpl extends CsHelpBinding implements OnClickListener.Listener {
   /**
    * Ids of views with no binding expression, mapped to slots 13 to 15 of the array mapBindings
    * fills; the bound views take slots 0 to 12 from their layout tags.
    */
   public static final SparseIntArray sViewsWithIds = new SparseIntArray();
   // Bits 0-6: the view model's LiveData fields; bit 8: initial bind
   public long mDirtyFlags = -1L;
   /**
    * Each listener carries the id that _internalCallbackOnClick switches on: mCallback5 is 1
    * (reinstallWolfButton), mCallback6 is 2 (reinstallLauncherButton) and mCallback7 is 3
    * (resetEruButton).
    */
   public final View.OnClickListener mCallback6;
   public final View.OnClickListener mCallback5;
   public final View.OnClickListener mCallback7;

   static {
      sViewsWithIds.put(R.id.buttonsScrollView, 13);
      sViewsWithIds.put(R.id.centerGuideline, 14);
      sViewsWithIds.put(R.id.centerGuideline2, 15);
   }

   public CsHelpBindingImpl(DataBindingComponent bindingComponent, View root) {
      // Sixteen slots cover the thirteen bound views plus the scroll view and two guidelines
      // listed in sViewsWithIds.
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, null, sViewsWithIds));
   }

   private CsHelpBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // Seven observed fields, matching slots 0 to 6 used by updateLiveDataRegistration() and i().
      super(bindingComponent, root, 7, (SwitchMaterial) bindings[7], (MaterialButton) bindings[4], (ScrollView) bindings[13], (Guideline) bindings[14], (Guideline) bindings[15], (ConstraintLayout) bindings[0], (MaterialButton) bindings[8], (ProgressBar) bindings[12], (ProgressBar) bindings[11], (MaterialButton) bindings[2], (MaterialButton) bindings[1], (MaterialButton) bindings[3], (TextView) bindings[10], (MaterialButton) bindings[6], (MaterialButton) bindings[9], (MaterialButton) bindings[5]);
      // Clears the layout tags by which mapBindings found the bound views, leaving those tags free
      // for other use.
      this.useAutomaticDateTimeSwitch.setTag((Object)null);
      this.standaloneButton.setTag((Object)null);
      this.rootLayout.setTag((Object)null);
      this.setDateButton.setTag((Object)null);
      this.loadingSpinner.setTag((Object)null);
      this.downloadProgressBar.setTag((Object)null);
      this.reinstallLauncherButton.setTag((Object)null);
      this.reinstallWolfButton.setTag((Object)null);
      this.resetEruButton.setTag((Object)null);
      this.resultsText.setTag((Object)null);
      this.firmwareButton.setTag((Object)null);
      this.setTimeButton.setTag((Object)null);
      this.tunerButton.setTag((Object)null);
      // Lets DataBindingUtil.getBinding(root) find this binding from its root view.
      root.setTag(R.id.dataBinding, this);
      this.mCallback6 = new OnClickListener(this, 2);
      this.mCallback5 = new OnClickListener(this, 1);
      this.mCallback7 = new OnClickListener(this, 3);
      // Only bit 256 is set, and every mask tested in executeBindings includes it, so the first
      // pass fills every view and attaches the click listeners.
      synchronized (this) {
         this.mDirtyFlags = 256L;
      }
      requestRebind();
   }

   /**
    * Runs the view-model action for the button whose listener id arrives; ids other than 1, 2 or 3
    * and a null viewModel do nothing. The model is read at click time, so replacing it later needs
    * no new listeners.
    */
   @Override
   public final void _internalCallbackOnClick(int sourceId, View view) {
      boolean hasViewModel;
      if (sourceId != 1) {
         if (sourceId != 2) {
            if (sourceId == 3) {
               CsHelpViewModel resetModel = this.viewModel;
               if (resetModel != null) {
                  hasViewModel = true;
               } else {
                  hasViewModel = false;
               }

               if (hasViewModel) {
                  resetModel.resetEru();
               }
            }
         } else {
            CsHelpViewModel launcherModel = this.viewModel;
            if (launcherModel != null) {
               hasViewModel = true;
            } else {
               hasViewModel = false;
            }

            if (hasViewModel) {
               launcherModel.reinstallLauncher();
            }
         }
      } else {
         CsHelpViewModel wolfModel = this.viewModel;
         if (wolfModel != null) {
            hasViewModel = true;
         } else {
            hasViewModel = false;
         }

         if (hasViewModel) {
            wolfModel.reinstallWolf();
         }
      }

   }

   /**
    * Each mask pairs one LiveData bit with the view-model bit 128 and the full-rebind bit 256: 385
    * is bit 0 plus 384, 386 is bit 1 plus 384, up to 448 for bit 6. So a LiveData change touches
    * only its own views while a new model or invalidateAll touches all of them. Example: a results
    * change sets 2; only the 511 and 386 checks pass, so only resultsText is rewritten.
    */
   @Override
   public void executeBindings() {
      long dirtyFlags;
      // Taking the mask and zeroing it under the lock means a change that lands during this pass
      // sets fresh bits and is applied on a later pass instead of being lost.
      synchronized (this) {
         dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }

      CsHelpViewModel viewModel = this.viewModel;
      int tunerVisibility;
      int downloadProgress;
      boolean buttonsEnabled;
      String results;
      int downloadProgressVisibility;
      boolean dateTimeButtonsEnabled;
      boolean useAutomaticDateTime;
      int loadingSpinnerVisibility;
      int standaloneVisibility;
      // 511 is all nine tracked bits; when none is set, every later check fails too and no view is
      // touched.
      if ((dirtyFlags & 511L) != 0L) {
         if ((dirtyFlags & 385L) != 0L) {
            LiveData<Boolean> dateTimeButtonsEnabledData;
            if (viewModel != null) {
               dateTimeButtonsEnabledData = viewModel.getDateTimeButtonsEnabled();
            } else {
               dateTimeButtonsEnabledData = null;
            }

            // Slot 0 must match the bit onFieldChange sets for localFieldId 0. Registering a null
            // LiveData, as when viewModel is null, drops the slot's observer.
            this.updateLiveDataRegistration(0, dateTimeButtonsEnabledData);
            // safeUnbox turns a missing or null value into false, so the date and time buttons
            // stay disabled until the LiveData holds true.
            dateTimeButtonsEnabled = ViewDataBinding.safeUnbox(dateTimeButtonsEnabledData != null ? dateTimeButtonsEnabledData.getValue() : null);
         } else {
            dateTimeButtonsEnabled = false;
         }

         if ((dirtyFlags & 386L) != 0L) {
            LiveData<String> resultsData;
            if (viewModel != null) {
               resultsData = viewModel.getResults();
            } else {
               resultsData = null;
            }

            this.updateLiveDataRegistration(1, resultsData);
            if (resultsData != null) {
               results = resultsData.getValue();
            } else {
               results = null;
            }
         } else {
            results = null;
         }

         long progressBarFlags = dirtyFlags & 388L;
         if (progressBarFlags != 0L) {
            LiveData<Boolean> progressBarData;
            if (viewModel != null) {
               progressBarData = viewModel.getProgressBar();
            } else {
               progressBarData = null;
            }

            this.updateLiveDataRegistration(2, progressBarData);
            boolean showProgressBar = ViewDataBinding.safeUnbox(progressBarData != null ? progressBarData.getValue() : null);
            if (progressBarFlags != 0L) {
               dirtyFlags |= showProgressBar ? 4096L : 2048L;
            }

            // 8 is View.GONE and 0 is View.VISIBLE: the download bar is hidden unless the
            // progress-bar LiveData is true.
            if (!showProgressBar) {
               downloadProgressVisibility = 8;
            } else {
               downloadProgressVisibility = 0;
            }
         } else {
            downloadProgressVisibility = 0;
         }

         // hasTvTuner and the standalone check are plain getters with no observer slot, so they
         // are read only under mask 384, when the view model is set or everything is invalidated;
         // later changes to them do not reach the views until one of those happens.
         long viewModelFlags = dirtyFlags & 384L;
         if (viewModelFlags != 0L) {
            boolean hasTvTuner;
            boolean standaloneOrFitpro2;
            if (viewModel != null) {
               hasTvTuner = viewModel.getHasTvTuner();
               standaloneOrFitpro2 = viewModel.isStandaloneOrFitpro2();
            } else {
               hasTvTuner = false;
               standaloneOrFitpro2 = false;
            }

            if (viewModelFlags != 0L) {
               dirtyFlags |= hasTvTuner ? 16384L : 8192L;
            }

            if ((dirtyFlags & 384L) != 0L) {
               dirtyFlags |= standaloneOrFitpro2 ? 1024L : 512L;
            }

            // The tuner button shows only when a tuner is reported, while the standalone button is
            // hidden when isStandaloneOrFitpro2 is true; with a null model the tuner button is
            // hidden and the standalone button shown.
            tunerVisibility = hasTvTuner ? 0 : 8;
            if (standaloneOrFitpro2) {
               standaloneVisibility = 8;
            } else {
               standaloneVisibility = 0;
            }
         } else {
            tunerVisibility = 0;
            standaloneVisibility = 0;
         }

         if ((dirtyFlags & 392L) != 0L) {
            LiveData<Integer> downloadProgressData;
            if (viewModel != null) {
               downloadProgressData = viewModel.getDownloadProgress();
            } else {
               downloadProgressData = null;
            }

            this.updateLiveDataRegistration(3, downloadProgressData);
            // A null progress value unboxes to 0, which resets the download bar.
            downloadProgress = ViewDataBinding.safeUnbox(downloadProgressData != null ? downloadProgressData.getValue() : null);
         } else {
            downloadProgress = 0;
         }

         long loadingSpinnerFlags = dirtyFlags & 400L;
         if (loadingSpinnerFlags != 0L) {
            LiveData<Boolean> loadingSpinnerData;
            if (viewModel != null) {
               loadingSpinnerData = viewModel.getLoadingSpinner();
            } else {
               loadingSpinnerData = null;
            }

            this.updateLiveDataRegistration(4, loadingSpinnerData);
            boolean showLoadingSpinner = ViewDataBinding.safeUnbox(loadingSpinnerData != null ? loadingSpinnerData.getValue() : null);
            if (loadingSpinnerFlags != 0L) {
               dirtyFlags |= showLoadingSpinner ? 65536L : 32768L;
            }

            // The loading spinner follows the same rule: visible only while its LiveData holds
            // true.
            if (!showLoadingSpinner) {
               loadingSpinnerVisibility = 8;
            } else {
               loadingSpinnerVisibility = 0;
            }
         } else {
            loadingSpinnerVisibility = 0;
         }

         if ((dirtyFlags & 416L) != 0L) {
            LiveData<Boolean> useAutomaticDateTimeData;
            if (viewModel != null) {
               useAutomaticDateTimeData = viewModel.getUseAutomaticDateTime();
            } else {
               useAutomaticDateTimeData = null;
            }

            this.updateLiveDataRegistration(5, useAutomaticDateTimeData);
            useAutomaticDateTime = ViewDataBinding.safeUnbox(useAutomaticDateTimeData != null ? useAutomaticDateTimeData.getValue() : null);
         } else {
            useAutomaticDateTime = false;
         }

         if ((dirtyFlags & 448L) != 0L) {
            LiveData<Boolean> buttonsEnabledData;
            if (viewModel != null) {
               buttonsEnabledData = viewModel.getButtonsEnabled();
            } else {
               buttonsEnabledData = null;
            }

            this.updateLiveDataRegistration(6, buttonsEnabledData);
            buttonsEnabled = ViewDataBinding.safeUnbox(buttonsEnabledData != null ? buttonsEnabledData.getValue() : null);
         } else {
            buttonsEnabled = false;
         }
      } else {
         // Reached only when no tracked bit is set; these values satisfy definite assignment, as
         // none of the view updates below will run.
         results = null;
         buttonsEnabled = false;
         standaloneVisibility = 0;
         dateTimeButtonsEnabled = false;
         loadingSpinnerVisibility = 0;
         downloadProgressVisibility = 0;
         useAutomaticDateTime = false;
         tunerVisibility = 0;
         downloadProgress = 0;
      }

      if ((dirtyFlags & 416L) != 0L) {
         // The adapter calls setChecked only when the state differs, so re-binding the same value
         // does not fire the switch's change listener again.
         CompoundButtonBindingAdapter.setChecked(this.useAutomaticDateTimeSwitch, useAutomaticDateTime);
      }

      if ((dirtyFlags & 448L) != 0L) {
         // buttonsEnabled gates seven controls; the set-date and set-time buttons follow
         // dateTimeButtonsEnabled instead, so they can be disabled separately.
         this.useAutomaticDateTimeSwitch.setEnabled(buttonsEnabled);
         this.standaloneButton.setEnabled(buttonsEnabled);
         this.reinstallLauncherButton.setEnabled(buttonsEnabled);
         this.reinstallWolfButton.setEnabled(buttonsEnabled);
         this.resetEruButton.setEnabled(buttonsEnabled);
         this.firmwareButton.setEnabled(buttonsEnabled);
         this.tunerButton.setEnabled(buttonsEnabled);
      }

      if ((dirtyFlags & 384L) != 0L) {
         this.standaloneButton.setVisibility(standaloneVisibility);
         this.tunerButton.setVisibility(tunerVisibility);
      }

      if ((dirtyFlags & 385L) != 0L) {
         this.setDateButton.setEnabled(dateTimeButtonsEnabled);
         this.setTimeButton.setEnabled(dateTimeButtonsEnabled);
      }

      if ((dirtyFlags & 400L) != 0L) {
         this.loadingSpinner.setVisibility(loadingSpinnerVisibility);
      }

      if ((dirtyFlags & 388L) != 0L) {
         this.downloadProgressBar.setVisibility(downloadProgressVisibility);
      }

      if ((dirtyFlags & 392L) != 0L) {
         // Progress uses mask 392 while visibility uses 388, so a progress update does not
         // re-apply visibility and the reverse.
         this.downloadProgressBar.setProgress(downloadProgress);
      }

      // Listeners are attached only on a full rebind (bit 256); setViewModel leaves them in place
      // since they read viewModel at click time.
      if ((dirtyFlags & 256L) != 0L) {
         this.reinstallLauncherButton.setOnClickListener(this.mCallback6);
         this.reinstallWolfButton.setOnClickListener(this.mCallback5);
         this.resetEruButton.setOnClickListener(this.mCallback7);
      }

      if ((dirtyFlags & 386L) != 0L) {
         // The adapter skips the call when the text is unchanged; a null results value clears the
         // text.
         TextViewBindingAdapter.setText(this.resultsText, results);
      }

   }

   /**
    * True while any bit is set, including the initial 256 before the first executeBindings.
    */
   @Override
   public boolean hasPendingBindings() {
      synchronized (this) {
         boolean pending;
         if (this.mDirtyFlags != 0L) {
            pending = true;
         } else {
            pending = false;
         }

         return pending;
      }
   }

   /**
    * Each slot sets its own bit only for field 0; the slot numbers follow the updateLiveDataRegistration() calls in c().
    */
   @Override
   public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      // Slot n sets bit 1 << n, the same bit executeBindings tests for that LiveData; slot 3
      // (download progress) sets 8, which passes only the 511 and 392 checks. A true result lets
      // the base class schedule a rebind.
      boolean changed = false;
      switch (localFieldId) {
         case 0:
            if (fieldId == 0) {
               synchronized (this) {
                  this.mDirtyFlags |= 1L;
               }

               changed = true;
            }

            return changed;
         case 1:
            if (fieldId == 0) {
               synchronized (this) {
                  this.mDirtyFlags |= 2L;
               }

               changed = true;
            }

            return changed;
         case 2:
            if (fieldId == 0) {
               synchronized (this) {
                  this.mDirtyFlags |= 4L;
               }

               changed = true;
            }

            return changed;
         case 3:
            if (fieldId == 0) {
               synchronized (this) {
                  this.mDirtyFlags |= 8L;
               }

               changed = true;
            }

            return changed;
         case 4:
            if (fieldId == 0) {
               synchronized (this) {
                  this.mDirtyFlags |= 16L;
               }

               changed = true;
            }

            return changed;
         case 5:
            if (fieldId == 0) {
               synchronized (this) {
                  this.mDirtyFlags |= 32L;
               }

               changed = true;
            }

            return changed;
         case 6:
            if (fieldId == 0) {
               synchronized (this) {
                  this.mDirtyFlags |= 64L;
               }

               changed = true;
            }

            return changed;
         // Any other slot number is not one of the seven registered observers.
         default:
            return false;
      }
   }

    /**
     * Resets the mask to the full-rebind bit alone, which every check includes, so all views,
     * observers and listeners are refreshed on the next pass.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 256L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (com.solmelia.eru.BR.viewModel == variableId) {
            setViewModel((CsHelpViewModel) variable);
            return true;
        }
        return false;
    }

    /**
     * Bit 128 is in every data mask but not the listener mask, so a new model (or null) re-reads
     * all values and moves all observers without touching the click listeners.
     * notifyPropertyChanged informs anything observing this binding's viewModel property.
     */
    @Override
    public void setViewModel(CsHelpViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 128L;
        }
        notifyPropertyChanged(com.solmelia.eru.BR.viewModel);
        requestRebind();
    }
}
