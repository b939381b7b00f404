/*
 * Declares the view references and the SecretViewModel slot for the secret screen's binding,
 * leaving how a model is applied to a subclass. The subclass maps its layout, passes every view to
 * the constructor in the fixed parameter order below and implements setViewModel; getViewModel
 * then returns whatever that setter last stored.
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
import com.solmelia.eru.viewmodel.SecretViewModel;

public abstract class SecretBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final MaterialButton automaticUpgradeButton;
    @androidx.annotation.NonNull
    public final ConstraintLayout rootLayout;
    @androidx.annotation.NonNull
    public final SwitchMaterial automaticUpgradeSwitch;
    @androidx.annotation.NonNull
    public final MaterialButton displayFlagsButton;
    @androidx.annotation.NonNull
    public final SwitchMaterial usbRestrictionSwitch;
    @androidx.annotation.NonNull
    public final ProgressBar progressBar;
    @androidx.annotation.NonNull
    public final MaterialButton logcatButton;
    @androidx.annotation.NonNull
    public final MaterialButton previewButton;
    @androidx.annotation.NonNull
    public final TextView resultsText;
    @androidx.annotation.NonNull
    public final MaterialButton apiButton;
    @androidx.annotation.NonNull
    public final MaterialButton sendLdButton;
    @androidx.annotation.NonNull
    public final MaterialButton displaySettingsButton;
    @androidx.annotation.NonNull
    public final MaterialButton usbRestrictionButton;
    /**
     * Null until the subclass's setViewModel stores a model; the subclass's executeBindings and
     * click handling read it from here.
     */
    public SecretViewModel mViewModel;

    /**
     * Parameters follow the order the subclass's casts supply; centerGuideline and resultsScroll
     * fill their positions but get no field here.
     */
    public SecretBinding(Object _bindingComponent, View _root, int _localFieldCount
        , MaterialButton automaticUpgradeButton, Guideline centerGuideline, ConstraintLayout rootLayout, SwitchMaterial automaticUpgradeSwitch
        , MaterialButton displayFlagsButton, SwitchMaterial usbRestrictionSwitch, ProgressBar progressBar, MaterialButton logcatButton
        , MaterialButton previewButton, ScrollView resultsScroll, TextView resultsText, MaterialButton apiButton
        , MaterialButton sendLdButton, MaterialButton displaySettingsButton, MaterialButton usbRestrictionButton) {
        // _localFieldCount sizes the slots for the observed values the subclass registers later.
        super(_bindingComponent, _root, _localFieldCount);
        this.automaticUpgradeButton = automaticUpgradeButton;
        this.rootLayout = rootLayout;
        this.automaticUpgradeSwitch = automaticUpgradeSwitch;
        this.displayFlagsButton = displayFlagsButton;
        this.usbRestrictionSwitch = usbRestrictionSwitch;
        this.progressBar = progressBar;
        this.logcatButton = logcatButton;
        this.previewButton = previewButton;
        this.resultsText = resultsText;
        this.apiButton = apiButton;
        this.sendLdButton = sendLdButton;
        this.displaySettingsButton = displaySettingsButton;
        this.usbRestrictionButton = usbRestrictionButton;
    }

    /**
     * Returns the most recently stored model, or null before any has been set.
     */
    public SecretViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setViewModel(SecretViewModel viewModel);
}
