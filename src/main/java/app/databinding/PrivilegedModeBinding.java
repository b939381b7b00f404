/*
 * Holds final references to a title text, an editable field and confirm and cancel buttons of one
 * layout, plus a view model field; the constructor drops the label and info texts, and setting the
 * model is left to the subclass.
 */
package app.databinding;

import androidx.databinding.ViewDataBinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solmelia.eru.viewmodel.PrivilegedModeViewModel;

public abstract class PrivilegedModeBinding extends ViewDataBinding {
   /**
    * No getter is offered; the field is read directly.
    */
   public PrivilegedModeViewModel mViewModel;
   public final TextView titleText;
   public final EditText passwordField;
   public final Button confirmButton;
   public final Button cancelButton;

   public PrivilegedModeBinding(Object bindingComponent, View root, int localFieldCount, TextView titleText, EditText passwordField, TextView labelText, Button cancelButton, TextView infoText, Button confirmButton) {
      super(bindingComponent, root, localFieldCount);
      this.titleText = titleText;
      this.passwordField = passwordField;
      this.confirmButton = confirmButton;
      this.cancelButton = cancelButton;
   }

   public abstract void setViewModel(PrivilegedModeViewModel viewModel);
}
