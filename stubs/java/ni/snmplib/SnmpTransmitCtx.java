package ni.snmplib;

/** Replacement for the SNMP library's type of this name, on snmp4j: only what the plugin uses. */
public class SnmpTransmitCtx {
	/**
	 * What the request was sent with.
	 */
	public Object userObj;
	/**
	 * Null when an answer came.
	 */
	public Exception error;
}
