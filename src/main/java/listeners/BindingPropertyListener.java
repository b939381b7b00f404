package listeners;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import app.databinding.PrivilegedModeBinding;
import app.databinding.SecretBinding;

/**
 * The first two-way binding of a layout, as the data-binding compiler generates it: a view's new
 * value is written back into the view model. Privileged dialog: the code text into accessCode;
 * secret screen: the first switch into useUpdateFallback.
 */
public final class BindingPropertyListener implements InverseBindingListener {
    /**
     * Exactly one of the two is set, by whichever constructor ran; onChange tests privileged
     * first.
     */
    private final PrivilegedModeBinding privileged;
    private final SecretBinding secret;

    public BindingPropertyListener(PrivilegedModeBinding binding) { privileged = binding; secret = null; }
    public BindingPropertyListener(SecretBinding binding) { privileged = null; secret = binding; }

    @Override
    public void onChange() {
        if (privileged != null) {
            String text = TextViewBindingAdapter.getTextString(privileged.titleText);
            if (privileged.mViewModel != null) {
                privileged.mViewModel.setAccessCode(text);
            }
        } else if (secret.mViewModel != null) {
            MutableLiveData<Boolean> value = secret.mViewModel.getUseUpdateFallback();
            if (value != null) {
                value.setValue(secret.automaticUpgradeSwitch.isChecked());
            }
        }
    }
}
