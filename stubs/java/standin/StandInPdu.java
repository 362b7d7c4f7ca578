package standin;

import com.intel.dcm.intf.plugin.helpers.EntityProperty;

import java.io.Closeable;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.util.Properties;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcher;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Stand-in PDU, not a device: an SNMP agent on snmp4j that answers GET and GETNEXT from a table
 * of OID = value lines (a whole number is an Integer32, anything else an OctetString). It
 * listens on port 161 of SNMP_ADDRESS of a node properties file, answers V1/V2c requests that
 * carry its SNMP_COMMUNITY_STRING and V3 requests of its SNMP_USER, and ignores any other.
 */
public class StandInPdu implements CommandResponder, Closeable {

	private final TreeMap<OID, Variable> table = new TreeMap<>();
	private final String community;
	/**
	 * The V3 security level that the passwords given set.
	 */
	private int securityLevel;
	private final Snmp snmp;

	public StandInPdu(Properties tableLines, Properties node) throws IOException {
		for (String oid : tableLines.stringPropertyNames()) {
			String value = tableLines.getProperty(oid).trim();
			table.put(new OID(oid.trim()),
					value.matches("-?\\d+") ? new Integer32(Integer.parseInt(value)) : new OctetString(value));
		}
		community = node.getProperty(EntityProperty.SNMP_COMMUNITY_STRING.toString());

		SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthMD5());
		SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthSHA());
		SecurityProtocols.getInstance().addPrivacyProtocol(new PrivDES());
		SecurityProtocols.getInstance().addPrivacyProtocol(new PrivAES128());
		// An own USM and SecurityModels, so that the agent and the plugin can share one JVM.
		USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
		String user = node.getProperty(EntityProperty.SNMP_USER.toString());
		if (user != null) {
			OctetString authPass = nonEmpty(node.getProperty(EntityProperty.SNMP_AUTHENTICATION_PASSWORD.toString()));
			OctetString privPass = nonEmpty(node.getProperty(EntityProperty.SNMP_ENCRYPTION_PASSWORD.toString()));
			OID authProtocol = authPass == null ? null
					: "MD5".equals(node.getProperty(EntityProperty.SNMP_AUTHENTICATION_PROTOCOL.toString())) ? AuthMD5.ID
							: AuthSHA.ID;
			OID privProtocol = privPass == null ? null
					: "DES".equals(node.getProperty(EntityProperty.SNMP_ENCRYPTION_PROTOCOL.toString())) ? PrivDES.ID
							: PrivAES128.ID;
			usm.addUser(new UsmUser(new OctetString(user), authProtocol, authPass, privProtocol, privPass));
			securityLevel = privPass != null ? SecurityLevel.AUTH_PRIV : authPass != null ? SecurityLevel.AUTH_NOPRIV
					: SecurityLevel.NOAUTH_NOPRIV;
		}
		MessageDispatcher dispatcher = new MessageDispatcherImpl();
		dispatcher.addMessageProcessingModel(new MPv1());
		dispatcher.addMessageProcessingModel(new MPv2c());
		dispatcher.addMessageProcessingModel(new MPv3(usm));
		UdpAddress address = new UdpAddress(
				InetAddress.getByName(node.getProperty(EntityProperty.SNMP_ADDRESS.toString())),
				SnmpConstants.DEFAULT_COMMAND_RESPONDER_PORT);
		snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping(address));
		snmp.addCommandResponder(this);
		snmp.listen();
	}

	private static OctetString nonEmpty(String text) {
		return text == null || text.isEmpty() ? null : new OctetString(text);
	}

	@Override
	public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
		PDU request = event.getPDU();
		int model = event.getMessageProcessingModel();
		boolean allowed = model != MessageProcessingModel.MPv3
				? new String(event.getSecurityName()).equals(community) : event.getSecurityLevel() == securityLevel;
		// Only GET and GETNEXT are answered in this stub; GETBULK, SET and any other request get
		// no response at all, unlike an SNMPv2c or SNMPv3 agent, which answers GETBULK with values
		// and answers a SET at least with an error.
		if (!allowed || request.getType() != PDU.GET && request.getType() != PDU.GETNEXT) {
			return;
		}
		boolean get = request.getType() == PDU.GET;
		PDU response = (PDU) request.clone();
		for (int i = 0; i < request.size(); i++) {
			OID oid = request.get(i).getOid();
			OID found = get ? (table.containsKey(oid) ? oid : null) : table.higherKey(oid);
			if (found != null) {
				response.set(i, new VariableBinding(found, table.get(found)));
			} else if (model == MessageProcessingModel.MPv1) {
				// V1 answers with the request's bindings and the error.
				response = (PDU) request.clone();
				response.setErrorStatus(PDU.noSuchName);
				response.setErrorIndex(i + 1);
				break;
			} else {
				// A GET for an OID missing from the table always gets noSuchInstance in this stub,
				// whereas an SNMPv2 agent gives noSuchObject when it does not implement the object
				// type at all.
				response.set(i, new VariableBinding(oid, get ? Null.noSuchInstance : Null.endOfMibView));
			}
		}
		response.setType(PDU.RESPONSE);
		try {
			event.getMessageDispatcher().returnResponsePdu(model, event.getSecurityModel(), event.getSecurityName(),
					event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(), event.getStateReference(),
					new StatusInformation());
		} catch (MessageException e) {
			System.err.println("Stand-in PDU: no answer sent: " + e.getMessage());
		}
		event.setProcessed(true);
	}

	@Override
	public void close() throws IOException {
		snmp.close();
	}

	public static Properties load(String file) throws IOException {
		Properties properties = new Properties();
		try (Reader reader = new FileReader(file)) {
			properties.load(reader);
		}
		return properties;
	}

	/**
	 * Arguments: the OID table file and the node properties file.
	 */
	public static void main(String[] args) throws Exception {
		Properties node = load(args[1]);
		StandInPdu pdu = new StandInPdu(load(args[0]), node);
		System.out.println("Stand-in PDU: " + pdu.table.size() + " OIDs on "
				+ node.getProperty(EntityProperty.SNMP_ADDRESS.toString()) + " port 161; stop it with Ctrl-C");
		Thread.currentThread().join();
	}
}
