/*
 * Holds final references to the views of a recovery layout (header and message texts, an editable
 * field, a manual flash button, ok and retry buttons and a progress bar) together with the
 * RecoveryViewModel. The constructor stores five views twice, under their layout names and under
 * aliases, so both sets of fields point to the same objects. The barrier, the guidelines and the
 * image view are accepted but not stored, and replacing the view model is left to the subclass's
 * setViewModel.
 */
package app.databinding;

import androidx.databinding.ViewDataBinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.button.MaterialButton;
import com.solmelia.eru.viewmodel.RecoveryViewModel;

public abstract class RecoveryBinding extends ViewDataBinding {
   public final ConstraintLayout rootLayout;
   public final TextView headerText;
   public final EditText firmwareField;
   public final Button manualFlashButton;
   public final TextView messageText;
   public final MaterialButton okButton;
   public final ProgressBar flashProgressBar;
   public final MaterialButton retryButton;
   /**
    * Assigning this directly marks nothing dirty; setViewModel is what makes the texts and
    * progress re-read.
    */
   public RecoveryViewModel viewModel;
   // The same views under the names the state observer (ActivityObserver) uses: the close (ok)
   // button, the retry button shown on failure, the manual flash button, the software number field
   // that goes with it, and the flash progress bar
   public final MaterialButton closeButton;
   public final MaterialButton failureView;
   public final Button manualButton;
   public final EditText manualHint;
   public final ProgressBar progressView;

   public RecoveryBinding(Object bindingComponent, View root, int localFieldCount, Barrier barrier, Guideline bottomGuideline, Guideline centerGuideline, ConstraintLayout rootLayout, TextView headerText, ImageView ifitImage, Guideline leftGuideline, EditText firmwareField, Button manualFlashButton, TextView messageText, MaterialButton okButton, ProgressBar flashProgressBar, MaterialButton retryButton, Guideline rightGuideline, Guideline topGuideline) {
      super(bindingComponent, root, localFieldCount);
      this.rootLayout = rootLayout;
      this.headerText = headerText;
      this.firmwareField = firmwareField;
      this.manualFlashButton = manualFlashButton;
      this.messageText = messageText;
      this.okButton = okButton;
      this.flashProgressBar = flashProgressBar;
      this.retryButton = retryButton;
      this.closeButton = okButton;
      this.failureView = retryButton;
      this.manualButton = manualFlashButton;
      this.manualHint = firmwareField;
      this.progressView = flashProgressBar;
   }

   public RecoveryViewModel getViewModel() {
      return viewModel;
   }

   /**
    * Implementations store the model and mark it dirty so every bound view refreshes.
    */
   public abstract void setViewModel(RecoveryViewModel viewModel);
}
