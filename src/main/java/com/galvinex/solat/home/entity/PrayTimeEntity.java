/*
 * Persists one prayer-time entry as a row of the prayTime table through ActiveAndroid, identified
 * by its date and key and ordered by its value. Equality and hashing both use the concatenation of
 * date and key, so sets and maps treat two entries with the same date and key as one.
 */
package com.galvinex.solat.home.entity;

import android.support.annotation.NonNull;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "prayTime")
public class PrayTimeEntity extends Model implements Comparable<PrayTimeEntity>, Serializable {

	@Column(name = "cDate")
	public String date;
	@Column(name = "cKey")
	public String key;
	@Column(name = "cValue")
	public String value;
	@Deprecated
	@Column(name = "cSound")
	public boolean isSoundOn = true;

	public PrayTimeEntity () {}

	public PrayTimeEntity(String date, String key, String value) {
		// Null arguments become empty strings, so equals, hashCode and compareTo never meet a null
		// field from this constructor.
		this.date = date == null ? "" : date;
		this.key = key == null ? "" : key;
		this.value = value == null ? "" : value;
	}

	public boolean equals(Object o) {
		if (o == null)
			return false;
		else if (o instanceof PrayTimeEntity) {
			PrayTimeEntity obj = (PrayTimeEntity) o;
			return (this.date + this.key).equals(obj.date + obj.key);
		}
		else
			return super.equals(o);
	}

	@Override
	public int hashCode() {
		// The same fields as equals, so equal entities hash alike.
		return (this.date + this.key).hashCode();
	}

	@Override
	public int compareTo(@NonNull PrayTimeEntity o) {
		return value.compareTo(o.value);
	}

	@Override
	public Long save() {
		return super.save();
	}
}
