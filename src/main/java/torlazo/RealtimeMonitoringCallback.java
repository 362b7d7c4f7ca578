/*
 * Collects per-outlet power readings from a PDU across several SNMP GET requests and reports them,
 * with their sum, as one real-time snapshot. One instance is reused for every batch. Each response
 * fills outlet entries and adds to the running total. Then sendNextCommand either requests the
 * next OUTLET_MAX_VBS_IN_PACKAGE outlets with this same listener or, after the last batch, hands
 * the snapshot to the caller.
 */
package torlazo;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PduOutletInfo;
import com.intel.dcm.intf.plugin.helpers.PduRealTimeInfo;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.util.Date;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class RealtimeMonitoringCallback implements SnmpGetResponseListener {

	private PduRealTimeInfo realTimeData;
	/**
	 * The 1-based first outlet of the batch whose response is awaited; it begins at 1, so the
	 * first request is expected to start at outlet 1.
	 */
	private int queryIndex = 1;
	int totalPower = 0;

	/**
	 * Creates one entry per outlet, indexed 1 to outletNumber, so responses can write into them by
	 * position; zero outlets gives an empty array.
	 */
	public RealtimeMonitoringCallback(int outletNumber) {
		realTimeData = new PduRealTimeInfo();
		realTimeData.setTime(new Date());
		realTimeData.setOutletNumber(outletNumber);

		PduOutletInfo[] outletInfo = new PduOutletInfo[outletNumber];
		for (int i = 0; i < outletNumber; ++i) {
			outletInfo[i] = new PduOutletInfo();
			outletInfo[i].index = i + 1;
		}
		realTimeData.setOutletData(outletInfo);
	}

	@Override
	public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
		CallbackContext context = (CallbackContext) ctx.userObj;

		NodeCommEventHandler nceh = context.callerCallback;
		LenovoPduNodeMgmt node = context.node;

		if (ctx.error != null) {
			if (ctx.error instanceof SnmpCommunicationException) {
				SnmpCommunicationException e = (SnmpCommunicationException) ctx.error;
				if (e.getReason() == SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT) {
					nceh.handleEvent(null, new PluginCommunicationException(ctx.error.getMessage()));
					return;
				}
			}

			nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + ctx.error.getMessage()));
			return;
		}

		if (response.getErrorIndex() > 0 || response.getErrorStatus() > 0) {
			nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + response.getErrorStatus()));
			return;
		}

		PduOutletInfo[] outletData = realTimeData.getOutletData();
		try {
			for (int i = 0; i < response.getVariableNumber(); i++) {
				VariableBinding vb = response.getVariable(i);

				if (vb.getOid().startsWith(new OID(LenovoPduConfig.outletPowerTable))) {
					// The last OID component is the 1-based outlet index
					int[] tmpOid = vb.getOid().toIntArray();
					// Converts the outlet index to a 0-based array position; an index beyond the
					// array throws and is caught below.
					int index = tmpOid[tmpOid.length - 1] - 1;

					int value = vb.getVariable().toInt();

					outletData[index].power = value;

					totalPower += value;
				}
			}

		} catch (Exception e) {
			PluginLogger.error(
					"Exception happened in RealtimeMonitoring, Node address[" + node.address + "] " + e.getMessage());
			context.callerCallback.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
		} finally {
			// Runs whether the batch parsed or failed, so the next batch is requested either way.
			sendNextCommand(context);
		}
	}

	// Requests the next batch of outlets, or reports the collected data once all outlets are read
	private void sendNextCommand(CallbackContext context) {
		LenovoPduNodeMgmt node = context.node;
		// With 20 outlets the batches start at 1, 9 and 17. After the third response queryIndex
		// becomes 25, which exceeds 20, so the total is stored and the snapshot is reported.
		queryIndex += LenovoPduConfig.OUTLET_MAX_VBS_IN_PACKAGE;
		if (queryIndex > realTimeData.getOutletNumber()) {
			realTimeData.setPower(totalPower);
			context.callerCallback.handleEvent(realTimeData, null);
			return;
		}

		try {
			node.snmp.get(LenovoPduConfig.getOutletOIDs(queryIndex, node.outletNumber, context.action), this, context);
		} catch (Exception e) {
			PluginLogger.error(
					"Exception happened in RealtimeMonitoring, Node address[" + node.address + "] " + e.getMessage());
			context.callerCallback.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
		}
	}
}
