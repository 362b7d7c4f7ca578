package ni.snmplib;

/** Replacement for the SNMP library's type of this name, on snmp4j: only what the plugin uses. */
public interface SnmpGetResponseListener {

	void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx);
}
