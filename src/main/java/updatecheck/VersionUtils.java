package updatecheck;

public abstract class VersionUtils
{
	/**
	 * True when the current version equals or is later than the remote one, so no update is
	 * needed.
	 */
	public static final boolean isVersionNewerOrEqual(String currentVersion, String remoteVersion) {
		d2.g_2.h(currentVersion, "currentVersion");
		d2.g_2.h(remoteVersion, "remoteVersion");
		return parseVersion(currentVersion).compareVersions(parseVersion(remoteVersion)) >= 0;
	}

	public static final FirmwareVersion parseVersion(String str) {
		// Strip parenthesized parts and non-numeric characters, then take up to four dot-separated numbers
		String replace = new k5.i_2(" ?\\(.*?\\)|([^0-9.])").c(str, "");
		k5.e_2 match = k5.i_2.a(new k5.i_2("^(?:[^\\d]*?)((\\d+\\.){0,3}\\d+)"), replace, 0, 2);
		String str2 = null;
		k5.g_2 groups = match == null ? null : ((k5.h_2)match).a;
		k5.d_2 group = groups == null ? null : groups.j(1);
		if (group != null) {
			str2 = group.a;
		}
		// With no match, the original string is parsed as it stands.
		if (str2 != null) {
			str = str2;
		}
		return FirmwareVersion.TYPE_INFO.parse(str);
	}
}
