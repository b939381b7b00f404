package adapters;

/** The name the bindings call databinding-adapters' TextViewBindingAdapter by (setText, setTextWatcher). */
public class BindingAdapters extends androidx.databinding.adapters.TextViewBindingAdapter {
}
