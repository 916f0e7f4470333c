package bratenia.utils;

/**
 * The switch for features still being tried: on unless the system property
 * bratenia.features is "false".
 */
public final class FeatureFlags {
	private FeatureFlags() {
	}

	public static boolean isEnabled() {
		return !"false".equals(System.getProperty("bratenia.features"));
	}
}
