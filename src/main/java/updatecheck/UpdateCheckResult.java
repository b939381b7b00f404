/*
 * Mutable holder for one update check's outcome: a String-keyed map of version results plus one
 * update object per kind, each starting at its type's DEFAULT. Callers set the public fields
 * directly; toString prints the map and only the kinds that differ from DEFAULT.
 */
package updatecheck;

import com.solmelia.api.dataobjects.BrainboardUpdate;
import com.solmelia.api.dataobjects.ConsoleAppsUpdates;
import com.solmelia.api.dataobjects.SystemUpdate;
import com.solmelia.api.dataobjects.TvTunerUpdate;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class UpdateCheckResult
{
	/**
	 * LinkedHashMap keeps insertion order, so toString lists the entries in the order they were
	 * put.
	 */
	public Map<String, UpdateVersionResult> availableUpdates = new LinkedHashMap<>();
	public ConsoleAppsUpdates appsUpdates = ConsoleAppsUpdates.Companion.getDEFAULT();
	public BrainboardUpdate brainboardUpdate = BrainboardUpdate.Companion.getDEFAULT();
	public TvTunerUpdate tvTunerUpdate = TvTunerUpdate.Companion.getDEFAULT();
	public SystemUpdate systemUpdate = SystemUpdate.Companion.getDEFAULT();

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("UpdateCheckResult:\n");
		stringBuilder.append("AvailableUpdates: ");
		stringBuilder.append('\n');
		// An empty map still prints both header lines, just with nothing below them.
		if (!this.availableUpdates.isEmpty()) {
			for (Map.Entry entry : this.availableUpdates.entrySet()) {
				stringBuilder.append("Key: " + entry.getKey() + "; Value " + entry.getValue());
				stringBuilder.append('\n');
			}
		}
		// Sections still equal to their DEFAULT are left out, so an untouched result prints only
		// the headers.
		if (!this.appsUpdates.isDefault()) {
			stringBuilder.append("Apps: " + this.appsUpdates);
			stringBuilder.append('\n');
		}
		if (!this.brainboardUpdate.isDefault()) {
			stringBuilder.append("Brainboard: " + this.brainboardUpdate);
			stringBuilder.append('\n');
		}
		if (!this.tvTunerUpdate.isDefault()) {
			stringBuilder.append("TvTuner: " + this.tvTunerUpdate);
			stringBuilder.append('\n');
		}
		if (!this.systemUpdate.isDefault()) {
			stringBuilder.append("FirmwareUpdate: " + this.systemUpdate);
			stringBuilder.append('\n');
		}
		String string = stringBuilder.toString();
		return string;
	}

	/**
	 * Looks at the map alone; update objects set without a map entry don't count.
	 */
	public boolean hasAvailableUpdates() {
		return !this.availableUpdates.isEmpty();
	}
}
