/*
 * Request kinds carried in the callback context; the callbacks and the OID builder switch on them.
 */
package torlazo;

public enum Operation {
	CONNECT, 
	GET_SYS_INFO, 
	GET_CAP, 
	GET_POWER, 
	GET_DEVICE_DATA, 
	GET_OUTLET_STATE, 
	POWER_ON_OFF, 
	GET_OUTLET_CURRENT, 
	GET_OUTLET_VOLTAGE, 
	GET_OUTLET_POWER, 
	GET_AVERAGE_HUMIDITY, 
	GET_AVERAGE_INLET_TEMPERATURE;
}
