package standin;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.StringJoiner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import torlazo.LenovoPduConfig;
import torlazo.LenovoPduNodeMgmt;

/**
 * Example that does the host's part, not the host: it loads the plugin with a node properties
 * file, calls each of its jobs, waits for each event and prints it.
 */
public class HostExample {

	interface Call {
		void run(NodeCommEventHandler handler) throws Exception;
	}

	private static final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

	private static void call(String name, Call call) throws Exception {
		call.run((result, error) -> events.add(new Object[] { result, error }));
		Object[] event = events.poll(30, TimeUnit.SECONDS);
		System.out.println(name + ": " + (event == null ? "no event"
				: event[1] != null ? describe(event[1]) : describe(event[0])));
	}

	/**
	 * A value as text: an exception's class and message, an array's items, or a host type's fields.
	 */
	private static String describe(Object value) throws IllegalAccessException {
		if (value instanceof Exception) {
			return value.getClass().getSimpleName() + ": " + ((Exception) value).getMessage();
		}
		if (value != null && value.getClass().isArray()) {
			StringJoiner items = new StringJoiner(", ", "[", "]");
			for (int i = 0; i < Array.getLength(value); i++) {
				items.add(describe(Array.get(value, i)));
			}
			return items.toString();
		}
		if (value == null || value instanceof Enum || value.getClass().getName().startsWith("java.")) {
			return String.valueOf(value);
		}
		StringJoiner fields = new StringJoiner(", ", value.getClass().getSimpleName() + "{", "}");
		for (Field field : value.getClass().getDeclaredFields()) {
			field.setAccessible(true);
			fields.add(field.getName() + "=" + describe(field.get(value)));
		}
		return fields.toString();
	}

	/**
	 * Argument: the node properties file.
	 */
	public static void main(String[] args) throws Exception {
		LenovoPduNodeMgmt node = new LenovoPduNodeMgmt();
		System.out.println("property schema: " + describe(LenovoPduConfig.pduProperties));
		try {
			System.out.println("setNodeProperties: " + node.setNodeProperties(StandInPdu.load(args[0])));
		} catch (Exception e) {
			System.out.println("setNodeProperties: " + describe(e));
			return;
		}
		call("connect", node::connect);
		call("getNodeSysInfo", node::getNodeSysInfo);
		call("getOutletNumber", node::getOutletNumber);
		call("getNodeCapabilities", node::getNodeCapabilities);
		call("getNodeInstantaneousPowerData", node::getNodeInstantaneousPowerData);
		call("getRealTimePduData", node::getRealTimePduData);
		for (int outlet = 1; outlet <= node.outletNumber; outlet++) {
			System.out.println("getOutletPower(" + outlet + "): " + node.getOutletPower(outlet));
		}
		call("getNodeThermalMeasurement", node::getNodeThermalMeasurement);
		call("getPDUHumidity", node::getPDUHumidity);
		call("getAvailablePowerSamplingPeriods", node::getAvailablePowerSamplingPeriods);
		call("getNodeSysInfoBottomHalf", node::getNodeSysInfoBottomHalf);
		call("getOutletState", handler -> node.getOutletState(1, handler));
		call("disconnect", node::disconnect);
	}
}
