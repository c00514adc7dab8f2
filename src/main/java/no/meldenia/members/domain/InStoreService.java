/*
 * Pairs a service category with a name and has no setters, so both fields stay fixed after
 * construction.
 */
package no.meldenia.members.domain;

import java.io.Serializable;

public class InStoreService implements Serializable {

	private InStoreServiceType serviceType;
	private String serviceName;

	public InStoreService(InStoreServiceType serviceType, String serviceName) {
		this.serviceType = serviceType;
		this.serviceName = serviceName;
	}

	public InStoreServiceType getServiceType() {
		return serviceType;
	}

	public String getServiceName() {
		return serviceName;
	}
}
