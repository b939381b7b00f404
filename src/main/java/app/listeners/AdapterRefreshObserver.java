/*
 * Refreshes the version list on every change: the observed value is ignored, and the list is
 * re-read from the activity's MainViewModel, assigned to the adapter and announced with a full
 * notifyDataSetChanged.
 */
package app.listeners;

import androidx.lifecycle.Observer;

import app.adapters.VersionAdapter;
import model.VersionItem;

import com.solmelia.eru.activity.MainActivity;
import com.solmelia.eru.viewmodel.MainViewModel;

import java.util.List;

public final class AdapterRefreshObserver implements Observer {
    public final VersionAdapter adapter;
    public final MainActivity activity;

    public AdapterRefreshObserver(VersionAdapter adapter, MainActivity activity) {
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value) {
        List<VersionItem> newItems = ((MainViewModel) activity.getViewModel()).getShownVersionsForAdapter();
        // Items must be replaced before the notify call, because the redraw reads them.
        adapter.items = newItems;
        adapter.notifyDataSetChanged();
    }
}
