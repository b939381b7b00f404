/*
 * Holds the update screen's views and the UpdateViewModel slot for a binding subclass, which
 * passes the layout's views, guidelines and image included, in a fixed order. Seven views are kept
 * twice, under the layout's names and under a second set of aliases, so code using either set
 * reaches the same objects. setViewModel is left to the subclass; getViewModel returns what it
 * stored.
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
import com.solmelia.eru.viewmodel.UpdateViewModel;

public abstract class UpdateBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final ProgressBar progressBar;
    @androidx.annotation.NonNull
    public final ConstraintLayout rootLayout;
    @androidx.annotation.NonNull
    public final TextView statusText;
    @androidx.annotation.NonNull
    public final MaterialButton actionButton;
    @androidx.annotation.NonNull
    public final ProgressBar downloadProgress;
    @androidx.annotation.NonNull
    public final MaterialButton retryButton;
    @androidx.annotation.NonNull
    public final TextView versionText;
    @androidx.annotation.NonNull
    public final TextView detailText;
    /**
     * Null until a subclass stores a model through setViewModel.
     */
    public UpdateViewModel mViewModel;
    // The same views under the names UpdateBindingImpl (the layout's ids) uses
    public final ProgressBar circularProgress;
    public final ConstraintLayout container;
    public final TextView mainText;
    public final MaterialButton okButton;
    public final MaterialButton restartButton;
    public final TextView subText;
    public final TextView testText;

    /**
     * Only the progress bar, root layout, three text views and two buttons are kept; the
     * guidelines and imageView fill their parameter positions without a field.
     */
    public UpdateBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Guideline guideline, Guideline guideline2, ProgressBar progressBar, ConstraintLayout rootLayout
        , ImageView imageView, Guideline guideline3, TextView statusText, MaterialButton actionButton
        , ProgressBar downloadProgress, MaterialButton retryButton, Guideline guideline5, TextView versionText
        , Guideline guideline6, TextView detailText) {
        // _localFieldCount sizes the observer slots for values the subclass registers.
        super(_bindingComponent, _root, _localFieldCount);
        this.progressBar = progressBar;
        this.rootLayout = rootLayout;
        this.statusText = statusText;
        this.actionButton = actionButton;
        this.downloadProgress = downloadProgress;
        this.retryButton = retryButton;
        this.versionText = versionText;
        this.detailText = detailText;
        // Each alias gets the same object as its counterpart above, so a change made through
        // circularProgress shows on progressBar and the other way round.
        this.circularProgress = progressBar;
        this.container = rootLayout;
        this.mainText = statusText;
        this.okButton = actionButton;
        this.restartButton = retryButton;
        this.subText = versionText;
        this.testText = detailText;
    }

    /**
     * Returns the stored model, or null if none has been set.
     */
    public UpdateViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setViewModel(UpdateViewModel viewModel);
}
