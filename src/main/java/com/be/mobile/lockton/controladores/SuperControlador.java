/*
 * Supplies the rows of an Android list, where each row is a JSON object drawn with one of many
 * layouts chosen by an integer view type. Callers fill it through the add and remove methods,
 * which keep four parallel lists (row data, gallery data, a gallery counter and the view type) the
 * same length and then call notifyDataSetChanged. The list view then calls getView, which inflates
 * and themes a layout once per recycled view, caches its children in a ViewHolder, and on every
 * call points the shared JsonGETER at the row's JSON to fill text, images, visibility and click
 * handlers. Clicks are handed to the RunnerActivitie helper or start a notes screen.
 */
package com.be.mobile.lockton.controladores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.be.mobile.lockton.Conections.InternetResources;
import com.be.mobile.lockton.Framework.Constants;
import com.be.mobile.lockton.Framework.RunnerActivitie;
import com.be.mobile.lockton.Framework.UserLog;
import com.be.mobile.lockton.Framework.Utils;
import com.be.mobile.lockton.Framework.fileManajer;
import com.be.mobile.lockton.JRH_Tools.JsonGETER;
import com.be.mobile.lockton.R;
import com.be.mobile.lockton.idioma.idiomas;
import com.be.mobile.lockton.newNotasActivity;
import com.be.mobile.lockton.widgets.LabelView;
import com.be.mobile.lockton.widgets.LocktonButton;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for a list view; it also implements ViewPager.OnPageChangeListener so it can be
 * registered on a pager, though its page callbacks take no action.
 */
public class SuperControlador extends BaseAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Row data indexed by list position; gallery rows hold null here, so getItem returns null for
     * them.
     */
    public ArrayList<JSONObject> mData = new ArrayList<JSONObject>();
    /**
     * Per-row gallery arrays, null for every row added by add_element or add_element_atposition;
     * entry i always belongs to row i of mData.
     */
    public ArrayList<JSONArray> galeryy = new ArrayList<JSONArray>();
    /**
     * Per-row counter, always added as 0; kept in step with the other lists so indexes line up.
     */
    public ArrayList<Integer> galeryyInit = new ArrayList<Integer>();
    /**
     * View type of each row, returned by getItemViewType; each value must lie in 0..41 because
     * getViewTypeCount reports 42 types.
     */
    public ArrayList<Integer> sectionHeader = new ArrayList<Integer>();
    public LayoutInflater mInflater;
    public Context contexto;
    /**
     * One JSON reader shared by all rows; every binding case calls setJson with its own row before
     * reading, so values from one row never leak into the next.
     */
    public JsonGETER JGETTER;
    public Activity SKM;
    public RunnerActivitie RA;
    public UserLog ULO;
    public idiomas IDIO;
    public InternetResources.OnListener listener;
    public fileManajer FMR;

    /**
     * Sets up the inflater, JSON reader, user preferences, language helper and file helper, and
     * stores the listener later passed to RA.RunWeb when a detail row's web link is clicked.
     */
    public SuperControlador(Context context, Activity superKonMeneitor, RunnerActivitie r,  InternetResources.OnListener listener) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contexto = context;
        JGETTER = new JsonGETER();
        SKM = superKonMeneitor;
        RA = r;
        ULO = new UserLog(superKonMeneitor);
        IDIO = new idiomas(superKonMeneitor);
        this.listener = listener;
        FMR = new fileManajer(superKonMeneitor, null);
    }

    /**
     * Builds the same inflater, JSON reader, user log and language helper as the other
     * constructor, without a listener argument.
     */
    public SuperControlador(Context context, Activity superKonMeneitor, RunnerActivitie r,  boolean online) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contexto = context;
        JGETTER = new JsonGETER();
        SKM = superKonMeneitor;
        RA = r;
        ULO = new UserLog(superKonMeneitor);
        IDIO = new idiomas(superKonMeneitor);
    }

    private void SUPERSHARED(String texto) {
        Intent sharingIntent = new Intent();
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "");
        sharingIntent.setType("text/plain");
        contexto.startActivity(sharingIntent);
    }

    /***********************************************************************************************************************************************
     *
     *
     *          LOS CONTROLADORES DEL SUPERADAPTADOR
     *
     *
     ***********************************************************************************************************************************************/

    public void KILL() {
        // Clears all four parallel lists together so their sizes stay equal, then asks the list to
        // redraw with no rows.
        mData.clear();
        galeryy.clear();
        galeryyInit.clear();
        sectionHeader.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes row pos from all four lists in the same order; a pos outside 0..getCount()-1 throws
     * IndexOutOfBoundsException from the first remove, before any list has changed.
     */
    public void KILL_POSITION(int pos) {
        mData.remove(pos);
        galeryy.remove(pos);
        galeryyInit.remove(pos);
        sectionHeader.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * Same effect as KILL_POSITION: drops the row at position from every parallel list and
     * refreshes the list.
     */
    public void RemoveRow(int position) {
        mData.remove(position);
        galeryy.remove(position);
        galeryyInit.remove(position);
        sectionHeader.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Appends a data row whose layout is chosen by vista; the gallery slot gets null and the
     * counter 0 so all four lists grow by one together.
     */
    public void add_element(JSONObject elemento, int vista) {
        mData.add(elemento);
        galeryy.add(null);
        galeryyInit.add(0);
        sectionHeader.add(vista);
        notifyDataSetChanged();
    }

    /**
     * Inserts a row at position, shifting later rows down by one in each list; position may equal
     * getCount() to append, and anything larger throws before any list changes.
     */
    public void add_element_atposition(JSONObject elemento, int vista, int position) {
        mData.add(position, elemento);
        galeryy.add(position, null);
        galeryyInit.add(position, 0);
        sectionHeader.add(position, vista);
        notifyDataSetChanged();
    }

    /**
     * Appends a gallery row: mData gets null and the view type is TYPE_GELLERY, so getView
     * inflates the gallery layout and binds nothing from mData.
     */
    public void add_gallery(JSONArray elemento) {
        mData.add(null);
        galeryy.add(elemento);
        galeryyInit.add(0);
        sectionHeader.add(Constants.TYPE_GELLERY);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count comes from mData, which works only because every add and remove touches
        // all four lists together.
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's JSON object, or null for a gallery row.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when rows are inserted or removed above.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The list view uses this to pick the layout and to recycle only views of the same type,
        // which lets getView cast the tag of convertView to the holder built for that type.
        return sectionHeader.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // Android requires every value from getItemViewType to be below this count, so view type
        // constants must stay in 0..41.
        return 42;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }



    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Two phases: when no recycled view is passed, the first switch inflates the layout for the
     * row type, finds its children into a new ViewHolder, applies theme colours and fixed labels,
     * and stores the holder as the view's tag; the second switch then runs on every call and binds
     * the row's JSON, visibility and click handlers. Anything depending on row data must go in the
     * second switch, since the first runs only for new views.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final int type = getItemViewType(position);

        // A recycled convertView always has the same view type as this row, so its tag already
        // holds the matching holder and inflation is skipped.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case Constants.TYPE_GELLERY:
                    convertView = mInflater.inflate(R.layout.galery, null);
                    break;
                case Constants.TYPE_ROW_IMAGEN:
                    convertView = mInflater.inflate(R.layout.row_imagen, null);
                    holder.IV_imagen = convertView.findViewById(R.id.IV_imagen);
                    break;
                case Constants.TYPE_ROW_COBERTURAS:
                    convertView = mInflater.inflate(R.layout.row_coberturas, null);
                    holder.TV_text = convertView.findViewById(R.id.TV_item);
                    holder.TV_text2 = convertView.findViewById(R.id.TV_item2);
                    holder.IV_imagen = convertView.findViewById(R.id.IV_icon);
                    holder.LL_1 = convertView.findViewById(R.id.LL_FONDO);
                    break;
                case Constants.TYPE_ROW_TAEM:
                    convertView = mInflater.inflate(R.layout.row_contacto, null);
                    holder.TV_text = convertView.findViewById(R.id.TV_item);
                    holder.TV_text2 = convertView.findViewById(R.id.TV_item2);
                    holder.IV_imagen = convertView.findViewById(R.id.IV_cel);
                    holder.IV_imagen2 = convertView.findViewById(R.id.IV_tel);
                    holder.IV_imagen3 = convertView.findViewById(R.id.IV_mail);
                    holder.IV_imagen4 = convertView.findViewById(R.id.IV_wp);
                    holder.LL_all = convertView.findViewById(R.id.LL_all);
                    holder.LL_1 = convertView.findViewById(R.id.LL_cel);
                    holder.LL_2 = convertView.findViewById(R.id.LL_tel);
                    holder.LL_3 = convertView.findViewById(R.id.LL_mail);
                    holder.LL_4 = convertView.findViewById(R.id.LL_wp);
                    holder.LL_1_B = convertView.findViewById(R.id.IV_cel_back);
                    holder.LL_2_B = convertView.findViewById(R.id.LL_tel_back);
                    holder.LL_3_B = convertView.findViewById(R.id.LL_mail_back);
                    holder.LL_4_B = convertView.findViewById(R.id.IV_wp_back);
                    // Theme colours here use only constants, not row data, so applying them once
                    // when the view is created is enough for every later reuse.
                    Utils.personaliza(holder.LL_1_B, holder.LL_2_B, SKM, Constants.CPRIMARIO);
                    Utils.personaliza(holder.LL_3_B, holder.LL_4_B, SKM, Constants.CPRIMARIO);
                    Utils.personaliza(holder.IV_imagen, holder.IV_imagen2, holder.IV_imagen3, holder.IV_imagen4, SKM, Constants.CPRINCIPALFUENTE);
                    break;
                case Constants.TYPE_ROW_FORMATOS:
                    convertView = mInflater.inflate(R.layout.row_formatos, null);
                    holder.TV_text = convertView.findViewById(R.id.TV_item);
                    holder.TV_text2 = convertView.findViewById(R.id.textView2);
                    // The label is a fixed translated string, so it is set once at inflation
                    // rather than on each bind.
                    holder.TV_text2.setText(IDIO.Traduce(R.string.VerEnviar));
                    break;
                case Constants.TYPE_ROW_POLIZAS:
                    convertView = mInflater.inflate(R.layout.row_polizas, null);
                    holder.TV_text = convertView.findViewById(R.id.TV_item);
                    holder.TV_text2 = convertView.findViewById(R.id.textView2);
                    holder.TV_text2.setText(IDIO.Traduce(R.string.VerEnviar));
                    break;
                case Constants.TYPE_ROW_IMAGEN2:
                    convertView = mInflater.inflate(R.layout.row_imagen2, null);
                    holder.IV_imagen = convertView.findViewById(R.id.IV_imagen);
                    holder.LL_all = convertView.findViewById(R.id.LL_TODO);
                    break;
                case Constants.TYPE_ROW_TEXTO://TEXTO NORMAL
                    convertView = mInflater.inflate(R.layout.row_texto, null);
                    holder.TV_text = convertView.findViewById(R.id.TV_item);
                    break;
                case Constants.TYPE_ROW_ESPACIO://ESPACIO
                    convertView = mInflater.inflate(R.layout.row_espacio, null);
                    break;
                case Constants.TYPE_ROW_IMAGEN50:
                    convertView = mInflater.inflate(R.layout.row_imagen_50, null);
                    holder.LL_1 = convertView.findViewById(R.id.LL_AZUL);
                    Utils.personaliza(holder.LL_1, null, SKM, Constants.CPRIMARIO);
                    break;
                case Constants.TYPE_ROW_TEXTOMICRO://TEXTO CHIKITITO
                    convertView = mInflater.inflate(R.layout.row_texto_micro, null);
                    holder.TV_text = convertView.findViewById(R.id.TV_item);
                    break;
                case Constants.TYPE_ROW_DETALLE:
                    convertView = mInflater.inflate(R.layout.row_detalle_cobertura, null);
                    holder.TV_text = convertView.findViewById(R.id.TV_item1);
                    holder.TV_text2 = convertView.findViewById(R.id.TV_item2);
                    holder.TV_text3 = convertView.findViewById(R.id.TV_item3);
                    holder.TV_text4 = convertView.findViewById(R.id.TV_item4);
                    holder.TV_text5 = convertView.findViewById(R.id.TV_item5);
                    holder.TV_text6 = convertView.findViewById(R.id.TV_item6);
                    // Fixed translated labels for the specification and web entries of the detail
                    // row.
                    holder.TV_text6.setText(IDIO.Traduce(R.string.Especificacion));
                    holder.TV_text5.setText(IDIO.Traduce(R.string.Web));
                    holder.LL_1 = convertView.findViewById(R.id.LL_CEL);
                    holder.LL_2 = convertView.findViewById(R.id.LL_TEL);
                    holder.LL_3 = convertView.findViewById(R.id.LL_WEB);
                    holder.LL_especificacion = convertView.findViewById(R.id.LL_especificacion);
                    holder.LL_ICONO = convertView.findViewById(R.id.LL_ICONO);
                    holder.LL_1_B = convertView.findViewById(R.id.LL_LINEA);
                    holder.IV_imagen = convertView.findViewById(R.id.IV_logo);
                    holder.IV_imagen3 = convertView.findViewById(R.id.IV_pdf);
                    Utils.personaliza(holder.IV_imagen3, SKM);
                    Utils.personaliza(holder.LL_1_B, null, null, SKM, Constants.CPRIMARIO);
                    Utils.personaliza(holder.LL_ICONO, null, SKM, 9878);
                    holder.LL_pdf = convertView.findViewById(R.id.LL_pdf);
                    holder.boton = convertView.findViewById(R.id.B_add);
                    holder.boton.setText(IDIO.Traduce(R.string.regresar));
                    // The back button closes the hosting activity rather than removing the row.
                    holder.boton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SKM.finish();
                        }
                    });
                    holder.LL_4_B = convertView.findViewById(R.id.LL_cellu);
                    holder.LL_5_B = convertView.findViewById(R.id.LL_telu);
                    holder.LL_6_B = convertView.findViewById(R.id.LL_webu);
                    Utils.personaliza(holder.LL_4_B, holder.LL_5_B, SKM, Constants.CBSECUNDARIO);
                    Utils.personaliza(holder.LL_6_B, null, SKM, Constants.CBSECUNDARIO);
                    holder.IV_imagen4 = convertView.findViewById(R.id.imageView7);
                    holder.IV_imagen5 = convertView.findViewById(R.id.imageView8);
                    holder.IV_imagen6 = convertView.findViewById(R.id.imageView9);
                    Utils.personaliza(holder.IV_imagen4, holder.IV_imagen5, holder.IV_imagen6, null, SKM, Constants.CBSECUNDARIOFUENTE);

                    break;
                case Constants.TYPE_ROW_NOTAS:
                    convertView = mInflater.inflate(R.layout.row_notas, null);
                    holder.TV_text = convertView.findViewById(R.id.TV_item);
                    holder.TV_text2 = convertView.findViewById(R.id.TV_fecha);
                    holder.IV_imagen = convertView.findViewById(R.id.IV_SELECTO);
                    break;
                case Constants.TYPE_ROW_VLISTA:
                    convertView = mInflater.inflate(R.layout.vista_lista, null);
                    holder.TV_text = convertView.findViewById(R.id.TV_TITULO);
                    holder.TV_text2 = convertView.findViewById(R.id.TV_SUBTITULO);
                    holder.TV_text3 = convertView.findViewById(R.id.TV_TEXTO);
                    holder.LL_1 = convertView.findViewById(R.id.LL_TITULOS);
                    break;
                case Constants.TYPE_ROW_ARCHIVOS:
                    convertView = mInflater.inflate(R.layout.row_archivo, null);
                    holder.TV_text = convertView.findViewById(R.id.TV_item);
                    holder.TV_text2 = convertView.findViewById(R.id.TV_name);
                    holder.LL_1 = convertView.findViewById(R.id.LL_AZUL);
                    break;
                case Constants.TYPE_ROW_FOLIOS:
                    convertView = mInflater.inflate(R.layout.row_folios, null);
                    holder.TV_text = convertView.findViewById(R.id.TV_item); //FECHA
                    holder.TV_text2 = convertView.findViewById(R.id.TV_item2);//TITULO
                    holder.TV_text3 = convertView.findViewById(R.id.TV_item3);//SUBTITULO
                    holder.TV_text4 = convertView.findViewById(R.id.TV_item4);//ESTATUS
                    holder.TV_text5 = convertView.findViewById(R.id.TV_item5);//COMENTARIOS
                    holder.LL_1 = convertView.findViewById(R.id.LL_LINEA);
                    Utils.personaliza(holder.LL_1, null, null, SKM, Constants.CPRIMARIO);
                    Utils.personaliza(holder.TV_text4, null, null, SKM, Constants.CPRIMARIO);
                    break;
                case Constants.TYPE_ROW_COMENTARIOS_FOLIOS:
                    convertView = mInflater.inflate(R.layout.row_comentarios_folios, null);
                    holder.TV_text = convertView.findViewById(R.id.TV_item); //FECHA
                    holder.TV_text2 = convertView.findViewById(R.id.TV_item2);//TITULO
                    holder.TV_text3 = convertView.findViewById(R.id.TV_item3);//SUBTITULO
                    holder.IV_imagen = convertView.findViewById(R.id.IV_cel);
                    holder.IV_imagen2 = convertView.findViewById(R.id.IV_cel2);
                    holder.TV_text4 = convertView.findViewById(R.id.TV_NUM);

                    Utils.personaliza(holder.IV_imagen, holder.IV_imagen2, null, null, SKM, Constants.CPRIMARIO);
                    break;
                case Constants.TYPE_ROW_NO_ITEMS:
                    convertView = mInflater.inflate(R.layout.row_no_items, null);
                    holder.TV_text = convertView.findViewById(R.id.TV_item);
                    holder.LL_1 = convertView.findViewById(R.id.LL_LINEAS);
                    Utils.personaliza(holder.LL_1, null, null, SKM, Constants.CPRIMARIO);
                    break;
                case Constants.TYPE_ROW_MENUX://TITULO
                    convertView = mInflater.inflate(R.layout.row_menux, null);
                    holder.IV_imagen = convertView.findViewById(R.id.IV_imagen);
                    holder.IV_imagen2 = convertView.findViewById(R.id.IV_imagenback);
                    holder.TV_text = convertView.findViewById(R.id.labelView2);
                    holder.LL_1 = convertView.findViewById(R.id.LL_menux);
                    break;
                case Constants.TYPE_ROW_MENUX2://TITULO
                    convertView = mInflater.inflate(R.layout.row_menux_links, null);
                    holder.IV_imagen = convertView.findViewById(R.id.IV_imagen);
                    holder.IV_imagen2 = convertView.findViewById(R.id.imageView17);
                    holder.IV_imagen3 = convertView.findViewById(R.id.imageView14);
                    holder.TV_text = convertView.findViewById(R.id.labelView2);
                    break;
                case Constants.TYPE_ROW_MENUXN://TITULOX
                    convertView = mInflater.inflate(R.layout.row_menuxnn, null);
                    holder.IV_imagen = convertView.findViewById(R.id.IV_imagen);
                    holder.TV_text = convertView.findViewById(R.id.labelView2);
                    holder.TV_text2 = convertView.findViewById(R.id.TV_NN);
                    holder.LL_1 = convertView.findViewById(R.id.LL_menux);
                    break;
                case Constants.TYPE_ROW_TITULO://TITULO
                    convertView = mInflater.inflate(R.layout.row_titulo, null);
                    holder.TV_text = convertView.findViewById(R.id.TV_item);
                    break;
                case Constants.TYPE_ROW_TEXTOB://TEXTO NEGRITAS
                    convertView = mInflater.inflate(R.layout.row_texto_b, null);
                    holder.TV_text = convertView.findViewById(R.id.TV_item);
                    break;
                case Constants.TYPE_ROW_MENUX3://TITULO
                    convertView = mInflater.inflate(R.layout.row_menux3, null);
                    holder.TV_text = convertView.findViewById(R.id.labelView2);
                    holder.LL_1 = convertView.findViewById(R.id.LL_menux);
                    break;
                case Constants.TYPE_ROW_MENUX3N://TITULOX
                    convertView = mInflater.inflate(R.layout.row_menux3n, null);
                    holder.TV_text = convertView.findViewById(R.id.labelView2);
                    holder.TV_text2 = convertView.findViewById(R.id.LV_NOTIRIGHT2);
                    holder.LL_1 = convertView.findViewById(R.id.LL_menux);
                    holder.LL_2 = convertView.findViewById(R.id.LL_COLOR);
                    Utils.personaliza(holder.LL_2, null, SKM, Constants.CSECUNDARIO);
                    Utils.personaliza(holder.TV_text2, null, null, SKM, Constants.CSECUNDARIOFUENTE);
                    break;
                case Constants.TYPE_ROW_TEXTOTE://TEXTOTE
                    convertView = mInflater.inflate(R.layout.row_textote, null);
                    break;
                case Constants.TYPE_ROW_MENU_LINK://MENU LINK
                    convertView = mInflater.inflate(R.layout.row_menu_link, null);
                    holder.IV_imagen = convertView.findViewById(R.id.IV_imagen);
                    holder.IV_imagen2 = convertView.findViewById(R.id.imageView14);
                    holder.TV_text = convertView.findViewById(R.id.labelView2);
                    break;
            }
            // The holder rides on the view itself so that a later recycled call can fetch the same
            // child references without looking them up again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        switch (type) {
            // Gallery rows have null row data, so nothing is bound here; reading mData for them
            // would yield null.
            case Constants.TYPE_GELLERY:
                break;
            case Constants.TYPE_ROW_IMAGEN:
                JGETTER.setJson(mData.get(position));
                // Loads the image named by the row's "imagen" value from the file that
                // FMR.SUPERRUTA returns for that name with a leading slash, showing the coverage
                // placeholder until it is loaded.
                Picasso.with(SKM).load(FMR.SUPERRUTA("/"+JGETTER.GETTER("imagen"), true)).placeholder(R.drawable.ic_coverturas).into(holder.IV_imagen);
                break;
            // Formats and policies share the same binding: only the document name changes per row,
            // the "VerEnviar" label was set at inflation.
            case Constants.TYPE_ROW_FORMATOS:// FORMATOS
            case Constants.TYPE_ROW_POLIZAS:// POLIZAS
                JGETTER.setJson(mData.get(position));
                holder.TV_text.setText(JGETTER.GETTER("NombreDocumento"));
                break;
            case Constants.TYPE_ROW_IMAGEN2:
                JGETTER.setJson(mData.get(position));
                // The File is kept in a variable because it is both loaded into the image and
                // passed by its path to Utils.existe.
                File imagee = FMR.SUPERRUTA("/"+JGETTER.GETTER("imagen"), true);
                Picasso.with(SKM).load(imagee).into(holder.IV_imagen);
                Utils.existe(imagee.toString(), SKM);
                break;
            // All these plain text layouts read the same "texto" key into their single label.
            case Constants.TYPE_ROW_TEXTO: //TEXTO NORMAL
            case Constants.TYPE_ROW_TEXTOMICRO://TEXTO CHIKITITO
            case Constants.TYPE_ROW_NO_ITEMS:
            case Constants.TYPE_ROW_TITULO://TITULO
            case Constants.TYPE_ROW_TEXTOB://TEXTO NEGRITAS
                JGETTER.setJson(mData.get(position));
                holder.TV_text.setText(JGETTER.GETTER("texto"));
                break;
            case Constants.TYPE_ROW_DETALLE:
                JGETTER.setJson(mData.get(position));
                // For each field the rule is the same: an empty string or the literal text "null"
                // hides the view, anything else shows it. For example NombreProveedor "null" sets
                // TV_text2 to GONE while its text is still set to "null" below.
                String titulo = JGETTER.GETTER("NombreProducto");
                if(!titulo.equals("") && !titulo.equals("null"))
                    holder.TV_text.setVisibility(View.VISIBLE);
                else
                    holder.TV_text.setVisibility(View.GONE);

                String proveedor = JGETTER.GETTER("NombreProveedor");
                if(!proveedor.equals("") && !proveedor.equals("null"))
                    holder.TV_text2.setVisibility(View.VISIBLE);
                else
                    holder.TV_text2.setVisibility(View.GONE);

                // The emergency phone hides or shows both its label and the tappable row LL_1
                // together, so the number and its call target always appear as a pair.
                String emergencias = JGETTER.GETTER("TelEmergencia");
                if(!emergencias.equals("") && !emergencias.equals("null")) {
                    holder.TV_text3.setVisibility(View.VISIBLE);
                    holder.LL_1.setVisibility(View.VISIBLE);
                }
                else {
                    holder.TV_text3.setVisibility(View.GONE);
                    holder.LL_1.setVisibility(View.GONE);
                }

                // Same paired rule for the service phone: TV_text4 and LL_2 follow TelServicio.
                String sertel = JGETTER.GETTER("TelServicio");
                if(!sertel.equals("") && !sertel.equals("null")) {
                    holder.TV_text4.setVisibility(View.VISIBLE);
                    holder.LL_2.setVisibility(View.VISIBLE);
                }
                else {
                    holder.TV_text4.setVisibility(View.GONE);
                    holder.LL_2.setVisibility(View.GONE);
                }

                // Same paired rule for the website: TV_text5 and LL_3 follow SitioWeb.
                String link = JGETTER.GETTER("SitioWeb");
                if(!link.equals("") && !link.equals("null")) {
                    holder.TV_text5.setVisibility(View.VISIBLE);
                    holder.LL_3.setVisibility(View.VISIBLE);
                }
                else {
                    holder.TV_text5.setVisibility(View.GONE);
                    holder.LL_3.setVisibility(View.GONE);
                }

                // Only the specification block is toggled here; the PDF icon inside it is dimmed
                // further down by a separate check.
                String especificacion = JGETTER.GETTER("DocumentoEspecificacion");
                if(!especificacion.equals("") && !especificacion.equals("null"))
                    holder.LL_especificacion.setVisibility(View.VISIBLE);
                else
                    holder.LL_especificacion.setVisibility(View.GONE);

                // Texts are set even for hidden views, so a view made visible on a later bind
                // never shows text from an older row.
                holder.TV_text.setText(titulo);
                holder.TV_text2.setText(proveedor);
                holder.TV_text3.setText(emergencias);
                holder.TV_text4.setText(sertel);

                String ICONOO = JGETTER.GETTER("Urlicono");
                // The product icon is resolved like the other local images: a leading slash plus
                // the Urlicono value passed to FMR.SUPERRUTA.
                File imagenii = FMR.SUPERRUTA("/"+ ICONOO, true);
                Picasso.with(SKM).load(imagenii).into(holder.IV_imagen);

                // The click handlers for calls, web and PDF use this row's values, read when the
                // row is bound.
                holder.LL_1.setOnClickListener(new View.OnClickListener() {
                    // Listeners are replaced on every bind, so a recycled view always calls the
                    // number captured for the row now shown, not one from a row it showed earlier.
                    @Override
                    public void onClick(View view) {
                        // Both the emergency row and its label pass the captured emergencias
                        // string to RA.CALLER.
                        RA.CALLER(emergencias);
                    }
                });
                holder.TV_text3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RA.CALLER(emergencias);

                    }
                });
                // Both the service row and its label pass the captured sertel string to RA.CALLER.
                holder.LL_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RA.CALLER(sertel);
                    }
                });
                holder.TV_text4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RA.CALLER(sertel);
                    }
                });
                // Besides the captured link, the web call passes the row's whole JSON as text,
                // read from mData at click time, and the constructor's listener.
                holder.LL_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RA.RunWeb(link, 0, mData.get(position).toString(), listener);
                    }
                });
                holder.TV_text5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RA.RunWeb(link, 0, mData.get(position).toString(), listener);
                    }
                });

                // The PDF icon passes the specification document, the fixed "Table1x" value and
                // the product title to RA.PDFER.
                holder.IV_imagen3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RA.PDFER(especificacion, "Table1x", titulo);
                    }
                });


                // Only an exactly empty DocumentoEspecificacion dims the icon to 30 percent; the
                // text "null" hides the block above but leaves alpha at 1. Any exception from the
                // reader leaves the alpha as it was.
                try {
                    if (JGETTER.GETTER("DocumentoEspecificacion").equals(""))
                        holder.IV_imagen3.setAlpha(0.3f);
                    else
                        holder.IV_imagen3.setAlpha(1f);
                } catch (Exception e) {

                }
                break;
            // Notes row: the note text and date, a tap on the text to open the note editor, and a
            // check icon whose state lives in the row's "selecionado" value.
            case Constants.TYPE_ROW_NOTAS:// NOTAS
                JGETTER.setJson(mData.get(position));
                holder.TV_text.setText(JGETTER.GETTER("nota"));
                holder.TV_text2.setText(JGETTER.GETTER("fecha"));
                holder.TV_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each extra starts as a single space so that a missing key in the JSON
                        // still sends a non-null string to the editor.
                        String ID = " ";
                        String NOTAS = " ";
                        String TITULO = " ";

                        JSONObject jb = null;

                        // The JSON is read from mData at click time, so the editor gets the row's
                        // current values even if they changed after binding.
                        jb = mData.get(position);
                        Intent intentmediado = new Intent(contexto, newNotasActivity.class);
                        // NEW_TASK is needed because contexto may not be an Activity, and starting
                        // an activity from a non-activity context requires this flag.
                        intentmediado.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            ID = jb.getString("_id");
                        } catch (Exception e) {
                        }
                        intentmediado.putExtra("id", ID);
                        // The editor is opened in editing mode with the row's _id, its note text
                        // and a translated title.
                        intentmediado.putExtra("tipo", "editando");

                        try {
                            NOTAS = jb.getString("nota");
                        } catch (Exception e) {
                        }
                        intentmediado.putExtra("notas", NOTAS);
                        TITULO = IDIO.Traduce(R.string.MN);
                        intentmediado.putExtra("titulo", TITULO);
                        contexto.startActivity(intentmediado);
                    }
                });
                // "selecto" controls whether the check icon appears at all; only the exact value
                // "0" hides it.
                if (JGETTER.GETTER("selecto").equals("0"))
                    holder.IV_imagen.setVisibility(View.GONE);
                else
                    holder.IV_imagen.setVisibility(View.VISIBLE);

                // "selecionado" picks the drawn state: "0" shows the empty icon, any other value
                // shows the themed selected icon.
                if (JGETTER.GETTER("selecionado").equals("0"))
                    holder.IV_imagen.setImageResource(R.drawable.icn_noselecto);
                else {
                    holder.IV_imagen.setImageResource(R.drawable.icn_selecto2);
                    Utils.personaliza(holder.IV_imagen, null, null, null, SKM, Constants.CPRIMARIO);
                }
                // Tapping toggles the selection and writes the new value back into the row's JSON
                // in mData, so the state survives scrolling because the next bind reads it from
                // there.
                holder.IV_imagen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JSONObject jb = mData.get(position);
                        String selecionado = " ";
                        try {
                            // A missing key leaves the value as a single space, which is not "0",
                            // so the first tap takes the else branch and stores "0", showing the
                            // unselected icon.
                            selecionado = jb.getString("selecionado");
                        } catch (Exception e) {
                        }
                        if (selecionado.equals("0")) {
                            holder.IV_imagen.setImageResource(R.drawable.icn_selecto2);
                            Utils.personaliza(holder.IV_imagen, null, null, null, SKM, Constants.CPRIMARIO);

                            try {
                                // JSONObject.put changes the object in place, so no list update or
                                // notify call is needed for the new value to persist.
                                mData.get(position).put("selecionado", "1");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            holder.IV_imagen.setImageResource(R.drawable.icn_noselecto);
                            Utils.personaliza(holder.IV_imagen, null, null, null, SKM, 666);

                            try {
                                mData.get(position).put("selecionado", "0");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
            // Title and subtitle sit in the LL_1 block, which is hidden only when both are empty;
            // a row with just one of them keeps the block visible.
            case Constants.TYPE_ROW_VLISTA://NOTIRIGHTCHALA
                JGETTER.setJson(mData.get(position));
                holder.TV_text.setText(JGETTER.GETTER("titulo"));
                holder.TV_text2.setText(JGETTER.GETTER("subtitulo"));
                holder.TV_text3.setText(JGETTER.GETTER("texto"));
                if(JGETTER.GETTER("titulo").equals("") && JGETTER.GETTER("subtitulo").equals("")) {
                    holder.LL_1.setVisibility(View.GONE);
                }
                else {
                    holder.LL_1.setVisibility(View.VISIBLE);
                }
                break;
            case Constants.TYPE_ROW_ARCHIVOS:// ARCHIVITOS
                JGETTER.setJson(mData.get(position));
                holder.TV_text.setText(JGETTER.GETTER("tipo"));
                holder.TV_text2.setText(JGETTER.GETTER("filee"));
                // The background colour is reapplied on every bind for file rows, not once at
                // inflation.
                Utils.personaliza(holder.LL_1, null, SKM, Constants.CPRIMARIO);

                break;
            case Constants.TYPE_ROW_FOLIOS://FOLIOS-COLABORDORES
                JGETTER.setJson(mData.get(position));
                holder.TV_text.setText(JGETTER.GETTER("fecha_Solicitud"));

                // Builds the heading from the translated word for folio, the folio number and the
                // request type; for folio "12" and type "Alta" it reads the translation, a space,
                // "12. Alta".
                String folaiso = IDIO.Traduce(R.string.Folio) + " " + JGETTER.GETTER("folio")+". "+ JGETTER.GETTER("tipo_Tramite");
                // The JSON key contains an accented o, so it must match the server field exactly,
                // accent included.
                String refi = IDIO.Traduce(R.string.Poliza) + " "+ JGETTER.GETTER("p\u00f3liza");
                holder.TV_text2.setText(folaiso);
                holder.TV_text3.setText(refi);
                holder.TV_text4.setText(JGETTER.GETTER("estatus"));
                // The comments link is shown only when "puedeVerComentarios" is exactly "true"; a
                // missing key falls back to "false" and hides it.
                if(JGETTER.GETTER("puedeVerComentarios", "false").equals("true")) {
                    holder.TV_text5.setText(IDIO.Traduce(R.string.ver_comentarios));
                    holder.TV_text5.setVisibility(View.VISIBLE);
                }
                else
                    holder.TV_text5.setVisibility(View.GONE);

                break;
            case Constants.TYPE_ROW_COMENTARIOS_FOLIOS://COMENTARIOS-COLABORDORES
                JGETTER.setJson(mData.get(position));
                holder.TV_text.setText(JGETTER.GETTER("fecha"));
                holder.TV_text2.setText(JGETTER.GETTER("de"));
                holder.TV_text3.setText(JGETTER.GETTER("comentario"));
                holder.TV_text4.setText(JGETTER.GETTER("totalDocumentos"));
                // The attachment icon and count are hidden when totalDocumentos is exactly "0";
                // any other text, including an empty one, shows them.
                if(JGETTER.GETTER("totalDocumentos").equals("0")) {
                    holder.IV_imagen2.setVisibility(View.GONE);
                    holder.TV_text4.setVisibility(View.GONE);
                }
                else {
                    holder.IV_imagen2.setVisibility(View.VISIBLE);
                    holder.TV_text4.setVisibility(View.VISIBLE);
                }
                break;
            case Constants.TYPE_ROW_MENUX://TITULOX-
                JGETTER.setJson(mData.get(position));

                // The "icono" number picks a pair of drawables, one for the back image and one for
                // the front; only 2, 3, 4, 5 and 10 load anything, so any other value leaves
                // whatever images the view already held.
                if(JGETTER.GETTERI("icono") == 2) {
                    Picasso.with(SKM).load(R.drawable.mcoberturas0).into(holder.IV_imagen2);
                    Picasso.with(SKM).load(R.drawable.mcoberturas1).into(holder.IV_imagen);
                }
                else if(JGETTER.GETTERI("icono") == 3) {
                    Picasso.with(SKM).load(R.drawable.mformatos0).into(holder.IV_imagen2);
                    Picasso.with(SKM).load(R.drawable.mformatos1).into(holder.IV_imagen);
                }
                else if(JGETTER.GETTERI("icono") == 4) {
                    Picasso.with(SKM).load(R.drawable.mpolizas0).into(holder.IV_imagen2);
                    Picasso.with(SKM).load(R.drawable.mpolizas1).into(holder.IV_imagen);
                }
                else if(JGETTER.GETTERI("icono") == 5) {
                    Picasso.with(SKM).load(R.drawable.mtramites0).into(holder.IV_imagen2);
                    Picasso.with(SKM).load(R.drawable.mtramites1).into(holder.IV_imagen);
                }
                else if(JGETTER.GETTERI("icono") == 10) {
                    Picasso.with(SKM).load(R.drawable.mcertificado0).into(holder.IV_imagen2);
                    Picasso.with(SKM).load(R.drawable.mcertificado1).into(holder.IV_imagen);
                }

                // Front and back images are tinted with the primary and secondary theme colours on
                // every bind.
                Utils.personaliza(holder.IV_imagen, null, null, null, SKM, Constants.CPRIMARIO);
                Utils.personaliza(holder.IV_imagen2, null, null, null, SKM, Constants.CSECUNDARIO);
                holder.TV_text.setText(JGETTER.GETTER("nombre"));
                // GETTERB decides whether the whole menu entry LL_1 is shown.
                if(JGETTER.GETTERB("visible"))
                    holder.LL_1.setVisibility(View.VISIBLE);
                else
                    holder.LL_1.setVisibility(View.GONE);
                break;
            case Constants.TYPE_ROW_MENUX2://MENU LINKS
                JGETTER.setJson(mData.get(position));
                Utils.personaliza(holder.LL_2, null, SKM, Constants.CPRIMARIO);
                holder.TV_text.setText(JGETTER.GETTER("titulo"));
                File urle = FMR.SUPERRUTA("/"+ JGETTER.GETTER("icono"), true);
                Picasso.with(SKM).load(urle).into(holder.IV_imagen);
                Utils.personaliza(holder.TV_text, null, null, SKM, Constants.CPRINCIPALFUENTE);
                Utils.personaliza(null, holder.IV_imagen2, null, null, SKM, Constants.CPRIMARIO);
                Utils.personaliza(holder.IV_imagen3, null, null, null, SKM, Constants.CFONDO);
                break;
            case Constants.TYPE_ROW_MENUXN://TITULOX-
                JGETTER.setJson(mData.get(position));
                // Here "icono" is read as an integer and loaded through Picasso's resource-id
                // overload, unlike the file-based icons of the link rows.
                Picasso.with(SKM).load(JGETTER.GETTERI("icono")).into(holder.IV_imagen);
                holder.TV_text.setText(JGETTER.GETTER("nombre"));
                // The notification count comes from the stored user value "numoti", default "0",
                // and the badge is hidden when it is "0".
                holder.TV_text2.setText(ULO.geter("numoti", "0"));
                if(ULO.geter("numoti", "0").equals("0"))
                    holder.TV_text2.setVisibility(View.GONE);
                else
                    holder.TV_text2.setVisibility(View.VISIBLE);
                // As for TYPE_ROW_MENUX, the visible flag shows or hides the entry's container.
                if(JGETTER.GETTERB("visible"))
                    holder.LL_1.setVisibility(View.VISIBLE);
                else
                    holder.LL_1.setVisibility(View.GONE);
                break;
            case Constants.TYPE_ROW_MENUX3://TITULOX-
                JGETTER.setJson(mData.get(position));
                holder.TV_text.setText(JGETTER.GETTER("titulo"));
                break;
            case Constants.TYPE_ROW_MENUX3N://TITULOX-
                JGETTER.setJson(mData.get(position));
                holder.TV_text.setText(JGETTER.GETTER("titulo"));
                // This variant shows the stored notification count without hiding it, so a count
                // of "0" is displayed as "0".
                holder.TV_text2.setText(ULO.geter("numoti", "0"));
                break;

            case Constants.TYPE_ROW_MENU_LINK://MENU LINKS
                JGETTER.setJson(mData.get(position));
                // The link icon is a local file resolved from the row's "icono" name with a
                // leading slash.
                File urloe = FMR.SUPERRUTA("/"+ JGETTER.GETTER("icono"), true);
                Picasso.with(SKM).load(urloe).into(holder.IV_imagen);
                holder.TV_text.setText(JGETTER.GETTER("titulo"));
                break;
            case Constants.TYPE_ROW_TEXTOTE:
                //TEXTOTE
                JGETTER.setJson(mData.get(position));
                break;

            case Constants.TYPE_ROW_TAEM:
                JGETTER.setJson(mData.get(position));
                holder.TV_text.setText(JGETTER.GETTER("NombreContacto"));
                holder.TV_text2.setText(JGETTER.GETTER("Puesto"));

                // Values are captured as final strings so the click handlers below use this row's
                // contact data even after the shared reader moves on to other rows.
                final String cel = JGETTER.GETTER("Celular");
                final String tel = JGETTER.GETTER("Telefono");
                final String mail = JGETTER.GETTER("CorreoElectronico");
                final String wp = JGETTER.GETTER("wapp");

                // Name and position follow the empty-or-"null" hiding rule, with the check written
                // as an OR of the two cases.
                if(JGETTER.GETTER("NombreContacto").equals("") || JGETTER.GETTER("NombreContacto").equals("null"))
                    holder.TV_text.setVisibility(View.GONE);
                else
                    holder.TV_text.setVisibility(View.VISIBLE);

                if(JGETTER.GETTER("Puesto").equals("") || JGETTER.GETTER("Puesto").equals("null"))
                    holder.TV_text2.setVisibility(View.GONE);
                else
                    holder.TV_text2.setVisibility(View.VISIBLE);

                // Each contact channel row is shown only when its value is neither empty nor the
                // text "null".
                if(!cel.equals("") && !cel.equals("null"))
                    holder.LL_1.setVisibility(View.VISIBLE);
                else
                    holder.LL_1.setVisibility(View.GONE);

                if(!tel.equals("") && !tel.equals("null"))
                    holder.LL_2.setVisibility(View.VISIBLE);
                else
                    holder.LL_2.setVisibility(View.GONE);

                if(!mail.equals("") && !mail.equals("null"))
                    holder.LL_3.setVisibility(View.VISIBLE);
                else
                    holder.LL_3.setVisibility(View.GONE);

                // The four icon buttons pass their captured values to RA: the WhatsApp value to
                // WAPP, both phones to CALLER, and the mail address to sendEmail with the fixed
                // subject "LOCKTON" and an empty body.
                holder.IV_imagen4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RA.WAPP(wp);
                    }
                });

                holder.IV_imagen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RA.CALLER(cel);
                    }
                });

                holder.IV_imagen2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RA.CALLER(tel);
                    }
                });

                holder.IV_imagen3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RA.sendEmail(mail, "LOCKTON", "");
                    }
                });
                break;
            case Constants.TYPE_ROW_COBERTURAS:
                JGETTER.setJson(mData.get(position));
                holder.TV_text.setText(JGETTER.GETTER("NombreProducto"));
                holder.TV_text2.setText(JGETTER.GETTER("NombreProveedor"));
                // Coverage rows show product and provider names and a local icon file, with the
                // background recoloured on each bind.
                Utils.personaliza(holder.LL_1, null, SKM, 9878);

                String ICONO = JGETTER.GETTER("Urlicono");
                File imagen = FMR.SUPERRUTA("/"+ ICONO, true);
                Picasso.with(SKM).load(imagen).into(holder.IV_imagen);
                break;
        }
            // The same view is returned, whether it was freshly inflated or recycled, now bound to
            // this position.
            return convertView;
    }


    /**
     * View Holder
     *
     */

    public static class ViewHolder {
        /**
         * Holds child views for one inflated row; only the fields the row's view type looks up are
         * set, and the rest stay null.
         */
        public LinearLayout LL_all, LL_1, LL_2, LL_3, LL_4, LL_1_B, LL_2_B, LL_3_B, LL_4_B, LL_5_B, LL_6_B, LL_7_B, LL_pdf, LL_ICONO, LL_especificacion;
        public LabelView TV_text, TV_text2, TV_text3, TV_text4, TV_text5, TV_text6;
        public ImageView IV_imagen, IV_imagen2, IV_imagen3, IV_imagen4, IV_imagen5, IV_imagen6, IV_imagen7;
        public LocktonButton boton;

    }

}
