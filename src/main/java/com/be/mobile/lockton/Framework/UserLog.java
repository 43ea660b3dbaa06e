/*
 * Keeps one user's session and app settings in the private "LocktonUser" SharedPreferences file,
 * through the Context given to the constructor. Most methods are paired setters and getters, each
 * writing one key with commit() or reading it with a fixed default. The login and session methods
 * store the name and user id, and clear them to "" and "0" on logout. The iduser and ISregister
 * fields mirror that state in memory. The contra, usuarios, prefijo and preus methods split a
 * value in two and wrap each half in random characters before Base64 encoding and marker
 * substitution; perfectString reverses this when the value is read back.
 */
package com.be.mobile.lockton.Framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Random;

import org.json.JSONObject;

public class UserLog{
/**
 * Every preference read and write goes through this Context, so it must be set before any other
 * method is called.
 */
public Context Micontexto;
public String android_id="";
/**
 * In-memory copy of the stored "id_us" value, taken just before SetRegister, kill_session or
 * setIdUser run.
 */
public String iduser;
/**
 * Set to true by SetRegister; set to false by kill_session, or by setIdUser when the new id is
 * "0".
 */
public boolean ISregister;

//CONSTRUCTOR
public UserLog(Context _contexto){
this.Micontexto = _contexto;
}

/**
 * Copies "name" and "uid" from j into "name" and "id_us". A missing or unreadable field is stored
 * as a single space instead of throwing, and the method always returns true.
 */
public boolean SetLog(JSONObject j){  //j es un objeto con (name y id)
   SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = sharedPreferences.edit();
	String name=" ";
	 try{   name=j.getString("name");}catch(Exception e){}
	editor.putString("name",name.toString());   //ponemos el nombre
	
	String idusuario=" ";
	try{
		idusuario=j.getString("uid");
	}catch(Exception e){}
	
	editor.putString("id_us",idusuario.toString());   //ponemos el IDUSUARIO
	JSONObject jj=new JSONObject();
	try{   
		try{jj.put("idEmpleado",j.getString("uid").toString());}catch(Exception e){jj.put("idEmpleado"," ");}
	}catch(Exception e){}
	 editor.commit(); //guardamos los datos en el login
return true;
}

/**
 * Blanks four session keys by writing "" to them rather than removing them, so later reads return
 * "" and not their defaults.
 */
public void KILL_DATA(){
	 SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	 SharedPreferences.Editor editor = sharedPreferences.edit();
	 editor.putString("AT_","");
	 editor.putString("RT_","");
	 editor.putString("UI_","");
	 editor.putString("CPR_","");
	 editor.commit();
}
public void SetRegister(){
	iduser=GetIdUser();
    ISregister=true;
}

/**
 * Captures the current id in iduser before it is overwritten. It then resets name to "" and id_us
 * to "0" (the same default GetIdUser returns), blanks the session keys through KILL_DATA and
 * clears ISregister.
 */
public void kill_session(){
	iduser=GetIdUser();
	SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = sharedPreferences.edit();
	editor.putString("name","");
	editor.putString("id_us","0");
	editor.commit();
	KILL_DATA();
	JSONObject jj =new  JSONObject();
	try{
	    jj.put("idEmpleado","");
	    ISregister=false;
	 }catch(Exception e){}
	}
	
/**
 * Generic string writer for any key. geter is its reader, and KILLBYTAG uses geter to read its key
 * list.
 */
public void seter(String r,String c){
  SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = sharedPreferences.edit();
	editor.putString(r,c);
	editor.commit();
	}
	
public String geter(String r,String d){
   SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
   return sharedPreferences.getString(r,d);
   }

public void setbandera(String b){
   SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = sharedPreferences.edit();
	editor.putString("bandera",b);
	editor.commit();
	}
public String Getbandera(){
   SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
   return sharedPreferences.getString("bandera","no");
   }
 public void sethomeimg(String b){
   SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = sharedPreferences.edit();
	editor.putString("homeimg",b);
	editor.commit();
	}
public String Gethomeimg(){
   SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
   return sharedPreferences.getString("homeimg"," ");
   } 
   
public void setName(String name){//guardar nombre
   SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = sharedPreferences.edit();
	editor.putString("name",name);
	editor.commit();
	}

public String GetName(){//obtener nombre
   SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
   return sharedPreferences.getString("name","");
	}
	   
/**
 * iduser receives the previous stored id, not idus, because it is read before the commit.
 * ISregister is only ever cleared here, when idus is "0"; any other id leaves it unchanged.
 */
public void setIdUser(String idus){//guardar idUser
    iduser=GetIdUser();
    SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	 SharedPreferences.Editor editor = sharedPreferences.edit();
	 editor.putString("id_us",idus);
	 editor.commit();
	 
	JSONObject jj =new  JSONObject();
	 try{  
		 jj.put("idEmpleado",idus);  
		 if(idus.equals("0")){ISregister=false;} 
	}catch(Exception e){}
	  
	}
	
public String GetIdUser(){//obtener idusuario
   SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	 return  sharedPreferences.getString("id_us","0");
}

public void setTerminos(String yes){
	SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = sharedPreferences.edit();
	editor.putString("terminos",yes);
	editor.commit();
	}

public String GetTerminos(){
	SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	return sharedPreferences.getString("terminos"," ");
	}

/**
 * The em1, mter and noWRITE flags are stored as ints that default to 0 when never written.
 */
public void set_emulaValido(int d){
	
	
	SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = sharedPreferences.edit();
	editor.putInt("em1",d);
	editor.commit();
	}

public int get_emulaValido(){
	SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	return sharedPreferences.getInt("em1",0);
	}

public void set_AceptoTerminos(int d){
	SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = sharedPreferences.edit();
	editor.putInt("mter",d);
	editor.commit();
	}

public int get_AceptoTerminos(){
	SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	return sharedPreferences.getInt("mter",0);
	}

public void set_NoEscritura(int d){
	SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = sharedPreferences.edit();
	editor.putInt("noWRITE",d);
	editor.commit();
	}

public int get_NoEscritura(){
	SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	return sharedPreferences.getInt("noWRITE",0);
	}

/**
 * Both personalization values default to "{}", so callers reading them can always parse an empty
 * JSON object.
 */
public void set_PERSONALIZACION(String p){
	SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = sharedPreferences.edit();
	editor.putString("personalizacion",p);
	editor.commit();
	}
	
public String GetPERSONALIZACION(){
	SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	return sharedPreferences.getString("personalizacion","{}");
	}
	
public void set_PERSONALIZACION_BOTONES(String p){
	SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = sharedPreferences.edit();
	editor.putString("personalizacionBotones",p);
	editor.commit();
	}
	
public String GetPERSONALIZACION_BOTONES(){
	SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	return sharedPreferences.getString("personalizacionBotones","{}");
	}
	

public void set_num_descargas(String d){
	SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = sharedPreferences.edit();
	editor.putString("ndownload",d);
	editor.commit();
	}

public void set_num_downloaded(String d){
	SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = sharedPreferences.edit();
	editor.putString("ndownloaded",d);
	editor.commit();
	}

/**
 * True only when the downloaded count has been written, is not "0" and matches the expected count
 * as text. For example, ndownload "5" and ndownloaded "5" give true; "5" and "3" give false; both
 * unset give false because ndownloaded defaults to "0".
 */
public boolean equivale_descargas(){
	SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	String download=sharedPreferences.getString("ndownload","0");
	String downloaded=sharedPreferences.getString("ndownloaded","0");
	if(downloaded.equals("0")){return false;}else
	if(downloaded.equals(download)){return true;}
	return false;
	}

//--------FUNCIONES PARA ENSR Y DESEN CRIPTAR CONTRASENAS DE LOGIN----

public void contra(String f){
// f must have at least three characters, or substring throws. For "abcdef", p becomes "abc" and pp
// becomes "def".
String p=f.substring(0, 3);
String pp=f.substring(3, f.length());
// Each half gets 100 random characters in front and 50 behind; perfectString relies on exactly
// these counts to strip them again.
p=getRandomString(100)+p+getRandomString(50);
pp=getRandomString(100)+pp+getRandomString(50);

p=EE(p);
pp=EE(pp);
// Marker substitution runs after Base64 encoding, and decodeMarkers undoes it before decoding, so
// the two steps must stay in this order.
p=encodeMarkers(p);
pp=encodeMarkers(pp);
SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
SharedPreferences.Editor editor = sharedPreferences.edit();
editor.putString("ss_ss",p);
editor.putString("ss_ssss",pp);
editor.commit();
}

public String GETcontra(){
	SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	// Passing "" means a missing or unreadable value comes back as "". For the "abcdef" example,
	// the two stored halves decode back to "abcdef".
	String bufer=perfectString(sharedPreferences.getString("ss_ss","0"),sharedPreferences.getString("ss_ssss","0"),"");
return bufer;
}
//-----------------------------------------------------------
public void usuarios(String f){
// Unlike contra and preus, the split here is after the first character, so f needs at least one
// character.
String p=f.substring(0, 1);
String pp=f.substring(1, f.length());
p=getRandomString(100)+p+getRandomString(50);
pp=getRandomString(100)+pp+getRandomString(50);
p=EE(p);
pp=EE(pp);
p=encodeMarkers(p);
pp=encodeMarkers(pp);
SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
SharedPreferences.Editor editor = sharedPreferences.edit();
editor.putString("ur_ur",p);
editor.putString("ur_urr",pp);
editor.commit();
}

public String GETusuarios(){
	SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	String bufer=perfectString(sharedPreferences.getString("ur_ur","0"),sharedPreferences.getString("ur_urr","0"),"");
return bufer;
}
//---------------------------------------
public void prefijo(String f){
String p=f.substring(0, 1);
String pp=f.substring(1, f.length());
p=getRandomString(100)+p+getRandomString(50);
pp=getRandomString(100)+pp+getRandomString(50);
p=EE(p);
pp=EE(pp);
p=encodeMarkers(p);
pp=encodeMarkers(pp);
SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
SharedPreferences.Editor editor = sharedPreferences.edit();
editor.putString("pe_jo",p);
editor.putString("pe_joo",pp);
editor.commit();
}

public String GETprefijo(){
	SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	// Returns "0" rather than "" when nothing usable is stored.
	String bufer=perfectString(sharedPreferences.getString("pe_jo","0"),sharedPreferences.getString("pe_joo","0"),"0");
return bufer;
}
//-------------------------------------------
public void set_files(String f){				
  SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = sharedPreferences.edit();
	editor.putString("mifiles",f);
	editor.commit();
}	

/**
 * Uses the same three-character split as contra, but stores under the "preus" keys.
 */
public void preus(String f){
String p=f.substring(0, 3);
String pp=f.substring(3, f.length());
p=getRandomString(100)+p+getRandomString(50);
pp=getRandomString(100)+pp+getRandomString(50);
p=EE(p);
pp=EE(pp);
p=encodeMarkers(p);
pp=encodeMarkers(pp);
SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
SharedPreferences.Editor editor = sharedPreferences.edit();
editor.putString("preus",p);
editor.putString("preus_us",pp);
editor.commit();
}

public String GETpreus(){
	SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	String bufer=perfectString(sharedPreferences.getString("preus","0"),sharedPreferences.getString("preus_us","0"),"0");
return bufer;
}

/**
 * Reads a comma-separated list of key names from "archivosx" and removes each key, then removes
 * the list itself. An empty list splits into one empty name, so nothing real is removed.
 */
public void KILLBYTAG(){
	String archivosx=geter("archivosx","");
	SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	String item[]=archivosx.split(",");
	for(int i=0;i<item.length;i++){
		sharedPreferences.edit().remove(item[i]).commit();
	}
	sharedPreferences.edit().remove("archivosx").commit();
}	
public String Get_files(){
	SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	return  sharedPreferences.getString("mifiles", "{}");
}
public void recuerda(String p){
SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
SharedPreferences.Editor editor = sharedPreferences.edit();
editor.putString("recuerda",p);
editor.commit();
}

public String GETrecuerda(){
	SharedPreferences sharedPreferences = Micontexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
	String bufer=sharedPreferences.getString("recuerda","0");
return bufer;
}



private String encodeMarkers(String ss){//quitamos y ponemos marcas para desencode
	ss=ss.replace("2","XSDF");
	ss=ss.replace( "1","huxll");
	ss=ss.replace( "W","hu33");
	ss=ss.replace( "==","129083__");
return ss;}

private String decodeMarkers(String ss){//quitamos y ponemos marcas para desencode
	ss=ss.replace("XSDF", "2");
	ss=ss.replace("huxll", "1");
	ss=ss.replace("hu33","W");
	ss=ss.replace("129083__", "==");
return ss;}

/**
 * Returns question unchanged when either half still has the "0" default. It also returns question
 * when either decoded half is 100 characters or shorter, because it could not hold the padding.
 * Otherwise each half drops its first 100 and last 50 characters, and the two halves are joined.
 */
private String perfectString(String pepe,String lula,String question){//funcion para desencriptar y quitar randoms
	String cuestion=question;
	if(!pepe.equals("0")){
	if(!lula.equals("0")){
	
	String p=decodeMarkers(pepe);
	String pp=decodeMarkers(lula);
	p=UUDD(p);
	pp=UUDD(pp);
	if(p.length()>100 && pp.length()>100){
	p=p.substring(100, p.length()-50);
	pp=pp.substring(100, pp.length()-50);
    cuestion=p+pp;}else{cuestion=""+question;}
   }
   }
   return cuestion;}

/**
 * Builds the padding by drawing each character from the 62 letters and digits in
 * ALLOWED_CHARACTERS, using a new Random for each call.
 */
public static String getRandomString(int sizeOfRandomString){
    Random random=new Random();
    StringBuilder sb=new StringBuilder(sizeOfRandomString);
    for(int i=0;i<sizeOfRandomString;++i)
    sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
    return sb.toString();
    }
public static final String ALLOWED_CHARACTERS="0123456789QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm";

    //------------------------------------------------
    public String UUDD(String s){
        if(s.length()>0){
          try {  
    	byte[] data;
         data=Base64.decode(s,Base64.DEFAULT);
        s=new String(data,"UTF-8");        
        }catch(UnsupportedEncodingException ex){ex.printStackTrace();s="";}
        return s;
    }else return "";
    }
  /**
   * Encodes the UTF-8 bytes of s as Base64 with the DEFAULT flags; UUDD does the reverse.
   */
  public String EE(String s){
        byte[] data=new byte[0];
        try{data=s.getBytes("UTF-8");}catch(UnsupportedEncodingException e){e.printStackTrace();}
        return Base64.encodeToString(data,Base64.DEFAULT);
} 


}
