/*
 * Keeps static feature flags taken from the config's status and client date; applyConfig works
 * them out, and other code reads them through canUseExtended and filterFeature. The trial
 * editions, "Unknown" and "Normal.Trial", keep all four tiers on until 60 round points or until
 * the client date has passed; "Sponsored" and "Normal.Recurring" turn all four on. The flags stay
 * false until applyConfig runs.
 */
package no.syneria.wegolf.client;

import java.util.Calendar;

/**
 * Class to track entitlements. Entitlements are determined by the edition
 * stored in the configuration.
 */
public final class Entitlements {

	private static String edition = "Unknown";

	private static boolean expired = false;
	private static boolean standardFeatures = false;
	private static boolean basicFeatures = false;
	private static boolean extendedFeatures = false;
	private static boolean premiumFeatures = false;

	public static void applyConfig(Config config) {
		edition = config.getStatus();
		boolean dated = false;
		// dated is set only when a client id exists and today is after the parsed client date.
		if (config.getClientId() != null) {
			Calendar today = Calendar.getInstance();
			Calendar since = Calendar.getInstance();
			since.setTime(config.parseClientDate());
			if (today.after(since))
				dated = true;
		}

		// An edition not named in these branches leaves expired and all four flags as the previous
		// call left them.
		if (edition.equals("Unknown") || edition.equals(
						"Normal.Trial")) {
			// For example, 59 points and not dated keeps the features on; 60 points turns all of
			// them off.
			expired = (config.getRoundPoints() >= 60 || dated);

			standardFeatures = !expired;
			basicFeatures = !expired;
			extendedFeatures = !expired;
			premiumFeatures = !expired;
		} else if (edition.equals("Sponsored")) {
			expired = dated;
			standardFeatures = true;
			basicFeatures = true;
			extendedFeatures = true;
			premiumFeatures = true;
		} else if (edition.equals("Normal.Recurring")) {
			expired = dated;
			standardFeatures = true;
			basicFeatures = true;
			extendedFeatures = true;
			premiumFeatures = true;
		}
	}

	public static boolean canUseExtended() {
		return extendedFeatures;
	}

	/**
	 * Returns the given feature code if it is entitled, else the code 811.
	 */
	public static int filterFeature(int code) {
		// For example, 400 with extended features off returns 811, and an unlisted code such as
		// 100 comes back unchanged.
		switch (code) {
			case 114:
			case 124:
			case 133:
			case 147:
				if (basicFeatures)
					return code;
				else
					return 811;
			case 212:
			case 220:
			case 308:
			case 310:
				if (standardFeatures)
					return code;
				else
					return 811;
			case 400:
				if (extendedFeatures)
					return code;
				else
					return 811;
			case 501:
			case 508:
				if (premiumFeatures)
					return code;
				else
					return 811;
			default:
				return code;
		}
	}
}
