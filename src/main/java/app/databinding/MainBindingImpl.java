/*
 * Keeps one view, the bootloader warning, in step with MainViewModel's inBootloader LiveData.
 * setViewModel, invalidateAll and the LiveData observer (through onFieldChange) OR bits into
 * mDirtyFlags under the lock and request a rebind; executeBindings takes and clears the mask,
 * re-reads and re-registers the LiveData, and shows the warning only while the value is true. The
 * other mapped views are only exposed for code to use directly.
 */
package app.databinding;

import androidx.databinding.ViewDataBinding;

import android.gesture.GestureOverlayView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.solmelia.eru.R;
import com.solmelia.eru.viewmodel.MainViewModel;

public class MainBindingImpl extends MainBinding {
   /**
    * Ids of views with no binding expression, mapped to slots 2 to 16 of the array mapBindings
    * fills; slot 0 is the root layout and slot 1 the bootloader warning.
    */
   public static final SparseIntArray sViewsWithIds = new SparseIntArray();
   // Bit 0: bootloader state; bit 2: initial bind
   public long mDirtyFlags = -1L;

   static {
      sViewsWithIds.put(R.id.startGuideline, 2);
      sViewsWithIds.put(R.id.endGuideline, 3);
      sViewsWithIds.put(R.id.card, 4);
      sViewsWithIds.put(R.id.title, 5);
      sViewsWithIds.put(R.id.recyclerView, 6);
      sViewsWithIds.put(R.id.environmentLabel, 7);
      sViewsWithIds.put(R.id.environmentValue, 8);
      sViewsWithIds.put(R.id.csHelpButton, 9);
      sViewsWithIds.put(R.id.gestureOverlay, 10);
      sViewsWithIds.put(R.id.clearUpdatesButton, 11);
      sViewsWithIds.put(R.id.clearCacheButton, 12);
      sViewsWithIds.put(R.id.secretUpdateButton, 13);
      sViewsWithIds.put(R.id.secretButtonStartGuideline, 14);
      sViewsWithIds.put(R.id.secretButtonBottomGuideline, 15);
      sViewsWithIds.put(R.id.secretButton, 16);
   }

   public MainBindingImpl(DataBindingComponent bindingComponent, View root) {
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, null, sViewsWithIds));
   }

   private MainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // One observer slot, used only for inBootloader.
      super(bindingComponent, root, 1, (TextView) bindings[1], (CardView) bindings[4], (MaterialButton) bindings[12], (MaterialButton) bindings[11], (MaterialButton) bindings[9], (Guideline) bindings[3], (TextView) bindings[7], (TextView) bindings[8], (GestureOverlayView) bindings[10], (RecyclerView) bindings[6], (View) bindings[16], (Guideline) bindings[15], (Guideline) bindings[14], (MaterialButton) bindings[13], (Guideline) bindings[2], (TextView) bindings[5]);
      // Clears the layout tags by which mapBindings found the two bound views.
      this.bootloaderWarning.setTag((Object)null);
      ((ConstraintLayout) bindings[0]).setTag((Object)null);
      root.setTag(R.id.dataBinding, this);
      synchronized (this) {
         // Bit 4 alone passes the mask-7 checks, so the first pass sets the warning's visibility.
         this.mDirtyFlags = 4L;
      }
      requestRebind();
   }

   /**
    * Mask 7 covers the LiveData bit 1, the view-model bit 2 and the full-rebind bit 4, so any
    * pending change re-reads the value. Example: inBootloader becomes true, bit 1 is set and the
    * warning gets 0 (View.VISIBLE); a false or null value, or a null view model, gives 8
    * (View.GONE).
    */
   @Override
   public void executeBindings() {
      long dirtyFlags;
      synchronized (this) {
         dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }

      MainViewModel viewModel = this.viewModel;
      int visibility = 0;
      long branchFlag;
      long updatedFlags;
      if ((dirtyFlags & 7L) != 0L) {
         LiveData inBootloader;
         if (viewModel != null) {
            inBootloader = viewModel.getInBootloader();
         } else {
            inBootloader = null;
         }

         // Slot 0 matches the bit onFieldChange sets; a null LiveData drops the observer.
         this.updateLiveDataRegistration(0, inBootloader);
         boolean isInBootloader = ViewDataBinding.safeUnbox(inBootloader != null ? (Boolean) inBootloader.getValue() : null);
         if ((dirtyFlags & 7L) != 0L) {
            if (isInBootloader) {
               branchFlag = 16L;
            } else {
               branchFlag = 8L;
            }

            dirtyFlags |= branchFlag;
         }

         if (isInBootloader) {
            updatedFlags = dirtyFlags;
         } else {
            visibility = 8;
            updatedFlags = dirtyFlags;
         }

         dirtyFlags = updatedFlags;
      }

      if ((dirtyFlags & 7L) != 0L) {
         this.bootloaderWarning.setVisibility(visibility);
      }

   }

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

   @Override
   public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      // Only slot 0 with fieldId 0, the id a LiveData change reports, marks bit 1 and returns true
      // so the base class schedules a rebind.
      boolean changed = false;
      if (localFieldId != 0) {
         return false;
      } else {
         if (fieldId == 0) {
            synchronized (this) {
               this.mDirtyFlags |= 1L;
            }

            changed = true;
         }

         return changed;
      }
   }

    /**
     * Resets to the full-rebind bit alone, enough to refresh the warning and its observer.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (com.solmelia.eru.BR.viewModel == variableId) {
            setViewModel((MainViewModel) variable);
            return true;
        }
        return false;
    }

    /**
     * Bit 2 makes the next pass fetch inBootloader from the new model and move the observer to it.
     */
    @Override
    public void setViewModel(MainViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(com.solmelia.eru.BR.viewModel);
        requestRebind();
    }
}
