/*
 * Central table of shared constants: integer codes for requests, screens and list row types, plus
 * string keys and two inline JSON layouts. The acerca and menu arrays are lists of objects keyed
 * by "tipotimeline", the format ContentManager.Run walks, and the TYPE_ROW_* values are the row
 * codes Run passes to SuperControlador.add_element. Codes from different groups share values, for
 * example POLIZAS, CFUENTE and TYPE_ROW_TAEM are all 4, so a number alone doesn't show which group
 * it belongs to.
 */
package com.be.mobile.lockton.Framework;

/**
 * Abstract and holding only static final members, so it can't be instantiated directly and its
 * values are read through the class name.
 */
public abstract class Constants {
	
	
	
	public static final int REFRESH = 109888;
	
	/**
	 * One string of field names separated by single spaces; each concatenated piece ends with a
	 * space, so "SitioWeb " + "TelEmergencia" stays two tokens instead of merging into one.
	 */
	public static final String CADENA_CORRECT="IdEmpleado Nombre AvisoPrivacidad ImagenHome NombreProducto NombreProveedor SitioWeb " +
			"TelEmergencia TelServicio Urlicono DocumentoEspecificacion gpOrden URLTarjetaEmergencia " +
			"ColorEncabezado NombreContacto Telefono Celular CorreoElectronico ColorRenglon Puesto " +
			"NombreDocumento Link"; 
	
	
	/**
	 * Run maps the "imagen50", "espacio", "textoB" and "texto" entries to TYPE_ROW_IMAGEN50,
	 * TYPE_ROW_ESPACIO, TYPE_ROW_TEXTOB and TYPE_ROW_TEXTO; extra keys such as url, legal and accc
	 * stay inside the object handed to add_element.
	 */
	public static final String acerca ="[{\"tipotimeline\":\"imagen50\"}," +
			"{\"tipotimeline\":\"espacio\"}," +
			"{\"tipotimeline\":\"textoB\",\"texto\":\"Bemobile\"}," +
			"{\"tipotimeline\":\"textoB\",\"texto\":\"verrr\"}," +
			"{\"tipotimeline\":\"espacio\"}," +
			"{\"tipotimeline\":\"texto\",\"texto\":\"LMA\"}," +
			"{\"tipotimeline\":\"espacio\"}," +
			"{\"tipotimeline\":\"texto\",\"texto\":\"SURL\",\"url\":\"http://www.broker.example\"}," +
			"{\"tipotimeline\":\"espacio\"}," +
			"{\"tipotimeline\":\"texto\",\"texto\":\"Avisodeprivacidad\",\"legal\":\"si\"}," +
			"{\"tipotimeline\":\"espacio\"}," +
			"{\"tipotimeline\":\"espacio\"}," +
			"{\"tipotimeline\":\"texto\",\"texto\":\"Cambiar_idiomax\",\"accc\":\"idioma\"}]";


	/**
	 * Run fills the leading "imagen" entry with the file name of the saved "homeimg" preference,
	 * and item_menu rows become TYPE_ROW_ITEM_MENU; their "tabla" names match the Table1x to
	 * Table5x types Run also recognises.
	 */
	public static final String menu ="[{\"tipotimeline\":\"imagen\"}," +
			"{\"tipotimeline\":\"item_menu\",\"tabla\":\"Table1x\",\"titulo\":\"Coberturas\",\"icono\":\"1\"}," +
			"{\"tipotimeline\":\"item_menu\",\"tabla\":\"Table3x\",\"titulo\":\"Tarjetas de emergencia\",\"icono\":\"2\"}," +
			"{\"tipotimeline\":\"item_menu\",\"tabla\":\"Table4x\",\"titulo\":\"Formatos\",\"icono\":\"3\"}," +
			"{\"tipotimeline\":\"item_menu\",\"tabla\":\"Table5x\",\"titulo\":\"Mis Pólizas\",\"icono\":\"4\"}]";
	public static final int SUPERDESCARGA = 696;
	
	

	
	public static final int ARCHIVOS = 105;
	public static final int SINIESTRO = 106;
	public static final int INFORMACION = 104;
	public static final int ARCHIVOSNOTAS = 9909;
	public static final int BITACORA = 6699;
	
	public static final String LOGO="logoEmpresa";
	public static final String LOGOURL="logoEmpresaURL";
	public static final String HAYLOGO="HAYLOGO";
	
	public static final int SALIR = 702;
	
	public static final int IDIOMAS = 66608;
	public static final int GENERAL = 0;
	public static final int BORRARARCHIVOS = 4576;
	
	/**
	 * Name of the private SharedPreferences file that ContentManager.Run opens to read "homeimg".
	 */
	public static final String ARCHIVOUSER = "LocktonUser";
	
	public static final int TYPE_ROW_ITEM_MENU = 0;
	public static final int TYPE_ROW_IMAGEN = 2;
	public static final int TYPE_ROW_COBERTURAS = 3;
	public static final int TYPE_ROW_TAEM = 4;
	public static final int TYPE_ROW_FORMATOS = 5;
	public static final int TYPE_ROW_POLIZAS = 6;
	public static final int TYPE_ROW_IMAGEN2 = 7;
	public static final int TYPE_ROW_TEXTO = 8;
	public static final int TYPE_ROW_TEXTOMINI = 9;
	public static final int TYPE_ROW_ESPACIO = 10;
	public static final int TYPE_ROW_IMAGEN50 = 11;
	public static final int TYPE_ROW_TEXTOMICRO = 12;
	public static final int TYPE_ROW_DETALLE = 13;
	public static final int TYPE_ROW_NOTAS = 14;
	public static final int TYPE_ROW_VLISTA = 15;
	public static final int TYPE_ROW_ARCHIVOS = 16;

	public static final int TYPE_ROW_FOLIOS = 17;
	public static final int TYPE_ROW_COMENTARIOS_FOLIOS = 18;
	public static final int TYPE_ROW_NO_ITEMS = 19;
	
	
	public static final int TYPE_ROW_TITULO = 24;
	public static final int TYPE_ROW_TEXTOB = 25;
	
	/**
	 * Menu row types take values from 20 to 29 and interleave with TYPE_ROW_TITULO and
	 * TYPE_ROW_TEXTOB (24, 25), so a new row type must be checked against this whole block.
	 */
	public static final int TYPE_ROW_MENUX = 20;
	public static final int TYPE_ROW_MENUX2 = 21;
	public static final int TYPE_ROW_MENU_LINK = 29;
	public static final int TYPE_ROW_MENUXN = 22;
	public static final int TYPE_ROW_MENUX3 = 26;
	public static final int TYPE_ROW_MENUX3N = 27;
	public static final int TYPE_ROW_TEXTOTE = 28;
	public static final String COLORAPP="franjaColorVertical";
	
	public static final int ESTILOS = 99;
	public static final int FORMATOS = 3;
	public static final String tokenPushNotification = "tokenPushNotification";
	public static final int REGISTERANONYMOUSDEVICE = 700;
	public static final int REMOVEANONYMOUSDEVICE = 701;

	/**
	 * The only negative code in this class.
	 */
	public static final int CONSULTACOMENTARIOS = -103;
	public static final int CONSULTARFOLIOS = 102;
	
	public static final int DEPENDIENTES = 101;
	public static final int ACTIVO = 100;
	public static final int LOGIN = 98;
	
	public static final int BOTON_B = 2453;
	
	
	public static final int POLIZAS = 4;
	public static final int TRAMITES = 5;
	public static final int ENDTRAMITE = 348;
	public static final int COBERTURAS = 2;
	public static final int CERTIFICADO = 5678;
	public static final int DESCARGAONDEMAND = 6936;
	public static final int TERMINOS = 9886;
	public static final int MODULOSLOGIN = 9955;
	public static final int MODULOS = 990453;
	public static final int CONTACTANOS = 6;
	
	
	public static final String UPDATE2021="UPDATE2021";
	public static final String UPDATE2021_2="UPDATE2021_2";
	
	/**
	 * With CPRIMARIO, CPRINCIPALFUENTE, CBSECUNDARIO and CBSECUNDARIOFUENTE below, these
	 * C-prefixed codes cover 1 to 8 with no repeats; CMENUFONDO and CMENUFUENTE lie outside that
	 * range.
	 */
	public static final int CFUENTE = 4;
	public static final int CFONDO = 5;
	public static final int CSECUNDARIO = 2;
	public static final int CSECUNDARIOFUENTE = 6;
	
	public static final int NOTIFICACIONES_NUM = 765;
	public static final int NOTIFICACIONES_CONTENIDO = 666;
	public static final int NOTIFICACIONES_VISTA = 779;
	

	
	public static final int NOTIFICACIONES = 777;
	public static final int TYPE_GELLERY = 1;
	
	/**
	 * Key passed to ULO.geter in ContentManager.Run for Table2x entries; the result becomes that
	 * row's "imagen".
	 */
	public static final String TARJETAEMERGENCIA="TARJETAEMERGENCIA";
	
	public static final int CMENUFONDO = 843;
	public static final int CMENUFUENTE = 832;
	
	public static final int CPRINCIPALFUENTE = 3;
	public static final int CBSECUNDARIOFUENTE = 8;
	public static final int TYPE_RETORNO_CONDICIONES = 789;
	
	public static final int CBSECUNDARIO=7;
	
	public static final int CPRIMARIO = 1;
	public static final int RESETPASSS=7765;
	
	
	
}
