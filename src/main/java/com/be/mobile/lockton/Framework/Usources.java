/*
 * Holds fixed endpoint addresses, SOAP action names and XML namespace identifiers that the network
 * code reads. The class is abstract and has only static constants, so it is used without creating
 * an instance.
 */
package com.be.mobile.lockton.Framework;

public abstract class Usources {
 				
	public static final String BE_URL="https://www.mobile-portal.example";
	public static final String API_URL = "https://www.api-portal.example";
	public static final String GOOGLE_DOC = "http://docs.google.com/gview?embedded=true";
	/**
	 * Built from API_URL, so changing the API host also moves this JSON API base path.
	 */
	public static final String GAPIURLJSON = API_URL + "/ws_bemobile/api/";
	public static final String ServiceArchivos = 
			"http://files.service-portal.example/ServiceArchivos/Archivos.svc?wsdl"; 
	/**
	 * Each SOAP action starts with the namespace in TEMPORI, so the two must agree.
	 */
	public static final String SOAP_ACTION_ARCHIVOS = 
		"http://tempuri.org/IArchivos/ObtenerArchivoOpera";
	public static final String SOAP_ACTION_LOGIN = "http://tempuri.org/Login";
	
	public static final String SOAP_ACTION_setDevice= "http://tempuri.org/setDevice";
	public static final String SOAP_ACTION_removeDevices= "http://tempuri.org/removeDevices";

	public static final String TEMPORI = "http://tempuri.org/";
	/**
	 * Standard namespaces for the SOAP envelope and for XML Schema types and instances, used when
	 * building SOAP requests.
	 */
	public static final String envelope = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XMLSchema = "http://www.w3.org/2001/XMLSchema";
	public static final String XMLSchemae = "http://www.w3.org/2001/XMLSchema-instance";

}
