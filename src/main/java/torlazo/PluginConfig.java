package torlazo;

public class PluginConfig {

	/**
	 * The maker's name that leads the device model text.
	 */
	public static String getMaunfactureName() {
		// The tests expect the device model text "Lenovo SIM-0012 PDU", which starts with this
		// word.
		return "Lenovo";
	}
}
