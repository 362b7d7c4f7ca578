package ni.snmplib;

/** Replacement for the SNMP library's type of this name, on snmp4j: only what the plugin uses. */
public class SnmpCommunicationException extends Exception {

	public enum SnmpCommunicationExceptionReason {
		TIME_OUT
	}

	private final SnmpCommunicationExceptionReason reason;

	public SnmpCommunicationException(SnmpCommunicationExceptionReason reason, String message) {
		super(message);
		this.reason = reason;
	}

	public SnmpCommunicationExceptionReason getReason() {
		return reason;
	}
}
