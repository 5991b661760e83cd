/*
 * Shows one item's name, description and network picture in an alert dialog whose Ok button only
 * dismisses it. newInstance stores the item, and onCreateDialog reads it to fill the inflated
 * layout.
 */
package com.welriVik;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.domain.Item;

public class ItemDescriptionDialog extends DialogFragment{
	
	/**
	 * Set only by newInstance and kept in a field, not in the fragment arguments. onCreateDialog
	 * builds the item view only when savedInstanceState is null.
	 */
	private Item mItem;
	public static ItemDescriptionDialog newInstance(Item item){
		ItemDescriptionDialog frag=new ItemDescriptionDialog();
				 
		frag.mItem = item;
				 
		return frag;
	}	
	 	
	@Override
	public void onCreate(Bundle savedInstancedState){
		super.onCreate(savedInstancedState);
	}
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Dialog dialog;
		
		// With no saved state, the item view is built. After recreation, the base DialogFragment
		// dialog is returned instead, without reading mItem.
		if (savedInstanceState == null) {
			AlertDialog.Builder dBuilder = new AlertDialog.Builder(getActivity());
	    	dBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
				}
	    	});
			
			// Inflated with a null parent because the AlertDialog takes the view through setView.
			View content = getActivity().getLayoutInflater().inflate(R.layout.item_dialog_layout, null);
			
			// Each field is set only when present, so a null name, description or image URL leaves
			// the layout's default.
			if (mItem.getName() != null)
				((TextView)content.findViewById(R.id.item_name)).setText(mItem.getName());
			
			if (mItem.getDescription() != null)
				((TextView)content.findViewById(R.id.item_description)).setText(mItem.getDescription());
			
			// The picture loads asynchronously through the ImageLoader that SingleQueue returns
			// for the application context.
			if (mItem.getItemImage() != null) 
				((NetworkImageView)content.findViewById(R.id.item_picture)).setImageUrl(mItem.getItemImage(), SingleQueue.getImageLoader(getActivity().getApplicationContext()));
			
			dBuilder.setView(content);
			dialog = dBuilder.create();
		}else{   
			dialog = super.onCreateDialog(savedInstanceState);
		}

		return dialog;
	}
}
