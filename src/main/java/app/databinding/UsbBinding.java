/*
 * Declares the USB screen's binding type, which holds the views the screen code reaches and the
 * current UsbViewModel, while a subclass decides how a model is attached. Its constructor keeps
 * five of the eleven views it receives, one of them under two names, and passes the component,
 * root and local field count straight to ViewDataBinding.
 */
package app.databinding;

import androidx.databinding.ViewDataBinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.button.MaterialButton;
import com.solmelia.eru.viewmodel.UsbViewModel;

public abstract class UsbBinding extends ViewDataBinding {
    /**
     * Stays null until setViewModel runs; getViewModel returns it as is.
     */
    public UsbViewModel mViewModel;
    public final ProgressBar progressBar;
    public final ConstraintLayout rootLayout;
    public final TextView mainTextView;
    public final MaterialButton closeButton;
    // The spinner under the name the state observer uses, and the error line shown for a bad stick
    public final ProgressBar copyProgress;
    public final TextView errorView;

    public UsbBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Guideline bottomGuideline
        , Guideline centerGuideline
        , ProgressBar progressBar
        , ConstraintLayout rootLayout
        , ImageView ifitImage
        , Guideline leftGuideline
        , TextView mainTextView
        , MaterialButton closeButton
        , Guideline rightGuideline
        , Guideline topGuideline
        , TextView errorView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.progressBar = progressBar;
        this.rootLayout = rootLayout;
        this.mainTextView = mainTextView;
        this.closeButton = closeButton;
        // copyProgress and progressBar refer to the same view, so any change made through one name
        // shows through the other.
        this.copyProgress = progressBar;
        this.errorView = errorView;
    }

    public UsbViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setViewModel(UsbViewModel viewModel);
}
