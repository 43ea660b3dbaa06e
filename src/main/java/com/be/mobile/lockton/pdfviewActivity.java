/*
 * Displays one document, either a PDF in the PDFView widget or an image through Picasso, taken
 * from the file FMR.SUPERRUTA resolves for the intent's file name or from an explicit SuperFile
 * path. onCreate does all the work in order. It clears the cache, reads the name and type extras,
 * and picks the logging values for a later empty-file check. It then wires the back, share and
 * delete buttons and chooses the viewer. correcto must pass before a PDF is handed to the widget,
 * and it records an error only when a known bitanombreTabla extra set pasabita. The
 * InternetResources callbacks do nothing, so network replies are ignored here.
 */
package com.be.mobile.lockton;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.be.mobile.lockton.Conections.InternetResources;
import com.be.mobile.lockton.Framework.Alertas;
import com.be.mobile.lockton.Framework.Constants;
import com.be.mobile.lockton.Framework.RunnerActivitie;
import com.be.mobile.lockton.Framework.UserLog;
import com.be.mobile.lockton.Framework.Utils;
import com.be.mobile.lockton.Framework.fileManajer;
import com.be.mobile.lockton.idioma.idiomas;
import com.github.barteksc.pdfviewer.PDFView;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONObject;

public class pdfviewActivity extends AppCompatActivity implements InternetResources.OnListener {
    public PDFView pdfer;
    public idiomas IDIO;
    /**
     * Static, so it holds the value from the most recently created instance. It is read only as
     * the web fallback in the IV_pdf click handler, after ".Pdf" is rewritten to ".pdf".
     */
    public static String file_url;
    /**
     * Relative file name from the "pdf_android" extra if present, otherwise from "pdf". Every
     * SUPERRUTA lookup gets it with a leading "/", and its text after the last "__" becomes the
     * title.
     */
    public String filee;
    public Context context;
    public Activity activity;
    public RunnerActivitie RA;
    public ImageView IV_pdf, pdfView;
    public PdfRenderer pdfRenderer;
    public ImageView btnPrevious;
    public ImageView btnNext;
    public ParcelFileDescriptor mFileDescriptor;
    public PdfRenderer.Page currentPage;
    public ImageView image;
    public Intent intent;
    public LinearLayout LL_botones;
    public UserLog ULL;
    public TextView TV_titulo, TV_pagina;
    public InternetResources IR_BITA;
    public FireBase FB;
    public String tipo;
    public ImageButton IB_eraser;
    public ImageView IV_back;

    public fileManajer FMR;

    public static final int NONE = 0;
    public static final int DRAG = 1;
    public static final int ZOOM = 2;
    public Matrix matrix = new Matrix();
    public Matrix savedMatrix = new Matrix();

    public PointF startPoint = new PointF();
    public PointF midPoint = new PointF();
    public float oldDist = 1f;
    public int mode = NONE;

    /**
     * Deletes a directory tree depth-first and returns false at the first child that cannot be
     * removed. A plain file is deleted; a null argument returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            // A directory can only be removed once it is empty, so every child is removed first
            // and the directory's own delete comes last.
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * When non-empty, this absolute path replaces the SUPERRUTA file for the PDF viewer, for
     * correcto and for sharing on API 24 and above. It is not used for the image branch, pre-24
     * sharing or the IV_pdf handler.
     */
    public String SuperFile = "";

    /**
     * modulo and pantalla hold string resource ids. They stay 0, and pasabita stays false, unless
     * bitanombreTabla matches one of the four known names, in which case correcto passes them on
     * to FB.BITACORA.
     */
    public int modulo = 0, pantalla = 0;
    public String detalle = "";
    public boolean pasabita = false;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before setContentView so the window is secure from its first frame; screenshots and
        // non-secure displays do not get its content.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfview);
        intent = getIntent();
        IDIO = new idiomas(this);
        IR_BITA = new InternetResources(this, this);
        FMR = new fileManajer(this, null);
        FB = new FireBase(this, IR_BITA);

        if (intent.hasExtra("pdf_android")) {
            filee = intent.getStringExtra("pdf_android");
        } else {
            filee = intent.getStringExtra("pdf");
        }
        try {
            // Empties the whole app cache directory each time a document opens. Any failure is
            // swallowed so the viewer still loads.
            trimCache(pdfviewActivity.this);
        } catch (Exception e) {
        }

        // Each recognised name maps to a module and screen string resource plus a detail text. An
        // unrecognised name leaves pasabita false, so an empty file is then reported only through
        // the alert.
        if (intent.hasExtra("bitanombreTabla")) {
            if (intent.getStringExtra("bitanombreTabla").equals("Table1x")) {
                modulo = R.string.TB_M_COBERTURAS;
                pantalla = R.string.TB_P_DCO;
                detalle = "Apertura de especificación de cobertura";
                pasabita = true;
            } else if (intent.getStringExtra("bitanombreTabla").equals("Table4x")) {
                modulo = R.string.TB_M_FORMATOS;
                pantalla = R.string.TB_P_LFOR;
                detalle = "Apertura de formato";
                pasabita = true;
            } else if (intent.getStringExtra("bitanombreTabla").equals("Table5x")) {
                modulo = R.string.TB_M_POLIZAS;
                pantalla = R.string.TB_P_LPOL;
                detalle = "Apertura de póliza";
                pasabita = true;
            } else if (intent.getStringExtra("bitanombreTabla").equals("comentarios")) {
                modulo = R.string.TB_M_TRAMITES;
                pantalla = R.string.TB_P_COMTRA;
                detalle = "Apertura de documento";
                pasabita = true;
            }
        }


        // Always taken from "pdf", even when filee came from "pdf_android", so the two values can
        // differ.
        file_url = intent.getStringExtra("pdf");
        if (intent.hasExtra("SuperFile")) {
            SuperFile = intent.getStringExtra("SuperFile");
        }

        context = this.getApplicationContext();
        activity = this;
        tipo = intent.getStringExtra("tipo");
        RA = new RunnerActivitie(this);
        ULL = new UserLog(this);
        String nombre = "";
        // Example: "123__Poliza.pdf" gives "Poliza.pdf". With no "__", lastIndexOf returns -1, so
        // the start index is 1 and the first character is dropped. Only a null filee reaches the
        // catch and the "archivo" fallback.
        try {
            nombre = filee.substring(filee.lastIndexOf("__") + 2);
        } catch (Exception e) {
            Log.e("cahce", e.toString());
            nombre = "archivo";
        }
        TV_titulo = findViewById(R.id.TV_titulo);
        TV_titulo.setText(nombre);
        TV_titulo.setVisibility(View.INVISIBLE);
        if (intent.hasExtra("extra")) {
        }

        IB_eraser = findViewById(R.id.IB_eraser);
        // The delete button is shown only when a "delete" extra exists. The record id is read from
        // the "id" extra at click time, not when the activity is created.
        if (intent.hasExtra("delete")) {
            IB_eraser.setVisibility(View.VISIBLE);
            IB_eraser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Alertas.BorrarPoliza(pdfviewActivity.this, intent.getStringExtra("id"));
                }
            });
        }

        IV_pdf = findViewById(R.id.IV_pdf);
        IV_back = findViewById(R.id.IV_regresar);

        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        ImageView comparte = findViewById(R.id.IB_comparte);
        Utils.personaliza(comparte, null, null, null, pdfviewActivity.this, Constants.CPRIMARIO);
        comparte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, filee);
                Uri fileUri = null;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    if (!tipo.equals("imagen")) {
                        share.setType("application/pdf");
                        fileUri = Uri.fromFile(FMR.SUPERRUTA("/" + filee, true));
                    } else {
                        share.setType("image/*");
                        fileUri = Uri.fromFile(FMR.SUPERRUTA("/" + filee, true));
                    }
                } else {
                    if (!tipo.equals("imagen")) {
                        share.setType("application/pdf");
                    } else {
                        share.setType("image/*");
                    }
                    File mFile = FMR.SUPERRUTA("/" + filee, true);
                    if (!SuperFile.equals("")) {
                        mFile = new File(SuperFile);
                    }
                    fileUri = androidx.core.content.FileProvider.getUriForFile(pdfviewActivity.this, "com.be.mobile.locktonx.provider", mFile);
                }
                share.putExtra(Intent.EXTRA_STREAM,
                        fileUri);

                startActivity(Intent.createChooser(share, IDIO.Traduce(R.string.compartir_archivo)));
            }
        });

        // With "noshare" the share button is hidden and unhooked, and the toolbar and back arrow
        // take the stored C_fondoP and C_fuenteP colours. Those preferences must hold strings
        // Color.parseColor accepts, or it throws.
        if (intent.hasExtra("noshare")) {
            comparte.setVisibility(View.INVISIBLE);
            comparte.setOnClickListener(null);
            String rotzo = "";

            rotzo = activity.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE).getString("C_fondoP", "");
            ((LinearLayout) activity.findViewById(R.id.LL_TBACK)).setBackgroundColor(Color.parseColor(rotzo));
            rotzo = activity.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE).getString("C_fuenteP", "");
            ((ImageView) activity.findViewById(R.id.IV_regresar)).setColorFilter(Color.parseColor(rotzo));

        }


        pdfer = findViewById(R.id.pdfView);
        pdfView = findViewById(R.id.imageView5);
        LL_botones = findViewById(R.id.LL_botones);
        LL_botones.setVisibility(View.GONE);

        // tiposs keeps the leading dot, so "doc.pdf" gives ".pdf" (lowercased when it becomes the
        // type). A filee with no dot gives o = -1 and substring throws.
        int o = filee.lastIndexOf(".");
        String tiposs = filee.substring(o);
        // A caller's "imagen" is replaced by the real extension, e.g. "foto.PNG" turns tipo into
        // ".png". A blank tipo is replaced the same way below.
        if (tipo.equals("imagen")) {
            if (!tiposs.equals(tipo)) {
                tipo = tiposs.toLowerCase();
            }

        }
        if (tipo.equals("") || tipo.equals(" ")) {
            tipo = tiposs.toLowerCase();
        }
        // Only these six values select the image viewer. Any other type, e.g. ".pdf" or ".docx",
        // goes down the PDF path.
        if (!tipo.equals("imagen") && !tipo.equals("png") && !tipo.equals("jpg") && !tipo.equals(".png") && !tipo.equals(".jpg") && !tipo.equals(".jpeg")) {


            File mFile = FMR.SUPERRUTA("/" + filee, true);
            if (!SuperFile.equals("")) {
                mFile = new File(SuperFile);
            }

            try {
                // correcto runs first so a zero-length file shows the damaged-file alert instead
                // of reaching the PDF library. Load exceptions surface as a Toast with the
                // exception text.
                if (correcto()) {
                    pdfer.fromFile(mFile).defaultPage(0).swipeHorizontal(false).enableSwipe(true).load();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), IDIO.Traduce(R.string.ERROR) + " " + e.toString(), Toast.LENGTH_LONG).show();
            }


            IV_pdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        File mFile = FMR.SUPERRUTA("/" + filee, true);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(mFile), "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);

                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), IDIO.Traduce(R.string.nopdfs), Toast.LENGTH_LONG)
                                .show();
                        try {
                            file_url = file_url.replace(".Pdf", ".pdf");
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(file_url));
                            startActivity(i);
                        } catch (Exception e1) {

                        }


                    }
                }
            });
        } else {
            pdfer.setVisibility(View.GONE);
            pdfView.setVisibility(View.VISIBLE);
            // Picasso reads the SUPERRUTA file; SuperFile is not consulted in this branch.
            Picasso.with(getApplicationContext()).load(FMR.SUPERRUTA("/" + filee, true)).into(pdfView);
        }


    }

    private void opener() {
        try {
            File mFile = FMR.SUPERRUTA("/" + filee, true);
            File file = FMR.SUPERRUTA("/" + filee, true);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(mFile), "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);

        } catch (Exception e) {

        }
    }

    /**
     * deleteDir removes the cache directory itself after its contents, and its boolean result is
     * not checked. Exceptions are only printed.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Measures the same file the viewer will load. File.length returns 0 for a missing file as
     * well, so missing and empty files both fail. Example: a 0-byte file records TB_ERROR with the
     * chosen module and screen when pasabita is set, shows Archivodanado, and returns false.
     */
    public boolean correcto() {
        File mFile = FMR.SUPERRUTA("/" + filee, true);
        if (!SuperFile.equals("")) {
            mFile = new File(SuperFile);
        }
        int size = (int) (mFile.length());
        if (size == 0) {
            if (pasabita) {
                FB.BITACORA(R.string.TB_ERROR, modulo, pantalla, detalle, intent.getStringExtra("bitanombre"));
            }
            Alertas.Errror(this, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.Archivodanado), true);
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResponse(JSONObject response, int id) {

    }

    @Override
    public void onERROR(JSONObject error, int id) {
    }


}
