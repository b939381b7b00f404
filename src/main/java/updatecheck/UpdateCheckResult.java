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
	 * A linked map keeps entries in insertion order, so the text output is stable.
	 */
	public Map availableUpdates = new LinkedHashMap<>();
	/**
	 * Each part starts as its DEFAULT value, which also means "no update" in the text output.
	 */
	public ConsoleAppsUpdates appsUpdates = ConsoleAppsUpdates.Companion.getDEFAULT();
	public BrainboardUpdate brainboardUpdate = BrainboardUpdate.Companion.getDEFAULT();
	public TvTunerUpdate tvTunerUpdate = TvTunerUpdate.Companion.getDEFAULT();
	public SystemUpdate systemUpdate = SystemUpdate.Companion.getDEFAULT();

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("UpdateCheckResult:\n");
		stringBuilder.append("AvailableUpdates: ");
		k5.l_2.R(stringBuilder);
		// Parts still at their default are left out, so an empty result prints only the headings.
		if (!this.availableUpdates.isEmpty()) {
			for (Map.Entry entry : (Set<Map.Entry>) this.availableUpdates.entrySet()) {
				stringBuilder.append(androidx.activity.result.a_2.a("Key: ").append((String)entry.getKey()).append("; Value ").append(entry.getValue()).toString());
				k5.l_2.R(stringBuilder);
			}
		}
		if (!this.appsUpdates.isDefault()) {
			stringBuilder.append(d2.g_2.K("Apps: ", this.appsUpdates));
			k5.l_2.R(stringBuilder);
		}
		if (!this.brainboardUpdate.isDefault()) {
			stringBuilder.append(d2.g_2.K("Brainboard: ", this.brainboardUpdate));
			k5.l_2.R(stringBuilder);
		}
		if (!this.tvTunerUpdate.isDefault()) {
			stringBuilder.append(d2.g_2.K("TvTuner: ", this.tvTunerUpdate));
			k5.l_2.R(stringBuilder);
		}
		if (!this.systemUpdate.isDefault()) {
			// The system update is labelled FirmwareUpdate in the text output.
			stringBuilder.append(d2.g_2.K("FirmwareUpdate: ", this.systemUpdate));
			k5.l_2.R(stringBuilder);
		}
		String string = stringBuilder.toString();
		d2.g_2.g(string, "sb.toString()");
		return string;
	}
}
