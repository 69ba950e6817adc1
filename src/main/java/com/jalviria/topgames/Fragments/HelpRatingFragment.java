/*
 * Inflates the rating help screen and marks one of five star images with ic_star4, chosen by the
 * value from DataSource.getDRating().
 */
package com.jalviria.topgames.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.R;

public final class HelpRatingFragment extends Fragment{
	
	ImageView mImageRating;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.help_rating, container, false);
		
		ImageView image_rating;
		
		int drating = DataSource.getDRating();
		// Bands are: above 9 gives star 5, 8 to 9 gives star 4, 6 to 7 gives star 3, and 4 to 5
		// gives star 2. Anything lower gives star 1, so 7 picks image_rating_3.
		if (drating > 9){
			image_rating = (ImageView)view.findViewById(R.id.image_rating_5);
		}else if(drating > 7){
			image_rating = (ImageView)view.findViewById(R.id.image_rating_4);
		}else if(drating > 5){
			image_rating = (ImageView)view.findViewById(R.id.image_rating_3);
		}else if(drating > 3){
			image_rating = (ImageView)view.findViewById(R.id.image_rating_2);
		}else{
			image_rating = (ImageView)view.findViewById(R.id.image_rating_1);
		}
		image_rating.setImageResource(R.drawable.ic_star4);
		
		return view;
	}
}
