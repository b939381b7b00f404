/*
 * Turns free-form version strings into FirmwareVersion values and compares them.
 */
package updatecheck;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class VersionUtils
{
	/**
	 * True when the current version is at or above the remote one, going by compareVersions.
	 */
	public static final boolean isVersionNewerOrEqual(String currentVersion, String remoteVersion) {
		return parseVersion(currentVersion).compareVersions(parseVersion(remoteVersion)) >= 0;
	}

	public static final FirmwareVersion parseVersion(String str) {
		// Strip parenthesized parts and non-numeric characters, then take up to four dot-separated numbers
		String replace = str.replaceAll(" ?\\(.*?\\)|([^0-9.])", "");
		Matcher match = Pattern.compile("^(?:[^\\d]*?)((\\d+\\.){0,3}\\d+)").matcher(replace);
		String str2 = null;
		if (match.find()) {
			str2 = match.group(1);
		}
		// With no digits left, the original unstripped string goes to parse.
		if (str2 != null) {
			str = str2;
		}
		return FirmwareVersion.TYPE_INFO.parse(str);
	}
}
