/*
 * Holds final references to the views of a help screen layout (a date/time switch, several action
 * buttons, two progress bars and a results text) together with the current CsHelpViewModel, so
 * callers reach views by field instead of by lookup. The concrete subclass maps the inflated views
 * and passes them into the constructor, which forwards the observer slot count to ViewDataBinding
 * and keeps most of them; the scroll view and both guidelines are accepted but not stored. The
 * view model is read through getViewModel and replaced through the subclass's setViewModel, which
 * is what schedules the views to refresh.
 */
package app.databinding;

import androidx.databinding.ViewDataBinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.solmelia.eru.viewmodel.CsHelpViewModel;

public abstract class CsHelpBinding extends ViewDataBinding {
   public final SwitchMaterial useAutomaticDateTimeSwitch;
   public final MaterialButton standaloneButton;
   public final ConstraintLayout rootLayout;
   public final MaterialButton setDateButton;
   public final ProgressBar loadingSpinner;
   public final ProgressBar downloadProgressBar;
   public final MaterialButton reinstallLauncherButton;
   public final MaterialButton reinstallWolfButton;
   public final MaterialButton resetEruButton;
   public final TextView resultsText;
   public final MaterialButton firmwareButton;
   public final MaterialButton setTimeButton;
   public final MaterialButton tunerButton;
   /**
    * Public and mutable, but assigning it directly marks nothing dirty; only setViewModel in the
    * subclass triggers a rebind.
    */
   public CsHelpViewModel viewModel;

   public CsHelpBinding(Object bindingComponent, View root, int localFieldCount, SwitchMaterial useAutomaticDateTimeSwitch, MaterialButton standaloneButton, ScrollView buttonsScrollView, Guideline centerGuideline, Guideline centerGuideline2, ConstraintLayout rootLayout, MaterialButton setDateButton, ProgressBar loadingSpinner, ProgressBar downloadProgressBar, MaterialButton reinstallLauncherButton, MaterialButton reinstallWolfButton, MaterialButton resetEruButton, TextView resultsText, MaterialButton firmwareButton, MaterialButton setTimeButton, MaterialButton tunerButton) {
      super(bindingComponent, root, localFieldCount);
      this.useAutomaticDateTimeSwitch = useAutomaticDateTimeSwitch;
      this.standaloneButton = standaloneButton;
      this.rootLayout = rootLayout;
      this.setDateButton = setDateButton;
      this.loadingSpinner = loadingSpinner;
      this.downloadProgressBar = downloadProgressBar;
      this.reinstallLauncherButton = reinstallLauncherButton;
      this.reinstallWolfButton = reinstallWolfButton;
      this.resetEruButton = resetEruButton;
      this.resultsText = resultsText;
      this.firmwareButton = firmwareButton;
      this.setTimeButton = setTimeButton;
      this.tunerButton = tunerButton;
   }

   public CsHelpViewModel getViewModel() {
      return viewModel;
   }

   /**
    * Implementations store the model and mark the view-model bit dirty so every bound view is
    * re-read on the next pass.
    */
   public abstract void setViewModel(CsHelpViewModel viewModel);
}
