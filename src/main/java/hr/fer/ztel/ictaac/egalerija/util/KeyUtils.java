package hr.fer.ztel.ictaac.egalerija.util;

/**
 * Keys (broadcast actions and the like) unique to this app.
 */
public class KeyUtils {

	private static final String PREFIX = "hr.fer.ztel.ictaac.egalerija.";

	/**
	 * For example "import_finished" gives "hr.fer.ztel.ictaac.egalerija.import_finished".
	 */
	public static String key(String name) {
		return PREFIX + name;
	}
}
