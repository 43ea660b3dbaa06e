/*
 * Pages a ViewPager through a gallery of images, one page per entry of the JSON array passed in.
 * The constructor copies each entry's imagen URL into the imagen array once. instantiateItem
 * inflates a page, has Picasso load that URL into its ImageView and adds the page to the pager;
 * destroyItem removes it again.
 */
package com.be.mobile.lockton.controladores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.be.mobile.lockton.R;
import com.be.mobile.lockton.ui.PagerSlidingTabStripGallery;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class galeriaAdapter extends PagerAdapter implements PagerSlidingTabStripGallery.IconTabProvider {

    // Declare Variables
    public Context context;
    public String[] imagen;
    public LayoutInflater inflater;
    public JSONArray datos;
    public galeriaAdapter(Context context,JSONArray datos) {
        this.context = context;
        this.datos=datos;

        // The array keeps the full length of datos, so an entry without imagen still counts as a
        // page, but its slot stays null.
        imagen = new String[datos.length()];
        for(int i=0;i<datos.length();i++) {
            try {
                JSONObject JOBJ = datos.getJSONObject(i);
                imagen[i] = JOBJ.getString("imagen");
            } catch (Exception e) {

            }


        }

    }

    @Override
    public int getCount() {
        return imagen.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The casts here and in destroyItem need the root of R.layout.galery to be a
        // RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.galery, container,
                false);
        ImageView mainimage=itemView
                .findViewById(R.id.IV_galery);

        Picasso.with(context).load(imagen[position]).into(mainimage);

        ((ViewPager) container).addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);

    }

    @Override
    public int getPageIconResId(int position) {
        // Every tab gets the same selector icon, whatever its position.
        return R.drawable.selector_galery;
    }
}
