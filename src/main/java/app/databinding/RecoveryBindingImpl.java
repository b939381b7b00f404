/*
 * Keeps the recovery screen's header text, message text, editable field and progress bar in step
 * with RecoveryViewModel. setViewModel, invalidateAll and three LiveData observers (through
 * onFieldChange and its handlers) OR bits into mDirtyFlags under the lock and request a rebind;
 * executeBindings takes and clears the mask, re-reads and re-registers the changed LiveData and
 * pushes values to the views. On the first pass the editable field also gets an inverse listener,
 * so its edits are reported to BindingChangeCallback.
 */
package app.databinding;

import androidx.databinding.ViewDataBinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.lifecycle.LiveData;

import com.google.android.material.button.MaterialButton;
import com.solmelia.eru.R;
import com.solmelia.eru.viewmodel.RecoveryViewModel;

import androidx.databinding.adapters.TextViewBindingAdapter;
import listeners.BindingChangeCallback;

public class RecoveryBindingImpl extends RecoveryBinding {
   /**
    * Ids of views with no binding expression, mapped to slots 5 to 14; slots 0 to 4 are the root
    * layout, header text, editable field, progress bar and message text.
    */
   public static final SparseIntArray sViewsWithIds = new SparseIntArray();
   /**
    * Attached to firmwareField only on a full rebind, through setTextWatcher in executeBindings.
    */
   public InverseBindingListener firmwareFieldAttrChanged = new BindingChangeCallback(this);
   // Bits 0-2: flash progress, message, header message; bit 4: initial bind
   public long mDirtyFlags = -1L;

   static {
      sViewsWithIds.put(R.id.topGuideline, 5);
      sViewsWithIds.put(R.id.centerGuideline, 6);
      sViewsWithIds.put(R.id.bottomGuideline, 7);
      sViewsWithIds.put(R.id.leftGuideline, 8);
      sViewsWithIds.put(R.id.rightGuideline, 9);
      sViewsWithIds.put(R.id.ifitImage, 10);
      sViewsWithIds.put(R.id.manual_flash_button, 11);
      sViewsWithIds.put(R.id.barrier, 12);
      sViewsWithIds.put(R.id.okButton, 13);
      sViewsWithIds.put(R.id.retryButton, 14);
   }

   public RecoveryBindingImpl(DataBindingComponent bindingComponent, View root) {
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, null, sViewsWithIds));
   }

   private RecoveryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // Three observer slots: flash progress, message and header message.
      super(bindingComponent, root, 3, (Barrier) bindings[12], (Guideline) bindings[7], (Guideline) bindings[6], (ConstraintLayout) bindings[0], (TextView) bindings[1], (ImageView) bindings[10], (Guideline) bindings[8], (EditText) bindings[2], (Button) bindings[11], (TextView) bindings[4], (MaterialButton) bindings[13], (ProgressBar) bindings[3], (MaterialButton) bindings[14], (Guideline) bindings[9], (Guideline) bindings[5]);
      this.rootLayout.setTag((Object)null);
      this.headerText.setTag((Object)null);
      this.firmwareField.setTag((Object)null);
      this.messageText.setTag((Object)null);
      this.flashProgressBar.setTag((Object)null);
      root.setTag(R.id.dataBinding, this);
      synchronized (this) {
         // Bit 16 alone is inside every mask tested in executeBindings, so the first pass sets all
         // four views and attaches the text watcher.
         this.mDirtyFlags = 16L;
      }
      requestRebind();
   }

   /**
    * Masks combine one LiveData bit with the view-model bit 8 and the full-rebind bit 16: 25 for
    * progress, 26 for message, 28 for header and 24 for the firmware text, which has no observer.
    * Example: a message change sets 2, only the 31 and 26 checks pass, and only messageText is
    * rewritten.
    */
   @Override
   public void executeBindings() {
      long dirtyFlags;
      synchronized (this) {
         dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }

      RecoveryViewModel viewModel = this.viewModel;
      // Starts at 0 because the progress branch has no else; when that branch is skipped, the
      // setProgress check fails as well.
      int flashProgress = 0;
      String message;
      String firmware;
      String headerMessage;
      if ((dirtyFlags & 31L) != 0L) {
         if ((dirtyFlags & 25L) != 0L) {
            LiveData<Integer> flashProgressData;
            if (viewModel != null) {
               flashProgressData = viewModel.getFlashProgress();
            } else {
               flashProgressData = null;
            }

            // Slot 0 matches the bit onChangeViewModelFlashProgress sets; a null LiveData drops
            // the observer, and a null value unboxes to 0.
            this.updateLiveDataRegistration(0, flashProgressData);
            flashProgress = ViewDataBinding.safeUnbox(flashProgressData != null ? flashProgressData.getValue() : null);
         }

         if ((dirtyFlags & 26L) != 0L) {
            LiveData<String> messageData;
            if (viewModel != null) {
               messageData = viewModel.getMessage();
            } else {
               messageData = null;
            }

            this.updateLiveDataRegistration(1, messageData);
            if (messageData != null) {
               message = messageData.getValue();
            } else {
               message = null;
            }
         } else {
            message = null;
         }

         // getFirmware is a plain getter, read only when the view model is set or everything is
         // invalidated, so later changes to it are not shown until one of those happens.
         firmware = (dirtyFlags & 24L) != 0L && viewModel != null ? viewModel.getFirmware() : null;

         if ((dirtyFlags & 28L) != 0L) {
            LiveData<String> headerMessageData;
            if (viewModel != null) {
               headerMessageData = viewModel.getHeaderMessage();
            } else {
               headerMessageData = null;
            }

            this.updateLiveDataRegistration(2, headerMessageData);
            if (headerMessageData != null) {
               headerMessage = headerMessageData.getValue();
            } else {
               headerMessage = null;
            }
         } else {
            headerMessage = null;
         }
      } else {
         headerMessage = null;
         message = null;
         firmware = null;
      }

      if ((dirtyFlags & 28L) != 0L) {
         TextViewBindingAdapter.setText(this.headerText, headerMessage);
      }

      if ((dirtyFlags & 24L) != 0L) {
         // Replaces the field's text with the model's value, a null value clearing it, whenever
         // the view model is set or everything is invalidated.
         TextViewBindingAdapter.setText(this.firmwareField, firmware);
      }

      if ((dirtyFlags & 16L) != 0L) {
         // Only the inverse listener is installed; the before, on and after text callbacks are
         // null.
         TextViewBindingAdapter.setTextWatcher(this.firmwareField, null, null, null, this.firmwareFieldAttrChanged);
      }

      if ((dirtyFlags & 26L) != 0L) {
         TextViewBindingAdapter.setText(this.messageText, message);
      }

      if ((dirtyFlags & 25L) != 0L) {
         this.flashProgressBar.setProgress(flashProgress);
      }

   }

   /**
    * True while any bit is set, including bit 16 before the first pass.
    */
   @Override
   public boolean hasPendingBindings() {
      synchronized (this) {
         if (this.mDirtyFlags != 0L) {
            return true;
         }
      }

      return false;
   }

   /**
    * Routes a change from an observed slot to its handler; the slot numbers must match those
    * passed to updateLiveDataRegistration() in c().
    */
   @Override
   public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      switch (localFieldId) {
         case 0:
            return onChangeViewModelFlashProgress((LiveData)object, fieldId);
         case 1:
            return onChangeViewModelMessage((LiveData)object, fieldId);
         case 2:
            return onChangeViewModelHeaderMessage((LiveData)object, fieldId);
      }

      return false;
   }

   /**
    * A LiveData change arrives with fieldId 0; that sets bit 1 and returns true so the base class
    * schedules a rebind.
    */
   private boolean onChangeViewModelFlashProgress(LiveData<Integer> flashProgress, int fieldId) {
      if (fieldId == 0) {
         synchronized (this) {
            this.mDirtyFlags |= 1L;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Same rule with bit 2, read by the 26 mask.
    */
   private boolean onChangeViewModelMessage(LiveData<String> message, int fieldId) {
      if (fieldId == 0) {
         synchronized (this) {
            this.mDirtyFlags |= 2L;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Same rule with bit 4, read by the 28 mask.
    */
   private boolean onChangeViewModelHeaderMessage(LiveData<String> headerMessage, int fieldId) {
      if (fieldId == 0) {
         synchronized (this) {
            this.mDirtyFlags |= 4L;
         }

         return true;
      } else {
         return false;
      }
   }

    /**
     * Resets to the full-rebind bit alone, refreshing every view, observer and the text watcher.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (com.solmelia.eru.BR.viewModel == variableId) {
            setViewModel((RecoveryViewModel) variable);
            return true;
        }
        return false;
    }

    /**
     * Bit 8 re-reads every value and moves the observers to the new model, but does not re-attach
     * the text watcher.
     */
    @Override
    public void setViewModel(RecoveryViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(com.solmelia.eru.BR.viewModel);
        requestRebind();
    }
}
