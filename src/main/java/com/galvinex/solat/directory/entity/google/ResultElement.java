/*
 * Getter/setter bean for one place result from a Google Places search, with nested geometry,
 * opening hours and photo elements. toDirectoryEntry maps it into the DirectoryEntry model used by
 * the directory screens. That mapping turns each photo reference into a Places photo request URL
 * signed with the app's API key.
 */
package com.galvinex.solat.directory.entity.google;

import com.galvinex.solat.R;
import com.galvinex.solat.directory.entity.common.DirectoryEntry;

import csu.org.dependency.volley.DefaultApplication;

import java.io.Serializable;

public class ResultElement implements Serializable {
    private Geometry geometry;
    private String[] types;
    private String reference;
    private String icon;
    private String place_id;
    private PhotoElement[] photos;
    private String id;
    private Opening_hours opening_hours;
    private String scope;
    private String vicinity;
    private String name;
    private float rating;

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setTypes(String[] types) {
        this.types = types;
    }

    public String[] getTypes() {
        return types;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    public String getPlace_id() {
        return place_id;
    }

    public void setPhotos(PhotoElement[] photos) {
        this.photos = photos;
    }

    public PhotoElement[] getPhotos() {
        return photos;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setOpening_hours(Opening_hours opening_hours) {
        this.opening_hours = opening_hours;
    }

    public Opening_hours getOpening_hours() {
        return opening_hours;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getScope() {
        return scope;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    public String getVicinity() {
        return vicinity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
    public void setRating(float rating) {
        this.rating = rating;
    }

    public float getRating() {
        return rating;
    }

    /**
     * Copies name, place_id, vicinity as the address, and rating. The id, reference, icon, types
     * and scope fields are not carried over.
     */
    public DirectoryEntry toDirectoryEntry(){
        DirectoryEntry entry = new DirectoryEntry();
        entry.name = name;
        // Coordinates are set only when both geometry and its location exist. Otherwise latitude
        // and longitude stay 0.0.
        if (geometry != null){
            Location location = geometry.getLocation();
            if (location != null){
                entry.latitude = location.getLat();
                entry.longitude = location.getLng();
            }
        }
        entry.placeId = place_id;
        entry.address = vicinity;
        entry.rating = rating;
        // A result without opening_hours counts as not open now.
        entry.nowOpen = opening_hours == null ? false : opening_hours.getOpen_now();
        // Without photos, entry.photos stays null rather than becoming an empty array.
        if (photos != null){
            // The key is read once from string resources through the application's base context,
            // before the loop.
            String key = DefaultApplication.getInstance().getBaseContext().getString(R.string.google_api_key);
            entry.photos = new String[photos.length];
            // Builds one URL per photo, in the same order as the photo elements and with the same
            // length.
            for (int i=0; i<photos.length; i++) {
                PhotoElement photo = photos[i];
                entry.photos[i] = getImageUrl(key, photo.getPhoto_reference());
            }
        }

        return entry;
    }

    /**
     * Builds the photo request URL. maxwidth=600 caps the returned image width at 600 pixels, and
     * the key and reference are appended as given.
     */
    private String getImageUrl(String key, String photoReference) {
        return "https://maps.googleapis.com/maps/api/place/photo?maxwidth=600&key=" + key + "&photoreference=" + photoReference;
    }
}
