/*
 * Maps this app's layout resource ids to generated data binding classes, and maps root view tags
 * back to layout ids. A static table turns each resource id into a small local constant.
 * getDataBinder switches on that constant, then on the root view's tag, to pick the binding class.
 * getLayoutId does the reverse, from tag to resource id. The tag strings in both methods must
 * agree, because a view's tag alone decides which binding is built.
 */
package com.solmelia.eru;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.databinding.CsHelpBindingImpl;
import app.databinding.MainBindingImpl;
import app.databinding.PrivilegedModeBindingAltImpl;
import app.databinding.PrivilegedModeBindingImpl;
import app.databinding.RecoveryBindingImpl;
import app.databinding.SecretBindingImpl;
import app.databinding.UpdateBindingImpl;
import app.databinding.UsbBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * The local constants run from 1 to 7 and none is 0, because 0 is what the lookup table returns
   * for a layout id it does not hold.
   */
  private static final int LAYOUT_ACTIVITYBBRECOVERY = 1;

  private static final int LAYOUT_ACTIVITYCSHELP = 2;

  private static final int LAYOUT_ACTIVITYMAIN = 3;

  private static final int LAYOUT_ACTIVITYPRIVILEGEDDIALOG = 4;

  private static final int LAYOUT_ACTIVITYSECRET = 5;

  private static final int LAYOUT_ACTIVITYUPDATE = 6;

  private static final int LAYOUT_ACTIVITYUSB = 7;

  /**
   * Keyed by layout resource id; the capacity of 7 matches the seven entries put in the static
   * block below.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.solmelia.eru.R.layout.activity_bbrecovery, LAYOUT_ACTIVITYBBRECOVERY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.solmelia.eru.R.layout.activity_cshelp, LAYOUT_ACTIVITYCSHELP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.solmelia.eru.R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.solmelia.eru.R.layout.activity_privilegeddialog, LAYOUT_ACTIVITYPRIVILEGEDDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.solmelia.eru.R.layout.activity_secret, LAYOUT_ACTIVITYSECRET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.solmelia.eru.R.layout.activity_update, LAYOUT_ACTIVITYUPDATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.solmelia.eru.R.layout.activity_usb, LAYOUT_ACTIVITYUSB);
  }

  /**
   * Adds the data binding library's base adapters mapper as a dependency, so the runtime consults
   * it alongside this mapper.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a layout id missing from the table, so layouts this mapper
    // does not know skip to the null return at the end.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // For a known layout, a root view without a tag fails here with RuntimeException instead of
      // returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Within each case the tag must match exactly; any other tag throws IllegalArgumentException
      // rather than falling back to another binding.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYBBRECOVERY: {
          if ("layout/activity_bbrecovery_0".equals(tag)) {
            return new RecoveryBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_bbrecovery is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCSHELP: {
          if ("layout/activity_cshelp_0".equals(tag)) {
            return new CsHelpBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_cshelp is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new MainBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPRIVILEGEDDIALOG: {
          if ("layout/activity_privilegeddialog_0".equals(tag)) {
            return new PrivilegedModeBindingImpl(bindingComponent, view);
          }
          // The sw700dp variant of the privileged dialog shares one resource id with the default
          // layout but gets its own binding class, chosen only by the tag.
          if ("layout-sw700dp/activity_privilegeddialog_0".equals(tag)) {
            return new PrivilegedModeBindingAltImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_privilegeddialog is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSECRET: {
          if ("layout/activity_secret_0".equals(tag)) {
            return new SecretBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_secret is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYUPDATE: {
          if ("layout/activity_update_0".equals(tag)) {
            return new UpdateBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_update is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYUSB: {
          if ("layout/activity_usb_0".equals(tag)) {
            return new UsbBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_usb is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * For a known layout, this multi-view variant only checks that the first view has a tag. It then
   * returns null whatever the layout, so none of these layouts gets a binding through this path.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both map to 0, the same no-match value the lookup table uses.
    if (tag == null) {
      return 0;
    }
    switch (tag) {
      case "layout/activity_bbrecovery_0": return com.solmelia.eru.R.layout.activity_bbrecovery;
      case "layout/activity_cshelp_0": return com.solmelia.eru.R.layout.activity_cshelp;
      case "layout/activity_main_0": return com.solmelia.eru.R.layout.activity_main;
      // Both privileged dialog tags fall through to one resource id, mirroring the two-way branch
      // in getDataBinder.
      case "layout/activity_privilegeddialog_0":
      case "layout-sw700dp/activity_privilegeddialog_0": return com.solmelia.eru.R.layout.activity_privilegeddialog;
      case "layout/activity_secret_0": return com.solmelia.eru.R.layout.activity_secret;
      case "layout/activity_update_0": return com.solmelia.eru.R.layout.activity_update;
      case "layout/activity_usb_0": return com.solmelia.eru.R.layout.activity_usb;
      default: return 0;
    }
  }

  /**
   * Turns a generated BR variable id into its name; only _all and viewModel are known, and any
   * other id gives null.
   */
  @Override
  public String convertBrIdToString(int localId) {
    switch (localId) {
      case BR._all: return "_all";
      case BR.viewModel: return "viewModel";
      default: return null;
    }
  }
}
