package ni.snmplib;

import org.snmp4j.PDU;
import org.snmp4j.smi.VariableBinding;

/** Replacement for the SNMP library's type of this name, on snmp4j: only what the plugin uses. */
public class SnmpPayloadRespBase {

	private final PDU pdu;

	public SnmpPayloadRespBase(PDU pdu) {
		this.pdu = pdu;
	}

	public int getErrorIndex() {
		return pdu.getErrorIndex();
	}

	public int getErrorStatus() {
		return pdu.getErrorStatus();
	}

	public String getErrorText() {
		return pdu.getErrorStatusText();
	}

	public int getVariableNumber() {
		return pdu.size();
	}

	public VariableBinding getVariable(int index) {
		return pdu.get(index);
	}
}
