/*
 * Fills a list view from a JSON array string. Each constructor attaches a new SuperControlador as
 * the adapter of the given ListView or ListViewHorizontal, and Run parses the stored data and adds
 * each recognised object to that adapter with a Constants row type picked from its "tipotimeline".
 * Callers construct, optionally replace the data with setData, then call Run; Clear forwards to
 * the adapter's KILL, and Run never clears the adapter itself.
 */
package com.be.mobile.lockton.Framework;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.be.mobile.lockton.Conections.InternetResources;
import com.be.mobile.lockton.controladores.SuperControlador;
import com.be.mobile.lockton.widgets.ListViewHorizontal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentManager {

	
	public ListView lista;
	public ListViewHorizontal listaH;
	public Context Micontexto;
	/**
	 * Raw JSON array text parsed by Run; set by the constructor and replaced by setData.
	 */
	public String datos;
	public SuperControlador Scontrolador;
	public String tipotimelinex="";
	public  boolean invertido,insertespace,insertespace_entre_elementos_lug;
	/**
	 * Set by Run to the full array length, which also counts entries whose type matches no branch
	 * and so add no row.
	 */
	public int num_elementos;
	public UserLog ULO;
	public String  texto_no_elementos;
	/**
	 * Each instance assigns only one of listaH and lista, leaving the other null; apart from that
	 * the two constructors do the same setup.
	 */
	public ContentManager(ListViewHorizontal view, Context Cont, String data,Activity activity,RunnerActivitie uno,InternetResources.OnListener listener) {

		listaH=view;
		Micontexto=Cont;
		datos=data;
		Scontrolador=new SuperControlador(Micontexto,activity,uno,listener);
		listaH.setAdapter(Scontrolador);
		invertido=false;
		insertespace=false;
		insertespace_entre_elementos_lug=false;
		num_elementos=0;
		ULO=new UserLog(activity);

	}	
	public ContentManager(ListView view, Context Cont, String data,Activity activity,RunnerActivitie uno,InternetResources.OnListener listener) {

		lista=view;
		Micontexto=Cont;
		datos=data;
		Scontrolador=new SuperControlador(Micontexto,activity,uno,listener);
		lista.setAdapter(Scontrolador);
		invertido=false;
		insertespace=false;
		insertespace_entre_elementos_lug=false;
		num_elementos=0;
		ULO=new UserLog(activity);

	}
		
	
	/**
	 * Returns the text after the last '/', e.g. "a/b/home.png" gives "home.png"; with no '/'
	 * lastIndexOf gives -1 and substring(0) returns the whole string, so the " " default stays "
	 * ".
	 */
	private String GETLASTURL(String l)
	{
		
		int escape=l.lastIndexOf('/');
		String res=l.substring(escape+1);		
		return res;
		
	}
	
	public void Run()
	{
		try {
			// Any JSONException here or in the loop, such as malformed data or a non-object
			// element, ends the whole loop in the catch below; rows added before it stay in the
			// adapter.
			JSONArray jArray = new JSONArray(datos);
			num_elementos=jArray.length();
			for (int i = 0; i < num_elementos; i++) {
			
			JSONObject json_data = jArray.getJSONObject(i);
				// This local shadows the field of the same name, so the timeline stored by
				// setTextNohay plays no part in the dispatch.
				String tipotimelinex;
				try{
				// A missing key throws and becomes " ", which matches no branch, so that entry is
				// skipped.
				tipotimelinex=json_data.getString("tipotimeline");
				}
				catch(Exception e){
					tipotimelinex=" ";
				}
				
				// Matching is exact and case-sensitive; Table5x and Table5xuser both end up as
				// TYPE_ROW_POLIZAS.
				if(tipotimelinex.equals("item_menu"))
				{
					Scontrolador.add_element(json_data,Constants.TYPE_ROW_ITEM_MENU);
				}else if(tipotimelinex.equals("file_file"))
				{
					Scontrolador.add_element(json_data,Constants.TYPE_ROW_ARCHIVOS);
				}else if(tipotimelinex.equals("textote"))
				{
					Scontrolador.add_element(json_data,Constants.TYPE_ROW_TEXTOTE);
				}else if(tipotimelinex.equals("menux"))
				{
					Scontrolador.add_element(json_data,Constants.TYPE_ROW_MENUX);
				}else if(tipotimelinex.equals("menu3x"))
				{
					Scontrolador.add_element(json_data,Constants.TYPE_ROW_MENUX3);
				}
				else if(tipotimelinex.equals("enlaceID"))
				{
					Scontrolador.add_element(json_data,Constants.TYPE_ROW_MENU_LINK);
				}else if(tipotimelinex.equals("menu4x"))
				{
					Scontrolador.add_element(json_data,Constants.TYPE_ROW_MENUX3N);
				}
				else if(tipotimelinex.equals("menuxN"))
				{
					Scontrolador.add_element(json_data,Constants.TYPE_ROW_MENUXN);
				}else if(tipotimelinex.equals("menux2"))
				{
					Scontrolador.add_element(json_data,Constants.TYPE_ROW_MENUX2);
				}
				else if(tipotimelinex.equals("titulos"))
				{
					Scontrolador.add_element(json_data,Constants.TYPE_ROW_TITULO);
				}
				else if(tipotimelinex.equals("lista_redmedica"))
				{
					Scontrolador.add_element(json_data,Constants.TYPE_ROW_VLISTA);
					
				}else if(tipotimelinex.equals("imagen"))
				{
					SharedPreferences U=Micontexto.getSharedPreferences(Constants.ARCHIVOUSER,Context.MODE_PRIVATE);
					// Only the file name of the saved home image is kept, and the put must come
					// before add_element so the row receives it; the object belongs to the freshly
					// parsed array, so datos itself is unchanged.
					String untc=GETLASTURL(U.getString("homeimg", " "));
					json_data.put("imagen",untc);
					Scontrolador.add_element(json_data,Constants.TYPE_ROW_IMAGEN);
				}else if(tipotimelinex.equals("Table1x"))
				{
					Scontrolador.add_element(json_data,Constants.TYPE_ROW_COBERTURAS);
				}else if(tipotimelinex.equals("Table2x"))
				{
					
					json_data.put("imagen",ULO.geter(Constants.TARJETAEMERGENCIA,"nada"));
					Scontrolador.add_element(json_data,Constants.TYPE_ROW_IMAGEN2);
				}
				else if(tipotimelinex.equals("Table3x"))
				{
					Scontrolador.add_element(json_data,Constants.TYPE_ROW_TAEM);
				}else if(tipotimelinex.equals("Table4x"))
				{
					Scontrolador.add_element(json_data,Constants.TYPE_ROW_FORMATOS);
				}else if(tipotimelinex.equals("Table5x"))
				{
					Scontrolador.add_element(json_data,Constants.TYPE_ROW_POLIZAS);
				}
				else if(tipotimelinex.equals("notas"))
				{
					Scontrolador.add_element(json_data,Constants.TYPE_ROW_NOTAS);
				}else if(tipotimelinex.equals("Table5xuser"))
				{
					Scontrolador.add_element(json_data,Constants.TYPE_ROW_POLIZAS);
				}else if(tipotimelinex.equals("texto"))
				{
					Scontrolador.add_element(json_data,Constants.TYPE_ROW_TEXTO);
				}
				else if(tipotimelinex.equals("textoB"))
				{
					Scontrolador.add_element(json_data,Constants.TYPE_ROW_TEXTOB);
				}
				else if(tipotimelinex.equals("espacio"))
				{
					Scontrolador.add_element(json_data,Constants.TYPE_ROW_ESPACIO);
				}
				else if(tipotimelinex.equals("imagen50"))
				{
					Scontrolador.add_element(json_data,Constants.TYPE_ROW_IMAGEN50);
				}
				else if(tipotimelinex.equals("textomicro"))
				{
					Scontrolador.add_element(json_data,Constants.TYPE_ROW_TEXTOMICRO);
				}
				
			
				
			}
			
			
			} catch (JSONException e) {
			e.printStackTrace();
			} 
		
	}
	public void Clear() {
		Scontrolador.KILL();
	}
	public void setData(String dat) {
		datos=dat;
	}
	/**
	 * Only stores the text and timeline name in fields; Run doesn't read them.
	 */
	public void setTextNohay(String TXT,String timeline) {
		texto_no_elementos=TXT;
		tipotimelinex=timeline;
	}

}
