/*
 * Turns SNMP GET responses from a PDU node into results for the caller's event handler, choosing
 * how to handle each one by the operation carried in the request context. Each response first
 * passes through transport and SNMP error checks. The operation's case then reads the variable
 * bindings by OID prefix, may store values on the node, and reports a result or an exception.
 * CONNECT stores the device model that GET_SYS_INFO later builds its model string from, and
 * GET_SYS_INFO stores the outlet count that bounds outlet requests, so connect should run first.
 */
package torlazo;

import com.intel.dcm.intf.plugin.helpers.InstantaneousHumidityData;
import com.intel.dcm.intf.plugin.helpers.InstantaneousPowerData;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.ThermalMeasurementData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class CommonConnectCallback implements SnmpGetResponseListener {

	@Override
	public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
		// The request sender must have set userObj to a CallbackContext; any other type makes this
		// cast throw.
		CallbackContext context = (CallbackContext) ctx.userObj;
		NodeCommEventHandler nceh = context.callerCallback;
		LenovoPduNodeMgmt node = context.node;
		Operation action = context.action;

		if (ctx.error != null) {
			if (ctx.error instanceof SnmpCommunicationException) {
				SnmpCommunicationException e = (SnmpCommunicationException) ctx.error;
				// Only a timeout is reported as a communication problem; every other transport
				// error, including other SnmpCommunicationException reasons, falls through to the
				// generic failure below.
				if (e.getReason() == SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT) {
					nceh.handleEvent(null, new PluginCommunicationException(ctx.error.getMessage()));
					return;
				}
			}

			nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + ctx.error.getMessage()));
			return;
		}

		// A positive error index or status means the agent answered but rejected the request, so
		// no binding is read.
		if (response.getErrorIndex() > 0 || response.getErrorStatus() > 0) {
			nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + response.getErrorText()));
			return;
		}

		switch (action) {
		case CONNECT: {
			// Check some Lenovo PDU basic information.
			for (int i = 0; i < response.getVariableNumber(); i++) {
				VariableBinding vb = response.getVariable(i);

				// A binding outside the part number subtree, or an exception value, ends the connect
				// with a failure alone.
				if (vb.getOid().startsWith(new OID(LenovoPduConfig.partNumber)) && !vb.isException()) {
					node.deviceModel = vb.getVariable().toString();
					// Only the first binding is examined, and once the model is read the loop
					// stops. An empty response skips the loop and still reports success.
					break;
				} else {
					nceh.handleEvent(null, new PluginOperationFailedException("wrong OID is returned"));
					return;
				}
			}

			nceh.handleEvent(true, null);
		}
			break;

		case GET_SYS_INFO: {
			NodeSysInfo nodeInfo = new NodeSysInfo();

			nodeInfo.deviceType = "PDU";
			// Combines the manufacturer name with the part number that CONNECT stored on the node;
			// if CONNECT never ran, whatever the node holds is used as is.
			nodeInfo.deviceModel = PluginConfig.getMaunfactureName() + " " + node.deviceModel + " PDU";

			for (int i = 0; i < response.getVariableNumber(); i++) {
				VariableBinding vb = response.getVariable(i);

				String value = vb.getVariable().toString();
				if (vb.getOid().startsWith(new OID(LenovoPduConfig.productName))) {
					nodeInfo.nodeDesc = value;
				} else if (vb.getOid().startsWith(new OID(LenovoPduConfig.serialNumber))) {
					// The serial number serves as both asset tag and platform identifier.
					nodeInfo.assetTag = value;
					nodeInfo.nodePlatformId = value;
				} else if (vb.getOid().startsWith(new OID(LenovoPduConfig.firmwareVersion))) {
					nodeInfo.nodeFirmwareVer = value;
				} else if (vb.getOid().startsWith(new OID(LenovoPduConfig.outletCount))) {
					// Kept on the node as well, because the realtime callback passes
					// node.outletNumber to getOutletOIDs to bound its outlet requests.
					int outletNumber = vb.getVariable().toInt();
					node.outletNumber = outletNumber;
					nodeInfo.outletNumber = outletNumber;
				}
			}

			nceh.handleEvent(nodeInfo, null);
		}
			break;

		case GET_CAP: {
			NodeCapabilities capabilities = LenovoPduConfig.powerMonitoringCapabilities.clone();

			for (int i = 0; i < response.getVariableNumber(); i++) {
				VariableBinding vb = response.getVariable(i);

				// Any binding under the outlet power table marks the node as outlet-metered; this
				// code only ever sets the flag, never clears it.
				if (vb.getOid().startsWith(new OID(LenovoPduConfig.getOutletPowerCap()))) {
					node.outletMeterCapability = true;
				}
			}

			if (node.outletMeterCapability) {
				capabilities.addCapabilities(LenovoPduConfig.outletMonitoringCapabilities);
			}

			// Humidity and thermal capabilities are added only when the node currently returns a
			// reading for them.
			if (node.getAverageHumidityValue() != null) {
				capabilities.addCapability(NodeCapabilityType.HUMIDITY_MONITORING);
			}

			if (node.getAverageInletTemperatureValue() != null) {
				capabilities.addCapability(NodeCapabilityType.THERMAL);
			}

			nceh.handleEvent(capabilities, null);
		}
			break;

		case GET_POWER: {
			for (int i = 0; i < response.getVariableNumber(); i++) {
				VariableBinding vb = response.getVariable(i);
				// The first binding under the input total power table that is not an exception
				// value is reported as the power reading and ends the handling.
				if (vb.getOid().startsWith(new OID(LenovoPduConfig.inputTotalPowerTable)) && !vb.isException()) {
					InstantaneousPowerData instantPower = new InstantaneousPowerData();
					instantPower.data = vb.getVariable().toInt();
					nceh.handleEvent(instantPower, null);
					return;
				} else {
					nceh.handleEvent(null, new PluginOperationFailedException("wrong OID is returned"));
				}
			}
		}
			break;

		case GET_AVERAGE_HUMIDITY: {
			// No binding from the response is used here; the value comes from the node, and a null
			// value is reported as a failure.
			InstantaneousHumidityData humidityData = node.getAverageHumidityValue();
			if (humidityData == null) {
				nceh.handleEvent(null, new PluginOperationFailedException("Fail to get humidity data."));
			} else {
				nceh.handleEvent(humidityData, null);
			}
		}
			break;

		case GET_AVERAGE_INLET_TEMPERATURE: {
			ThermalMeasurementData thermalData = node.getAverageInletTemperatureValue();
			if (thermalData == null) {
				nceh.handleEvent(null, new PluginOperationFailedException("Fail to get thermal data."));
			} else {
				nceh.handleEvent(thermalData, null);
			}
		}
			break;

		default:
			// Any other operation gets a null result and a null error.
			nceh.handleEvent(null, null);
			break;
		}
	}

}
