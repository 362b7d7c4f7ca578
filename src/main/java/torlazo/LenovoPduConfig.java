/*
 * Holds the fixed SNMP settings for the PDU plugin: OID prefixes for device information, power,
 * outlet, temperature and humidity values, the capability sets reported to the caller, and the
 * property descriptors the plugin exposes for configuration. The callbacks match response bindings
 * against these prefixes. The outlet helpers build full per-outlet OIDs from them in batches of at
 * most OUTLET_MAX_VBS_IN_PACKAGE. The realtime callback advances by that same constant, so each
 * request and each step cover the same outlets.
 */
package torlazo;

import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.Option;
import com.intel.dcm.intf.plugin.helpers.OptionType;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;

import java.util.LinkedList;

import org.snmp4j.smi.OID;

public class LenovoPduConfig {

	/**
	 * Maximum number of outlet OIDs placed in one GET request.
	 */
	public static final int OUTLET_MAX_VBS_IN_PACKAGE = 8;
	public static final int NO_VALUE = -1;

	// first part OID
	protected static final int[] productName = new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 7, 1, 2, 1, 2 };
	/**
	 * These are prefixes: response bindings are matched with startsWith, so any instance suffix
	 * the agent appends still matches.
	 */
	protected static final int[] partNumber = new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 7, 1, 2, 1, 3 };
	protected static final int[] serialNumber = new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 7, 1, 2, 1, 4 };
	protected static final int[] firmwareVersion = new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 7, 1, 2, 1, 5 };
	protected static final int[] outletCount = new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 7, 1, 2, 1, 22 };
	/**
	 * One level shorter than the outlet tables, so the GET_POWER handling accepts any binding
	 * anywhere under it.
	 */
	protected static final int[] inputTotalPowerTable = new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 7, 3, 5 };
	/**
	 * Per-outlet power OIDs put a 0 before the outlet index, unlike the current and voltage
	 * tables, and the realtime callback reads the outlet index from the last component.
	 */
	protected static final int[] outletPowerTable = new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 7, 6, 5, 1, 6 };
	protected static final int[] outletVoltageTable = new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 7, 6, 3, 1, 2 };
	protected static final int[] outletCurrentTable = new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 7, 6, 4, 1, 3 };

	protected static final int[] temperatureUnit = new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 8, 1, 2, 5 };
	protected static final int[] temperatureMonitoringTable = new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 8, 1, 2, 3, 1, 3 };
	protected static final int[] humidityMonitoringTable = new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 8, 1, 3, 3, 1, 3 };

	/**
	 * Shared, mutable static sets; GET_CAP starts from a clone of powerMonitoringCapabilities
	 * before adding to it.
	 */
	public static NodeCapabilities powerMonitoringCapabilities = new NodeCapabilities();
	public static NodeCapabilities outletMonitoringCapabilities = new NodeCapabilities();
	static {
		// The base set that every PDU reports is instant power plus real-time monitoring; outlet
		// monitoring is added only for outlet-metered nodes.
		powerMonitoringCapabilities.addCapability(NodeCapabilityType.INSTANT_POWER);
		powerMonitoringCapabilities.addCapability(NodeCapabilityType.REAL_TIME_MONITORING);

		outletMonitoringCapabilities.addCapability(NodeCapabilityType.REAL_TIME_OUTLET_MONITORING);
	}

	/**
	 * Configuration fields for a PDU: address and protocol are mandatory, protocol is limited to
	 * V1 or V3, both passwords are write-only and hidden, and the platform id may be written once
	 * and must be unique. Type, model and timeout have defaults of PDU, Unknown and 2.
	 */
	public static PropertyEx[] pduProperties = new PropertyEx[] {
			new PropertyEx(EntityProperty.SNMP_COMMUNITY_STRING.toString(), new Option[0]),
			new PropertyEx(EntityProperty.SNMP_USER.toString(), new Option[0]),
			new PropertyEx(EntityProperty.SNMP_ADDRESS.toString(),
					new Option[] { new Option(OptionType.MANDATORY, "True") }),
			new PropertyEx(EntityProperty.SNMP_PROTOCOL.toString(),
					new Option[] { new Option(OptionType.MANDATORY, "True"),
							new Option(OptionType.SELECTION, "V1|V3") }),
			new PropertyEx(EntityProperty.SNMP_AUTHENTICATION_PASSWORD.toString(),
					new Option[] { new Option(OptionType.ACCESS_MODE, "WRITE_ONLY"),
							new Option(OptionType.HIDDEN, "True") }),
			new PropertyEx(EntityProperty.SNMP_ENCRYPTION_PASSWORD.toString(),
					new Option[] { new Option(OptionType.ACCESS_MODE, "WRITE_ONLY"),
							new Option(OptionType.HIDDEN, "True") }),
			new PropertyEx(EntityProperty.SNMP_AUTHENTICATION_PROTOCOL.toString(),
					new Option[] { new Option(OptionType.ACCESS_MODE, "READ_WRITE") }),
			new PropertyEx(EntityProperty.SNMP_ENCRYPTION_PROTOCOL.toString(),
					new Option[] { new Option(OptionType.ACCESS_MODE, "READ_WRITE") }),
			new PropertyEx(EntityProperty.PLATFORM_ID.toString(),
					new Option[] { new Option(OptionType.ACCESS_MODE, "WRITE_ONCE"),
							new Option(OptionType.UNIQUE, "True") }),
			new PropertyEx(EntityProperty.DEVICE_TYPE.toString(),
					new Option[] { new Option(OptionType.ACCESS_MODE, "READ_ONLY"),
							new Option(OptionType.DEFAULT, "PDU") }),
			new PropertyEx(EntityProperty.DEVICE_MODEL.toString(),
					new Option[] { new Option(OptionType.ACCESS_MODE, "READ_ONLY"),
							new Option(OptionType.DEFAULT, "Unknown") }),
			new PropertyEx(EntityProperty.REQUESTED_TIMEOUT.toString(),
					new Option[] { new Option(OptionType.ACCESS_MODE, "READ_WRITE"),
							new Option(OptionType.DEFAULT, "2") }),

			new PropertyEx(EntityProperty.ASSET_TAG.toString(),
					new Option[] { new Option(OptionType.ACCESS_MODE, "READ_ONLY") }),
			new PropertyEx(EntityProperty.FIRMWARE_VERSION.toString(),
					new Option[] { new Option(OptionType.ACCESS_MODE, "READ_ONLY") }),
			new PropertyEx(EntityProperty.OUTLET_NUM.toString(),
					new Option[] { new Option(OptionType.ACCESS_MODE, "READ_ONLY") }) };

	/**
	 * Returns the outlet power prefix that GET_CAP tests for outlet metering support.
	 */
	public static int[] getOutletPowerCap() {
		return outletPowerTable;
	}

	/**
	 * Builds up to OUTLET_MAX_VBS_IN_PACKAGE OIDs for consecutive outlets, starting at startIndex
	 * and stopping after outletNumber. For example, startIndex 17 with 20 outlets gives outlets 17
	 * to 20, which is four OIDs; a startIndex above outletNumber gives an empty array. Current and
	 * voltage actions select their own tables; every other action, GET_OUTLET_POWER included, gets
	 * power OIDs.
	 */
	public static int[][] getOutletOIDs(int startIndex, int outletNumber, Operation action) {
		LinkedList<int[]> outletOidList = new LinkedList<int[]>();

		switch (action) {
		case GET_OUTLET_CURRENT:
			// Note: outletID start from 1
			for (int i = 0; (i < OUTLET_MAX_VBS_IN_PACKAGE) && (startIndex + i <= outletNumber); ++i) {
				outletOidList.add(getOutletCurrentOID(startIndex + i));
			}
			break;

		case GET_OUTLET_VOLTAGE:
			// Note: outletID start from 1
			for (int i = 0; (i < OUTLET_MAX_VBS_IN_PACKAGE) && (startIndex + i <= outletNumber); ++i) {
				outletOidList.add(getOutletVoltageOID(startIndex + i));
			}
			break;
		default:
			// Note: outletID start from 1
			for (int i = 0; (i < OUTLET_MAX_VBS_IN_PACKAGE) && (startIndex + i <= outletNumber); ++i) {
				outletOidList.add(getOutletPowerOID(startIndex + i));
			}
		}

		return outletOidList.toArray(new int[0][]);
	}

	public static int[] getOutletCurrentOID(int outletIndex) {
		return new OID(outletCurrentTable).append(outletIndex).toIntArray();
	}

	public static int[] getOutletVoltageOID(int outletIndex) {
		return new OID(outletVoltageTable).append(outletIndex).toIntArray();
	}

	public static int[] getOutletPowerOID(int outletIndex) {
		// For outlet 3 this yields the power table prefix followed by 0 and then 3.
		return new OID(outletPowerTable).append(0).append(outletIndex).toIntArray();
	}

}
