/*
 * Shows a compass screen: a Compass instance rotates the dial group from device sensors, while a
 * separate pointer image is turned to the bearing that QiblatUtils computes from a location. The
 * first location is the one stored in mGeneralStorage, read once fine-location permission is held.
 * Later locations arrive as LocationChangeEvent posts on the default EventBus. Until a location
 * arrives a progress dialog is shown, with a five-second timeout. Sensor listening and the
 * EventBus registration start in onCreateView and end in onDestroyView, so the two stay paired
 * with the view's life.
 */
package com.galvinex.solat.qibla;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvinex.solat.R;
import com.galvinex.solat.common.entity.LocationChangeEvent;
import com.galvinex.solat.common.fragment.BaseSecondaryFragment;
import com.galvinex.solat.common.secondary.SecondaryActivity;
import com.galvinex.solat.qibla.compass.Compass;

import common.BitmapUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class QiblaFragment extends BaseSecondaryFragment {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    private ImageView compassPointerView;
    private TextView compassValueTv;
    /**
     * Unrotated pointer image, decoded once and reused as the source of every rotation, so
     * successive angles never compound.
     */
    private Bitmap pointerBm;
    private Compass compass;
    private TextView locationTv;

    /**
     * Request code compared in onFragmentResult to pick out a state and zone selection result.
     */
    private static final int REQUEST_ZONE = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((SecondaryActivity) getActivity()).setTitle(R.string.main_qiblat);

        View root = inflater.inflate(R.layout.fragment_compass, container, false);

        compassValueTv = (TextView) root.findViewById(R.id.compass_value);
        locationTv = (TextView) root.findViewById(R.id.fragment_header_location);
        locationTv.setText(mGeneralStorage.getLastKnownState() + ", " + mGeneralStorage.getLastKnownZone());
        compass = new Compass(getActivity());
        compass.arrowView = root.findViewById(R.id.compass_groupview);
        compass.start();
        // Must be set before requestPermission runs, because a granted permission with a stored
        // location calls resetPointer at once, and that draws into this view.
        compassPointerView = (ImageView) root.findViewById(R.id.compass_pointer);

        requestPermission();

        EventBus.getDefault().register(this);

        return root;
    }

    /**
     * Either asks for fine location, with the answer arriving in onRequestPermissionsResult, or
     * goes straight on to onPermissionGranted when the permission is already held.
     */
    private void requestPermission() {
        final String perm = Manifest.permission.ACCESS_FINE_LOCATION;
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), perm);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{perm},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        } else {
            onPermissionGranted();
        }
    }

    /**
     * Uses the stored location if there is one; otherwise it waits behind a progress dialog for a
     * LocationChangeEvent.
     */
    private void onPermissionGranted() {
        Location location = mGeneralStorage.getLastKnownLocation();
        if (location != null) {
            resetPointer(location);
        } else {
            showUncancellableProgressBar();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted();
                } else {
                    // Denied or cancelled: only a toast is shown, and the pointer and value text
                    // stay as inflated.
                    Toast.makeText(getContext(), R.string.loading_location_failed,Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void showUncancellableProgressBar() {
        super.showUncancellableProgressBar();

        // After 5000 ms a dialog that is still up means no location has cleared it, so it is
        // dismissed and a failure toast is shown; a null or already dismissed dialog leaves
        // nothing to do.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    Toast.makeText(getContext(), R.string.loading_location_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }, 5000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes what onCreateView started, so no sensor callbacks or bus events reach the
        // fragment once its view is gone.
        compass.stop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called through EventBus for each posted LocationChangeEvent, and each one recomputes the
     * bearing.
     */
    @Subscribe
    public void onLocationChanged(LocationChangeEvent event) {
        resetPointer(event.location);
    }

    /**
     * Clears any waiting progress bar, turns the pointer and writes the bearing as a whole number
     * of degrees.
     */
    private void resetPointer(Location location) {
        hideProgressBar();
        double obtained = QiblatUtils.caculateDirection(location);
        rotatePointer((float) obtained);
        // The bearing lies in -180..180; negatives are truncated and then shifted, so -45.7
        // becomes -45 and is shown as 315°, while 45.7 is shown as 45°.
        compassValueTv.setText((obtained < 0 ? (int) obtained + 360 : (int) obtained) + "°");
    }

    private void rotatePointer(float rotate) {
        if (pointerBm == null) pointerBm = BitmapFactory.decodeResource(getResources(), R.drawable.compass_pointer);
        // Target size is read from a dimension resource and passed with the angle to
        // BitmapUtils.rotate.
        int width = (int) getActivity().getResources().getDimension(R.dimen.compass_width);
        Bitmap rotatedBitmap = BitmapUtils.rotate(rotate, width, pointerBm);
        compassPointerView.setImageBitmap(rotatedBitmap);
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        log("onFragmentResult:" + requestCode + ", " + resultCode);
        // Only a successful zone result updates the header text; other codes and cancelled results
        // are ignored after logging.
        if (requestCode == REQUEST_ZONE && resultCode == Activity.RESULT_OK) {
            String state = data.getString("state");
            String zone = data.getString("zone");
            locationTv.setText(state + ", " + zone);
        }
    }
}
