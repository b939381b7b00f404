package listeners;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import app.databinding.PrivilegedModeBinding;
import app.databinding.RecoveryBinding;
import app.databinding.SecretBinding;

/**
 * The second two-way binding of a layout (the only one on the recovery screen), as the
 * data-binding compiler generates it. Privileged dialog: the answer field into codeAttempt;
 * recovery: the software number field into firmware; secret screen: the second switch into
 * launcherIsDebug.
 */
public final class BindingChangeCallback implements InverseBindingListener {
    /**
     * Typed Object because three binding classes share this listener; onChange picks the branch by
     * runtime type.
     */
    private final Object binding;

    public BindingChangeCallback(PrivilegedModeBinding binding) { this.binding = binding; }
    public BindingChangeCallback(RecoveryBinding binding) { this.binding = binding; }
    public BindingChangeCallback(SecretBinding binding) { this.binding = binding; }

    @Override
    public void onChange() {
        if (binding instanceof PrivilegedModeBinding) {
            PrivilegedModeBinding privileged = (PrivilegedModeBinding) binding;
            String text = TextViewBindingAdapter.getTextString(privileged.passwordField);
            // With no view model bound, the edited text is not written back.
            if (privileged.mViewModel != null) {
                privileged.mViewModel.setCodeAttempt(text);
            }
        } else if (binding instanceof RecoveryBinding) {
            RecoveryBinding recovery = (RecoveryBinding) binding;
            String text = TextViewBindingAdapter.getTextString(recovery.firmwareField);
            if (recovery.viewModel != null) {
                recovery.viewModel.setFirmware(text);
            }
        } else {
            // Anything not of the first two types is taken to be a SecretBinding, the only other
            // constructor.
            SecretBinding secret = (SecretBinding) binding;
            if (secret.mViewModel != null) {
                MutableLiveData<Boolean> value = secret.mViewModel.getLauncherIsDebug();
                // A null LiveData leaves the switch state unwritten.
                if (value != null) {
                    value.setValue(secret.usbRestrictionSwitch.isChecked());
                }
            }
        }
    }
}
