/*
 * Runs each LenovoPduNodeMgmt job the way the host does, against a StandInPdu that serves a
 * properties table. Every handler pushes its result and error into one queue, and call waits for
 * that event, so asynchronous jobs read like plain calls. JUnit 4 makes a new instance for each
 * test, so a test may edit its table freely. connect starts the PDU before it sets properties and
 * connects, and stopPdu closes the PDU after each test. Some tests show order rules:
 * getRealTimePduData needs getNodeSysInfo first.
 */
package torlazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.intel.dcm.intf.plugin.helpers.InstantaneousHumidityData;
import com.intel.dcm.intf.plugin.helpers.InstantaneousPowerData;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.PduRealTimeInfo;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.ThermalMeasurementData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import standin.StandInPdu;

/**
 * Each job through LenovoPduNodeMgmt as the host calls it, against the stand-in PDU.
 */
public class LenovoPduNodeMgmtTest {

	/**
	 * Lets method references such as node::connect be passed; throws Exception so that checked
	 * plugin exceptions pass through.
	 */
	interface Call {
		void run(NodeCommEventHandler handler) throws Exception;
	}

	/**
	 * Key prefixes that restartWithoutSensorRows removes from the table.
	 */
	private static final String TEMPERATURE_ROWS = "1.3.6.1.4.1.534.6.8.1.2.3.1.3.";
	private static final String HUMIDITY_ROWS = "1.3.6.1.4.1.534.6.8.1.3.3.1.3.";

	private final LenovoPduNodeMgmt node = new LenovoPduNodeMgmt();
	/**
	 * One entry per handler call, with the result at index 0 and the error at index 1.
	 */
	private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
	private final Properties table;
	private StandInPdu pdu;

	public LenovoPduNodeMgmtTest() throws IOException {
		table = StandInPdu.load("stubs/pdu.properties");
	}

	@After
	public void stopPdu() throws IOException {
		// Null when a test never started a PDU, as in connectFailsWhenNothingAnswers.
		if (pdu != null) {
			pdu.close();
		}
	}

	private static Properties v1() throws IOException {
		return StandInPdu.load("stubs/node.properties");
	}

	/**
	 * V3 with SHA and AES; the community stays, so that the stand-in PDU answers V1 too.
	 */
	private static Properties v3() throws IOException {
		// with clones, so each call of v1() stays unchanged.
		Properties properties = with(v1(), "SNMP_PROTOCOL", "V3");
		properties.setProperty("SNMP_USER", "monitor");
		properties.setProperty("SNMP_AUTHENTICATION_PROTOCOL", "SHA");
		properties.setProperty("SNMP_AUTHENTICATION_PASSWORD", "authpass123");
		properties.setProperty("SNMP_ENCRYPTION_PROTOCOL", "AES");
		properties.setProperty("SNMP_ENCRYPTION_PASSWORD", "privpass123");
		return properties;
	}

	private static Properties with(Properties properties, String key, String value) {
		// Cloning lets one base set yield several variants without changing it.
		Properties changed = (Properties) properties.clone();
		changed.setProperty(key, value);
		return changed;
	}

	/**
	 * Calls a job and waits for its event: returns the result, or throws the error.
	 */
	private Object call(Call job) throws Exception {
		job.run((result, error) -> events.add(new Object[] { result, error }));
		// poll gives null after 10 seconds, which the assertion reports as "no event".
		Object[] event = events.poll(10, TimeUnit.SECONDS);
		assertNotNull("no event", event);
		if (event[1] != null) {
			// Rethrowing lets assertThrows match the error type that the handler received.
			throw (Exception) event[1];
		}
		return event[0];
	}

	/**
	 * Starts the stand-in PDU with the table, then sets the node properties and connects.
	 */
	private void connect(Properties nodeProperties) throws Exception {
		// The PDU gets the same node properties, so it answers with matching credentials, and it
		// is listening before connect sends.
		pdu = new StandInPdu(table, nodeProperties);
		node.setNodeProperties(nodeProperties);
		assertEquals(true, call(node::connect));
	}

	/**
	 * Restarts the stand-in PDU with a table that has no temperature or humidity rows.
	 */
	private void restartWithoutSensorRows() throws IOException {
		pdu.close();
		// Removing through keySet changes the table itself; keys are compared as strings.
		table.keySet().removeIf(oid -> oid.toString().startsWith(TEMPERATURE_ROWS)
				|| oid.toString().startsWith(HUMIDITY_ROWS));
		// Restarts with V1 properties, which suits the tests that call this after connecting over
		// V1.
		pdu = new StandInPdu(table, v1());
	}

	@Test
	public void setNodePropertiesTakesAV1SetAndRejectsBadOnes() throws Exception {
		// The test expects true for the first set and false when the same values are set again.
		assertTrue(node.setNodeProperties(v1()));
		assertFalse(node.setNodeProperties(v1()));

		// Unknown protocol, empty community, empty V3 user, empty authentication password and a
		// host that cannot be resolved must each throw PluginIllegalArgumentException.
		for (Properties bad : new Properties[] { with(v1(), "SNMP_PROTOCOL", "V5"),
				with(v1(), "SNMP_COMMUNITY_STRING", ""), with(v3(), "SNMP_USER", ""),
				with(v3(), "SNMP_AUTHENTICATION_PASSWORD", ""), with(v1(), "SNMP_ADDRESS", "no-such-host.invalid") }) {
			assertThrows(bad.toString(), PluginIllegalArgumentException.class, () -> node.setNodeProperties(bad));
		}
	}

	@Test
	public void connectOverV1AndV3() throws Exception {
		// Connects over V3, then switches the same node to V1; the PDU answers both because v3()
		// keeps the community.
		connect(v3());
		node.setNodeProperties(v1());
		assertEquals(true, call(node::connect));
	}

	@Test
	public void connectFailsWhenNothingAnswers() throws Exception {
		// No PDU is running, so with a one-second timeout connect must report a communication
		// failure.
		node.setNodeProperties(with(v1(), "REQUESTED_TIMEOUT", "1"));
		assertThrows(PluginCommunicationException.class, () -> call(node::connect));
	}

	@Test
	public void connectToADeviceWithoutThePartNumberFailsAlone() throws Exception {
		// Without the part number row, connect must fail, and the one-second poll checks that no
		// second event follows.
		table.remove("1.3.6.1.4.1.534.6.6.7.1.2.1.3.0");
		pdu = new StandInPdu(table, v1());
		node.setNodeProperties(v1());
		assertThrows(PluginOperationFailedException.class, () -> call(node::connect));
		assertNull(events.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void getNodeSysInfoReadsTheTableAndTheOutletCount() throws Exception {
		// Before any connect the outlet count is unknown, so the call fails.
		assertThrows(PluginOperationFailedException.class, () -> call(node::getOutletNumber));
		connect(v1());

		NodeSysInfo info = (NodeSysInfo) call(node::getNodeSysInfo);
		assertEquals("Lenovo SIM-0012 PDU", info.deviceModel);
		assertEquals("Stand-in 12 outlet monitored PDU", info.nodeDesc);
		assertEquals("SN0000012", info.assetTag);
		assertEquals("1.2.3", info.nodeFirmwareVer);
		assertEquals(12, info.outletNumber);
		assertEquals(12, call(node::getOutletNumber));
	}

	@Test
	public void getNodeCapabilitiesFollowsTheSensorRows() throws Exception {
		connect(v1());
		assertEquals(EnumSet.allOf(NodeCapabilityType.class),
				((NodeCapabilities) call(node::getNodeCapabilities)).getCapabilities());

		restartWithoutSensorRows();
		assertEquals(EnumSet.of(NodeCapabilityType.INSTANT_POWER, NodeCapabilityType.REAL_TIME_MONITORING,
				NodeCapabilityType.REAL_TIME_OUTLET_MONITORING),
				((NodeCapabilities) call(node::getNodeCapabilities)).getCapabilities());
	}

	@Test
	public void inputPowerSamplingPeriodsBottomHalfAndDisconnect() throws Exception {
		connect(v1());
		// The expected value 1860 comes from the table's input power row.
		assertEquals(1860, ((InstantaneousPowerData) call(node::getNodeInstantaneousPowerData)).data);

		SamplingPeriod[] periods = (SamplingPeriod[]) call(node::getAvailablePowerSamplingPeriods);
		// The one period offered spans 1 to 32767.
		assertEquals(1, periods[0].minVal);
		assertEquals(32767, periods[0].maxVal);
		assertNull(call(node::getNodeSysInfoBottomHalf));
		assertEquals(true, call(node::disconnect));
	}

	@Test
	public void getRealTimePduDataReadsEveryOutletInBatches() throws Exception {
		// Raises the outlet count to 20 and adds rows 13 to 20 with power 90 + 10 × n; together
		// with rows 1 to 12, the total is 20 × 90 + 10 × 210 = 3900.
		table.setProperty("1.3.6.1.4.1.534.6.6.7.1.2.1.22.0", "20");
		for (int outlet = 13; outlet <= 20; outlet++) {
			table.setProperty("1.3.6.1.4.1.534.6.6.7.6.5.1.6.0." + outlet, String.valueOf(90 + 10 * outlet));
		}
		connect(v1());
		// Fails until getNodeSysInfo has read the outlet count.
		assertThrows(PluginOperationFailedException.class, () -> call(node::getRealTimePduData));
		call(node::getNodeSysInfo);

		PduRealTimeInfo info = (PduRealTimeInfo) call(node::getRealTimePduData);
		assertEquals(20, info.getOutletNumber());
		for (int outlet = 1; outlet <= 20; outlet++) {
			assertEquals(outlet, info.getOutletData()[outlet - 1].index);
			assertEquals(90 + 10 * outlet, info.getOutletData()[outlet - 1].power);
		}
		assertEquals(3900, info.getPower());
	}

	@Test
	public void getOutletPowerReadsOneOutletUpToTheOutletCount() throws Exception {
		connect(v1());
		call(node::getNodeSysInfo);
		call(node::getNodeCapabilities);
		assertEquals(120, node.getOutletPower(3));
		// Outlet 13 lies past the 12 outlets in the table, so the result is -1.
		assertEquals(-1, node.getOutletPower(13));
	}

	@Test
	public void sensorAveragesAndTheirFailureWithoutRows() throws Exception {
		connect(v1());
		ThermalMeasurementData thermal = (ThermalMeasurementData) call(node::getNodeThermalMeasurement);
		// 24 and 46 are the averages of the table's temperature and humidity rows.
		assertEquals(24, thermal.avgValue);
		assertEquals(46, ((InstantaneousHumidityData) call(node::getPDUHumidity)).averageHumidity);

		restartWithoutSensorRows();
		assertThrows(PluginOperationFailedException.class, () -> call(node::getNodeThermalMeasurement));
		assertThrows(PluginOperationFailedException.class, () -> call(node::getPDUHumidity));
	}

	@Test
	public void unsupportedCallsAnswerAndNullHandlersThrow() throws Exception {
		// An unsupported job reports its error through the handler, which call rethrows; a null
		// handler throws at the call itself.
		assertThrows(PluginUnsupportedOperationException.class, () -> call(handler -> node.getOutletState(1, handler)));
		assertThrows(PluginIllegalArgumentException.class, () -> node.getNodeSysInfo(null));
		assertThrows(PluginIllegalArgumentException.class, () -> node.getOutletState(1, null));
	}
}
