package adapters;

/** The name the bindings call databinding-adapters' CompoundButtonBindingAdapter by (setChecked). */
public class CheckedBindingAdapters extends androidx.databinding.adapters.CompoundButtonBindingAdapter {
}
