// Stand-in: a plain replacement for the Maps renderer, compiled with the tests (see the class comment below).
package de.dorroza.gmonpro;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain stand-in for the Maps renderer, which this host lacks. Google draws the map inside the
 * Play services app, so under Robolectric a MapView never calls back. Here the renderer's
 * interfaces (play-services-maps 19.0.0) are answered by java.lang.reflect.Proxy objects that only
 * remember what the app asked for: the shapes it added or removed, the map types it set and where
 * it moved the camera. Nothing is drawn.
 *
 * Given to a test with
 * {@code @Config(shadows = MapRenderer.ShadowMapView.class, instrumentedPackages = "com.google.android.gms.maps")}.
 */
public final class MapRenderer {

    /** The renderer of the map last handed out by a MapView's getMapAsync. */
    static volatile MapRenderer current;

    /** One marker, polygon or circle the app added, with the options it gave. */
    static final class Shape<T> {
        final T options;
        volatile boolean removed;
        volatile boolean visible = true;

        Shape(T options) {
            this.options = options;
        }
    }

    final List<Shape<MarkerOptions>> markers = new CopyOnWriteArrayList<>();
    final List<Shape<com.google.android.gms.maps.model.PolygonOptions>> polygons = new CopyOnWriteArrayList<>();
    final List<Shape<com.google.android.gms.maps.model.CircleOptions>> circles = new CopyOnWriteArrayList<>();
    /** Every setMapType in order. */
    final List<Integer> mapTypes = new CopyOnWriteArrayList<>();
    volatile CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10, 0, 0);
    final GoogleMap map;

    MapRenderer() {
        map = new GoogleMap(proxy(IGoogleMapDelegate.class, this::mapCall));
        // The factories the app's static calls (CameraUpdateFactory, BitmapDescriptorFactory) use.
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, null));
        BitmapDescriptorFactory.zza(proxy(zzi.class, null));
    }

    /** The markers still on the map. */
    List<MarkerOptions> markersShown() {
        List<MarkerOptions> list = new ArrayList<>();
        for (Shape<MarkerOptions> s : markers) if (!s.removed) list.add(s.options);
        return list;
    }

    /** The polygons still on the map. */
    List<com.google.android.gms.maps.model.PolygonOptions> polygonsShown() {
        List<com.google.android.gms.maps.model.PolygonOptions> list = new ArrayList<>();
        for (Shape<com.google.android.gms.maps.model.PolygonOptions> s : polygons) if (!s.removed) list.add(s.options);
        return list;
    }

    /** The drawable id of an icon made by BitmapDescriptorFactory.fromResource. */
    static Object icon(MarkerOptions options) {
        return ObjectWrapper.unwrap(options.getIcon().zza());
    }

    /** Answers for the calls of GoogleMap; null means "answer by return type". */
    private Object mapCall(Method m, Object[] args) {
        switch (m.getName()) {
            case "addMarker": {
                Shape<MarkerOptions> s = new Shape<>((MarkerOptions) args[0]);
                markers.add(s);
                return shape(m.getReturnType(), s, "zzo");
            }
            case "addPolygon": {
                Shape<com.google.android.gms.maps.model.PolygonOptions> s = new Shape<>((com.google.android.gms.maps.model.PolygonOptions) args[0]);
                polygons.add(s);
                return shape(m.getReturnType(), s, "zzo");
            }
            case "addCircle": {
                Shape<com.google.android.gms.maps.model.CircleOptions> s = new Shape<>((com.google.android.gms.maps.model.CircleOptions) args[0]);
                circles.add(s);
                return shape(m.getReturnType(), s, "zzn");
            }
            case "setMapType":
                mapTypes.add((Integer) args[0]);
                return null;
            case "getMapType":
                return mapTypes.isEmpty() ? GoogleMap.MAP_TYPE_NORMAL : mapTypes.get(mapTypes.size() - 1);
            case "moveCamera":
            case "animateCamera":
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback": {
                Object update = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                if (update instanceof CameraPosition) camera = (CameraPosition) update;
                return null;
            }
            default:
                return null;
        }
    }

    /** The delegate of one shape: its remove call (zzo for markers and polygons, zzn for circles) and setVisible (zzB). */
    private Object shape(Class<?> type, Shape<?> s, String remove) {
        return proxy(type, (m, args) -> {
            if (m.getName().equals(remove) && args == null) s.removed = true;
            if (m.getName().equals("zzB") && args != null && args[0] instanceof Boolean) s.visible = (Boolean) args[0];
            return null;
        });
    }

    interface Calls {
        Object answer(Method m, Object[] args);
    }

    /**
     * A Proxy of an interface of the renderer. What the given answer leaves null is answered by
     * the return type: an IObjectWrapper wraps the first argument (so an icon carries its
     * resource id and a camera update its CameraPosition), a CameraPosition is the camera, another
     * interface is another such Proxy, primitives are their defaults.
     */
    @SuppressWarnings("unchecked")
    <T> T proxy(Class<T> type, Calls answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                    case "equals": return self == args[0];
                    case "hashCode": return System.identityHashCode(self);
                    default: return type.getSimpleName() + " of the stand-in renderer";
                }
            }
            Object r = answer == null ? null : answer.answer(m, args);
            if (r != null) return r;
            Class<?> rt = m.getReturnType();
            if (rt == IObjectWrapper.class) return ObjectWrapper.wrap(args == null ? null : args[0]);
            if (rt == CameraPosition.class) return camera;
            if (rt.isInterface()) return proxy(rt, null);
            if (rt == boolean.class) return false;
            if (rt == int.class) return 0;
            if (rt == long.class) return 0L;
            if (rt == float.class) return 0f;
            if (rt == double.class) return 0d;
            return null;
        });
    }

    /**
     * The MapView with the stand-in behind it: getMapAsync puts the renderer's own buttons into the
     * view (ids 1, 2 and 4 in one RelativeLayout, as the real renderer does) and then hands the
     * callback a GoogleMap on the main looper.
     */
    @Implements(MapView.class)
    public static class ShadowMapView extends ShadowViewGroup {
        @RealObject
        MapView mapView;

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            MapRenderer renderer = new MapRenderer();
            current = renderer;
            RelativeLayout buttons = new RelativeLayout(mapView.getContext());
            for (int id : new int[] {1, 2, 4}) {
                View button = new ImageView(mapView.getContext());
                button.setId(id);
                buttons.addView(button, new RelativeLayout.LayoutParams(48, 48));
            }
            mapView.addView(buttons);
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(renderer.map));
        }
    }
}
