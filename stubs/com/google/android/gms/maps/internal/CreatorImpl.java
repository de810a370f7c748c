/*
 * Gives the Maps SDK a map that is a plain sea-coloured FrameLayout: unlike Google's renderer, it
 * draws no tiles, and each marker is only an image view placed around the camera target by Web
 * Mercator. The delegates are proxies that answer just the calls named in their switches; any
 * other call gets false, 0 or 0f for boolean, int or float results, and null otherwise.
 */
package com.google.android.gms.maps.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Proxy;

/**
 * Stand-in for Google Play services' maps module: the renderer that the Maps SDK (play-services-maps, served)
 * loads from Play services under this name. Play services is not part of this build; the test runs' device
 * hands this one to the SDK. It draws no tiles: a plain sea-coloured view with each marker's icon at its place
 * around the camera's target (Web Mercator at the camera's zoom), described by the marker's title. Lines and
 * shapes are taken and not drawn.
 */
public final class CreatorImpl extends Binder implements zzf {

    private interface Call {
        Object on(String method, Object[] args) throws Throwable;
    }

    /** An implementation of [type] that answers [call], or the return type's default where it gives null. */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, Call call) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Object result = call.on(method.getName(), args);
            if (result != null) return result;
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == float.class) return 0f;
            return null;
        });
    }

    public CreatorImpl() {
        attachInterface(this, "com.google.android.gms.maps.internal.ICreator");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** The latest renderer. */
    @Override
    public int zzd() {
        return 2;
    }

    @Override
    public ICameraUpdateFactoryDelegate zze() {
        return stub(ICameraUpdateFactoryDelegate.class, (method, args) -> "newLatLngZoom".equals(method)
                ? ObjectWrapper.wrap(new CameraPosition((LatLng) args[0], (Float) args[1], 0f, 0f)) : null);
    }

    @Override
    public IMapFragmentDelegate zzf(IObjectWrapper activity) {
        Context context = ObjectWrapper.unwrap(activity);
        MapView map = new MapView(context);
        IGoogleMapDelegate delegate = stub(IGoogleMapDelegate.class, (method, args) -> {
            switch (method) {
                case "addMarker":
                    map.add((MarkerOptions) args[0]);
                    return null;
                case "addPolyline":
                    // Polylines and polygons are accepted and then dropped, unlike the real map,
                    // which draws them.
                    return stub(com.google.android.gms.internal.maps.zzad.class, (m, a) -> null);
                case "addPolygon":
                    return stub(com.google.android.gms.internal.maps.zzaa.class, (m, a) -> null);
                case "getUiSettings":
                    return stub(IUiSettingsDelegate.class, (m, a) -> null);
                case "moveCamera":
                    map.camera = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    map.requestLayout();
                    return null;
                case "getCameraPosition":
                    return map.camera;
                case "setPadding":
                    map.setPadding((Integer) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3]);
                    return null;
                case "setOnMapLoadedCallback":
                    zzan loaded = (zzan) args[0];
                    if (loaded != null) map.post(() -> {
                        try {
                            loaded.zzb();
                        } catch (RemoteException e) {
                            throw new IllegalStateException(e);
                        }
                    });
                    return null;
                default:
                    return null;
            }
        });
        return stub(IMapFragmentDelegate.class, (method, args) -> {
            switch (method) {
                case "onCreateView":
                    return ObjectWrapper.wrap(map);
                case "getMap":
                    return delegate;
                case "isReady":
                    return true;
                case "getMapAsync":
                    zzar ready = (zzar) args[0];
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            ready.zzb(delegate);
                        } catch (RemoteException e) {
                            throw new IllegalStateException(e);
                        }
                    });
                    return null;
                default:
                    return null;
            }
        });
    }

    @Override
    public IMapViewDelegate zzg(IObjectWrapper context, com.google.android.gms.maps.GoogleMapOptions options) {
        // Null here, unlike Google's renderer, which builds a map view delegate. Only the map
        // fragment path through zzf gives a working map.
        return null;
    }

    @Override
    public IStreetViewPanoramaFragmentDelegate zzh(IObjectWrapper activity) {
        // Null here as well, so street view panoramas never open, unlike Google's renderer.
        return null;
    }

    @Override
    public IStreetViewPanoramaViewDelegate zzi(IObjectWrapper context, com.google.android.gms.maps.StreetViewPanoramaOptions options) {
        return null;
    }

    /** Bitmap descriptors carry their bitmap; the other kinds carry nothing. */
    @Override
    public com.google.android.gms.internal.maps.zzi zzj() {
        return stub(com.google.android.gms.internal.maps.zzi.class, (method, args) ->
                args != null && args.length == 1 && args[0] instanceof Bitmap ? ObjectWrapper.wrap(args[0]) : null);
    }

    @Override
    public void zzk(IObjectWrapper resources, int version) {
    }

    @Override
    public void zzl(IObjectWrapper context, int version) {
    }

    /** The map: its markers are image views placed around the camera's target. */
    static final class MapView extends FrameLayout {
        CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);

        MapView(Context context) {
            super(context);
            setBackgroundColor(0xFFAAD3DF);
        }

        void add(MarkerOptions options) {
            ImageView marker = new ImageView(getContext());
            if (options.getIcon() != null) marker.setImageBitmap(ObjectWrapper.unwrap(options.getIcon().zza()));
            marker.setContentDescription(options.getTitle());
            marker.setTag(options);
            addView(marker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            double centreX = getPaddingLeft() + (right - left - getPaddingLeft() - getPaddingRight()) / 2.0;
            double centreY = getPaddingTop() + (bottom - top - getPaddingTop() - getPaddingBottom()) / 2.0;
            double world = 256 * getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
            for (int i = 0; i < getChildCount(); i++) {
                ImageView marker = (ImageView) getChildAt(i);
                MarkerOptions options = (MarkerOptions) marker.getTag();
                double x = centreX + (x(options.getPosition()) - x(camera.target)) * world
                        - options.getAnchorU() * marker.getMeasuredWidth();
                double y = centreY + (y(options.getPosition()) - y(camera.target)) * world
                        - options.getAnchorV() * marker.getMeasuredHeight();
                marker.layout((int) x, (int) y, (int) x + marker.getMeasuredWidth(), (int) y + marker.getMeasuredHeight());
            }
        }

        private static double x(LatLng point) {
            return (point.longitude + 180) / 360;
        }

        private static double y(LatLng point) {
            double sin = Math.sin(Math.toRadians(point.latitude));
            return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        }
    }
}
