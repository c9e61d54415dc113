package de.dorroza.gmonpro;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.maps.MapView;

/**
 * The map of the map tab, inflated from fragment_tab3; it behaves as a plain MapView.
 */
public class CustomMapView extends MapView {

    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
