/*
 * Requests Android runtime permissions one at a time. On API 23 and above, ASK_permiso and
 * ASK_permiso_cancel first show a custom non-cancelable dialog with the caller's message and start
 * the system request when Aceptar is tapped, DIRECT_permiso requests at once, and Permitido
 * reports the grant state; below 23 the request methods do nothing and Permitido returns true.
 * Results arrive asynchronously through the activity's permission result callback, with
 * code_permiso as the request code.
 */
package com.be.mobile.lockton.Framework;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.be.mobile.lockton.R;
import com.be.mobile.lockton.idioma.idiomas;
import com.be.mobile.lockton.widgets.LabelView;

public class PermisosMarshallow {

	public Activity activity;
	public idiomas IDIO;
	public PermisosMarshallow(Activity act) {
		activity=act;
		IDIO=new idiomas(activity);
	}
	/**
	 * Requests exactly one permission; the grant or denial reaches the activity tagged with
	 * code_permiso.
	 */
	private void startPermisos(String permiso,int code_permiso){
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,permiso)) {
            ActivityCompat.requestPermissions(activity,new String[]{permiso},code_permiso);
        } else {
            ActivityCompat.requestPermissions(activity,new String[]{permiso},code_permiso);
        }
    }
	 /**
	  * Does nothing when the permission is already granted. setCancelable(false) blocks back and
	  * outside taps, so Aceptar is the only way out and it always leads to the system request; the
	  * alerta layout must contain LB_TITULO, LB_TEXTO and LB_ACEPTAR.
	  */
	 public void ASK_permiso(final String permiso,String mensaje,final int code_permiso)
	 {
		 	if(IsMarshmallow())
		 	{
		 		if(ContextCompat.checkSelfPermission(activity,permiso)!= PackageManager.PERMISSION_GRANTED){
		 			final Dialog dialogo_entrar = new Dialog(activity);
	    			dialogo_entrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    			dialogo_entrar.setCancelable(false);
	    			dialogo_entrar.setContentView(R.layout.alerta);
	    			// Transparent window background so only the layout's own drawing shows around
	    			// the content.
	    			dialogo_entrar.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	    			LabelView tu=dialogo_entrar.findViewById(R.id.LB_TITULO);
	    			tu.setText(IDIO.Traduce(R.string.Permisos));
	    			LabelView titulo=dialogo_entrar.findViewById(R.id.LB_TEXTO);
	    			titulo.setText(mensaje);

	    			LabelView yes=dialogo_entrar.findViewById(R.id.LB_ACEPTAR);
	    			yes.setText(IDIO.Traduce(R.string.Aceptar));
	    			yes.setOnClickListener(new View.OnClickListener()
	    			{
	    				@Override
	    				public void onClick(View v) {
	    					startPermisos(permiso,code_permiso);
	    					dialogo_entrar.dismiss();
	    				}
	    			});
	    			dialogo_entrar.show();
	           return;
	        }
		 	}
		 
		
	 }
	 
	 
	 /**
	  * Same flow on the alerta_dos layout, which also needs LB_ACEPTAR2; Cancelar only dismisses,
	  * so no request is made and the activity gets no result for code_permiso.
	  */
	 public void ASK_permiso_cancel(final String permiso,String mensaje,final int code_permiso)
	 {
		 	if(IsMarshmallow())
		 	{
		 		if(ContextCompat.checkSelfPermission(activity,permiso)!= PackageManager.PERMISSION_GRANTED){
		 			final Dialog dialogo_entrar = new Dialog(activity);
	    			dialogo_entrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    			dialogo_entrar.setCancelable(false);
	    			dialogo_entrar.setContentView(R.layout.alerta_dos);
	    			dialogo_entrar.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	    			dialogo_entrar.show();
	    			LabelView tu=dialogo_entrar.findViewById(R.id.LB_TITULO);
	    			tu.setText(IDIO.Traduce(R.string.Permisos));
	    			LabelView titulo=dialogo_entrar.findViewById(R.id.LB_TEXTO);
	    			titulo.setText(mensaje);

	    			LabelView yes=dialogo_entrar.findViewById(R.id.LB_ACEPTAR);
	    			yes.setText(IDIO.Traduce(R.string.Aceptar));
	    			yes.setOnClickListener(new View.OnClickListener()
	    			{
	    				@Override
	    				public void onClick(View v) {
	    					
	    					startPermisos(permiso,code_permiso);
	    					dialogo_entrar.dismiss();
	    				}
	    			});
	    			
	    			LabelView cancel=dialogo_entrar.findViewById(R.id.LB_ACEPTAR2);
	    			cancel.setText(IDIO.Traduce(R.string.Cancelar));
	    			cancel.setOnClickListener(new View.OnClickListener()
	    			{
	    				@Override
	    				public void onClick(View v) {
	    					
	    					dialogo_entrar.dismiss();
	    				}
	    			});
	    			
	    			
	    			dialogo_entrar.show();
	           return;
	        }
		 	}
		 
		
	 }
	 /**
	  * Skips the dialog and asks the system straight away when the permission isn't granted yet.
	  */
	 public void DIRECT_permiso(final String permiso,final int code_permiso)
	 {
		 	if(IsMarshmallow())
		 	{
		 		if(ContextCompat.checkSelfPermission(activity,permiso)!= PackageManager.PERMISSION_GRANTED){
		 			ActivityCompat.requestPermissions(activity,new String[]{permiso},code_permiso);
	           return;
	        }
		 	}
		 
		
	 }
	 
	/**
	 * API level 23 (Android 6.0) is where dangerous permissions moved from install time to runtime
	 * grants.
	 */
	public boolean IsMarshmallow()
	{
		if(android.os.Build.VERSION.SDK_INT>=23)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Below API 23 permissions are granted at install, so true is returned without any check.
	 */
	public boolean Permitido(String permiso)
	{
		if(IsMarshmallow())
		{
			if(ContextCompat.checkSelfPermission(activity,permiso)== PackageManager.PERMISSION_GRANTED){
				return true;
				
	        }else
	        {
	        	return false;
	        }
		}else
		{
			return true;
		}
	}
}
