package updatecheck;

import com.solmelia.api.dataobjects.BrainboardUpdate;
import com.solmelia.api.dataobjects.ConsoleAppsUpdates;
import com.solmelia.api.dataobjects.SystemUpdate;
import com.solmelia.api.dataobjects.TvTunerUpdate;
import com.solmelia.eru.services.BrainboardUpdateFileService;
import com.solmelia.eru.services.LocalSettings;
import com.solmelia.eru.services.TvTunerService;
import com.solmelia.eru.services.updates.UpdateState;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import logging.Loggers;

import org.slf4j.Logger;

import analytics2.AnalyticsReporter;
import analytics2.RecoveryCallbacks;

public abstract class AbstractUpdateSource
{
	public final String appsUrlPattern;
	public final String binUrlPattern;
	public final BrainboardUpdateFileService brainboardFileService;
	public final RecoveryCallbacks stateReporter;
	public final TvTunerService tvTunerService;
	public final String zipUrlPattern;
	public final LocalSettings settings;

	public AbstractUpdateSource(RecoveryCallbacks stateReporter, LocalSettings settings, TvTunerService tvTunerService, PlatformVersionProvider firmwareVersionProvider, BrainboardUpdateFileService brainboardFileService)
	{
		this.stateReporter = stateReporter;
		this.settings = settings;
		this.tvTunerService = tvTunerService;
		this.brainboardFileService = brainboardFileService;
		// The URL patterns are regexes; the unescaped dots match any character, and matching
		// ignores case.
		this.appsUrlPattern = "^https://.*.apk$";
		this.binUrlPattern = "^https://.*.bin$";
		this.zipUrlPattern = "^https://.*.zip$";
	}

	/**
	 * Builds an apps update tagged with this console's software number and drops entries whose URL
	 * is not an https apk link, reporting each one.
	 */
	public ConsoleAppsUpdates validateAppUpdates(ConsoleAppsUpdates.InfoContainer infoContainer)
	{
		d2.g_2.h(infoContainer, "infoContainer");

		// This first pass only logs the entries; nothing is filtered here.
		Iterator<ConsoleAppsUpdates.AppUpdate> updates = infoContainer.getApps().getUpdates().iterator();
		while (updates.hasNext()) {
			ConsoleAppsUpdates.AppUpdate update = updates.next();
			Logger logger = Loggers.get("OnlineUpdateCheck");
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
		appsUpdates.setSoftwareNumbers(d2.g_2.B(new Integer[]{this.settings.getSoftwareNumber()}));
		appsUpdates.setInfo(infoContainer);

		String urlRegex = this.appsUrlPattern;
		k5.i_2 regex = new k5.i_2(urlRegex, k5.j_2.IGNORE_CASE);

		// Iterate over a copy so invalid entries can be removed from the original list
		List<ConsoleAppsUpdates.AppUpdate> appUpdates = (List<ConsoleAppsUpdates.AppUpdate>) r4.p_2.C0(appsUpdates.getInfo().getApps().getUpdates());
		Iterator<ConsoleAppsUpdates.AppUpdate> updatesList = appUpdates.iterator();
		while (updatesList.hasNext()) 
		{
			ConsoleAppsUpdates.AppUpdate update = updatesList.next();
			Logger logger = Loggers.get("OnlineUpdateCheck");
			if (logger != null) {
				if (logger.isInfoEnabled()) {
					String str = "Matching apps URL: ";
					String value = update.getUrl();
					logger.info(d2.g_2.K(str, value));
				}
			}
			if (!regex.b(update.getUrl())) {
				Logger logger1 = Loggers.get("OnlineUpdateCheck");
				if (logger1 != null) {
					if (logger1.isInfoEnabled()) {
						String str = "Invalid apps URL: ";
						String value = update.getUrl();
						logger1.info(d2.g_2.K(str, value));
					}
				}
				RecoveryCallbacks state = this.stateReporter;
				UpdateState updateState = UpdateState.APPS;
				String url = update.getUrl();
				((AnalyticsReporter)state).reportInvalidUpdateUrl(updateState, url);
				List<ConsoleAppsUpdates.AppUpdate> list = appsUpdates.getInfo().getApps().getUpdates();
				// Removes from the list held by the returned object, so the returned object
				// changes as well as the passed container.
				list.remove(update);
			}
		}
		return appsUpdates;
	}

	/**
	 * Returns DEFAULT when the update targets other machines or its URL fails the file service
	 * check, otherwise the input unchanged.
	 */
	public com.solmelia.api.dataobjects.BrainboardUpdate validateBrainboardUpdate(BrainboardUpdate brainboardUpdate)
	{
		d2.g_2.h(brainboardUpdate, "brainboardUpdate");

		// An empty software number list means the update applies to every machine.
		if (!brainboardUpdate.getSoftwareNumbers().isEmpty()) {
			List<Integer> softwareNumbers = brainboardUpdate.getSoftwareNumbers();
			// The brainboard check uses the machine software number, while the TV tuner and apps
			// checks use the console software number.
			int settings = this.settings.getMachineSoftwareNumber();
			d2.g_2.h(softwareNumbers, "softwareNumbers");
			Logger logger = Loggers.get("UpdateCheck");
			if (logger != null) {
				if (logger.isInfoEnabled()) {
					String str = "Checking if SoftwareNumbers contains ";
					Integer machineSoftwareNumber = Integer.valueOf(settings);
					logger.info(d2.g_2.K(str, machineSoftwareNumber));
				}
			}
			if (!softwareNumbers.contains(Integer.valueOf(settings))) {
				Logger logger1 = Loggers.get("OnlineUpdateCheck");
				if (logger1 != null) {
					if (logger1.isInfoEnabled()) {
						logger1.info("Console Software Number not in Brainboard\u0020Update Software Number list");
					}
				}
				// A mismatch returns DEFAULT without reporting an invalid URL.
				return BrainboardUpdate.Companion.getDEFAULT();
			}
		}

		// The URL check for the brainboard is delegated to the file service rather than a local
		// regex.
		boolean valid = this.brainboardFileService.doesUrlMatch(brainboardUpdate.getUrl());
		if (!valid) {
			Logger logger = Loggers.get("OnlineUpdateCheck");
			if (logger != null) {
				if (logger.isInfoEnabled()) {
					String str = "Invalid brainboard URL: ";
					String url = brainboardUpdate.getUrl();
					logger.info(d2.g_2.K(str, url));
				}
			}
			RecoveryCallbacks reporter = this.stateReporter;
			UpdateState updateState = UpdateState.BRAINBOARD;
			String url = brainboardUpdate.getUrl();
			((AnalyticsReporter)reporter).reportInvalidUpdateUrl(updateState, url);
			return BrainboardUpdate.Companion.getDEFAULT();
		}

		Logger logger2 = Loggers.get("OnlineUpdateCheck");
		if (logger2 != null) {
			if (logger2.isInfoEnabled()) {
				String str = "Matching brainboard URL: ";
				String url = brainboardUpdate.getUrl();
				logger2.info(d2.g_2.K(str, url));
			}
		}
		return brainboardUpdate;
	}

	/**
	 * System updates need an https zip URL; anything else is reported and replaced by DEFAULT.
	 */
	public com.solmelia.api.dataobjects.SystemUpdate validateSystemUpdate(SystemUpdate systemUpdate)
	{
		d2.g_2.h(systemUpdate, "systemUpdate");
		// No software number filter applies to system updates.
		k5.i_2 regex = new k5.i_2(this.zipUrlPattern, k5.j_2.IGNORE_CASE);
		if (!regex.b(systemUpdate.getUrl())) {
			Logger logger = Loggers.get("OnlineUpdateCheck");
			if (logger != null) {
				if (logger.isInfoEnabled()) {
					String str = "Invalid system URL: ";
					String url = systemUpdate.getUrl();
					logger.info(d2.g_2.K(str, url));
				}
			}
			RecoveryCallbacks recoveryCallbacks = this.stateReporter;
			UpdateState state = UpdateState.SYSTEM;
			String url = systemUpdate.getUrl();
			((AnalyticsReporter)recoveryCallbacks).reportInvalidUpdateUrl(state, url);
			return SystemUpdate.Companion.getDEFAULT();
		}

		Logger logger2 = Loggers.get("OnlineUpdateCheck");
		if (logger2 != null) {
			if (logger2.isInfoEnabled()) {
				String str = "Matching system URL: ";
				String url = systemUpdate.getUrl();
				logger2.info(d2.g_2.K(str, url));
			}
		}
		return systemUpdate;
	}

	/**
	 * Returns DEFAULT when the update targets other consoles or its URL is not an https bin link,
	 * otherwise the input unchanged.
	 */
	public com.solmelia.api.dataobjects.TvTunerUpdate validateTvTunerUpdate(TvTunerUpdate tvTunerUpdate)
	{
		d2.g_2.h(tvTunerUpdate, "tvTunerUpdate");

		// An empty software number list means the update applies to every console.
		if (!tvTunerUpdate.getSoftwareNumbers().isEmpty()) {
			List<Integer> softwareNumbers = tvTunerUpdate.getSoftwareNumbers();
			int settings = this.settings.getSoftwareNumber();
			d2.g_2.h(softwareNumbers, "softwareNumbers");
			Logger logger = Loggers.get("UpdateCheck");
			if (logger != null) {
				if (logger.isInfoEnabled()) {
					String str = "Checking if SoftwareNumbers contains ";
					Integer machineSoftwareNumber = Integer.valueOf(settings);
					logger.info(d2.g_2.K(str, machineSoftwareNumber));
				}
			}
			if (!softwareNumbers.contains(Integer.valueOf(settings))) {
				Logger logger1 = Loggers.get("OnlineUpdateCheck");
				if (logger1 != null) {
					if (logger1.isInfoEnabled()) {
						String str = "Console Software Number not in TV Tuner\u0020Update Software Number list";
						logger1.info(str);
					}
				}
				// A mismatch returns DEFAULT without reporting an invalid URL.
				return TvTunerUpdate.Companion.getDEFAULT();
			}
		}

		String binRegex = this.binUrlPattern;
		k5.i_2 regex = new k5.i_2(binRegex, k5.j_2.IGNORE_CASE);
		if (!regex.b(tvTunerUpdate.getUrl())) {
			Logger logger = Loggers.get("OnlineUpdateCheck");
			if (logger != null) {
				if (logger.isInfoEnabled()) {
					String str = "Invalid TV Tuner URL: ";
					String url = tvTunerUpdate.getUrl();
					logger.info(d2.g_2.K(str, url));
				}
			}
			RecoveryCallbacks reporter = this.stateReporter;
			UpdateState updateState = UpdateState.TV_TUNER;
			String url = tvTunerUpdate.getUrl();
			((AnalyticsReporter)reporter).reportInvalidUpdateUrl(updateState, url);
			// An invalid URL is reported to analytics before the DEFAULT is returned.
			return TvTunerUpdate.Companion.getDEFAULT();
		}

		Logger logger2 = Loggers.get("OnlineUpdateCheck");
		if (logger2 != null) {
			if (logger2.isInfoEnabled()) {
				String str = "Matching TV Tuner URL: ";
				String url = tvTunerUpdate.getUrl();
				logger2.info(d2.g_2.K(str, url));
			}
		}
		return tvTunerUpdate;
	}

	public abstract Object getAppsUrls(Map map, u4.d_2 continuation);

	/**
	 * Suspending call; the result is returned through the continuation.
	 */
	public abstract Object getAvailableUpdates(u4.d_2 continuation) throws UpdateException;

	public abstract Object getBrainboardUrl(String brainboardVersion, u4.d_2 continuation);

	public abstract Object getConsoleAppsManifest(u4.d_2 continuation);

	public abstract Object getIsTvTunerDomestic(u4.d_2 continuation);

	public abstract Object getRegionalTvTunerUrl(boolean tunerRegionCode, u4.d_2 continuation) throws UpdateException;

	public abstract Object getSystemUrl(u4.d_2 continuation);

	public abstract Object getSystemVersion(u4.d_2 continuation);

	public abstract Object getTvTunerUrl(String tunerVersion, boolean tunerRegionCode, u4.d_2 continuation);
}
