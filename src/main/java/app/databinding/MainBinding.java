/*
 * Holds final references to the views of the main screen layout (a warning text, several buttons,
 * environment texts, a gesture overlay, a recycler view and a plain view) together with the
 * MainViewModel. The concrete subclass passes every mapped view into the constructor; the card,
 * the four guidelines and the title are accepted but not stored. The view model is read through
 * getViewModel and replaced through the subclass's setViewModel, which schedules the refresh.
 */
package app.databinding;

import androidx.databinding.ViewDataBinding;

import android.gesture.GestureOverlayView;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.solmelia.eru.viewmodel.MainViewModel;

public abstract class MainBinding extends ViewDataBinding {
   public final TextView bootloaderWarning;
   public final MaterialButton clearCacheButton;
   public final MaterialButton clearUpdatesButton;
   public final MaterialButton csHelpButton;
   public final TextView environmentLabel;
   public final TextView environmentValue;
   public final GestureOverlayView gestureOverlay;
   public final RecyclerView recyclerView;
   public final View secretButton;
   public final MaterialButton secretUpdateButton;
   /**
    * Assigning this directly marks nothing dirty; use setViewModel so the warning visibility is
    * re-read.
    */
   public MainViewModel viewModel;
   // The environment value under the name the state observer (StateObserver) uses
   public final TextView statusText;

   public MainBinding(Object bindingComponent, View root, int localFieldCount, TextView bootloaderWarning, CardView card, MaterialButton clearCacheButton, MaterialButton clearUpdatesButton, MaterialButton csHelpButton, Guideline endGuideline, TextView environmentLabel, TextView environmentValue, GestureOverlayView gestureOverlay, RecyclerView recyclerView, View secretButton, Guideline secretButtonBottomGuideline, Guideline secretButtonStartGuideline, MaterialButton secretUpdateButton, Guideline startGuideline, TextView title) {
      super(bindingComponent, root, localFieldCount);
      this.bootloaderWarning = bootloaderWarning;
      this.clearCacheButton = clearCacheButton;
      this.clearUpdatesButton = clearUpdatesButton;
      this.csHelpButton = csHelpButton;
      this.environmentLabel = environmentLabel;
      this.environmentValue = environmentValue;
      this.gestureOverlay = gestureOverlay;
      this.recyclerView = recyclerView;
      this.secretButton = secretButton;
      this.secretUpdateButton = secretUpdateButton;
      this.statusText = environmentValue;
   }

   public MainViewModel getViewModel() {
      return viewModel;
   }

   /**
    * Implementations store the model and mark it dirty so the bound view is re-read on the next
    * pass.
    */
   public abstract void setViewModel(MainViewModel viewModel);
}
