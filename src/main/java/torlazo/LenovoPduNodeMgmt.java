/*
 * Implements the management plugin contract for a power distribution unit reached over SNMP.
 * setNodeProperties validates and stores the address, protocol and credentials, connect builds the
 * session from them and probes the device, and the other methods read data through that session.
 * Asynchronous requests put the caller's handler, this node and an Operation tag into a
 * CallbackContext and pass it with a callback to the shared SnmpSession, so results arrive later
 * through the handler, and errors during setup are reported through the same handler. Synchronous
 * getters for outlet power, average humidity and average inlet temperature block on the session
 * and return NO_VALUE or null on failure. Most interface methods are answered at once as
 * unsupported through unSupportFunction, and setNodeProperties must run before connect, since
 * connect reads the fields it fills.
 */
package torlazo;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.PDUMgmt;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.InstantaneousHumidityData;
import com.intel.dcm.intf.plugin.helpers.Loadfactors;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.PowerControlOption;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.SnmpAlgorithm;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.ThermalMeasurementData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Properties;

import ni.snmplib.SnmpPayloadRespBase;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * Lenovo PDU Management Plugin class implementation.
 */
public class LenovoPduNodeMgmt implements NodeMgmt, NodeMonitoring, PDUMgmt
{
    //Node's attributes
    String[] mandatoryProperties =
    {
        EntityProperty.SNMP_ADDRESS.toString(),
        EntityProperty.SNMP_PROTOCOL.toString()
    };
    /**
     * A single session is shared by every request from this node; connect sets its version, target
     * and credentials, and every read method sends its requests through it.
     */
    public SnmpSession snmp = new SnmpSession();
    /**
     * Holds "V1" or "V3" as normalised by setNodeProperties; while it is null, the version check
     * in connect throws a NullPointerException, which connect's catch reports to the handler as a
     * failure.
     */
    private String protocol;
    protected String address;
    private String user;
    /**
     * Used only for V1 or V2C; setNodeProperties leaves it null when V3 is chosen.
     */
    private String communityName;
    /**
     * An empty password is stored as null, so null means no authentication password here, and no
     * encryption password for privPass.
     */
    private String authPass;
    private String privPass;
    /**
     * Replaced only when the matching protocol property is supplied, unlike the passwords, which
     * are reset on every property update.
     */
    private SnmpAlgorithm authAlg;
    private SnmpAlgorithm privAlg;
    /**
     * Passed to every set*Param call in connect, so a value changed by setNodeProperties reaches
     * the session only when connect runs again.
     */
    private int snmpTimeout = 2;

    public String deviceModel;  
    /**
     * NO_VALUE means the outlet count is not known. getOutletNumber and getOutletPower both check
     * for it.
     */
    public int outletNumber = LenovoPduConfig.NO_VALUE;
    /**
     * Gate for getOutletPower: while this is false, that method returns NO_VALUE without
     * contacting the device.
     */
    public boolean outletMeterCapability = false; 

    /**
     * Answers synchronously through the handler; a null handler throws instead of being answered.
     */
    public void getOutletNumber(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException, PluginInitializationException
    {
        if (nceh == null)
        {
            throw new PluginIllegalArgumentException();
        }

        // The count is answered from the cached field without querying the device. While it is
        // still NO_VALUE, this reports a failure.
        if (outletNumber != LenovoPduConfig.NO_VALUE)
        {
            nceh.handleEvent(outletNumber, null);
        } else 
        {
            nceh.handleEvent(null, new PluginOperationFailedException("Invalid outlet number."));
        }
    }

    @Override
    public void getOutletState(int outletNumber, NodeCommEventHandler nceh)
          throws PluginIllegalArgumentException, PluginInitializationException {
        // The outlet state getter and setter are refused at once, and nothing is sent to the
        // device.
        unSupportFunction(nceh);
    }

    @Override
    public void setOutletState(int port, String state, NodeCommEventHandler nceh)
          throws PluginIllegalArgumentException, PluginInitializationException {
        unSupportFunction(nceh);
    }    

    @Override
    public void getRealTimePduData(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException, PluginInitializationException
    {
        if (nceh == null)
        {
            throw new PluginIllegalArgumentException();
        }

        try
        {
            // The context carries the handler, this node and the operation to the callback, and
            // the callback is also given the outlet count as it stands when the request is made.
            CallbackContext context = new CallbackContext();
            context.callerCallback = nceh;
            context.node = this;
            context.action = Operation.GET_OUTLET_POWER;

            // The request is built from outletNumber as it stands. It is not checked here against
            // the NO_VALUE default.
            snmp.get(LenovoPduConfig.getOutletOIDs(1, outletNumber, context.action), 
                                                   new RealtimeMonitoringCallback(outletNumber), context);
        } catch (Exception e)
        {
            // Only exceptions thrown while building or sending the request reach this catch,
            // including any from the OID helper; getMessage may be null if the exception carried
            // no message.
            nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
        }
    }

    @Override
    public int getOutletPower(int outletIndex)
        throws PluginIllegalArgumentException, PluginInitializationException
    {
        // outletNumber starts at NO_VALUE, so until it is set, every non-negative index is
        // rejected here. Only the upper bound is checked.
        if (!outletMeterCapability || outletIndex > outletNumber)
        {
            return LenovoPduConfig.NO_VALUE;
        }

        // Per-outlet OID for this index; the response bindings below are matched against it as a
        // prefix.
        int[] outletPowerOid = LenovoPduConfig.getOutletPowerOID(outletIndex);

        try
        {
            // A blocking get for a single variable; the method continues only after the reply
            // arrives or an exception is thrown.
            SnmpPayloadRespBase response = snmp.synGet(new int[][]{outletPowerOid});
            // Any SNMP error status or error index is treated as a failed read, and NO_VALUE is
            // returned.
            if (response.getErrorIndex() > 0 || response.getErrorStatus() > 0)
            {
                PluginLogger.error("Fail to get outlet power for index " + outletIndex + ", failed with " + response.getErrorText());
                return LenovoPduConfig.NO_VALUE;
            }

            // Bindings are scanned in order and the first whose OID begins with the requested OID
            // is returned through toInt; for example, a matching binding with value 120 returns
            // 120.
            for (int i = 0; i < response.getVariableNumber(); i++)
            {
                VariableBinding vb = response.getVariable(i);
                if (vb.getOid().startsWith(new OID(outletPowerOid)))
                {
                    return vb.getVariable().toInt();
                }
            }
        } catch (Exception e)
        {
            PluginLogger.error("Fail to get outlet power for index " + outletIndex + ", failed with " + e.toString());
        }
        // NO_VALUE is the failure value for every path: no meter capability, an index out of range,
        // an SNMP error, an exception, or no matching binding.
        return LenovoPduConfig.NO_VALUE;
    }

    @Override
    public boolean isSlave()
    {
        return false;
    }

    /*
     * NodeMonitoring interface
     */
    @Override
    public void getNodePowerMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
    {
        // These power, thermal, sensor and health requests are refused through unSupportFunction
        // with no device traffic.
        unSupportFunction(nceh);
    }

    @Override
    public void getNodePowerMeasurementEx(NodeCommEventHandler nceh, StatisticsDomainId domainId)
        throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    @Override
    public void getNodeOutletThermalMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    @Override
    public void getNodeAirflowMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);        
    }

    @Override
    public void getNodeThermalMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
    {
        if (nceh == null)
        {
            throw new PluginIllegalArgumentException();
        }

        try
        {
            CallbackContext context = new CallbackContext();
            context.callerCallback = nceh;
            context.node = this;
            context.action = Operation.GET_AVERAGE_INLET_TEMPERATURE;

            // A single asynchronous getNext on the temperature table root, tagged
            // GET_AVERAGE_INLET_TEMPERATURE; this method does not walk the table itself, and the
            // reply is handled by the callback.
            snmp.getNext(new int[][]{LenovoPduConfig.temperatureMonitoringTable}, new CommonConnectCallback(), context);

        } catch (Exception e)
        {
            // Only exceptions raised while setting up or sending the request are caught here; the
            // reply is handled by the callback.
            nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
        }
    }	

    @Override
    public void getNodeSensorMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    @Override
    public void getNodeTempHealthSensorMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    @Override
    public void getFanFailureMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    @Override
    public void getNodeInstantaneousPowerData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException 
    {
        if (nceh == null)
        {
            throw new PluginIllegalArgumentException();
        }

        try
        {
            CallbackContext context = new CallbackContext();
            context.callerCallback = nceh;
            context.node = this;
            context.action = Operation.GET_POWER;

            // Follows the same pattern as the thermal request: one getNext on the input total
            // power table root, tagged GET_POWER.
            snmp.getNext(new int[][]{LenovoPduConfig.inputTotalPowerTable}, new CommonConnectCallback(), context);
        } catch (Exception e)  
        {
            nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
        }
    }

    @Override
    public void getAvailablePowerSamplingPeriods(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
    {
        if (nceh == null)
        {
            throw new PluginIllegalArgumentException();
        }

        // Answered locally without querying the device: a single period range from 1 to 32767.
        SamplingPeriod[] periods = new SamplingPeriod[1];
        periods[0] = new SamplingPeriod();
        periods[0].minVal = 1;
        periods[0].maxVal = 32767;
        nceh.handleEvent(periods, null);
    }

    @Override
    public void getAvailablePowerSamplingPeriodsEx(NodeCommEventHandler nceh, StatisticsDomainId domainId)
        throws PluginIllegalArgumentException
    {
        // Only the variant without a domain is supported; this one is refused.
        unSupportFunction(nceh);

    } 

    @Override
    public void getAvailableThermalSamplingPeriods(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    @Override
    public void setPowerSamplingPeriod(NodeCommEventHandler nceh, int samplingPeriod) throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    @Override    
    public void removePowerSamplingPeriod(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    @Override
    public void setPowerSamplingPeriodEx(NodeCommEventHandler nceh, int samplingPeriod, StatisticsDomainId domainId)
        throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    @Override
    public void removePowerSamplingPeriodEx(NodeCommEventHandler nceh, StatisticsDomainId domainId)
        throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    @Override
    public void setThermalSamplingPeriod(NodeCommEventHandler nceh, int samplingPeriod) throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    @Override
    public void removeThermalSamplingPeriod(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    @Override
    public void getNodePowerMeasurementInCorrectionTime(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    @Override
    public void getPSUPowerData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    @Override
    public void getHealthData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    /*
     * NodeMgmt interface
     */
    @Override
    public void connect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException, PluginInitializationException
    {
        if (nceh == null)
        {
            throw new PluginIllegalArgumentException();
        }

        /* SNMP setup */
        try 
        {
            // Protocol names match case-insensitively, and each branch configures the session for
            // that SNMP version with the stored timeout.
            if (protocol.equalsIgnoreCase("V1"))
            {
                snmp.setV1Param(address, communityName, snmpTimeout);
            } else if (protocol.equalsIgnoreCase("V2C"))
            {
                snmp.setV2CParam(address, communityName, snmpTimeout);
            } else if (protocol.equalsIgnoreCase("V3"))
            {
                // V3 passes the stored user, algorithms and passwords; passwords that
                // setNodeProperties stored as null are passed as null.
                snmp.setV3Param(address, user, authAlg, authPass, privAlg, privPass, snmpTimeout);
            }

            CallbackContext context = new CallbackContext();
            context.callerCallback = nceh;
            context.node = this;
            context.action = Operation.CONNECT;

            // Reachability is tested with a getNext on the part-number OID tagged CONNECT; the
            // outcome reaches the handler through the callback, not through this method's return.
            snmp.getNext(new int[][]{LenovoPduConfig.partNumber}, new CommonConnectCallback(), context);
        } catch (Exception e)
        {
            nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
        }
    }

    @Override
    public void disconnect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
    {
        if (nceh == null)
        {
            throw new PluginIllegalArgumentException();
        }

        // Reports success at once; the SNMP session is neither changed nor closed.
        nceh.handleEvent(true, null);
    } 

    @Override
    public void getNodeSysInfo(NodeCommEventHandler nceh) throws PluginIllegalArgumentException 
    {
        if (nceh == null)
        {
            throw new PluginIllegalArgumentException();
        }

        try
        {
            CallbackContext context = new CallbackContext();
            context.callerCallback = nceh;
            context.node = this;
            context.action = Operation.GET_SYS_INFO;

            // One getNext request carries four OIDs, so product name, serial number, firmware
            // version and outlet count come back in a single reply to the callback.
            snmp.getNext(new int[][]{LenovoPduConfig.productName, LenovoPduConfig.serialNumber
                , LenovoPduConfig.firmwareVersion, LenovoPduConfig.outletCount},
                new CommonConnectCallback(), context);
        } catch (Exception e)
        {
            nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
        }
    }

    @Override
    public void getNodeSysInfoBottomHalf(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
    {
        if (nceh == null)
        {
            throw new PluginIllegalArgumentException();
        }

        // Answers with neither a result nor an error, and nothing is read from the device.
        nceh.handleEvent(null, null);
    }

    @Override
    public void setNodeEventsDestinationAddress(NodeCommEventHandler nceh, InetAddress address)
                                                throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    @Override
    public void clearNodeEventsDestinationAddress(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    @Override
    public void sendTestPlatformEvent(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    @Override
    public void verifyEventRoute(NodeCommEventHandler nceh, InetAddress localAddress)
        throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    @Override
    public void registerOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes)
        throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    @Override
    public void deregisterOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes)
        throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    @Override
    public void getNodeSelState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    @Override
    public void getNodePowerOnOffState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    @Override
    public void setNodePowerOnOffState(NodeCommEventHandler nceh, SystemOnStatusData systemStatus, boolean isGraceful)
        throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    @Override
    public void executeNodePowerControl(NodeCommEventHandler nceh, PowerControlOption option) 
        throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    @Override
    public PlatformEventData parsePlatformEvent(byte[] rawEvent) throws PluginIllegalArgumentException
    {
        // No platform event is parsed; callers receive null for any input.
        return null;
    }

    @Override
    public byte[] getNodeSNMPEngineID()
    {
        // No engine ID is provided; callers receive null.
        return null;
    }

    @Override
    public boolean setNodeProperties(Properties nodeProperties)
        throws PluginIllegalArgumentException, PluginInitializationException
    {
        // ret becomes true when any supplied value differs from the stored one, which tells the
        // caller that the node settings changed.
        boolean ret = false;
        String newAddress = null;
        String newProtocol = null;
        String newCommunityName = null;
        String newUser = null;
        String newAuthPass = null;
        String newPrivPass = null;
        String newAuthProt = null;
        String newPrivProt = null;

        // Both mandatory keys must be present and non-empty, and they are handled in array order,
        // address first, so all protocol and credential checks run during the protocol pass.
        for (String prop : mandatoryProperties)
        {
            if (!nodeProperties.containsKey(prop))
            {
                throw new PluginIllegalArgumentException(prop + " cann't be empty");
            }

            String tmpProp = nodeProperties.getProperty(prop);
            if (tmpProp == null || tmpProp.isEmpty())
            {
                throw new PluginIllegalArgumentException(prop + " cann't be empty");
            }

            if (prop.equalsIgnoreCase(EntityProperty.SNMP_ADDRESS.toString()))
            {
                /* check whether the address is valid or not */
                try
                {
                    // getByName resolves host names as well as literal addresses, so an
                    // unresolvable name throws and is reported with a generic invalid-address
                    // message.
                    InetAddress host = InetAddress.getByName(tmpProp);
                    if (host != null)
                    {
                        newAddress = tmpProp;
                        // The raw text is compared, so a different spelling of the same host still
                        // counts as a change.
                        if (!newAddress.equals(address))
                        {
                            ret = true;
                        }
                    } else
                    {
                        newAddress = null;
                    }
                } catch (Exception e)
                {
                    throw new PluginIllegalArgumentException("Invalid SNMP Address");
                }
            } else
            {
                /* check whether the SnmpProtocol is valid */
                if (tmpProp.equalsIgnoreCase("V1"))
                {
                    // Only V1 and V3 are accepted, stored in upper case; any other value,
                    // including V2C, is rejected.
                    newProtocol = "V1";
                } else if (tmpProp.equalsIgnoreCase("V3"))
                {
                    newProtocol = "V3";
                } else
                {
                    throw new PluginIllegalArgumentException("Snmp Protocol is invalid");
                }

                if (!newProtocol.equals(protocol))
                {
                    ret = true;                    
                }

                if (nodeProperties.containsKey(EntityProperty.SNMP_AUTHENTICATION_PASSWORD.toString()))
                {
                    newAuthPass = nodeProperties.getProperty(EntityProperty.SNMP_AUTHENTICATION_PASSWORD.toString());
                    // An empty password is treated as absent, so supplying an empty value clears a
                    // stored password and counts as a change.
                    if (newAuthPass != null && newAuthPass.length() == 0)
                    {
                        newAuthPass = null;
                    }

                    // Together these three tests flag a change whenever exactly one side is null,
                    // or both are set but differ; for example, stored "a" and new "b" set ret.
                    if (newAuthPass != null && authPass == null)
                    {
                        ret = true;
                    }
                    if (newAuthPass == null && authPass != null)
                    {
                        ret = true;
                    }
                    if (newAuthPass != null && authPass != null)
                    {
                        if (!newAuthPass.equals(authPass))
                        {
                            ret = true;         
                        }
                    }

                    // The authentication protocol is read only when the authentication password
                    // key is present; it is converted with SnmpAlgorithm.valueOf and compared with
                    // authAlg.
                    if (nodeProperties.containsKey(EntityProperty.SNMP_AUTHENTICATION_PROTOCOL.toString()))
                    {
                        newAuthProt = nodeProperties.getProperty(EntityProperty.SNMP_AUTHENTICATION_PROTOCOL.toString());     
                        if (SnmpAlgorithm.valueOf(newAuthProt) != authAlg)
                        {
                            ret = true;
                        }
                    }
                }

                // Encryption settings follow the same rules as authentication: an empty value
                // becomes null, and the protocol is read only alongside the password key.
                if (nodeProperties.containsKey(EntityProperty.SNMP_ENCRYPTION_PASSWORD.toString()))
                {
                    newPrivPass = nodeProperties.getProperty(EntityProperty.SNMP_ENCRYPTION_PASSWORD.toString());
                    if (newPrivPass != null && newPrivPass.length() == 0)
                    {
                        newPrivPass = null;
                    }

                    if (newPrivPass != null && privPass == null)
                    {
                        ret = true;
                    }
                    if (newPrivPass == null && privPass != null)
                    {
                        ret = true;                       
                    }
                    if (newPrivPass != null && privPass != null)
                    {
                        if (!newPrivPass.equals(privPass))
                        {
                            ret = true;         
                        }
                    }

                    if (nodeProperties.containsKey(EntityProperty.SNMP_ENCRYPTION_PROTOCOL.toString()))
                    {
                        newPrivProt = nodeProperties.getProperty(EntityProperty.SNMP_ENCRYPTION_PROTOCOL.toString());    
                        if (SnmpAlgorithm.valueOf(newPrivProt) != privAlg)
                        {
                            ret = true;
                        }
                    }
                }

                // A community name is required for V1; for V3 newCommunityName stays null, so any
                // stored community name is cleared when the values are applied.
                if (!newProtocol.equalsIgnoreCase("V3"))
                {
                    /* check community name for V1 and v2c */
                    if (!nodeProperties.containsKey(EntityProperty.SNMP_COMMUNITY_STRING.toString()))
                    {
                        throw new PluginIllegalArgumentException("SNMP V1/V2C: community name is missing");
                    }
                    //community name can't be empty.
                    tmpProp = nodeProperties.getProperty(EntityProperty.SNMP_COMMUNITY_STRING.toString());
                    if (tmpProp == null || tmpProp.length() == 0)
                    {
                        throw new PluginIllegalArgumentException("SNMP V1/V2C: community name is missing");
                    }

                    newCommunityName = tmpProp;
                    if (!newCommunityName.equals(communityName))
                    {
                        ret = true;
                    }
                } else
                {
                    // check V3 param
                    if (!nodeProperties.containsKey(EntityProperty.SNMP_USER.toString()))
                    {
                        throw new PluginIllegalArgumentException("SNMP V3: snmp user is missing");
                    }

                    tmpProp = nodeProperties.getProperty(EntityProperty.SNMP_USER.toString());
                    if (tmpProp == null || tmpProp.length() == 0)
                    {
                        throw new PluginIllegalArgumentException("SNMP V3: user name is missing");
                    }

                    newUser = tmpProp;
                    if (!newUser.equals(user))
                    {
                        ret = true;
                    }

                    // V3 rejects an encryption password that has no authentication password;
                    // authentication alone, or neither, is accepted.
                    if (newPrivPass != null && newAuthPass == null)
                    {
                        throw new PluginIllegalArgumentException("SNMP V3: encryption without authentication is not required");
                    }
                }
            }
        }

        /* apply the requested snmp timeout if it changed */
        if (nodeProperties.containsKey(EntityProperty.REQUESTED_TIMEOUT.toString()))
        {
            // parseInt throws an unchecked NumberFormatException on non-numeric text, which
            // propagates to the caller before any stored setting is replaced.
            int newTimeout = Integer.parseInt(nodeProperties.getProperty(EntityProperty.REQUESTED_TIMEOUT.toString()));     
            if (snmpTimeout != newTimeout)
            {
                snmpTimeout = newTimeout;
                ret = true;
            }
        }

        /* refresh value */
        address = newAddress;
        // Every stored setting is replaced, with null where an optional value was not supplied;
        // these assignments come after all checks, so a rejected property set leaves the settings
        // as they were.
        protocol = newProtocol;
        communityName = newCommunityName;
        user = newUser;
        authPass = newAuthPass;
        privPass = newPrivPass;
        // Algorithms are replaced only when supplied, so an omitted protocol keeps the earlier
        // algorithm while its password may have been reset to null.
        if (newAuthProt != null)
        {
            authAlg = SnmpAlgorithm.valueOf(newAuthProt);
        }
        if (newPrivProt != null)
        {
            privAlg = SnmpAlgorithm.valueOf(newPrivProt);
        }

        return ret;
    }

    @Override
    public void getNodeCapabilities(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
    {
        if (nceh == null)
        {
            throw new PluginIllegalArgumentException();
        }

        try
        {
            CallbackContext context = new CallbackContext();
            context.callerCallback = nceh;
            context.node = this;
            context.action = Operation.GET_CAP;

            // One getNext on the OID returned by getOutletPowerCap, tagged GET_CAP, with the reply
            // handled by the callback.
            snmp.getNext(new int[][]{LenovoPduConfig.getOutletPowerCap()}, new CommonConnectCallback(), context);
        } catch (Exception e)
        {
            nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
        }
    }

    @Override
    public void recycleNodeEventResource(NodeCommEventHandler nceh, String pefResource)
                                         throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    @Override
    public void setNodeLocationInfo(NodeCommEventHandler nceh, LocationInfo info) throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    @Override
    public void getStaticCUPSData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    @Override
    public void getLoadfactors(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }
    
    @Override
    public void setLoadfactors(NodeCommEventHandler nceh, Loadfactors loadfactors) throws PluginIllegalArgumentException
    {
        unSupportFunction(nceh);
    }

    /* 
     * Not Support Function.
     */
    private void unSupportFunction(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
    {
        // A null handler throws, matching the guard in the supported methods; otherwise the call
        // finishes at once with an unsupported-operation error on the handler.
        if (nceh == null)
        {
            throw new PluginIllegalArgumentException();
        }

        nceh.handleEvent(null, new PluginUnsupportedOperationException());
    }

    /*
     * SNMP Walk
     */
    @Override
    public void snmpWalk(NodeCommEventHandler nceh, String oid) throws PluginIllegalArgumentException
    {
        // Walks are refused whatever the oid argument is.
        unSupportFunction(nceh);
    }

    /*
     * PDUMgmt
     */
    @Override
    public void getPDUHumidity(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
    {
        if (nceh == null)
        {
            throw new PluginIllegalArgumentException();
        }

        try
        {
            CallbackContext context = new CallbackContext();
            context.callerCallback = nceh;
            context.node = this;
            context.action = Operation.GET_AVERAGE_HUMIDITY;

            // Asynchronous counterpart of getAverageHumidityValue: one getNext on the humidity
            // table root, tagged GET_AVERAGE_HUMIDITY.
            snmp.getNext(new int[][] {LenovoPduConfig.humidityMonitoringTable}, new CommonConnectCallback(), context);
        } catch (Exception e)
        {
            nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
        }
    }

    @Override
    public InstantaneousHumidityData getAverageHumidityValue()
    {
        InstantaneousHumidityData ret = null;
        try
        {
            // Walks the humidity table with repeated synchronous getNext calls, and each round
            // requests the OIDs returned by the round before.
            ArrayList<int[]> nextOids = new ArrayList<>();
            nextOids.add(LenovoPduConfig.humidityMonitoringTable);

            double humidityValueSum = 0;
            int humidityValueCount = 0;
            // Humidity readings are divided by a fixed 10 before averaging, while the temperature
            // path reads its divisor from the device.
            int unit = 10;

            while (nextOids.size() > 0)
            {
                SnmpPayloadRespBase response = snmp.synGetNext(nextOids.toArray(new int[0][]));
                nextOids.clear();

                // A binding that has left the table subtree, or that holds an SNMP exception value
                // such as end of MIB view, adds no OID, so the loop ends once the walk passes the
                // last row.
                for (int i = 0; i < response.getVariableNumber(); i++)
                {
                    VariableBinding vb = response.getVariable(i);
                    if (vb.getOid().startsWith(new OID(LenovoPduConfig.humidityMonitoringTable))
                        && !vb.isException())
                    {
                        humidityValueSum += vb.getVariable().toInt();
                        humidityValueCount++;
                        nextOids.add(vb.getOid().toIntArray());
                    }
                }
            }

            // An empty table yields null rather than an average of zero.
            if (humidityValueCount == 0)
            {
                return null;
            }

            ret = new InstantaneousHumidityData();
            // For example, readings 455 and 466 give 921 / 10 = 92.1, then / 2 = 46.05, which is
            // truncated to 46.
            ret.averageHumidity = (int)(humidityValueSum / unit / humidityValueCount);
        } catch (Exception e)
        {
            // Any failure partway through the walk discards the partial sums, returns null and is
            // logged only at debug level.
            PluginLogger.debug("Failed to get humidity sensor data. Error message :" + e.getMessage());
        }	
        return ret;
    }

    @Override
    public ThermalMeasurementData getAverageInletTemperatureValue()
    {
        ThermalMeasurementData ret = null;
        try
        {
            // The unit exponent is read first: the first binding under temperatureUnit gives n and
            // the divisor becomes 10 to the power n, and if no binding matches, the divisor stays
            // 1.
            SnmpPayloadRespBase response = snmp.synGetNext(new int[][] {LenovoPduConfig.temperatureUnit});

            double thermalValueSum = 0;
            int thermalValueCount = 0;

            int unit = 1;
            for (int i = 0; i < response.getVariableNumber(); ++i)
            {
                VariableBinding vb = response.getVariable(i);
                if (vb.getOid().startsWith(new OID(LenovoPduConfig.temperatureUnit)))
                {
                    // For example, n = 1 gives a divisor of 10, so a reading of 235 becomes 23.5
                    // before truncation.
                    unit = (int)Math.pow(10, vb.getVariable().toInt());
                    break;
                }	
            }

            ArrayList<int[]> nextOids = new ArrayList<>();
            nextOids.add(LenovoPduConfig.temperatureMonitoringTable);
            // This is the same walk as for the humidity table: each row's OID seeds the next
            // getNext until a binding leaves the subtree or is an exception.
            while (nextOids.size() > 0)
            {
                response = snmp.synGetNext(nextOids.toArray(new int[0][]));
                nextOids.clear();

                for (int i = 0; i < response.getVariableNumber(); i++)
                {
                    VariableBinding vb = response.getVariable(i);
                    if (vb.getOid().startsWith(new OID(LenovoPduConfig.temperatureMonitoringTable))
                        && !vb.isException())
                    {
                        thermalValueSum += vb.getVariable().toInt();
                        thermalValueCount++;
                        nextOids.add(vb.getOid().toIntArray());
                    }
                }
            }

            if (thermalValueCount == 0)
            {
                return null;
            }

            ret = new ThermalMeasurementData();
            // For example, with divisor 10, readings 235 and 246 give 481 / 10 / 2 = 24.05, stored
            // as 24; only one averaged value exists, so the current, average, maximum and minimum
            // fields all receive it.
            int val = (int) (thermalValueSum / unit / thermalValueCount);
            ret.avgValue = val;
            ret.currentValue = val;
            ret.maxValue = val;
            ret.minValue = val;
        } catch (Exception e)
        {
            // As with humidity, errors return null and are logged at debug level.
            PluginLogger.debug("Failed to get temperature sensor data. Error message :" + e.getMessage());
        }

        return ret;
    }
}
