/*
 * Static helpers for an Android app's screens. They turn a server menu JSON into a stored menu
 * list, apply theme colors read from saved preferences to views, open links, derive a hex string
 * from a bundled RSA public key, read assets and write files, format text and dates, check
 * connectivity, and restyle NumberPickers through reflection. Most shared state lives in the user
 * preferences file: ProcesaMenu writes "nmenu", and the color helpers read color keys from it or
 * through UserLog. colorea parses its stored colors with an empty default, so those keys must be
 * written before it runs.
 */
package com.be.mobile.lockton.Framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.be.mobile.lockton.Conections.TLSSocketFactory;
import com.be.mobile.lockton.R;
import com.be.mobile.lockton.WebViewActivity;
import com.be.mobile.lockton.idioma.idiomas;
import com.be.mobile.lockton.widgets.LabelView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so nothing carries over between calls except what is
 * written to preferences or files.
 */
public class Utils {


    /**
     * Rebuilds the stored menu from the JSON array SDat and returns true on success. It returns
     * false on any JSONException, such as a missing "moduloID", "titulo" or "descripcion".
     */
    public static boolean ProcesaMenu(String SDat, Activity contex) {
        final SharedPreferences preference4;
        SharedPreferences preference;
        preference = contex.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor4 = preference.edit();
        // The old menu is cleared and committed first, so a parse failure leaves an empty "[]"
        // menu rather than a stale one.
        editor4.putString("nmenu", "[]");
        editor4.commit();

        try {
            JSONArray menulocktoni = new JSONArray(SDat);
            JSONArray menulockton = new JSONArray();

            for (int j = 0; j < menulocktoni.length(); j++) {
                boolean visivle = true;
                JSONObject Jobject = menulocktoni.getJSONObject(j);
                int moduloId = Jobject.getInt("moduloID");
                // Module 9 entries expand only when named "OtrasLigas". Each item of their "data"
                // array becomes its own menu entry, and a module 9 entry with any other name is
                // dropped.
                if ((moduloId == 9)) {

                    if ((Jobject.getString("nombre").equals("OtrasLigas"))) {
                        JSONArray OtrasLigas = Jobject.getJSONArray("data");
                        // random suffix (20..180) for the saved logo file names
                        int ale = new Random().nextInt(161) + 20;
                        for (int w = 0; w < OtrasLigas.length(); w++) {
                            JSONObject Jobjec = OtrasLigas.getJSONObject(w);
                            // Rewriting "descripcion" with its own value leaves the entry
                            // unchanged, but getString throws if the key is absent, which aborts
                            // the whole menu.
                            Jobjec.put("descripcion", Jobjec.getString("descripcion"));
                            Jobjec.put("tipotimeline", "menux2");
                            Jobjec.put("nombrex", Jobjec.getString("titulo"));
                            Jobjec.put("visible", true);
                            Jobjec.put("icono", Jobjec.getString("nombre") + ale + ".png");
                            String Icono = Jobjec.getString("logo");
                            // The Base64 "logo" is written to a file named like the "icono" value.
                            // The JSON then keeps only the file name, so the stored menu does not
                            // carry the image data.
                            Utils.createFile(Icono, Jobjec.getString("nombre") + ale + ".png", contex);
                            Jobjec.put("logo", "");
                            menulockton.put(Jobjec);
                        }
                    }

                } else {
                    JSONObject Menu = new JSONObject();
                    Menu.put("tipotimeline", "menux");
                    // Module 7 gets the "menuxN" timeline type. Every other module keeps "menux".
                    if (moduloId == 7) {
                        Menu.put("tipotimeline", "menuxN");
                    }

                    Menu.put("nombre", Jobject.getString("titulo"));
                    // Without a "visible" key the entry counts as visible. With one, only the
                    // exact string "true" keeps it, so "True" or "1" hides the entry.
                    if (Jobject.has("visible")) {
                        visivle = Procesavisiblemenu(Jobject.getString("visible"));
                        Menu.put("visible", Procesavisiblemenu(Jobject.getString("visible")));
                    }
                    // Here "icono" holds the numeric module id, while the expanded module 9
                    // entries hold a file name instead.
                    Menu.put("icono", moduloId);
                    Menu.put("moduloID", Jobject.getString("moduloID"));
                    Menu.put("descripcion", Jobject.getString("descripcion"));
                    if (visivle) {
                        menulockton.put(Menu);
                    }
                }
            }

            // Only reached when every entry parsed, so "nmenu" is either the full new list or the
            // "[]" written above.
            preference4 = contex.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor5 = preference4.edit();
            editor5.putString("nmenu", menulockton.toString());
            editor5.commit();

        } catch (JSONException e) {

            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Colors the top bar, back arrow and title from "C_fondoP" and "C_fuenteP". An unset key
     * yields "", which Color.parseColor rejects with IllegalArgumentException.
     */
    public static void colorea(Activity contex) {
        LinearLayout LL_TBACK = contex.findViewById(R.id.LL_TBACK);
        ImageView IV_back = contex.findViewById(R.id.IV_back);
        LabelView TV_titulo = contex.findViewById(R.id.TV_titulo);
        SharedPreferences preference = contex.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
        LL_TBACK.setBackgroundColor(Color.parseColor(preference.getString("C_fondoP", "")));
        IV_back.setColorFilter(Color.parseColor(preference.getString("C_fuenteP", "")));
        TV_titulo.setTextColor(Color.parseColor(preference.getString("C_fuenteP", "")));
    }

    /**
     * With Tipo 2, image URLs open in the in-app WebViewActivity. Any other Tipo, or a Tipo 2
     * non-image URL, opens in an external viewer only when it starts with "https" in any case.
     * Everything else shows the "nositio" alert.
     */
    public static void openWebBrowser(String Url, Activity contex, int Tipo) {
        idiomas Idiomas = new idiomas(contex);

        String exts = "";
        Intent i;
        if (Tipo == 2) {
            // Takes the text from the last dot, so "a/b.JPG" gives ".JPG". A URL with no dot makes
            // substring(-1) throw.
            exts = Url.substring(Url.lastIndexOf("."));
            if ((exts.equals(".png")) || (exts.equals(".PNG")) || (exts.equals(".jpg")) || (exts.equals(".JPG")) || (exts.equals(".jpeg")) || (exts.equals(".JPEG"))) {
                webActivity(contex, Url);

            } else if ((Url.substring(0, 5).toUpperCase().equals("HTTPS"))) {
                i = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
                contex.startActivity(i);
            } else {
                Alertas.Errror(contex, Idiomas.Traduce(R.string.Alerta), Idiomas.Traduce(R.string.nositio), false);
            }

        } else {
            if ((Url.substring(0, 5).toUpperCase().equals("HTTPS"))) {
                i = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
                contex.startActivity(i);
            } else {
                Alertas.Errror(contex, Idiomas.Traduce(R.string.Alerta), Idiomas.Traduce(R.string.nositio), false);
            }
        }
    }

    /**
     * Tints the view's existing background with "C_principal" using SRC_ATOP. A null view is
     * skipped, but a view without a background would throw.
     */
    public static void personaliza(ImageView comlinea, Activity contexto) {
        SharedPreferences preference = contexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
        int COLORINT = Color.parseColor(preference.getString("C_principal", "#0090df"));
        if (comlinea != null) {
            comlinea.getBackground().setColorFilter(COLORINT, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Builds a full-screen-transparent loading dialog with the progressnew layout. It is returned
     * already hidden, so nothing appears until show() is called on it.
     */
    public static ProgressDialog returnDialog(Activity context) {
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray.put(new JSONObject("{nombe:esapaniol,iden:ES-MX}"));
            jsonArray.put(new JSONObject("{nombe:ingles,iden:EN-US}"));
            jsonArray.put(new JSONObject("{nombe:,portuges:PT-PT}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shown with no title or message, because the custom layout set below replaces the default
        // content.
        ProgressDialog dialog = ProgressDialog.show(context, null, null, false, true);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressnew);
        dialog.setCancelable(false);
        // setCancelable(false) overrides the cancelable flag passed to show(), so back presses do
        // not dismiss it.
        dialog.hide();

        return dialog;
    }

    /**
     * Returns the color with a leading "#" when any of its first three hex channels is 200 or
     * less; otherwise it returns Blanco. "#0090DF" gives 0, 144, 223, so the color comes back.
     * "#F0F0F5" gives 240, 240, 245, all above 200, so Blanco comes back.
     */
    public static String COLORINT(String color, String Blanco) {
        color = color.replace("#", "");
        // Only the first six hex digits are read. An eight-digit value is therefore split as its
        // first three byte pairs, and fewer than six digits throws.
        int number1 = Integer.parseInt(color.substring(0, 2), 16);
        int number2 = Integer.parseInt(color.substring(2, 4), 16);
        int number3 = Integer.parseInt(color.substring(4, 6), 16);
        String color2 = Blanco;
        if ((number1 <= 200) || (number2 <= 200) || (number3 <= 200)) {
            color2 = "#" + color;
        }
        return color2;
    }

    /**
     * API 23 and above use P for the status bar. Lower levels take the final branch and use S.
     */
    public static void ColorStatusbar(Activity activity, String P, String S) {
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(P));
        } else if (Build.VERSION.SDK_INT >= 23) {
        } else {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(S));
        }
    }

    /**
     * Reads a PEM public key from the app's assets and returns the whole X.509 encoding as
     * lowercase hex. Any failure, including a missing asset (LoadData gives ""), returns "__".
     */
    public static String GETPUB_KEY_API_2020(Activity context) {
        String PUB1 = LoadData("BelocktonAPI2022.pem", context);
        String PUB_KEY2 = "__";
        try {
            // Removes line breaks and the PEM armor lines so that only the Base64 body is decoded.
            PUB1 = PUB1.replaceAll("\\n", "").replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "");
            KeyFactory factory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec spec = new X509EncodedKeySpec(
                    Base64.decode(PUB1, Base64.DEFAULT));
            RSAPublicKey publickey = (RSAPublicKey) factory.generatePublic(spec);
            // The hex covers the full encoded SubjectPublicKeyInfo, not just the modulus. A DER
            // SEQUENCE starts with byte 0x30, so the string starts with "30" and loses no leading
            // zero.
            PUB_KEY2 = new BigInteger(1, publickey.getEncoded()).toString(16);
        } catch (Exception e) {
        }

        return PUB_KEY2;
    }

    /**
     * Same derivation as GETPUB_KEY_API_2020, but the asset path comes from the caller.
     */
    public static String GETPUB_KEY_API_check(Activity context, String url) {
        String PUB1 = LoadData(url, context);
        String PUB_KEY2 = "__";
        try {
            PUB1 = PUB1.replaceAll("\\n", "").replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "");
            KeyFactory factory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec spec = new X509EncodedKeySpec(
                    Base64.decode(PUB1, Base64.DEFAULT));
            RSAPublicKey publickey = (RSAPublicKey) factory.generatePublic(spec);
            PUB_KEY2 = new BigInteger(1, publickey.getEncoded()).toString(16);
        } catch (Exception e) {
        }

        return PUB_KEY2;
    }

    /**
     * Reads an asset fully into a String using the size reported by available(). Returns "" when
     * the asset cannot be opened or read.
     */
    public static String LoadData(String inFile, Activity context) {
        String tContents = "";

        try {
            InputStream stream = context.getAssets().open(inFile);

            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            // Bytes are decoded with the platform default charset.
            tContents = new String(buffer);

        } catch (IOException e) {
        }
        return tContents;

    }

    /**
     * Builds an endpoint URL by appending the string resource recurso to the fixed HTTPS API base.
     */
    public static String MURL(Activity actividad, int recurso) {

        return "https://www.backend.example/ws_bemobile/api/" + actividad.getString(recurso);

    }

    /**
     * Writes the default theme palette through UserLog. This includes the "C_fondoP" and
     * "C_fuenteP" values that colorea parses.
     */
    public static void Procesacolores(UserLog logi) {
        logi.seter("C_fondo", "#000000");
        logi.seter("C_fuente", "#FFFFFF");
        logi.seter("C_fondoP", "#000000");
        logi.seter("C_fuenteP", "#FFFFFF");
        logi.seter("C_principal", "#0090df");
        logi.seter("C_secundario1", "#009FE3");
        logi.seter("C_secundario2", "#009FE3");
        logi.seter("C_botonPrincipal_Fondo1", "#0090DF");
        logi.seter("C_botonPrincipal_Fondo2", "#0072B8");
        logi.seter("C_botonPrincipal_Fondo3", "#0072B8");
        logi.seter("C_botonPrincipal_Fuente", "#FFFFFF");
        logi.seter("C_botonSecundario_Fondo", "#000000");
        logi.seter("C_botonSecundario_Fuente", "#FFFFFF");
        logi.seter("C_botonCancelar_Fondo", "#000000");
        logi.seter("C_botonCancelar_Fuente", "#FFFFFF");
        logi.seter("botonBarraInferior_Fondo", "#000000");
        logi.seter("botonBarraInferior_Fuente", "#FFFFFF");
    }

    /**
     * Case-sensitive exact match, so only "true" returns true. A null argument throws.
     */
    public static boolean Procesavisiblemenu(String s) {
        if (s.equals("true")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Joins the name parts with single spaces and skips empty ones: ("A", "", "B", "C") gives "A B
     * C". A null part throws.
     */
    public static String armanombre(String n, String a, String a1, String a2) {
        String Nombre = n;

        if (!a.equals("")) {
            Nombre = Nombre + " " + a;

        }
        if (!a1.equals("")) {
            Nombre = Nombre + " " + a1;

        }

        if (!a2.equals("")) {
            Nombre = Nombre + " " + a2;

        }
        return Nombre;
    }

    /**
     * Returns the index of the first element equal to my, or 0 when none matches, the same result
     * as a match at index 0.
     */
    public static int buscaS(String[] Cat, String my) {
        int salida = 0;
        for (int i = 0; i < Cat.length; i++) {
            if (Cat[i].equals(my)) {
                salida = i;
                // Pushing i past the loop bound stops the scan at the first match.
                i = 100000;
            }
        }
        return salida;

    }

    /**
     * Gives the button a fixed four-stop top-to-bottom orange gradient with a 50-pixel corner
     * radius.
     */
    public static void gradienteBoton(Button bnt, Activity contex, int r, int g, int b, int t) {
        int COLORINTP = Color.parseColor("#F38B17");
        int COLORINTS = Color.parseColor("#F38B17");
        int COLORINTO = Color.parseColor("#f7b76f");
        int COLORINTC = Color.parseColor("#f7b76f");
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor("#F38B17"), Color.parseColor("#F38B17"), Color.parseColor("#f7b76f"), Color.parseColor("#f7b76f")});
        gradient.setCornerRadius(50f);

        bnt.setBackground(gradient);


    }

    /**
     * Rounds to the nearest pixel. 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, truncated to
     * 26.
     */
    public static int convertToPx(int dp, Activity contex) {
        Resources resources = contex.getResources();
        float scale = resources.getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Opens WebViewActivity with the address in the "url" extra. FLAG_ACTIVITY_NEW_TASK starts it
     * in a new task.
     */
    public static void webActivity(Activity contex, String url) {
        Intent intent = new Intent(contex, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        contex.startActivity(intent);
    }

    /**
     * Requires a focused view. getCurrentFocus() returning null makes getWindowToken() throw.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Returns a TLSSocketFactory built from sslC, or null when it throws KeyManagementException or
     * NoSuchAlgorithmException, so callers must handle null.
     */
    public static SSLSocketFactory pinnedSSLSocketFactory(String sslC) {
        try {
            return new TLSSocketFactory(sslC);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same behavior as pinnedSSLSocketFactory.
     */
    public static SSLSocketFactory pinnedSSLSocketFactory2(String sslC) {
        try {
            return new TLSSocketFactory(sslC);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unrounded counterpart of convertToPx: 10 dp at density 2.625 gives 26.25.
     */
    public static float pxFromDp(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Decodes the Base64 content archivo1 and writes it, overwriting any existing file, as nombre1
     * inside the SUPERRUTA directory. IOExceptions are only logged.
     */
    public static void createFile(String archivo1, String nombre1, Activity contex) {
        fileManajer archivo = new fileManajer(contex, null);
        File PATWHATSAPP = archivo.SUPERRUTA("", true);
        File f2 = new File(PATWHATSAPP + File.separator);
        // mkdir creates only the last folder level, so the parent path must already exist.
        if (!f2.exists()) {
            f2.mkdir();
        }

        File file = new File(PATWHATSAPP + File.separator + nombre1);
        try {
            // Malformed Base64 raises IllegalArgumentException, which is not caught here and
            // reaches the caller.
            byte[] pdfAsBytes = Base64.decode(archivo1, Base64.DEFAULT);
            FileOutputStream os = new FileOutputStream(file, false);
            try {
                os.write(pdfAsBytes);
                os.flush();
            } finally {
                os.close();
            }
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }

    }

    /**
     * Returns whole free megabytes on external storage, rounded down. On API 18 and above it uses
     * the long getters; older levels cast the int results to long before multiplying.
     */
    public static long checaespacio() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytesAvailable;
        if (Build.VERSION.SDK_INT >= 18) {
            bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        } else {
            bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        }
        // For example, 1,610,612,736 bytes / 1,048,576 gives 1536.
        long megAvailable = bytesAvailable / (1024 * 1024);
        return megAvailable;
    }

    /**
     * Multiplies brightness by 0.8, so a pure white value of 1.0 becomes 0.8.
     */
    public static int darkenColor(int color) {
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float darkenFactor = 0.8f;
        // hsv[2] represents "value", aka brightness.
        hsv[2] *= darkenFactor;
        // HSVToColor with no alpha argument returns a fully opaque color, so any input alpha is
        // lost.
        return Color.HSVToColor(hsv);
    }

    /**
     * Sets the code-a color from retColor as the plain background color of each non-null layout,
     * replacing whatever background drawable they had.
     */
    public static void personaliza(LinearLayout comlicuentas, LinearLayout ComPlantilla, LinearLayout CompRegi, Activity contexto, int a) {
        int COLORINT;

        COLORINT = retColor(contexto, a);
        if (comlicuentas != null) {
            comlicuentas.setBackgroundColor(COLORINT);
        }

        if (ComPlantilla != null) {
            ComPlantilla.setBackgroundColor(COLORINT);
        }

        if (CompRegi != null) {
            CompRegi.setBackgroundColor(COLORINT);
        }

    }

    /**
     * Tints the existing backgrounds of the non-null labels. A label without a background would
     * throw.
     */
    public static void personaliza(LabelView comlicuentas, LabelView ComPlantilla, Activity contexto, int a) {
        int COLORINT;
        COLORINT = retColor(contexto, a);
        if (comlicuentas != null) {
            comlicuentas.getBackground().setColorFilter(COLORINT, PorterDuff.Mode.SRC_ATOP);
        }

        if (ComPlantilla != null) {
            ComPlantilla.getBackground().setColorFilter(COLORINT, PorterDuff.Mode.SRC_ATOP);
        }

    }

    /**
     * Tints rather than replaces the backgrounds, unlike the three-layout overload, so shapes and
     * corners of the drawables stay.
     */
    public static void personaliza(LinearLayout comlicuentas, LinearLayout ComPlantilla, Activity contexto, int a) {
        int COLORINT;

        COLORINT = retColor(contexto, a);
        if (comlicuentas != null) {
            comlicuentas.getBackground().setColorFilter(COLORINT, PorterDuff.Mode.SRC_ATOP);
        }

        if (ComPlantilla != null) {
            ComPlantilla.getBackground().setColorFilter(COLORINT, PorterDuff.Mode.SRC_ATOP);
        }

    }

    /**
     * Applies the code-a color to the text of each non-null label.
     */
    public static void personaliza(LabelView comlicuentas, LabelView ComPlantilla, LabelView OTCO, Activity contexto, int a) {
        int COLORINT;
        COLORINT = retColor(contexto, a);
        if (comlicuentas != null) {
            comlicuentas.setTextColor(COLORINT);
        }

        if (ComPlantilla != null) {
            ComPlantilla.setTextColor(COLORINT);
        }

        if (OTCO != null) {
            OTCO.setTextColor(COLORINT);
        }
    }

    /**
     * Applies the code-a color as an image color filter on each non-null ImageView.
     */
    public static void personaliza(ImageView miniatur1, ImageView miniatur2, ImageView miniatur3, ImageView miniatur4, Activity contexto, int a) {
        int COLORINT;
        COLORINT = retColor(contexto, a);

        if (miniatur1 != null) {
            miniatur1.setColorFilter(COLORINT);
        }
        if (miniatur2 != null) {
            miniatur2.setColorFilter(COLORINT);
        }
        if (miniatur3 != null) {
            miniatur3.setColorFilter(COLORINT);
        }
        if (miniatur4 != null) {
            miniatur4.setColorFilter(COLORINT);
        }
    }

    /**
     * Tints both non-null backgrounds with a fixed white, ignoring the stored theme.
     */
    public static void personalizaGris(LinearLayout comlicuentas, LinearLayout ComPlantilla, Activity contexto) {
        int COLORINT;
        COLORINT = Color.parseColor("#FFFFFF");
        if (comlicuentas != null) {
            comlicuentas.getBackground().setColorFilter(COLORINT, PorterDuff.Mode.SRC_ATOP);
        }

        if (ComPlantilla != null) {
            ComPlantilla.getBackground().setColorFilter(COLORINT, PorterDuff.Mode.SRC_ATOP);
        }

    }

    /**
     * Maps a color code to a color. Theme codes from Constants read stored keys through UserLog
     * with fallback values. The first matching branch wins.
     */
    public static int retColor(Activity contex, int x) {
        UserLog logi = new UserLog(contex);
        int COLORINTP = Color.parseColor(logi.geter("C_principal", "#0090df"));
        // unknown codes fall back to the main color
        int COLORNEW = COLORINTP;
        if (x == Constants.CPRIMARIO) {
            COLORNEW = Color.parseColor(logi.geter("C_principal", "#0090df"));
        } else if (x == Constants.CSECUNDARIO) {
            COLORNEW = Color.parseColor(logi.geter("C_secundario", "#0090df"));
        } else if (x == Constants.CPRINCIPALFUENTE) {
            COLORNEW = Color.parseColor(logi.geter("C_principal_fuente", "#000000"));
        } else if (x == Constants.CSECUNDARIOFUENTE) {
            // An empty stored font color is replaced with white and saved, because parseColor
            // rejects "". The other keys have no such guard.
            if (logi.geter("C_secundario_fuente", "#FFFFFF").equals("")) {
                logi.seter("C_secundario_fuente", "#FFFFFF");
            }
            COLORNEW = Color.parseColor(logi.geter("C_secundario_fuente", "#FFFFFF"));
        } else if (x == Constants.CFUENTE) {
            COLORNEW = Color.parseColor(logi.geter("C_fuente", "#FFFFFF"));
        } else if (x == Constants.CFONDO) {
            COLORNEW = Color.parseColor(logi.geter("C_fondo", "#000000"));
        } else if (x == Constants.CBSECUNDARIO) {
            COLORNEW = Color.parseColor(logi.geter("C_botonSecundario_Fondo", "#000000"));
        } else if (x == Constants.CBSECUNDARIOFUENTE) {
            COLORNEW = Color.parseColor(logi.geter("C_botonSecundario_Fuente", "#FFFFFF"));
        } else if (x == Constants.CMENUFONDO) {
            COLORNEW = Color.parseColor(logi.geter("botonBarraInferior_Fondo", "#000000"));
        } else if (x == Constants.CMENUFUENTE) {
            COLORNEW = Color.parseColor(logi.geter("botonBarraInferior_Fuente", "#FFFFFF"));

        } else if (x == 666) {
            // These numeric codes return fixed colors without reading any stored value.
            COLORNEW = Color.parseColor("#cacaca");
        } else if (x == 9878) {
            COLORNEW = Color.parseColor("#dde0e2");
        } else if (x == 777) {
            COLORNEW = Color.parseColor("#FFFFFF");
        } else if (x == 4321) {
            COLORNEW = Color.parseColor("#000000");
        }
        return COLORNEW;
    }

    /**
     * Returns whether a file or directory exists at the given path.
     */
    public static boolean existe(String nombreX, Activity contexto) {
        // The caller passes the whole path, already under the app's files folder (SUPERRUTA).
        File file = new File(nombreX);
        boolean device = file.exists();
        return device;
    }

    /**
     * Returns the text after the last "/": "a/b/c.pdf" gives "c.pdf". A string without "/" makes
     * substring(-1) throw.
     */
    public static String nombre(String url) {
        String nombrex = url.substring(url.lastIndexOf("/"));
        nombrex = nombrex.replace("/", "");
        return nombrex;
    }

    /**
     * Keeps the dot, and only the last suffix counts: "a.tar.gz" gives ".gz". A string without a
     * dot throws.
     */
    public static String extencion(String url) {
        String exts = url.substring(url.lastIndexOf("."));
        return exts;
    }

    public static String formatofecha(String nacimiento, String Fotmat) {
        Date dateN = null;
        // Input is parsed as "yyyy-MM-dd HH:mm:ss" with a 24-hour HH field. If parsing fails,
        // dateN stays null and the format call below throws.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            dateN = format.parse(nacimiento);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Both formatters use the default locale and time zone, so reformatting shifts no hours.
        // Fotmat must be a valid SimpleDateFormat pattern.
        SimpleDateFormat format2 = new SimpleDateFormat(Fotmat);
        String nacimientoX = format2.format(dateN);

        return nacimientoX;

    }

    /**
     * True only when an active network exists and reports connected. With no active network,
     * getActiveNetworkInfo gives null and the result is false.
     */
    public static boolean checarConexion(Activity contexto) {
        ConnectivityManager conMgr = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Deletes only the last path segment's name from the app's private files folder, so
     * "x/y/data.json" removes files/data.json. Returns false when no such file was deleted.
     */
    public static boolean elimina(String archivoserlar, Activity contexto) {
        JSONObject serializado = new JSONObject();
        String nombre = "";
        String[] separated = archivoserlar.split("/");
        nombre = separated[separated.length - 1];
        return contexto.getFileStreamPath(nombre).delete();

    }
    /**
     * Same check as checarConexion.
     */
    public static boolean isNetworkAvailable(Activity context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Up to API 28, replaces NumberPicker's private divider drawable through reflection. Newer
     * versions are left unchanged.
     */
    public static void setDividerColor(NumberPicker picker, int color) {
        if (Build.VERSION.SDK_INT <= 28) {
            java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (java.lang.reflect.Field pf : pickerFields) {
                if (pf.getName().equals("mSelectionDivider")) {
                    pf.setAccessible(true);
                    try {
                        ColorDrawable colorDrawable = new ColorDrawable(color);
                        pf.set(picker, colorDrawable);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    // Stops after the first field with the matching name.
                    break;
                }
            }
        } else {
            return;
        }
    }

    /**
     * Above API 28 it uses the public setTextColor. At or below, it recolors both the wheel's
     * paint and the edit field that shows the selected value.
     */
    public static void setNumberPickerTextColor(NumberPicker numberPicker, int color) {
        if(Build.VERSION.SDK_INT > 28) {
            numberPicker.setTextColor(color);
        } else {
            try {
                // Reflection failures are swallowed, so the EditText recoloring below still runs.
                Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                selectorWheelPaintField.setAccessible(true);
                ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            }

            final int count = numberPicker.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = numberPicker.getChildAt(i);
                if (child instanceof EditText)
                    ((EditText) child).setTextColor(color);
            }
            // Forces a redraw so the wheel repaints with the new paint color.
            numberPicker.invalidate();
        }


    }
}
