/*
 * Describes a store with its location, contact details, opening hours and services. Equality and
 * hash code use only the id, name, chain id and coordinates.
 */
package no.meldenia.members.domain;

import java.io.Serializable;
import java.util.List;

public class Store implements Serializable {

	public String id;
	public String chainId;
	public String name;
	public Double lat;
	public Double lng;
	public Boolean hasStoreOffers;
	public OpeningHours openingHours;
	public String comment;
	public String addressLine1;
	public String addressLine2;
	public String postalCode;
	public String city;
	public String phoneNumber;
	public List<InStoreService> storeServices;

	@SuppressWarnings("SimplifiableIfStatement")
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Store store = (Store) o;

		if (id != null ? !id.equals(store.id) : store.id != null) return false;
		if (name != null ? !name.equals(store.name) : store.name != null) return false;
		if (chainId != null ? !chainId.equals(store.chainId) : store.chainId != null) return false;
		// Coordinates are compared with Double.compare, so two NaN values count as equal and 0.0
		// differs from -0.0. This agrees with the Double.hashCode used below.
		if (lat != null ? store.lat == null || Double.compare(store.lat, lat) != 0 : store.lat != null) return false;
		if (lng != null ? store.lng == null || Double.compare(store.lng, lng) != 0 : store.lng != null) return false;
		return true;

	}

	@Override
	public int hashCode() {
		// Hashes the same five fields that equals compares, so equal stores always produce the
		// same hash.
		int result = id != null ? id.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (chainId != null ? chainId.hashCode() : 0);
		result = 31 * result + (lat != null ? lat.hashCode() : 0);
		result = 31 * result + (lng != null ? lng.hashCode() : 0);
		return result;
	}

}
