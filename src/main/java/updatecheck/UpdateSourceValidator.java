/*
 * Filters update entries before they are returned to the caller. Each single-update check may
 * first require the console's software number to be in the entry's list, then checks the download
 * URL, against an https pattern for apps, system and TV tuner files or through
 * brainboardFileService for brainboard files. A bad URL is logged and sent to
 * stateReporter.reportInvalidUpdateUrl with the matching UpdateState; single-update checks then
 * return that type's DEFAULT, while the apps check removes only the bad entries. LocalSettings
 * supplies the software numbers at each call.
 */
package updatecheck;

import com.solmelia.api.dataobjects.BrainboardUpdate;
import com.solmelia.api.dataobjects.ConsoleAppsUpdates;
import com.solmelia.api.dataobjects.SystemUpdate;
import com.solmelia.api.dataobjects.TvTunerUpdate;
import com.solmelia.eru.services.BrainboardUpdateFileService;
import com.solmelia.eru.services.LocalSettings;
import com.solmelia.eru.services.TvTunerService;
import com.solmelia.eru.services.updates.UpdateState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import logging.LoggerFactory;

import org.slf4j.Logger;

import analytics2.RecoveryCallbacks;

/**
 * The manifest checks every update source shares (AbstractUpdateSource, the Kotlin sources' base,
 * extends this).
 */
public abstract class UpdateSourceValidator
{
	public final String appsUrlPattern;
	public final String binUrlPattern;
	/**
	 * Decides brainboard URLs; none of the pattern fields is used for them.
	 */
	public final BrainboardUpdateFileService brainboardFileService;
	/**
	 * Gets one reportInvalidUpdateUrl call per rejected URL; software-number mismatches are only
	 * logged, never reported here.
	 */
	public final RecoveryCallbacks stateReporter;
	public final TvTunerService tvTunerService;
	public final String zipUrlPattern;
	/**
	 * Supplies getSoftwareNumber for the apps and TV tuner checks and getMachineSoftwareNumber for
	 * the brainboard check.
	 */
	public final LocalSettings settings;

	/**
	 * Only stores collaborators and fixes the three URL patterns; no check runs here.
	 */
	public UpdateSourceValidator(RecoveryCallbacks stateReporter, LocalSettings settings, TvTunerService tvTunerService, PlatformVersionProvider firmwareVersionProvider, BrainboardUpdateFileService brainboardFileService)
	{
		this.stateReporter = stateReporter;
		this.settings = settings;
		this.tvTunerService = tvTunerService;
		this.brainboardFileService = brainboardFileService;
		this.appsUrlPattern = "^https://.*.apk$";
		this.binUrlPattern = "^https://.*.bin$";
		this.zipUrlPattern = "^https://.*.zip$";
	}

	/**
	 * Wraps infoContainer in a new ConsoleAppsUpdates tagged with the console's software number,
	 * then removes from its app list every entry whose URL fails appsUrlPattern, reporting each.
	 * Apps get no software-number filter. If every entry fails, the result holds an empty list
	 * rather than DEFAULT.
	 */
	public ConsoleAppsUpdates validateAppUpdates(ConsoleAppsUpdates.InfoContainer infoContainer)
	{

		// This first pass only traces each entry's fqn and version; nothing is filtered yet.
		Iterator<ConsoleAppsUpdates.AppUpdate> updates = infoContainer.getApps().getUpdates().iterator();
		while (updates.hasNext()) {
			ConsoleAppsUpdates.AppUpdate update = updates.next();
			// The logger is looked up per entry and may be null, in which case that entry simply
			// isn't logged.
			Logger logger = LoggerFactory.getLogger("OnlineUpdateCheck");
			if (logger != null) {
				if (logger.isTraceEnabled()) {
					StringBuilder builder = new StringBuilder();
					builder.append("App update found: ");
					builder.append(update.getFqn());
					builder.append(", version: ");
					builder.append(update.getVersion());
					logger.trace(builder.toString());
				}
			}
		}

		ConsoleAppsUpdates appsUpdates = new ConsoleAppsUpdates();
		// List.of gives an immutable one-element list holding the console's software number.
		appsUpdates.setSoftwareNumbers(List.of(this.settings.getSoftwareNumber()));
		appsUpdates.setInfo(infoContainer);

		String urlRegex = this.appsUrlPattern;
		// Compiled once per call and reused for every entry below.
		Pattern regex = Pattern.compile(urlRegex, Pattern.CASE_INSENSITIVE);

		// Iterate over a copy so invalid entries can be removed from the original list
		List<ConsoleAppsUpdates.AppUpdate> appUpdates = new ArrayList<>(appsUpdates.getInfo().getApps().getUpdates());
		Iterator<ConsoleAppsUpdates.AppUpdate> updatesList = appUpdates.iterator();
		while (updatesList.hasNext()) 
		{
			ConsoleAppsUpdates.AppUpdate update = updatesList.next();
			Logger logger = LoggerFactory.getLogger("OnlineUpdateCheck");
			if (logger != null) {
				if (logger.isInfoEnabled()) {
					String str = "Matching apps URL: ";
					String value = update.getUrl();
					logger.info(str + value);
				}
			}
			if (!regex.matcher(update.getUrl()).matches()) {
				Logger logger1 = LoggerFactory.getLogger("OnlineUpdateCheck");
				if (logger1 != null) {
					if (logger1.isInfoEnabled()) {
						String str = "Invalid apps URL: ";
						String value = update.getUrl();
						logger1.info(str + value);
					}
				}
				RecoveryCallbacks state = this.stateReporter;
				UpdateState updateState = UpdateState.APPS;
				String url = update.getUrl();
				// Reported before removal, one call per rejected entry, tagged UpdateState.APPS.
				state.reportInvalidUpdateUrl(updateState, url);
				List<ConsoleAppsUpdates.AppUpdate> list = appsUpdates.getInfo().getApps().getUpdates();
				// remove(Object) drops the first element equal to update; if the list holds two
				// equal rejected entries, the copy visits both and each visit removes one, so
				// neither survives.
				list.remove(update);
			}
		}
		// Returned even when every entry was removed, then carrying an empty update list.
		return appsUpdates;
	}

	/**
	 * Uses the machine software number from settings, unlike the apps and TV tuner checks, which
	 * use getSoftwareNumber.
	 */
	public com.solmelia.api.dataobjects.BrainboardUpdate validateBrainboardUpdate(BrainboardUpdate brainboardUpdate)
	{
		int settings = this.settings.getMachineSoftwareNumber();
		return validateBrainboardUpdate(brainboardUpdate, settings);
	}

	/** As above, for the machine software number given (one typed in for a manual recovery). */
	public com.solmelia.api.dataobjects.BrainboardUpdate validateBrainboardUpdate(BrainboardUpdate brainboardUpdate, int settings)
	{

		// An empty number list means no restriction and goes straight to the URL check. Example:
		// list [1200, 1300] with number 1250 returns DEFAULT; an empty list with any number
		// reaches the URL check.
		if (!brainboardUpdate.getSoftwareNumbers().isEmpty()) {
			List<Integer> softwareNumbers = brainboardUpdate.getSoftwareNumbers();
			// This line goes to the UpdateCheck logger, while the other messages here use
			// OnlineUpdateCheck.
			Logger logger = LoggerFactory.getLogger("UpdateCheck");
			if (logger != null) {
				if (logger.isInfoEnabled()) {
					String str = "Checking if SoftwareNumbers contains ";
					Integer machineSoftwareNumber = Integer.valueOf(settings);
					logger.info(str + machineSoftwareNumber);
				}
			}
			// Boxing to Integer makes contains compare by value.
			if (!softwareNumbers.contains(Integer.valueOf(settings))) {
				Logger logger1 = LoggerFactory.getLogger("OnlineUpdateCheck");
				if (logger1 != null) {
					if (logger1.isInfoEnabled()) {
						logger1.info("Console Software Number not in Brainboard\u0020Update Software Number list");
					}
				}
				// A number mismatch returns DEFAULT without calling stateReporter; only a bad URL
				// is reported.
				return BrainboardUpdate.Companion.getDEFAULT();
			}
		}

		// The accepted brainboard URL form is decided by brainboardFileService, not by a pattern
		// in this class.
		boolean valid = this.brainboardFileService.doesUrlMatch(brainboardUpdate.getUrl());
		if (!valid) {
			Logger logger = LoggerFactory.getLogger("OnlineUpdateCheck");
			if (logger != null) {
				if (logger.isInfoEnabled()) {
					String str = "Invalid brainboard URL: ";
					String url = brainboardUpdate.getUrl();
					logger.info(str + url);
				}
			}
			RecoveryCallbacks reporter = this.stateReporter;
			UpdateState updateState = UpdateState.BRAINBOARD;
			String url = brainboardUpdate.getUrl();
			reporter.reportInvalidUpdateUrl(updateState, url);
			// The return value alone can't tell this apart from a number mismatch; only the report
			// differs.
			return BrainboardUpdate.Companion.getDEFAULT();
		}

		Logger logger2 = LoggerFactory.getLogger("OnlineUpdateCheck");
		if (logger2 != null) {
			if (logger2.isInfoEnabled()) {
				String str = "Matching brainboard URL: ";
				String url = brainboardUpdate.getUrl();
				logger2.info(str + url);
			}
		}
		// The same object comes back unchanged when both checks pass.
		return brainboardUpdate;
	}

	public com.solmelia.api.dataobjects.SystemUpdate validateSystemUpdate(SystemUpdate systemUpdate)
	{
		Pattern regex = Pattern.compile(this.zipUrlPattern, Pattern.CASE_INSENSITIVE);
		if (!regex.matcher(systemUpdate.getUrl()).matches()) {
			Logger logger = LoggerFactory.getLogger("OnlineUpdateCheck");
			if (logger != null) {
				if (logger.isInfoEnabled()) {
					String str = "Invalid system URL: ";
					String url = systemUpdate.getUrl();
					logger.info(str + url);
				}
			}
			RecoveryCallbacks recoveryCallbacks = this.stateReporter;
			UpdateState state = UpdateState.SYSTEM;
			String url = systemUpdate.getUrl();
			recoveryCallbacks.reportInvalidUpdateUrl(state, url);
			return SystemUpdate.Companion.getDEFAULT();
		}

		Logger logger2 = LoggerFactory.getLogger("OnlineUpdateCheck");
		if (logger2 != null) {
			if (logger2.isInfoEnabled()) {
				String str = "Matching system URL: ";
				String url = systemUpdate.getUrl();
				logger2.info(str + url);
			}
		}
		return systemUpdate;
	}

	/**
	 * Same two steps as the brainboard check, but the number comes from getSoftwareNumber and the
	 * URL must fit binUrlPattern; failing either returns DEFAULT.
	 */
	public com.solmelia.api.dataobjects.TvTunerUpdate validateTvTunerUpdate(TvTunerUpdate tvTunerUpdate)
	{

		// An empty list skips the number check entirely.
		if (!tvTunerUpdate.getSoftwareNumbers().isEmpty()) {
			List<Integer> softwareNumbers = tvTunerUpdate.getSoftwareNumbers();
			int settings = this.settings.getSoftwareNumber();
			Logger logger = LoggerFactory.getLogger("UpdateCheck");
			if (logger != null) {
				if (logger.isInfoEnabled()) {
					String str = "Checking if SoftwareNumbers contains ";
					Integer machineSoftwareNumber = Integer.valueOf(settings);
					logger.info(str + machineSoftwareNumber);
				}
			}
			// A mismatch here is only logged, not reported to stateReporter.
			if (!softwareNumbers.contains(Integer.valueOf(settings))) {
				Logger logger1 = LoggerFactory.getLogger("OnlineUpdateCheck");
				if (logger1 != null) {
					if (logger1.isInfoEnabled()) {
						String str = "Console Software Number not in TV Tuner\u0020Update Software Number list";
						logger1.info(str);
					}
				}
				return TvTunerUpdate.Companion.getDEFAULT();
			}
		}

		String binRegex = this.binUrlPattern;
		Pattern regex = Pattern.compile(binRegex, Pattern.CASE_INSENSITIVE);
		if (!regex.matcher(tvTunerUpdate.getUrl()).matches()) {
			Logger logger = LoggerFactory.getLogger("OnlineUpdateCheck");
			if (logger != null) {
				if (logger.isInfoEnabled()) {
					String str = "Invalid TV Tuner URL: ";
					String url = tvTunerUpdate.getUrl();
					logger.info(str + url);
				}
			}
			RecoveryCallbacks reporter = this.stateReporter;
			UpdateState updateState = UpdateState.TV_TUNER;
			String url = tvTunerUpdate.getUrl();
			reporter.reportInvalidUpdateUrl(updateState, url);
			return TvTunerUpdate.Companion.getDEFAULT();
		}

		Logger logger2 = LoggerFactory.getLogger("OnlineUpdateCheck");
		if (logger2 != null) {
			if (logger2.isInfoEnabled()) {
				String str = "Matching TV Tuner URL: ";
				String url = tvTunerUpdate.getUrl();
				logger2.info(str + url);
			}
		}
		return tvTunerUpdate;
	}
}
