/*
 * Unlocks the main screen's hidden settings when a drawn gesture matches the activity's gesture
 * library closely enough.
 */
package app.listeners;

import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;

import com.solmelia.eru.activity.MainActivity;
import com.solmelia.eru.viewmodel.MainViewModel;

import java.util.ArrayList;

public final class MainGestureListener implements GestureOverlayView.OnGesturePerformedListener {
    public final MainActivity activity;

    public MainGestureListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.gesture.GestureOverlayView.OnGesturePerformedListener
    public final void onGesturePerformed(GestureOverlayView gestureOverlayView, Gesture gesture) {
        MainActivity mainActivity = this.activity;
        GestureLibrary gestureLibrary = mainActivity.gestureLibrary;
        ArrayList<Prediction> arrayList = null;
        // The library may not be loaded; a null library leaves the list null and the gesture is
        // ignored.
        if (gestureLibrary != null) {
            arrayList = gestureLibrary.recognize(gesture);
        }
        // Only the first prediction's score is checked, not its name, and it must exceed 2.5
        // strictly. A score of 3.1 unlocks and 2.5 does not; an empty list unlocks nothing.
        if (arrayList != null && arrayList.size() > 0 && arrayList.get(0).score > 2.5d) {
            ((MainViewModel) mainActivity.getViewModel()).unlockSecretSettings();
        }
    }
}
