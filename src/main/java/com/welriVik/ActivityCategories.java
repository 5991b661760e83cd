/*
 * Shows the categories sent by the server as a grid of square tiles and lets the user tick the
 * ones to filter by. onCreate sends the category request through the shared Volley queue. The
 * response callback builds one tile per category with createItemLayout, three to a row. The ticked
 * ids live in filters, which is seeded from the stored "categories_filters" preference as tiles
 * are built and written back to it after every tap. Pressing back starts AuctionService before the
 * activity closes.
 */
package com.welriVik;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.domain.Category;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityCategories extends Activity {

    private TableLayout tableCategories;
    private View.OnClickListener click;
    /**
     * Ids of the ticked categories. Each tap replaces the stored preference with a copy of this
     * set, so a stored id whose category isn't in the grid is dropped on the next tap.
     */
    private Set<String> filters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        tableCategories = (TableLayout) findViewById(R.id.table_categories);

        filters = new HashSet<>();

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        };

        Response.Listener<JSONObject> categoriesRequestListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray categories = response.getJSONArray("categories");

                    // The current row. It is set on the first pass, since i is 0 then, before any
                    // tile is added to it.
                    TableRow tb = null;

                    SharedPreferences sharedPref = ActivityCategories.this.getApplicationContext()
                            .getSharedPreferences("preferences",MODE_PRIVATE);
                    Set<String> preferences = sharedPref.getStringSet("categories_filters",new HashSet<String>());

                    // Approximate item size: a third of the screen width minus the margins
                    Point p = new Point();
                    getWindowManager().getDefaultDisplay().getSize(p);

                    // Example: a screen 1080 pixels wide gives a margin of 10 and a tile of 360 -
                    // 40 = 320, so a row takes 3 × (320 + 2 × 10) = 1020 pixels.
                    int item_margin = p.x/100;
                    int item_size = p.x/3 - item_margin*4;

                    for (int i = 0; i < categories.length(); i++) {
                        Category c = new Category(categories.getJSONObject(i));

                        if (i % 3 == 0){ //Start a new row every three items
                            tb = new TableRow(getApplicationContext());
                            TableLayout.LayoutParams tlp = new TableLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            tb.setLayoutParams(tlp);
                            tableCategories.addView(tb);
                            // Both branches add the tile to tb; only the first tile of each row
                            // creates and attaches the row first.
                            createItemLayout(item_margin, item_size, c, tb,preferences);
                        }else {
                            createItemLayout(item_margin, item_size, c, tb,preferences);
                        }
                    }
                    tableCategories.refreshDrawableState();
                }catch (Exception e){
                    // A missing "categories" key or a bad entry stops the loop here and leaves the
                    // rows built so far.
                    e.printStackTrace();
                }
            }
        };

        // The grid stays empty until the response arrives, and a failed request only prints its
        // error.
        String urlCategories = String.format(getString(R.string.site_url)+"/api/v1/category");
        final JsonObjectRequest categoriesRequest = new CustomRequest(getApplicationContext(), Request.Method.GET, urlCategories, null,
                categoriesRequestListener, errorListener);
        SingleQueue.getInstance(getApplicationContext()).addToRequestQueue(categoriesRequest);

        // createItemLayout attaches whatever click holds when it runs, so this listener must be
        // assigned before any tile is built.
        click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tick state is read from the drawable itself. The tile counts as ticked when
                // its check image shares the constant state of cb_circle_check, and the tap flips
                // it.
                if(((ImageView)v.findViewById(R.id.image)).getDrawable().getConstantState()
                        .equals(getResources().getDrawable(R.drawable.cb_circle_check).getConstantState())){
                    ((ImageView)v.findViewById(R.id.image)).setImageDrawable(getResources().getDrawable(R.drawable.cb_circle_uncheck));
                    v.findViewById(R.id.image).refreshDrawableState();
                    try {
                        // The tag is the Category that createItemLayout set on the tile, and its
                        // id is the value kept in filters.
                        filters.remove(((Category)v.getTag()).getId());
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }else{
                    ((ImageView)v.findViewById(R.id.image)).setImageDrawable(getResources().getDrawable(R.drawable.cb_circle_check));
                    v.findViewById(R.id.image).refreshDrawableState();
                    try {
                        filters.add(((Category)v.getTag()).getId());
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }

                SharedPreferences sharedPref = ActivityCategories.this.getApplicationContext()
                        .getSharedPreferences("preferences",MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                // Store a copy so later changes to the set are detected and persisted
                editor.putStringSet("categories_filters",new HashSet<>(filters));
                editor.commit();
            }
        };
    }

    /**
     * Builds one tile for category c and appends it to row tb: a white square of item_size with
     * item_margin on each side. It holds the network image, a check mark a third of the tile wide
     * in the top right corner, and the name at the bottom centre. The check mark gets id
     * R.id.image, which the click listener uses to find it, and the tile's tag is c.
     */
    public void createItemLayout(int item_margin, int item_size, Category c, TableRow tb, Set<String> preferences){
        RelativeLayout itemLayout = new RelativeLayout(getApplicationContext());
        itemLayout.setBackgroundColor(Color.WHITE);
        TableRow.LayoutParams rlp = new TableRow.LayoutParams(item_size,item_size);
        rlp.setMargins(item_margin,item_margin,item_margin,item_margin);

        itemLayout.setOnClickListener(click);

        itemLayout.setLayoutParams(rlp);
        itemLayout.setTag(c);

        RelativeLayout itemImageLayout = new RelativeLayout(getApplicationContext());

        // Get the image view
        NetworkImageView itemImage = new NetworkImageView(getApplicationContext());
        itemImage.setImageUrl(c.getItemImage(),SingleQueue.getImageLoader(getApplicationContext()));

        itemImageLayout.addView(itemImage,new RelativeLayout.LayoutParams(item_size,item_size));
        itemLayout.addView(itemImageLayout);

        ImageView checkImage = new ImageView(getApplicationContext());
        checkImage.setImageDrawable(getResources().getDrawable(R.drawable.cb_circle_uncheck));
        RelativeLayout.LayoutParams checkParams = new RelativeLayout.LayoutParams(item_size/3,item_size/3);
        checkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        checkImage.setLayoutParams(checkParams);
        checkImage.setId(R.id.image);
        itemLayout.addView(checkImage);

        // A category whose id is in the stored preferences starts ticked and is added to filters,
        // so a later tap saves it again rather than dropping it.
        if(preferences!=null) {
            for (String filter : preferences) {
                if(filter.equals(c.getId())){
                    filters.add(filter);
                    checkImage.setImageDrawable(getResources().getDrawable(R.drawable.cb_circle_check));
                }
            }
        }

        RelativeLayout nameLayout = new RelativeLayout(getApplicationContext());

        TextView categoryName = new TextView(getApplicationContext());
        categoryName.setText(c.getName());
        categoryName.setTextColor(Color.DKGRAY);
        categoryName.setTypeface(Typeface.DEFAULT_BOLD);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

        nameLayout.setLayoutParams(lp);
        nameLayout.addView(categoryName);
        // The rules are added to lp after it was set on nameLayout, and they still apply because
        // the view holds that same params object.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        itemLayout.addView(nameLayout);

        tb.addView(itemLayout);
        tb.refreshDrawableState();
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(),AuctionService.class);
        getApplicationContext().startService(i);
        super.onBackPressed();
    }
}
