package unnamed;

/**
 * Converts between "major*minor" and "major.minor" forms using the separator field.
 */
public final class VersionStrings {
	/** Separator between major and minor version */
	public static String separator = "*";
	
	/**
	 * Converts a separator-separated version number to a dot separated one.
	 * 
	 * @param version String
	 * @return String
	 */
	public static String normalizeStarred(String version) {
		// Null or empty input is returned unchanged.
		if (version != null && version.length() > 0) {
			String major;
			String minor;
			String comp = version + separator; // safe for no separator
			StringTokenizer splitter = new StringTokenizer(comp, separator);
			major = splitter.nextToken();
			minor = splitter.nextToken();
			if (minor == null) {
				return major;
			}
			// For example, "3*2" becomes "3.2".
			return major + "." + minor;
		}
		return version;
	}
	/**
	 * Converts a dot separated version number to a separator-separated one.
	 * 
	 * @param version String
	 * @return String
	 */
	public static String normalizeDotted(String version) {
		if (version != null && version.length() > 0) {
			String major;
			String minor;
			String comp = version + ".";
			StringTokenizer splitter = new StringTokenizer(comp, '.');
			major = splitter.nextToken();
			minor = splitter.nextToken();
			if (minor == null) {
				return major;
			}
			// For example, "3.2" becomes "3*2".
			return major + separator + minor;
		}
		return version;
	}

	/**
	 * Tells whether a version string is a proper major-minor-version number
	 * 
	 * @param version String
	 * @return boolean true on success
	 */
	public static boolean isVersionNumber(String version) {
		String major;
		String minor;
		boolean result = true;
		String comp = version + separator;
		StringTokenizer splitter = new StringTokenizer(comp, separator);
		major = splitter.nextToken();
		minor = splitter.nextToken();
		// A missing minor is read as 0, so "7" counts as a version number.
		if (minor == null) minor = "0";
		try {
			Integer.parseInt(major);
			Integer.parseInt(minor);
		} catch (NumberFormatException e) {
			result = false;
		}
		return result;
	}

	/**
	 * Parse major version as integer
	 * 
	 * @param version String
	 * @return int major version
	 * @throws NumberFormatException on failure
	 */
	public static int parseLeadingInt(String version) {
		String major;
		String comp = version + separator;
		StringTokenizer splitter = new StringTokenizer(comp, separator);
		major = splitter.nextToken();
		// A missing major parses as 0. A non-numeric major throws NumberFormatException to the
		// caller.
		if (major == null) major = "0";
		return Integer.parseInt(major);
	}

}
