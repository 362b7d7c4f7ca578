/*
 * Wraps one snmp4j session that listens on a UDP transport from construction onward, for SNMP V1,
 * V2C and V3 requests. A setter must run before any request, because each request reads the target
 * field for its address, version and timeout. setV3Param also replaces the USM's only user. get
 * and getNext send without blocking; the answer, or the failure, is wrapped in SnmpPayloadRespBase
 * and an SnmpTransmitCtx holding the caller's context, then passed to the listener on one daemon
 * thread. synGet and synGetNext block until the answer comes and throw on failure.
 */
package torlazo;

import com.intel.dcm.intf.plugin.helpers.SnmpAlgorithm;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcher;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * SNMP V1, V2C and V3 GET and GETNEXT on snmp4j, sent to port 161 of the address last set.
 */
public class SnmpSession {

	static {
		// snmp4j 3 no longer adds these by default.
		SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthMD5());
		// The USM below is built on this same SecurityProtocols instance, so the MD5, SHA, DES and
		// AES IDs that setV3Param picks can be found there.
		SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthSHA());
		SecurityProtocols.getInstance().addPrivacyProtocol(new PrivDES());
		SecurityProtocols.getInstance().addPrivacyProtocol(new PrivAES128());
	}

	/**
	 * Local engine ID is created once per session with engine boots at 0; the same USM backs the
	 * MPv3 model and holds the user that setV3Param installs.
	 */
	private final USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
	private final Snmp snmp;
	/**
	 * Listeners run here rather than on snmp4j's transport thread, since they may send
	 * synchronous requests and wait for their answers.
	 */
	private final ExecutorService listenerThread = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "SnmpSession listener");
		thread.setDaemon(true);
		return thread;
	});
	/**
	 * Replaced by each setter and read by every request; null until a setter has run.
	 */
	private Target<UdpAddress> target;

	/**
	 * Registers all three message models, so one session can switch between V1, V2C and V3
	 * targets; listen starts the transport so that answers are received.
	 */
	public SnmpSession() {
		MessageDispatcher dispatcher = new MessageDispatcherImpl();
		dispatcher.addMessageProcessingModel(new MPv1());
		dispatcher.addMessageProcessingModel(new MPv2c());
		dispatcher.addMessageProcessingModel(new MPv3(usm));
		try {
			snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
			snmp.listen();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void setV1Param(String address, String community, int timeout) throws IOException {
		setCommunityTarget(address, community, SnmpConstants.version1, timeout);
	}

	public void setV2CParam(String address, String community, int timeout) throws IOException {
		setCommunityTarget(address, community, SnmpConstants.version2c, timeout);
	}

	private void setCommunityTarget(String address, String community, int version, int timeout) throws IOException {
		CommunityTarget<UdpAddress> communityTarget = new CommunityTarget<>(udpAddress(address),
				new OctetString(community));
		communityTarget.setVersion(version);
		// Seconds become milliseconds in long arithmetic, e.g. 5 gives 5000; an int product would
		// overflow once timeout passes about 2147483 seconds.
		communityTarget.setTimeout(timeout * 1000L);
		target = communityTarget;
	}

	/**
	 * The security level follows the passwords that are set; MD5 or else SHA authenticates, DES
	 * or else AES-128 encrypts.
	 */
	public void setV3Param(String address, String user, SnmpAlgorithm authAlg, String authPass, SnmpAlgorithm privAlg,
			String privPass, int timeout) throws IOException {
		// A null password gives a null protocol whatever algorithm is passed; otherwise MD5 picks
		// MD5 and any other value, SHA included, picks SHA. The privacy line works the same way,
		// with DES or else AES-128.
		OID authProtocol = authPass == null ? null : authAlg == SnmpAlgorithm.MD5 ? AuthMD5.ID : AuthSHA.ID;
		OID privProtocol = privPass == null ? null : privAlg == SnmpAlgorithm.DES ? PrivDES.ID : PrivAES128.ID;
		// Clearing first leaves only the newest user, so keys from an earlier V3 setting stay out
		// of the USM.
		usm.removeAllUsers();
		usm.addUser(new UsmUser(new OctetString(user), authProtocol, octets(authPass), privProtocol, octets(privPass)));

		UserTarget<UdpAddress> userTarget = new UserTarget<>();
		userTarget.setAddress(udpAddress(address));
		userTarget.setSecurityName(new OctetString(user));
		// Both passwords give AUTH_PRIV and only an authentication password gives AUTH_NOPRIV; a
		// privacy password without an authentication password still gives AUTH_PRIV, because
		// privPass is checked first.
		userTarget.setSecurityLevel(privPass != null ? SecurityLevel.AUTH_PRIV
				: authPass != null ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.NOAUTH_NOPRIV);
		userTarget.setVersion(SnmpConstants.version3);
		userTarget.setTimeout(timeout * 1000L);
		target = userTarget;
	}

	private static UdpAddress udpAddress(String address) throws IOException {
		// The host name is resolved here, so an unknown host fails in the setter with an
		// UnknownHostException, which is an IOException.
		return new UdpAddress(InetAddress.getByName(address), SnmpConstants.DEFAULT_COMMAND_RESPONDER_PORT);
	}

	private static OctetString octets(String text) {
		return text == null ? null : new OctetString(text);
	}

	public void get(int[][] oids, SnmpGetResponseListener listener, CallbackContext context) {
		send(PDU.GET, oids, listener, context);
	}

	public void getNext(int[][] oids, SnmpGetResponseListener listener, CallbackContext context) {
		send(PDU.GETNEXT, oids, listener, context);
	}

	private void send(int type, int[][] oids, SnmpGetResponseListener listener, CallbackContext context) {
		ResponseListener answer = new ResponseListener() {
			@Override
			public <A extends Address> void onResponse(ResponseEvent<A> event) {
				// Cancelling after the first answer drops the pending request, so snmp4j no longer
				// holds it or this listener.
				snmp.cancel(event.getRequest(), this);
				deliver(listener, context, event.getResponse(), failure(event));
			}
		};
		// A send that throws still reaches the listener, with a null response and the exception,
		// instead of propagating to the caller.
		try {
			snmp.send(request(type, oids), target, null, answer);
		} catch (Exception e) {
			deliver(listener, context, null, e);
		}
	}

	private void deliver(SnmpGetResponseListener listener, CallbackContext context, PDU response, Exception error) {
		SnmpTransmitCtx ctx = new SnmpTransmitCtx();
		ctx.userObj = context;
		ctx.error = error;
		// A null response gives the listener a null payload, so it must check ctx.error; the
		// single thread runs listeners one at a time, in submission order.
		listenerThread.execute(() -> listener.onResponse(response == null ? null : new SnmpPayloadRespBase(response), ctx));
	}

	public SnmpPayloadRespBase synGet(int[][] oids) throws Exception {
		return synSend(PDU.GET, oids);
	}

	public SnmpPayloadRespBase synGetNext(int[][] oids) throws Exception {
		return synSend(PDU.GETNEXT, oids);
	}

	private SnmpPayloadRespBase synSend(int type, int[][] oids) throws Exception {
		ResponseEvent<UdpAddress> event = snmp.send(request(type, oids), target);
		Exception error = failure(event);
		// A timeout arrives here as the SnmpCommunicationException built by failure.
		if (error != null) {
			throw error;
		}
		// An answer whose error status is non-zero is still returned; the caller reads it through
		// getErrorStatus.
		return new SnmpPayloadRespBase(event.getResponse());
	}

	/**
	 * The error that the event carries, a timeout when no answer came, or null.
	 */
	private static Exception failure(ResponseEvent<?> event) {
		// A transport error wins; without one, a missing response counts as a timeout.
		if (event.getError() != null) {
			return event.getError();
		}
		return event.getResponse() == null
				? new SnmpCommunicationException(SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT,
						"No answer from the SNMP agent in time")
				: null;
	}

	private PDU request(int type, int[][] oids) {
		// V3 requests need a ScopedPDU, while V1 and V2C take a plain PDU.
		PDU pdu = target.getVersion() == SnmpConstants.version3 ? new ScopedPDU() : new PDU();
		pdu.setType(type);
		for (int[] oid : oids) {
			// Each int array becomes one binding with no value, in the given order; an empty array
			// sends a PDU with no bindings.
			pdu.add(new VariableBinding(new OID(oid)));
		}
		return pdu;
	}
}
